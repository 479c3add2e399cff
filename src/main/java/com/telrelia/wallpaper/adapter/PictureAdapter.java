package com.telrelia.wallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.entity.UniversalListBean;

import java.util.List;

/**
 * Grid of pictures with ad views mixed in. Pictures are view type 0; any other item is taken to
 * be an ad view and is view type 1.
 */
public class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_PICTURE = 0;
    private static final int TYPE_AD = 1;

    /**
     * Raw because ad views are inserted into the callers' picture list.
     */
    private List mList;
    private Context context;
    private ClickPictureListener clickPictureListener;

    public PictureAdapter(List<UniversalListBean> list, Context context) {
        this.mList = list;
        this.context = context;
    }

    public List getList() {
        return mList;
    }

    public void setClickPictureListener(ClickPictureListener clickPictureListener) {
        this.clickPictureListener = clickPictureListener;
    }

    /**
     * Inserts the ad view at position; a position outside the list is ignored.
     */
    @SuppressWarnings("unchecked")
    public void addADViewToPosition(int position, NativeExpressADView adView) {
        if (position >= 0 && position < mList.size() && adView != null) {
            mList.add(position, adView);
            notifyItemInserted(position);
        }
    }

    /**
     * Removes the ad view at position. If that slot no longer holds it, its first occurrence is
     * removed instead.
     */
    public void removeADView(int position, NativeExpressADView adView) {
        int index = (position >= 0 && position < mList.size() && mList.get(position) == adView)
                ? position : mList.indexOf(adView);
        if (index < 0) {
            return;
        }
        mList.remove(index);
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, mList.size() - index);
    }

    @Override
    public int getItemViewType(int position) {
        return mList.get(position) instanceof UniversalListBean ? TYPE_PICTURE : TYPE_AD;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_PICTURE) {
            return new PictureHolder(inflater.inflate(R.layout.item_picture, parent, false));
        }
        return new AdHolder(inflater.inflate(R.layout.item_ad, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PictureHolder) {
            UniversalListBean bean = (UniversalListBean) mList.get(position);
            Glide.with(context).load(bean.getUrl()).into(((PictureHolder) holder).ivPicture);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = holder.getAdapterPosition();
                    if (clickPictureListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        clickPictureListener.clickPictureListener(adapterPosition);
                    }
                }
            });
        } else {
            FrameLayout container = ((AdHolder) holder).flAd;
            View adView = (View) mList.get(position);
            container.removeAllViews();
            // An ad view may still sit in the holder that showed it before, so it is taken from
            // there first.
            if (adView.getParent() instanceof ViewGroup) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.addView(adView);
        }
    }

    static class PictureHolder extends RecyclerView.ViewHolder {
        ImageView ivPicture;

        PictureHolder(View itemView) {
            super(itemView);
            ivPicture = (ImageView) itemView.findViewById(R.id.iv_picture);
        }
    }

    static class AdHolder extends RecyclerView.ViewHolder {
        FrameLayout flAd;

        AdHolder(View itemView) {
            super(itemView);
            flAd = (FrameLayout) itemView.findViewById(R.id.fl_ad);
        }
    }

    public interface ClickPictureListener {
        void clickPictureListener(int position);
    }
}
