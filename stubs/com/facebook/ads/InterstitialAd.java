// Stand-in for the ad SDK (no ad network here): every load answers "no ad" through onError,
// posted to the main thread, so a listener set right after loadAd() gets it.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * Never loads an ad: always answers with onError, where the SDK makes a network request.
     */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError());
                }
            }
        });
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Shows nothing.
     */
    public void show() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
