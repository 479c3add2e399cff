// Stand-in for the ad SDK's data bound to a native express ad view.
package com.qq.e.comm.pi;

public interface AdData {

    String getTitle();

    String getDesc();

    int getAdPatternType();
}
