/*
 * Holds the tag data list for a TagFlowLayout and leaves view creation to subclasses, which get
 * the parent, the position and the item.
 */
package com.telrelia.wallpaper.widget.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Supplies the tag views of a TagFlowLayout.
 */
public abstract class TagAdapter<T> {

    private List<T> mTagDatas;

    public TagAdapter(List<T> datas) {
        this.mTagDatas = datas;
    }

    public int getCount() {
        // A null list counts as empty, so no tags are built and getItem is never reached.
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
