// Stand-in for the ad SDK's interstitial ad: loadAD reports onNoAD for an empty position id and
// onADReceive otherwise; show() covers the activity's content with a placeholder ad (deep blue,
// "广告" and "点击关闭" in white), and closing it, by a tap on it or closePopupWindow(), removes it
// and reports onADClosed. Every report comes on a later turn of the main looper.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderAd;

public class InterstitialAD {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private AbstractInterstitialADListener listener;
    private TextView shown;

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
        this.activity = activity;
        this.posId = posId;
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(deliverLoad);
    }

    public void show() {
        if (shown != null) {
            return;
        }
        shown = PlaceholderAd.create(activity, "广告\n点击关闭");
        shown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopupWindow();
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(shown,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void closePopupWindow() {
        if (shown == null) {
            return;
        }
        ((ViewGroup) shown.getParent()).removeView(shown);
        shown = null;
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
    }
}
