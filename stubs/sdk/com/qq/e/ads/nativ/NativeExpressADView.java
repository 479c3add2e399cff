// Stand-in for the ad SDK's native express ad view: a placeholder feed row 100 dp high, deep blue
// with the word 广告 in white, and no bound data.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {

    NativeExpressADView(Context context) {
        super(context);
        TextView ad = new TextView(context);
        ad.setBackgroundColor(0xFF1E3A8A);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setText("广告");
        addView(ad, LayoutParams.MATCH_PARENT,
                (int) (100 * getResources().getDisplayMetrics().density));
    }

    public AdData getBoundData() {
        return null;
    }
}
