// Stand-in for the ad SDK's splash ad: with an empty position id it reports onNoAD; otherwise it
// fills the container with a placeholder ad (deep blue, the word 广告 in white), reports
// onADPresent, ticks once a second for 3 s and then reports onADDismissed. A click on the skip
// view dismisses it at once. Every report comes on a later turn of the main looper.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderAd;

public class SplashAD {

    private static final long COUNTDOWN_MS = 3000;
    private static final long TICK_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final ViewGroup adContainer;
    private final View skipContainer;
    private final SplashADListener listener;
    private long remaining = COUNTDOWN_MS;
    private boolean dismissed;

    public SplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId,
                    String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.adContainer = adContainer;
        this.skipContainer = skipContainer;
        this.listener = listener;
        if (TextUtils.isEmpty(posId)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SplashAD.this.listener.onNoAD(new AdError(404, "no splash ad: empty position id"));
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    present();
                }
            });
        }
    }

    private void present() {
        adContainer.addView(PlaceholderAd.create(activity, "广告"), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (skipContainer != null) {
            skipContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        listener.onADPresent();
        tick.run();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining <= 0) {
                dismiss();
                return;
            }
            listener.onADTick(remaining);
            remaining -= TICK_MS;
            handler.postDelayed(this, TICK_MS);
        }
    };

    private void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        handler.removeCallbacksAndMessages(null);
        listener.onADDismissed();
    }
}
