package com.telrelia.wallpaper.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telrelia.wallpaper.entity.UniversalListBean;

import java.util.List;

/**
 * Full-screen pages of the online pictures. A tap is reported to the click listener and a
 * vertical pull to the back listener.
 */
public class ViewPageAdapter extends PagerAdapter {

    private Context context;
    private List<?> mList;
    private final PullBackHelper pullBackHelper = new PullBackHelper();

    public ViewPageAdapter(Context context, List<UniversalListBean> list) {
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
        Glide.with(context).load(model(mList.get(position))).into(imageView);
        pullBackHelper.attach(imageView, position);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * What Glide loads for a page's item: the picture's address.
     */
    protected Object model(Object item) {
        return ((UniversalListBean) item).getUrl();
    }

    public interface OnPicItemClickListener {
        /**
         * Called on a tap on a page; both arguments are the page position.
         */
        void onPicItemClick(int oId, int tId);
    }

    public interface onBackListener {
        void onPullStart();

        /**
         * @param progress the pull distance as a fraction of the page height, from 0 to 1
         */
        void onPull(float progress);

        void onPullCancel();

        void onPullComplete();
    }
}
