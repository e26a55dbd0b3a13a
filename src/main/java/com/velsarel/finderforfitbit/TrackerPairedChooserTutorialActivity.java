/*
 * Shows a picture of the saved device and offers two answers. updateImage reads the saved display
 * name through PreferenceManager and maps it to a drawable with a string switch. noButtonPressed
 * leads to ReadyToStartFindingActivity and yesButtonPressed to MayHaveToUseAnotherDeviceActivity.
 */
package com.velsarel.finderforfitbit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

public class TrackerPairedChooserTutorialActivity extends AppCompatActivity {

    private ImageView mFitbitImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker_paired_chooser_tutorial);
        // The view must be found before updateImage runs, because updateImage sets its image.
        mFitbitImage = findViewById(R.id.fitbit_image);
        updateImage();
    }

    public void noButtonPressed(View view) {
        startActivity(new Intent(this, ReadyToStartFindingActivity.class));
    }

    public void yesButtonPressed(View view) {
        Intent intent = new Intent(this, MayHaveToUseAnotherDeviceActivity.class);
        startActivity(intent);
    }

    /**
     * Only the display name is read; the unique name saved beside it plays no part here.
     */
    private void updateImage() {
        PreferenceManager preferenceManager = new PreferenceManager(this);
        String deviceName = preferenceManager.getGeneralString(UniversalConstants.FITBIT_SAVED_NAME);
        // Labels must equal the saved display names character for character. A missing key returns
        // the empty string, which matches no case, so the image keeps whatever the layout set.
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
            // Several names share a drawable: the third and fourth list entries, the fifth and
            // sixth, and the last case, which reuses alta as well.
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
            case "Fitbit Ace":
                mFitbitImage.setImageResource(R.drawable.alta);
                break;
        }
    }
}
