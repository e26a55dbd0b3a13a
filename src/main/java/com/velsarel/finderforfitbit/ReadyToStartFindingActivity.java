/*
 * Screen reached from noButtonPressed in TrackerPairedChooserTutorialActivity; its one handler
 * starts FindingActivity, the same target MayHaveToUseAnotherDeviceActivity reaches.
 */
package com.velsarel.finderforfitbit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class ReadyToStartFindingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ready_to_start_finding);
    }

    public void startFindingButtonPressed(View view) {
        startActivity(new Intent(this, FindingActivity.class));
    }

}
