// Stand-in for the mobile ads service's listener: told when a shown ad is closed.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }
}
