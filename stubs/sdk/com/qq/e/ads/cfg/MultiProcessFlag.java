// Stand-in for the ad SDK's multi-process switch: accepts the call and does nothing.
package com.qq.e.ads.cfg;

public class MultiProcessFlag {

    public static void setMultiProcess(boolean multiProcess) {
    }
}
