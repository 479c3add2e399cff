package com.telrelia.wallpaper.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * Full-screen pages of the downloaded pictures, with the same tap and pull handling as
 * ViewPageAdapter.
 */
public class MyDownloadViewPageAdapter extends PagerAdapter {

    private Context context;
    private List<File> mList;
    private final PullBackHelper pullBackHelper = new PullBackHelper();

    public MyDownloadViewPageAdapter(Context context, List<File> list) {
        this.context = context;
        this.mList = list;
    }

    public void setListener(OnPicItemClickListener listener) {
        pullBackHelper.setClickListener(listener);
    }

    public void setOnBackListener(onBackListener listener) {
        pullBackHelper.setBackListener(listener);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        container.addView(imageView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(context).load(mList.get(position)).into(imageView);
        pullBackHelper.attach(imageView, position);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnPicItemClickListener extends ViewPageAdapter.OnPicItemClickListener {
    }

    public interface onBackListener extends ViewPageAdapter.onBackListener {
    }
}
