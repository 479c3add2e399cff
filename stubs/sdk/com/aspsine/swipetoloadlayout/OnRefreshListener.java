// Stand-in for the swipe-to-load library's refresh callback.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {

    void onRefresh();
}
