/*
 * Shows the last screen of the search, with a picture of the user's saved tracker model and
 * buttons to start over or rate the app. onCreate inflates the layout and then sets the picture
 * from the model name stored in preferences. rateApp first tries to open a store app, then falls
 * back to the store's web page, and shows a toast if no app can open either link.
 */
package com.velsarel.finderforfitbit;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class FinalActivity extends AppCompatActivity {

    private ImageView mFitbitImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);

        mFitbitImage = findViewById(R.id.fitbit_image);
        updateImage();
    }

    private void updateImage() {

        // The saved name must be non-null, because a switch on a null String throws
        // NullPointerException.
        String deviceName = new PreferenceManager(this).getGeneralString(UniversalConstants.FITBIT_SAVED_NAME);

        // There is no default case, so a name that matches none of these labels leaves whatever
        // image the layout declares.
        switch (deviceName) {
            case "Fitbit Charge HR":
                mFitbitImage.setImageResource(R.drawable.chargehr);
                break;
            case "Fitbit Charge 2":
                mFitbitImage.setImageResource(R.drawable.charge2);
                break;
            case "Fitbit Alta":
                mFitbitImage.setImageResource(R.drawable.alta);
                break;
            case "Fitbit Alta HR":
                mFitbitImage.setImageResource(R.drawable.alta);
                break;
            case "Fitbit Flex":
                mFitbitImage.setImageResource(R.drawable.flex);
                break;
            case "Fitbit Flex 2":
                mFitbitImage.setImageResource(R.drawable.flex);
                break;
            case "Fitbit One":
                mFitbitImage.setImageResource(R.drawable.one);
                break;
            case "Fitbit Blaze":
                mFitbitImage.setImageResource(R.drawable.blaze);
                break;
            case "Fitbit Zip":
                mFitbitImage.setImageResource(R.drawable.zip);
                break;
            case "Fitbit Surge":
                mFitbitImage.setImageResource(R.drawable.surge);
                break;
            case "Fitbit Ionic":
                mFitbitImage.setImageResource(R.drawable.ionic);
                break;
            case "Fitbit Versa":
                mFitbitImage.setImageResource(R.drawable.fitbitversa);
                break;
            case "Fitbit Ace": // no dedicated Ace image, reuse the Alta one
                mFitbitImage.setImageResource(R.drawable.alta);
                break;
        }
    }

    // method to start again app
    public void startAgainPressed(View view) {

        // With no intent flags, the opening screen is launched on top of this one, so the earlier
        // screens stay on the back stack.
        Intent i = new Intent(this, OpeningActivity.class);
        startActivity(i);
    }

    public void rateButtonPressed(View view) {
        // Always passes true, so this button only ever targets Google Play and never the other
        // store.
        rateApp(true);
    }

    // opens the store app, falling back to the store web page
    public void rateApp(boolean googlePlay) {

        try {

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((googlePlay ? "market://details?id=" : "amzn://apps/android?p=") + getPackageName())));
        }catch (ActivityNotFoundException e) {
            try {

                // Reached only when no installed app handles the app-scheme link; the same package
                // name is appended to an http store page, which a browser can open.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((googlePlay ? "http://play.google.com/store/apps/details?id=" : "http://www.amazon.com/gp/mas/dl/android?p=") + getPackageName())));
            }catch (ActivityNotFoundException e1){

                // Both links failed to resolve, so the user gets a short toast instead of a crash.
                Toast.makeText(this, "You don't have any app that can open this link", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
