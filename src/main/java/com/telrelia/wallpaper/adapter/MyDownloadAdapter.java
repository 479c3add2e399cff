/*
 * Shows downloaded picture files in a RecyclerView and tracks which positions are checked while
 * editing. Selection lives in two structures that toggle, selectAll and selectNone update
 * together. Each change pushes the selected map and the full list to the OnCheckBoxChecked
 * listener. Outside edit mode, a tap passes its position to ClickPictureListener instead.
 * Selections are keyed by position, so they follow the slot, not the file, if mList changes.
 */
package com.telrelia.wallpaper.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.telrelia.wallpaper.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of the downloaded pictures. In edit mode each item shows a check box and a tap toggles it;
 * otherwise a tap opens the picture.
 */
public class MyDownloadAdapter extends RecyclerView.Adapter<MyDownloadAdapter.ViewHolder> {

    private Context context;
    private List<File> mList;
    /**
     * Read at bind time and at tap time; after setEdit, rows already bound keep their old
     * check-box visibility until the adapter is notified.
     */
    private boolean isEdit = false;
    /**
     * Checked state by position. It is kept in step with selected, which maps the checked
     * positions to their files.
     */
    private SparseBooleanArray booleanArray = new SparseBooleanArray();
    /**
     * Maps the position of each checked item to its file; it is handed to the listener and
     * returned by getSelected.
     */
    private Map<Integer, File> selected = new HashMap<>();
    private ClickPictureListener clickPictureListener;
    private OnCheckBoxChecked onCheckBoxChecked;

    public MyDownloadAdapter(Context context, List<File> list) {
        this.context = context;
        this.mList = list;
    }

    public List<File> getmList() {
        return mList;
    }

    public void setEdit(boolean edit) {
        isEdit = edit;
    }

    /**
     * Returns the live map itself, not a copy.
     */
    public Map<Integer, File> getSelected() {
        return selected;
    }

    public SparseBooleanArray getBooleanArray() {
        return booleanArray;
    }

    public void setClickPictureListener(ClickPictureListener clickPictureListener) {
        this.clickPictureListener = clickPictureListener;
    }

    public void setOnCheckBoxChecked(OnCheckBoxChecked onCheckBoxChecked) {
        this.onCheckBoxChecked = onCheckBoxChecked;
    }

    public void selectAll() {
        // Example: with 3 files, positions 0, 1 and 2 are marked true and mapped to their files.
        for (int i = 0; i < mList.size(); i++) {
            booleanArray.put(i, true);
            selected.put(i, mList.get(i));
        }
        // A full refresh, so every visible check box shows the new state before the listener hears
        // of it.
        notifyDataSetChanged();
        notifyChecked();
    }

    public void selectNone() {
        booleanArray.clear();
        selected.clear();
        notifyDataSetChanged();
        notifyChecked();
    }

    private void toggle(int position) {
        // SparseBooleanArray.get returns false for a missing key. Using delete rather than
        // put(false) keeps both structures holding checked positions only, so selected.size() is
        // the checked count.
        if (booleanArray.get(position)) {
            booleanArray.delete(position);
            selected.remove(position);
        } else {
            booleanArray.put(position, true);
            selected.put(position, mList.get(position));
        }
        notifyItemChanged(position);
        notifyChecked();
    }

    /**
     * The listener is set only when edit mode starts, so it may still be null.
     */
    private void notifyChecked() {
        if (onCheckBoxChecked != null) {
            onCheckBoxChecked.onChecked(selected, mList);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_my_download, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Glide loads the picture straight from the File.
        Glide.with(context).load(mList.get(position)).into(holder.ivDownload);
        holder.cbSelect.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // Set on every bind, because a recycled holder keeps the previous item's checked state.
        holder.cbSelect.setChecked(booleanArray.get(position));
        // The check box itself is not clickable; the whole item takes the tap.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // isEdit is read at tap time, so switching modes changes what a tap does even
                // before the rows are rebound.
                if (isEdit) {
                    toggle(adapterPosition);
                } else if (clickPictureListener != null) {
                    clickPictureListener.clickPictureListener(adapterPosition);
                }
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivDownload;
        CheckBox cbSelect;

        ViewHolder(View itemView) {
            super(itemView);
            ivDownload = (ImageView) itemView.findViewById(R.id.iv_download);
            cbSelect = (CheckBox) itemView.findViewById(R.id.cb_select);
        }
    }

    public interface ClickPictureListener {
        void clickPictureListener(int position);
    }

    public interface OnCheckBoxChecked {
        void onChecked(Map<Integer, File> selected, List<File> mlist);
    }
}
