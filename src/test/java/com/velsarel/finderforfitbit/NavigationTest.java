/*
 * Walks the app's screen-to-screen navigation under Robolectric. Each test launches the opening
 * screen, clicks buttons, answers the latest dialog with answer and starts the screen asked for
 * with follow. Saved-device state lives in the shared preferences that saveDevice writes and prefs
 * reads back. Tests therefore set that state before or between clicks and check it afterwards. The
 * asserts cover which screen comes next, which tracker image it shows and what is saved or
 * removed.
 */
package com.velsarel.finderforfitbit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.velsarel.finderforfitbit.LaunchApp.follow;
import static com.velsarel.finderforfitbit.LaunchApp.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Mode 0 is private mode. This is the file the screens read, so writes made here are what they
     * see.
     */
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(UniversalConstants.PREF_FILE_NAME, 0);
    }

    /**
     * commit writes synchronously, so the values are in place before the next launch or click
     * reads them.
     */
    static void saveDevice(String name, String uniqueName) {
        prefs().edit().putString(UniversalConstants.FITBIT_SAVED_NAME, name)
                .putString(UniversalConstants.FITBIT_SAVED_UNAME, uniqueName).commit();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The cast needs the newest dialog to be a support-library AlertDialog. Idling then runs the
     * work the click posted.
     */
    static void answer(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns the resource id the tracker image was loaded from, so screens are compared by which
     * picture they show.
     */
    static int imageOf(Activity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.fitbit_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openingShowsUnpairOnlyWithSavedDevice() throws Exception {
        Activity opening = launch();
        assertTrue(opening instanceof OpeningActivity);
        assertEquals(View.VISIBLE, opening.findViewById(R.id.next_button).getVisibility());
        assertEquals(View.GONE, opening.findViewById(R.id.unpair_fitbit_button).getVisibility());

        saveDevice("Fitbit Blaze", "Blaze");
        assertEquals(View.VISIBLE, launch().findViewById(R.id.unpair_fitbit_button).getVisibility());
    }

    @Test
    public void nextOpensTutorialWithoutSavedDeviceAndPairedQuestionWithOne() throws Exception {
        Activity opening = launch();
        click(opening, R.id.next_button);
        assertTrue(follow(opening) instanceof FindFitbitChooserTutorialActivity);

        // This opening screen was created before the device was saved, yet it now leads elsewhere.
        // So the next screen is chosen when next is clicked, not when the screen is created.
        saveDevice("Fitbit Blaze", "Blaze");
        click(opening, R.id.next_button);
        assertTrue(follow(opening) instanceof TrackerPairedChooserTutorialActivity);
    }

    @Test
    public void unpairYesForgetsTheDeviceAndNoKeepsIt() throws Exception {
        saveDevice("Fitbit Blaze", "Blaze");
        Activity opening = launch();

        click(opening, R.id.unpair_fitbit_button);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Blaze", prefs().getString(UniversalConstants.FITBIT_SAVED_UNAME, null));
        assertEquals(View.VISIBLE, opening.findViewById(R.id.unpair_fitbit_button).getVisibility());

        click(opening, R.id.unpair_fitbit_button);
        // Yes removes both keys and hides the button on the screen that is already open, without a
        // relaunch.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(prefs().contains(UniversalConstants.FITBIT_SAVED_NAME));
        assertFalse(prefs().contains(UniversalConstants.FITBIT_SAVED_UNAME));
        assertEquals(View.GONE, opening.findViewById(R.id.unpair_fitbit_button).getVisibility());
    }

    @Test
    public void selectingADeviceSavesItOnlyWhenConfirmed() throws Exception {
        Activity opening = launch();
        click(opening, R.id.next_button);
        Activity tutorial = follow(opening);
        click(tutorial, R.id.next_button);
        Activity select = follow(tutorial);
        assertTrue(select instanceof SelectYourDeviceActivity);
        assertEquals(select.getString(R.string.select_your_device), ((Toolbar) select.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = select.findViewById(R.id.fitbit_items_recycler_view);
        // The list holds 13 trackers. Position 3 is the Alta HR, whose saved unique name is Alta.
        assertEquals(13, list.getAdapter().getItemCount());

        // The view holder is only available because setup() has already laid out the list.
        View altaHr = list.findViewHolderForAdapterPosition(3).itemView;
        altaHr.performClick();
        assertEquals("Are you sure this is your device?", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs().contains(UniversalConstants.FITBIT_SAVED_NAME));
        // Declining saves nothing and starts no screen.
        assertNull(shadowOf(select).getNextStartedActivity());

        altaHr.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Fitbit Alta HR", prefs().getString(UniversalConstants.FITBIT_SAVED_NAME, null));
        assertEquals("Alta", prefs().getString(UniversalConstants.FITBIT_SAVED_UNAME, null));
        Activity paired = follow(select);
        assertTrue(paired instanceof TrackerPairedChooserTutorialActivity);
        assertEquals(R.drawable.alta, imageOf(paired));
    }

    @Test
    public void pairedQuestionLeadsToFindingEitherWay() throws Exception {
        saveDevice("Fitbit Ionic", "Ionic");
        Activity opening = launch();
        click(opening, R.id.next_button);
        Activity paired = follow(opening);
        assertEquals(R.drawable.ionic, imageOf(paired));

        click(paired, R.id.yes_button);
        Activity anotherDevice = follow(paired);
        assertTrue(anotherDevice instanceof MayHaveToUseAnotherDeviceActivity);
        click(anotherDevice, R.id.try_finding_anyway_button);
        // Only the intent is checked here, so the finding screen is never started.
        assertEquals(FindingActivity.class.getName(), shadowOf(anotherDevice).getNextStartedActivity().getComponent().getClassName());

        // The same paired screen is clicked again, and no leads through the ready screen to the
        // same finding intent.
        click(paired, R.id.no_button);
        Activity ready = follow(paired);
        assertTrue(ready instanceof ReadyToStartFindingActivity);
        click(ready, R.id.start_finding_button);
        assertEquals(FindingActivity.class.getName(), shadowOf(ready).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void foundItLeadsToFinalScreenThatStartsAgainAndRates() throws Exception {
        FindingActivity finding = FindingActivityTest.openFinding();
        FindingActivityTest.signal("Charge 2", -60);
        click(finding, R.id.found_button);
        // Discards the Bluetooth-enable request that the finding screen queued on start. follow
        // then starts the screen the found button asked for.
        shadowOf(finding).getNextStartedActivityForResult();
        Activity last = follow(finding);
        assertTrue(last instanceof FinalActivity);
        assertEquals(R.drawable.charge2, imageOf(last));

        click(last, R.id.start_again_button);
        assertTrue(follow(last) instanceof OpeningActivity);

        // From here on, starting an activity that nothing resolves throws, as on a device. The app
        // answers that with the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(last, R.id.rate_button);
        assertEquals("You don't have any app that can open this link", ShadowToast.getTextOfLatestToast());

        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.velsarel.finderforfitbit");
        Uri market = Uri.parse("market://details?id=com.velsarel.finderforfitbit");
        // Web is made resolvable first and is the link opened. Once market also resolves, the
        // market link is opened instead, so market wins when both exist.
        for (Uri uri : new Uri[]{web, market}) {
            shadowOf(last.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), new ResolveInfo());
            click(last, R.id.rate_button);
            assertEquals(uri, shadowOf(last).getNextStartedActivity().getData());
        }
    }
}
