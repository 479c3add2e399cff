// Stand-in for the ad SDK's interstitial ad: loadAD reports onNoAD for an empty position id and
// onADReceive otherwise; show() displays nothing, and closing the shown ad reports onADClosed.
// Every report comes on a later turn of the main looper.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class InterstitialAD {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private AbstractInterstitialADListener listener;
    private boolean showing;

    private final Runnable deliverLoad = new Runnable() {
        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            if (TextUtils.isEmpty(posId)) {
                listener.onNoAD(new AdError(404, "no interstitial ad: empty position id"));
            } else {
                listener.onADReceive();
            }
        }
    };

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.posId = posId;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(deliverLoad);
    }

    public void show() {
        showing = true;
    }

    public void closePopupWindow() {
        if (!showing) {
            return;
        }
        showing = false;
        final AbstractInterstitialADListener closed = listener;
        if (closed != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    closed.onADClosed();
                }
            });
        }
    }

    public void destroy() {
        handler.removeCallbacks(deliverLoad);
        showing = false;
    }
}
