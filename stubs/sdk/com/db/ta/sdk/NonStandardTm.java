// Stand-in for the TuiA ad SDK's non-standard ad: loadAd reports onFailedToReceiveAd for a slot id
// of 0 or less, otherwise writes a placeholder ad image (deep blue, the word 广告 in white) into the
// app's cache and reports onReceiveAd with a JSON string holding that image's file: address as
// img_url and about:blank as click_url; it also reports onFailedToReceiveAd if the image can't be
// written. The report comes on a later turn of the main looper, to the listener set by then.
package com.db.ta.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class NonStandardTm {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private NsTmListener listener;

    public NonStandardTm(Context context) {
        this.context = context;
    }

    public void setAdListener(NsTmListener listener) {
        this.listener = listener;
    }

    public void loadAd(final int slotId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (slotId <= 0) {
                    listener.onFailedToReceiveAd();
                    return;
                }
                Bitmap image = Bitmap.createBitmap(320, 100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(image);
                canvas.drawColor(0xFF1E3A8A);
                Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
                text.setColor(Color.WHITE);
                text.setTextSize(40);
                text.setTextAlign(Paint.Align.CENTER);
                canvas.drawText("广告", 160, 64, text);
                File file = new File(context.getCacheDir(), "tuia_ad.png");
                try (OutputStream out = new FileOutputStream(file)) {
                    image.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    listener.onFailedToReceiveAd();
                    return;
                }
                JsonObject ad = new JsonObject();
                ad.addProperty("img_url", Uri.fromFile(file).toString());
                ad.addProperty("click_url", "about:blank");
                listener.onReceiveAd(ad.toString());
            }
        });
    }

    public void adExposed() {
    }

    public void adClicked() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
