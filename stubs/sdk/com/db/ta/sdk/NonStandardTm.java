// Stand-in for the TuiA ad SDK's non-standard ad: loadAd reports onFailedToReceiveAd for a slot id
// of 0 or less, otherwise onReceiveAd with a JSON string holding img_url and click_url built from
// the slot id. The report comes on a later turn of the main looper, to the listener set by then.
package com.db.ta.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

public class NonStandardTm {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private NsTmListener listener;

    public NonStandardTm(Context context) {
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
                JsonObject ad = new JsonObject();
                ad.addProperty("img_url", "http://127.0.0.1/tm/" + slotId + "/img.png");
                ad.addProperty("click_url", "http://127.0.0.1/tm/" + slotId + "/click");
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
