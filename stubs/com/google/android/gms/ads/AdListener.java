/* Stand-in for Google Mobile Ads' AdListener: ad events, of which the ad stand-in sends none. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
