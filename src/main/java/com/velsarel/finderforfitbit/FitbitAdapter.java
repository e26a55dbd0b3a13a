/*
 * Shows the device entries as rows in a RecyclerView and lets the user confirm one as their own.
 * onCreateViewHolder inflates a row and builds a FitbitViewHolder, whose constructor wires the
 * click handling once per row view. onBindViewHolder only writes the display name into the row.
 * Tapping a row opens a Yes/No dialog; Yes stores the entry's display name and unique name through
 * PreferenceManager, then starts TrackerPairedChooserTutorialActivity, which reads the display
 * name back. The adapter and every holder share the caller's list, so positions index straight
 * into it.
 */
package com.velsarel.finderforfitbit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class FitbitAdapter extends RecyclerView.Adapter<FitbitAdapter.FitbitViewHolder> {

    private List<FitbitData> mFitbitDataModel;
    /**
     * Used to build the dialogs and to start the next activity; SelectYourDeviceActivity passes
     * itself here.
     */
    private Context mContext;

    public FitbitAdapter(List<FitbitData> fitbitData, Context context) {
        Log.d("bindViewholder", "Contrsuctor");
        mFitbitDataModel = fitbitData;
        mContext = context;
    }

    @Override
    public FitbitViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fitbit_item_recyler_item, parent, false);
        // Every holder receives the same list reference and reads from it when clicked, not when
        // bound.
        return new FitbitViewHolder(layoutView, mFitbitDataModel);
    }

    @Override
    public void onBindViewHolder(FitbitViewHolder holder, int position) {
        Log.d("bindViewholder", "item added");
        // Only the display name is shown; the unique name is read only when a row is confirmed.
        final String fitbitName = mFitbitDataModel.get(position).getmDeviceName();
        holder.mFitbitName.setText(fitbitName);
    }

    @Override
    public int getItemCount() {
        Log.d("bindViewholder", "item count");
        return mFitbitDataModel.size();
    }

    /**
     * Inner rather than static so the holder can reach the adapter's mContext for its
     * PreferenceManager and dialog.
     */
    public class FitbitViewHolder extends RecyclerView.ViewHolder {

        private TextView mFitbitName;
        private List<FitbitData> mFitbitData;
        private RelativeLayout mFitbitLayout;
        private PreferenceManager mPreferenceManager;

        public FitbitViewHolder(View itemView, List<FitbitData> fitbitData) {
            super(itemView);
            mFitbitData = fitbitData;
            mFitbitName = itemView.findViewById(R.id.recycler_item_fitbit_name);
            mFitbitLayout = itemView.findViewById(R.id.fitbit_layout_item);
            // Holders are recycled, so this runs once per created row view, not once per bound
            // item.
            mPreferenceManager = new PreferenceManager(mContext);
            mFitbitLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("onclick", mFitbitData.get(getAdapterPosition()).getmDeviceName());
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("Are you sure this is your device?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // getAdapterPosition is read again inside the Yes handler, so
                                    // the entry saved is the one the row shows when Yes is
                                    // pressed.
                                    Log.d("onclick Yes", mFitbitData.get(getAdapterPosition()).getmDeviceName());
                                    // The display name goes first; OpeningActivity treats its
                                    // presence as a paired device, and the next screen picks its
                                    // image by this exact string.
                                    mPreferenceManager.setGeneralString(UniversalConstants.FITBIT_SAVED_NAME, mFitbitData.get(getAdapterPosition()).getmDeviceName());
                                    mPreferenceManager.setGeneralString(UniversalConstants.FITBIT_SAVED_UNAME, mFitbitData.get(getAdapterPosition()).getmDeviceUniqueName());
                                    mContext.startActivity(new Intent(mContext, TrackerPairedChooserTutorialActivity.class));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Log.d("onclick No", mFitbitData.get(getAdapterPosition()).getmDeviceName());
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                    // The dialog's buttons exist only after show(), so the recoloring has to
                    // follow it.
                    Button nbutton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
                    nbutton.setTextColor(Color.BLACK);
                    Button pbutton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
                    pbutton.setTextColor(Color.BLACK);
                }
            });
        }
    }
}
