package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for Audience Network's banner view. No ad server is reached: a load is answered on
 * the main looper, with an error when the device has no active network.
 */
public class AdView extends View implements Ad {

    private AdListener adListener;

    /**
     * The placement id and the size are ignored here.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        final AdError error = AdError.forLoad(getContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (error == null) {
                    adListener.onAdLoaded(AdView.this);
                } else {
                    adListener.onError(AdView.this, error);
                }
            }
        });
    }
}
