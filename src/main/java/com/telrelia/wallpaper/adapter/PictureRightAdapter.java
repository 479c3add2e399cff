/*
 * Shows each sub-type of a category as a picture with its name and reports a tap as a position in
 * the list. The listener gets only the index, so it has to look the item up in the same list it
 * gave this adapter.
 */
package com.telrelia.wallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.entity.SubTypeListBean;

import java.util.List;

/**
 * Grid of the sub-types of the selected category: a picture with its name.
 */
public class PictureRightAdapter extends RecyclerView.Adapter<PictureRightAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so changes the caller makes appear after a notify call.
     */
    private List<SubTypeListBean> mList;
    private Context context;
    private ClickPictureListener clickPictureListener;

    public PictureRightAdapter(List<SubTypeListBean> list, Context context) {
        this.mList = list;
        this.context = context;
    }

    public void setClickPictureListener(ClickPictureListener clickPictureListener) {
        this.clickPictureListener = clickPictureListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_picture_right, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        SubTypeListBean bean = mList.get(position);
        holder.tvSubTypeName.setText(bean.getName());
        // Glide ties the request to the image view, so a recycled view gets the new picture in
        // place of the old request.
        Glide.with(context).load(bean.getUrl()).into(holder.ivSubType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so the reported index stays right after inserts or removals;
                // taps at NO_POSITION are dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (clickPictureListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    clickPictureListener.clickPictureListener(adapterPosition);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSubType;
        TextView tvSubTypeName;

        ViewHolder(View itemView) {
            super(itemView);
            ivSubType = (ImageView) itemView.findViewById(R.id.iv_sub_type);
            tvSubTypeName = (TextView) itemView.findViewById(R.id.tv_sub_type_name);
        }
    }

    public interface ClickPictureListener {
        void clickPictureListener(int position);
    }
}
