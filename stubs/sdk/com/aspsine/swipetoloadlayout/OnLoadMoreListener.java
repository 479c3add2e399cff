// Stand-in for the swipe-to-load library's load-more callback.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {

    void onLoadMore();
}
