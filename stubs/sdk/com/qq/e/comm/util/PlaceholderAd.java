// Part of the ad SDK stand-ins: builds the plain placeholder ad that each of them shows, deep blue
// with the given text in white, centred.
package com.qq.e.comm.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public final class PlaceholderAd {

    public static TextView create(Context context, String text) {
        TextView ad = new TextView(context);
        ad.setBackgroundColor(0xFF1E3A8A);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setText(text);
        return ad;
    }
}
