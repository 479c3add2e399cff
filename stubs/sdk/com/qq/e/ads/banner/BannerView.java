// Stand-in for the ad SDK's banner view: loadAD reports onNoAD for an empty position id, and
// otherwise shows a placeholder banner 50 dp high (deep blue, the word 广告 in white) and reports
// onADReceiv, on a later turn of the main looper. setRefresh does nothing.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.PlaceholderAd;

public class BannerView extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String posId;
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.posId = posId;
    }

    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(404, "no banner ad: empty position id"));
                } else {
                    addView(PlaceholderAd.create(getContext(), "广告"), LayoutParams.MATCH_PARENT,
                            (int) (50 * getResources().getDisplayMetrics().density));
                    listener.onADReceiv();
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
