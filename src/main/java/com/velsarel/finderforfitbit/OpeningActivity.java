/*
 * Entry screen that branches on whether a device name is stored in shared preferences. onCreate
 * looks up both buttons and creates a PreferenceManager before calling checkButtonStates, which
 * reads both. The unpair button is visible only while FITBIT_SAVED_NAME exists. nextButtonPressed
 * uses the same key to skip device selection and go straight to
 * TrackerPairedChooserTutorialActivity. Unpairing removes both saved keys after a Yes
 * confirmation.
 */
package com.velsarel.finderforfitbit;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class OpeningActivity extends AppCompatActivity {

    private Button mNextButton;
    private Button mUnpairFitbitButton;
    private PreferenceManager mPreferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opening);
        mNextButton = findViewById(R.id.next_button);
        mUnpairFitbitButton = findViewById(R.id.unpair_fitbit_button);
        mPreferenceManager = new PreferenceManager(this);
        setUiBarTransparent();
        checkButtonStates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A device may have been saved or removed on a later screen.
        checkButtonStates();
    }

    public void checkButtonStates() {
        // Tests whether the key is present, not its value, so a stored empty name still counts as
        // paired.
        if (!mPreferenceManager.getSharedPref().contains(UniversalConstants.FITBIT_SAVED_NAME)) {
            mUnpairFitbitButton.setVisibility(View.GONE);
        } else {
            mUnpairFitbitButton.setVisibility(View.VISIBLE);
        }
    }

    public void nextButtonPressed(View view) {
        Log.d("Testing", "Next Button pressed");
        // This uses the same presence test as checkButtonStates, so a visible unpair button and
        // this branch always agree.
        if (mPreferenceManager.getSharedPref().contains(UniversalConstants.FITBIT_SAVED_NAME)) {
            startActivity(new Intent(getApplicationContext(), TrackerPairedChooserTutorialActivity.class));
        } else {
            startActivity(new Intent(getApplicationContext(), FindFitbitChooserTutorialActivity.class));

        }
    }

    public void unpairFitbitButtonPressed(View view) {
        Log.d("Testing", "Unpair Fitbit Button pressed");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to un-pair your Fitbit from this app?")
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Each removal is a separate edit; apply updates the in-memory preferences at
                    // once, so the next presence check already sees both keys gone.
                    mPreferenceManager.getSharedPref().edit().remove(UniversalConstants.FITBIT_SAVED_NAME).apply();
                    mPreferenceManager.getSharedPref().edit().remove(UniversalConstants.FITBIT_SAVED_UNAME).apply();
                    // The button is hidden at once, as checkButtonStates runs again only on
                    // resume.
                    mUnpairFitbitButton.setVisibility(View.GONE);
                }
            })
            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) { }
            });
        AlertDialog alert = builder.create();
        alert.show();
        // The buttons are fetched after show(), which is when the dialog creates them.
        Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(Color.BLACK);
        Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(Color.BLACK);

    }

    /**
     * On API 21 and up the layout may draw behind the system bars; older versions keep the default
     * window.
     */
    private void setUiBarTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

}
