/*
 * Screen reached from yesButtonPressed in TrackerPairedChooserTutorialActivity; its single handler
 * still goes on to FindingActivity.
 */
package com.velsarel.finderforfitbit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class MayHaveToUseAnotherDeviceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_may_have_to_use_another_device);
    }

    public void tryFindingAnywayButtonPressed(View view) {
        startActivity(new Intent(this, FindingActivity.class));
    }

}
