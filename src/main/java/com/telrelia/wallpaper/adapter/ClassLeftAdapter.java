/*
 * Shows category names in a RecyclerView and passes the tapped category's bean to a listener.
 * Which row looks selected comes only from each bean's isSelect flag. The adapter never changes
 * that flag itself, so for the highlight to move, the flags must be changed elsewhere and the
 * adapter notified.
 */
package com.telrelia.wallpaper.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.entity.ClassListBean;

import java.util.List;

/**
 * List of categories; the selected one is shown in red on a white background.
 */
public class ClassLeftAdapter extends RecyclerView.Adapter<ClassLeftAdapter.ViewHolder> {

    private Context context;
    private List<ClassListBean> mList;
    private ClickLeftListener clickLeftListener;

    public ClassLeftAdapter(Context context, List<ClassListBean> list) {
        this.context = context;
        this.mList = list;
    }

    /**
     * Returns the same list the adapter draws from, so changes made through it show after a notify
     * call.
     */
    public List<ClassListBean> getmList() {
        return mList;
    }

    public void setClickLeftListener(ClickLeftListener clickLeftListener) {
        this.clickLeftListener = clickLeftListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty instead of failing.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_class_left, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ClassListBean bean = mList.get(position);
        holder.tvClassName.setText(bean.getName());
        // Both branches set both colours, because a recycled row keeps whatever the previous item
        // set.
        if (bean.isSelect()) {
            holder.tvClassName.setTextColor(ContextCompat.getColor(context, R.color.red));
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.tvClassName.setTextColor(ContextCompat.getColor(context, R.color.gray));
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.gray_light));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than taken from bind time, since items
                // may have moved since binding. NO_POSITION means the row is being removed or not
                // yet laid out, so the tap is dropped.
                int adapterPosition = holder.getAdapterPosition();
                if (clickLeftListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    clickLeftListener.clickLeftListner(mList.get(adapterPosition));
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvClassName;

        ViewHolder(View itemView) {
            super(itemView);
            tvClassName = (TextView) itemView.findViewById(R.id.tv_class_name);
        }
    }

    public interface ClickLeftListener {
        void clickLeftListner(ClassListBean classListBean);
    }
}
