// Stand-in for the TuiA ad SDK's initialiser: accepts the call and does nothing.
package com.db.ta.sdk;

import android.content.Context;

public class TaSDK {

    public static void init(Context context) {
    }
}
