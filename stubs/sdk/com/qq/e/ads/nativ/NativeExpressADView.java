// Stand-in for the ad SDK's native express ad view: a placeholder feed row 100 dp high, deep blue
// with the word 广告 in white, and no bound data.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.PlaceholderAd;

public class NativeExpressADView extends FrameLayout {

    NativeExpressADView(Context context) {
        super(context);
        addView(PlaceholderAd.create(context, "广告"), LayoutParams.MATCH_PARENT,
                (int) (100 * getResources().getDisplayMetrics().density));
    }

    public AdData getBoundData() {
        return null;
    }
}
