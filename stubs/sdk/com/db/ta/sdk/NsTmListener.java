// Stand-in for the TuiA ad SDK's non-standard ad callbacks.
package com.db.ta.sdk;

public interface NsTmListener {

    void onReceiveAd(String json);

    void onFailedToReceiveAd();
}
