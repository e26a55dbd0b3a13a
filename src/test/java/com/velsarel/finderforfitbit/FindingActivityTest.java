/*
 * Drives the tracker-finding screen under Robolectric. openFinding saves a Charge 2 tracker, walks
 * the start screens to FindingActivity and lets its background work finish. After that, signal
 * feeds scan results, waitFor moves the main looper's clock forward and answerLocation replays the
 * answer to the location request. NavigationTest also uses these helpers.
 */
package com.velsarel.finderforfitbit;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import static com.velsarel.finderforfitbit.LaunchApp.follow;
import static com.velsarel.finderforfitbit.LaunchApp.launch;
import static com.velsarel.finderforfitbit.LaunchApp.settle;
import static com.velsarel.finderforfitbit.NavigationTest.click;
import static com.velsarel.finderforfitbit.NavigationTest.imageOf;
import static com.velsarel.finderforfitbit.NavigationTest.prefs;
import static com.velsarel.finderforfitbit.NavigationTest.saveDevice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindingActivityTest {

    /**
     * Saving the device before launch makes next lead to the paired question, and no then goes
     * through the ready screen. settle comes last so that work the finding screen started in the
     * background has posted its results before any assert runs.
     */
    static FindingActivity openFinding() throws Exception {
        saveDevice("Fitbit Charge 2", "Charge 2");
        Activity opening = launch();
        click(opening, R.id.next_button);
        Activity paired = follow(opening);
        click(paired, R.id.no_button);
        Activity ready = follow(paired);
        click(ready, R.id.start_finding_button);
        FindingActivity finding = (FindingActivity) follow(ready);
        settle();
        return finding;
    }

    /**
     * Runs every main-thread task that falls due within the duration, so timed behaviour is tested
     * without real waiting.
     */
    static void waitFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    // The platform reports scan results on a binder thread, not the main thread.
    static void signal(String name, int rssi) throws Exception {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // This relies on the finding screen having started a scan by now. get() blocks until the
        // callback returns on the other thread and wraps anything it threw, so a failure there
        // fails the test.
        CompletableFuture.runAsync(() -> shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, rssi, new byte[0])).get();
        // Runs the screen updates that the callback posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String title(Activity finding) {
        return ((TextView) finding.findViewById(R.id.finding_title_text)).getText().toString();
    }

    static int arc(Activity finding) {
        return ((ArcProgress) finding.findViewById(R.id.arc_progress)).getProgress();
    }

    /**
     * Uses request code 1 for coarse location, as the system would answer. Passing no results
     * imitates an interrupted request.
     */
    static void answerLocation(FindingActivity finding, int... results) {
        finding.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, results);
    }

    @Test
    public void findsTheSavedTrackerBySignalStrength() throws Exception {
        FindingActivity finding = openFinding();
        assertEquals(R.drawable.charge2, imageOf(finding));
        // The finding screen asks to enable Bluetooth on start, and this pops that request off the
        // started-activity queue.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(finding).getNextStartedActivityForResult().intent.getAction());

        // The saved unique name is Charge 2, so a name that contains it in another case still
        // counts as the tracker.
        signal("charge 2 tracker", -40);
        // The expected readings are 95, 65 and 35 for -40, -70 and -100 dBm, which is 30 progress
        // points for each 30 dBm.
        assertEquals(95, arc(finding));
        assertEquals(finding.getString(R.string.its_around_here_string), title(finding));
        assertEquals(1.0f, finding.findViewById(R.id.found_button).getAlpha(), 0f);
    }

    @Test
    public void signalRulesAndTimeout() throws Exception {
        FindingActivity finding = openFinding();
        signal("Charge 2", -70);
        assertEquals(65, arc(finding));
        assertEquals(finding.getString(R.string.getting_closer_string), title(finding));

        signal("CHARGE 2", -100);
        assertEquals(35, arc(finding));
        assertEquals("Keep walking around here ...", title(finding));

        // A device with another name is ignored, and the arc keeps its last value.
        signal("Versa", -40);
        assertEquals(35, arc(finding));

        // Seven seconds without a matching result is expected to fade the arc and reset the title.
        waitFor(Duration.ofSeconds(7));
        assertEquals(0.4f, finding.findViewById(R.id.arc_progress).getAlpha(), 0f);
        assertEquals(finding.getString(R.string.searching_string), title(finding));
    }

    @Test
    public void locationPermissionIsExplainedRequestedAndItsDenialReported() throws Exception {
        FindingActivity finding = openFinding();
        // The explanation dialog appears on start, and the permission request is only checked
        // after it is dismissed.
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This app needs location access", shadowOf(explanation).getTitle());
        explanation.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(finding).getLastRequestedPermission().requestedPermissions[0]);

        answerLocation(finding, PackageManager.PERMISSION_DENIED);
        AlertDialog limited = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Functionality limited", shadowOf(limited).getTitle());

        // An interrupted request comes back with no results.
        answerLocation(finding);
        // The second denial is expected to build a new dialog rather than reuse the first.
        assertNotSame(limited, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Functionality limited", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void proPanelOffersUpgradeAndComesBack() throws Exception {
        FindingActivity finding = openFinding();
        View panel = finding.findViewById(R.id.buyProPanel);
        answerLocation(finding, PackageManager.PERMISSION_GRANTED);
        waitFor(Duration.ofSeconds(29));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        waitFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, panel.getVisibility());

        click(finding, R.id.continueFreeProPanel);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        assertEquals(View.INVISIBLE, panel.getVisibility());
        waitFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, panel.getVisibility());

        click(finding, R.id.purchaseProButton);
        assertEquals(finding.getString(R.string.billingerror_pro_upgrade_string), ShadowToast.getTextOfLatestToast());
        waitFor(Duration.ofSeconds(1));
        assertEquals(0f, panel.getAlpha(), 0f);
        waitFor(Duration.ofSeconds(30));
        assertEquals(1f, panel.getAlpha(), 0f);
    }

    @Test
    public void purchaseMakesAProUserWhoIsNeverOfferedThePanel() throws Exception {
        FindingActivity finding = openFinding();
        finding.onProductPurchased("finder_fitbit_pass", null);
        assertEquals(finding.getString(R.string.pro_upgrade_applied_string), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getBoolean(UniversalConstants.FITBIT_PRO_UPGRADE, false));

        // A second walk in the same test keeps the saved prefs. Waiting 31 seconds passes the 30
        // after which a free user sees the panel.
        FindingActivity later = openFinding();
        answerLocation(later, PackageManager.PERMISSION_GRANTED);
        waitFor(Duration.ofSeconds(31));
        assertEquals(View.INVISIBLE, later.findViewById(R.id.buyProPanel).getVisibility());
    }
}
