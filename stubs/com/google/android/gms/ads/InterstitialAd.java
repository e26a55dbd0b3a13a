// Stand-in for the mobile ads service's full-screen ad: loading makes a blank ad ready, and showing
// it closes it at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String mAdUnitId;
    private boolean mLoaded;
    private AdListener mAdListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /**
     * Closes at once, whereas a real ad stays up until the user closes it.
     */
    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        Log.i("InterstitialAd", "blank stand-in ad shown for " + mAdUnitId);
        if (mAdListener != null) {
            mAdListener.onAdClosed();
        }
    }
}
