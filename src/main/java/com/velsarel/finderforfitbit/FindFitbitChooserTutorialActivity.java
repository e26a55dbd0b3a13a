/*
 * Shows the chooser tutorial layout and, when its next button is pressed, moves on to the device
 * selection screen.
 */
package com.velsarel.finderforfitbit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class FindFitbitChooserTutorialActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_fitbit_chooser_tutorial);
    }

    public void nextButtonPressed(View view) {

            // start selectDeviceActivity
            startActivity(new Intent(getApplicationContext(), SelectYourDeviceActivity.class));
    }
}
