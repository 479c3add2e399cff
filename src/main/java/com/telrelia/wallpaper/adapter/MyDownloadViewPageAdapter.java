package com.telrelia.wallpaper.adapter;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * Full-screen pages of the downloaded pictures, with the same tap and pull handling as
 * ViewPageAdapter.
 */
public class MyDownloadViewPageAdapter extends ViewPageAdapter {

    @SuppressWarnings("unchecked")
    public MyDownloadViewPageAdapter(Context context, List<File> list) {
        super(context, (List) list);
    }

    @Override
    protected Object model(Object item) {
        return item;
    }

    public interface OnPicItemClickListener extends ViewPageAdapter.OnPicItemClickListener {
    }

    public interface onBackListener extends ViewPageAdapter.onBackListener {
    }
}
