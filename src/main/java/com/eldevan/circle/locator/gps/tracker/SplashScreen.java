/*
 * Shows an interstitial ad on launch, then opens logcat and finishes. The ad starts loading at
 * once; after 2500 ms a handler either shows it, in which case closing it opens logcat, or, if it
 * has not loaded yet, opens logcat directly.
 */
package com.eldevan.circle.locator.gps.tracker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashScreen extends AppCompatActivity {
    private InterstitialAd ad;
    Handler handler ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        //add full screen ad
        ad = new InterstitialAd(this);
        ad.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        ad.loadAd(new AdRequest.Builder().build());
        ad.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
               startActivity(new Intent(getApplicationContext(),logcat.class));
                finish();
            }
        });
        //time out for ad
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ad.isLoaded()){
                    ad.show();
                } else {
                    Intent intent = new Intent(SplashScreen.this,logcat.class);
                    startActivity(intent);
                    finish();
                }
            }
        },2500);
    }
}
