/*
 * Lists the wallpaper files recorded in DBManager in a three-column grid, with an edit mode for
 * selecting and deleting several at once. initView creates the adapter over mList, and initData
 * fills that same list from the database. edit shows the bottom bar and registers this activity as
 * the checkbox listener, and onChecked recolours the select-all and delete controls from the
 * selected count against the list size. delete removes the selected files from the database and
 * from the list, then clears both selection structures. A picture tap opens
 * MyDownloadPictureEditActivity with the tapped position and the whole list.
 */
package com.telrelia.wallpaper.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrelia.wallpaper.BaseActivity;
import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.adapter.MyDownloadAdapter;
import com.telrelia.wallpaper.db.DBManager;
import com.telrelia.wallpaper.db.IDbManager;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyDownLoadActivity extends BaseActivity implements MyDownloadAdapter.ClickPictureListener, MyDownloadAdapter.OnCheckBoxChecked {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rv_mydownload)
    RecyclerView rv_mydownload;
    @BindView(R.id.tv_edit)
    TextView tvEdit;

    @BindView(R.id.lly_bottom)
    LinearLayout llyBottom;
    @BindView(R.id.iv_cancale)
    ImageView ivCancale;
    @BindView(R.id.tv_cancale)
    TextView tvCancale;
    @BindView(R.id.lly_cancale_edit)
    LinearLayout llyCancleEdit;
    @BindView(R.id.iv_select)
    ImageView ivSelect;
    @BindView(R.id.tv_select_all)
    TextView tvSelectAll;
    @BindView(R.id.lly_select_all)
    LinearLayout llySelectAll;
    @BindView(R.id.iv_delete)
    ImageView ivDelete;
    @BindView(R.id.tv_delete)
    TextView tvDelete;
    @BindView(R.id.lly_delete)
    LinearLayout llyDelete;

    /**
     * 适配器
     */
    private MyDownloadAdapter myDownloadAdapter;
    /**
     * 数据集合
     */
    private List<File> mList = new ArrayList<>();

    /**
     * Created in initData and used again by delete to remove records.
     */
    IDbManager<File> pic;

    @Override
    protected int createView() {
        return R.layout.activity_my_download;
    }

    @Override
    protected void initView() {
        super.initView();

        StatusBarUtil.setTransparent(this);
        // Three columns per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        rv_mydownload.setLayoutManager(manager);
        myDownloadAdapter = new MyDownloadAdapter(this, mList);
        rv_mydownload.setAdapter(myDownloadAdapter);
        // Only the picture click listener is set here; the checkbox listener is registered when
        // edit mode starts.
        myDownloadAdapter.setClickPictureListener(this);

    }

    @Override
    protected void initData() {
        pic = new DBManager(this);
        // The query result is appended to mList, the list the adapter was built over, so the
        // notify below shows it.
        List<File> files = pic.query();
        mList.addAll(files);

        myDownloadAdapter.notifyDataSetChanged();


    }

    @OnClick({R.id.iv_back, R.id.tv_edit, R.id.lly_cancale_edit, R.id.lly_select_all, R.id.lly_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_edit:
                edit();

                break;
            case R.id.lly_cancale_edit:
                cancleEdit();

                break;
            case R.id.lly_select_all:
                selectAll();
                break;

            case R.id.lly_delete:
                delete();

                break;
        }
    }

    /**
     * 删除图片
     */
    private void delete() {

        // The selected map's values are copied into a new list first, because the map is cleared a
        // few lines below.
        List<File> deletes = new ArrayList<>(myDownloadAdapter.getSelected().values());
        pic.deletePic(deletes);
        // removeAll matches by File.equals, which compares path names, so entries with the same
        // path as a deleted file are dropped.
        myDownloadAdapter.getmList().removeAll(deletes);
        // Both selection structures are cleared because positions shift once items are removed.
        myDownloadAdapter.getBooleanArray().clear();
        myDownloadAdapter.getSelected().clear();
        myDownloadAdapter.notifyDataSetChanged();
        // Called by hand to reset the bottom bar. With 4 files left and nothing selected,
        // onChecked takes the size-0 branch; with 0 files left, 0 equals 0 and the first branch
        // runs instead.
        onChecked(myDownloadAdapter.getSelected(), myDownloadAdapter.getmList());

    }

    /**
     * 全选或者全不选
     */

    private void selectAll() {


        // Nothing happens when there are no files.
        if (myDownloadAdapter != null && myDownloadAdapter.getmList() != null && myDownloadAdapter.getmList().size() != 0) {

            // With 5 files and 3 selected, everything becomes selected; with 5 of 5 selected, the
            // selection is cleared.
            if (myDownloadAdapter.getmList().size() != myDownloadAdapter.getSelected().size()) {
                myDownloadAdapter.selectAll();


            } else {
                myDownloadAdapter.selectNone();
            }

        }

    }

    /**
     * 取消编辑模式
     */

    private void cancleEdit() {

        llyBottom.setVisibility(View.GONE);
        // Re-enables the edit button that edit() disabled, so edit mode can be entered again.
        tvEdit.setEnabled(true);
        tvEdit.setTextColor(getResources().getColor(R.color.red));
        myDownloadAdapter.setEdit(false);
        myDownloadAdapter.selectNone();
        myDownloadAdapter.notifyDataSetChanged();
    }

    /**
     * 进入编辑模式
     */

    private void edit() {

        // Disabled while editing so edit mode can't be entered twice; cancleEdit enables it again.
        tvEdit.setEnabled(false);
        llyBottom.setVisibility(View.VISIBLE);
        tvEdit.setTextColor(getResources().getColor(R.color.gray));
        myDownloadAdapter.setEdit(true);
        myDownloadAdapter.setOnCheckBoxChecked(this);
        myDownloadAdapter.notifyDataSetChanged();


    }

    /**
     * 大图预览
     */
    @Override
    public void clickPictureListener(int position) {

        Intent intent = new Intent(this, MyDownloadPictureEditActivity.class);
        intent.putExtra("position", position);
        // The list and its File elements are Serializable, so the whole list travels in the intent
        // with the tapped position.
        intent.putExtra("list", (Serializable) mList);
        startActivity(intent);

    }

    /**
     * CheckBox监听
     */
    @Override
    public void onChecked(Map<Integer, File> selected, List<File> mlist) {

        // The all-selected test runs first, so an empty list with an empty selection gets the
        // highlighted state.
        if (selected.size() == mlist.size()) {
            tvSelectAll.setTextColor(getResources().getColor(R.color.orange1));
            ivSelect.setImageResource(R.mipmap.icon_all_normal);
            tvDelete.setTextColor(getResources().getColor(R.color.orange1));
            ivDelete.setImageResource(R.mipmap.icon_delete_selected);


        } else if (selected.size() == 0) {

            tvSelectAll.setTextColor(getResources().getColor(R.color.gray3));
            ivSelect.setImageResource(R.mipmap.icon_all_selected);
            tvDelete.setTextColor(getResources().getColor(R.color.gray3));
            ivDelete.setImageResource(R.mipmap.icon_delete_normal);


        } else {
            tvSelectAll.setTextColor(getResources().getColor(R.color.gray3));
            ivSelect.setImageResource(R.mipmap.icon_all_selected);

            tvDelete.setTextColor(getResources().getColor(R.color.orange1));
            ivDelete.setImageResource(R.mipmap.icon_delete_selected);


        }
    }


}
