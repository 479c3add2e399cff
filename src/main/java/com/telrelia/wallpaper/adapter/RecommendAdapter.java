/*
 * Fills a grid of recommended apps from a list of beans using the BaseAdapter holder pattern. A
 * row view is inflated only when none is offered for reuse, and its looked-up child views travel
 * with it in the tag.
 */
package com.telrelia.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.entity.RecommendBeanListBean;

import java.util.List;

/**
 * Grid of recommended apps: each app's picture with its name.
 */
public class RecommendAdapter extends BaseAdapter {

    private Context context;
    private List<RecommendBeanListBean> mList;

    public RecommendAdapter(Context context, List<RecommendBeanListBean> list) {
        this.context = context;
        this.mList = list;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty grid.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend, parent, false);
            holder = new ViewHolder(convertView);
            // The tag keeps the looked-up child views, so a reused row skips findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RecommendBeanListBean bean = mList.get(position);
        holder.tvRecommendName.setText(bean.getName());
        // Text and picture are set on every call, because a reused row still shows the last item
        // it held.
        Glide.with(context).load(bean.getImg()).into(holder.ivRecommend);
        return convertView;
    }

    private static class ViewHolder {
        ImageView ivRecommend;
        TextView tvRecommendName;

        ViewHolder(View view) {
            ivRecommend = (ImageView) view.findViewById(R.id.iv_recommend);
            tvRecommendName = (TextView) view.findViewById(R.id.tv_recommend_name);
        }
    }
}
