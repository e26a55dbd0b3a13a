/*
 * Builds a fixed list of device entries and shows it through FitbitAdapter in a vertical
 * RecyclerView below a toolbar with a black title. onCreate fills the list before it creates the
 * adapter, so the adapter's first layout already has every row. The adapter keeps this same list
 * reference. Picking and confirming a row, saving it and moving on are all handled inside
 * FitbitAdapter.
 */
package com.velsarel.finderforfitbit;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

public class SelectYourDeviceActivity extends AppCompatActivity {

    private List<FitbitData> mFitbitList;
    private FitbitAdapter mFitbitAdapter;
    private RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_your_device);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.select_your_device);
        toolbar.setTitleTextColor(Color.BLACK);
        setSupportActionBar(toolbar);
        mFitbitList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.fitbit_items_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Changes to the adapter's contents won't resize the RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        addFitbitDevices();
        transferSetAdapter();
        mFitbitAdapter.notifyDataSetChanged();
    }

    /**
     * Display names here must match the case labels in
     * TrackerPairedChooserTutorialActivity.updateImage exactly, or the saved device gets no image.
     * Some unique names repeat: the third and fourth entries share one, and so do the fifth and
     * sixth.
     */
    private void addFitbitDevices() {
        mFitbitList.add(new FitbitData("Fitbit Charge HR", "Charge"));
        mFitbitList.add(new FitbitData("Fitbit Charge 2", "Charge 2"));
        mFitbitList.add(new FitbitData("Fitbit Alta", "Alta"));
        mFitbitList.add(new FitbitData("Fitbit Alta HR", "Alta"));
        mFitbitList.add(new FitbitData("Fitbit Flex", "Flex"));
        mFitbitList.add(new FitbitData("Fitbit Flex 2", "Flex"));
        mFitbitList.add(new FitbitData("Fitbit One", "One"));
        mFitbitList.add(new FitbitData("Fitbit Blaze", "Blaze"));
        mFitbitList.add(new FitbitData("Fitbit Zip", "Zip"));
        mFitbitList.add(new FitbitData("Fitbit Surge", "Surge"));
        mFitbitList.add(new FitbitData("Fitbit Ionic", "Ionic"));
        mFitbitList.add(new FitbitData("Fitbit Versa", "Versa"));
        mFitbitList.add(new FitbitData("Fitbit Ace", "Ace"));

    }

    private void transferSetAdapter() {
        // The activity is passed as the Context, so the adapter's dialogs and activity launches
        // run from this screen.
        mFitbitAdapter = new FitbitAdapter(mFitbitList, this);
        mRecyclerView.setAdapter(mFitbitAdapter);
    }
}
