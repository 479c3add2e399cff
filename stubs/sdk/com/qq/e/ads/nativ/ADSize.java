// Stand-in for the ad SDK's native express ad size: takes width and height in dp, or the
// FULL_WIDTH / AUTO_HEIGHT markers, and keeps neither.
package com.qq.e.ads.nativ;

public class ADSize {

    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public ADSize(int width, int height) {
    }
}
