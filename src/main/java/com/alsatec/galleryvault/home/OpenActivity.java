/*
 * Shows a full-screen splash ad and then opens HomeActivity. It leaves as soon as the ad fails or
 * is clicked, cancelled or closed, or after a six-second timeout, whichever comes first. goToMain
 * clears the pending timeout and finishes this activity; onDestroy clears it too and releases the
 * ad view.
 */
package com.alsatec.galleryvault.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.LinearLayout;

import com.alsatec.galleryvault.R;
import com.alsatec.galleryvault.util.StringUtil;
import com.pelnozo.kmobsdk.AdBaseView;
import com.pelnozo.kmobsdk.AdViewListener;
import com.pelnozo.kmobsdk.KmobManager;

public class OpenActivity extends Activity {

    private AdBaseView adView;
    private String ADPLACEID = "YOUR_AD_PLACE_ID";
    private LinearLayout rootView;
    private Handler handler = new Handler();
    /**
     * Timeout in milliseconds: 6 × 1000 = 6000.
     */
    private int DELAY_CLOSE = 6 * 1000;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open);
        rootView = (LinearLayout)findViewById(R.id.open_ad_view);
        initAd();
        // Replaces the field's initial Handler. Any message it receives moves on to the home
        // screen, and the one sent below arrives after DELAY_CLOSE.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                goToMain();
            };
        };
        handler.sendEmptyMessageDelayed(1,DELAY_CLOSE);
    }

    private void initAd() {
        KmobManager.setAppId(ADPLACEID,StringUtil.appId(ADPLACEID));
        adView = KmobManager.createRsplash(ADPLACEID, this.getApplicationContext(),
                -1, -1);
        adView.addAdViewListener(new AdViewListener() {
            @Override
            public void onAdReady(String s) {
                // Removing first means a repeated onAdReady does not add a view that already has a
                // parent, which addView would reject with an exception.
                rootView.removeView(adView);
                rootView.addView(adView);
            }

            @Override
            public void onAdFailed(String s) {
                goToMain();
            }

            @Override
            public void onAdClick(String s) {
                goToMain();
            }

            @Override
            public void onAdShow(String s) {
            }

            @Override
            public void onAdCancel(String s) {
                rootView.removeView(adView);
                goToMain();
            }

            @Override
            public void onAdClose(String s) {
                rootView.removeView(adView);
                goToMain();
            }

            @Override
            public void onAdDownloading(float v) {


            }
        });
    }
    private void goToMain(){
        // Drops the pending timeout so it cannot start HomeActivity a second time after an ad
        // callback already did.
        handler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    private void destroyAd() {
        if (adView != null) {
            adView.onDestroy();
            // Cleared so a later call does nothing.
            adView = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left with Back before the timeout: the timeout must not start HomeActivity later.
        handler.removeCallbacksAndMessages(null);
        destroyAd();
    }
}
