/*
 * Shows a two-pane category browser: a vertical list of categories on the left and a three-column
 * grid of the selected category's subtypes on the right. initViews gives the fragment-owned lists
 * mList and mListRight to the two adapters, and later code changes those lists and calls
 * notifyDataSetChanged. initData reads the channel and fetches categories on an IO thread, and the
 * result is handled on the main thread. The first category is then marked selected and its
 * subtypes fill the grid. A category tap moves the selection and swaps the grid contents, and a
 * grid tap opens ClassActivity with the tapped position and the current subtype list.
 */
package com.telrelia.wallpaper.fragments;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import butterknife.BindView;

import com.telrelia.wallpaper.BaseFragment;
import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.activity.ClassActivity;
import com.telrelia.wallpaper.adapter.ClassLeftAdapter;
import com.telrelia.wallpaper.adapter.PictureRightAdapter;
import com.telrelia.wallpaper.entity.ClassListBean;
import com.telrelia.wallpaper.entity.ClassesBean;
import com.telrelia.wallpaper.entity.ResultBean;
import com.telrelia.wallpaper.entity.SubTypeListBean;
import com.telrelia.wallpaper.http.ApiRetrofit;
import com.telrelia.wallpaper.utils.Constants;
import com.telrelia.wallpaper.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类fragment.
 */

public class ClassFragment extends BaseFragment implements ClassLeftAdapter.ClickLeftListener, PictureRightAdapter.ClickPictureListener {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    /**
     * Categories for the left pane; filled only by the getClassDate callback.
     */
    private List<ClassListBean> mList = new ArrayList<>();
    private ClassLeftAdapter classLeftAdapter;
    /**
     * Sent with the category request, so initData sets it before calling getClassDate.
     */
    private String channel;
    @BindView(R.id.left_recyclerView)
    RecyclerView leftRecyclerView;

    /**
     * Subtypes of the currently selected category; replaced on every category tap and passed whole
     * to ClassActivity.
     */
    private List<SubTypeListBean> mListRight = new ArrayList<>();
    private PictureRightAdapter pictureRightAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_class;
    }

    @Override
    protected void initViews() {

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        leftRecyclerView.setLayoutManager(manager);

        classLeftAdapter = new ClassLeftAdapter(getContext(), mList);
        classLeftAdapter.setClickLeftListener(this);
        leftRecyclerView.setAdapter(classLeftAdapter);

        pictureRightAdapter = new PictureRightAdapter(mListRight,getContext());
        // Three cells per row in the right-hand grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(pictureRightAdapter);
        pictureRightAdapter.setClickPictureListener(this);

    }

    @Override
    protected void initData() {

        channel = Utils.getMetaValue(getContext(),"UMENG_CHANNEL");
        getClassDate(Constants.token, Utils.getVersionCode(getContext()), Constants.phoneType );
    }

    private void getClassDate(String token, String version, String phoneType ) {
        ApiRetrofit.getInstance()
                .getClass(token, version, phoneType ,channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResultBean<JsonObject>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<ResultBean<JsonObject>>() {
                    @Override
                    public void accept(ResultBean<JsonObject> jsonObject) throws Exception {

                        Gson gson = new Gson();
                        // The data object of the response is mapped onto ClassesBean by Gson.
                        ClassesBean classesBean = gson.fromJson(jsonObject.getData(), new TypeToken<ClassesBean>() {
                        }.getType());

                        // When the response has no list, nothing changes and both panes stay
                        // empty; otherwise the first category starts selected, the same state that
                        // clickLeftListner later moves.
                        if (classesBean.getList() != null) {
                            mList.addAll(classesBean.getList());
                            mList.get(0).setSelect(true);
                            classLeftAdapter.notifyDataSetChanged();
                            mListRight.addAll(mList.get(0).getSubTypeList());
                            pictureRightAdapter.notifyDataSetChanged();

                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request is only logged; the panes keep whatever they showed
                        // before.
                        Log.e("jsonObject", "" + throwable.getMessage());
                    }
                });
    }


    @Override
    protected void lazyFetchData() {

    }

    @Override
    public void clickLeftListner(ClassListBean classListBean) {

        // Every flag is cleared first, so afterwards only the clicked category carries it.
        for(ClassListBean bean : classLeftAdapter.getmList()){
            if(bean.isSelect()){
                bean.setSelect(false);

            }
        }
        classListBean.setSelect(true);
        classLeftAdapter.notifyDataSetChanged();

        // Clearing and refilling keeps the same list object that the right adapter was given.
        mListRight.clear();
        mListRight.addAll(classListBean.getSubTypeList());
        pictureRightAdapter.notifyDataSetChanged();
    }

    @Override
    public void clickPictureListener(int position) {

        // The tapped grid position and the whole subtype list travel under the keys position and
        // rightList.
        Intent intent = new Intent(getContext(),ClassActivity.class);
        //得到图片列表
        intent.putExtra("position", position);
        // The cast needs an ArrayList; mListRight is created as one and is never reassigned. Its
        // elements must be Parcelable to go into the intent.
        intent.putParcelableArrayListExtra("rightList", (ArrayList<? extends Parcelable>) mListRight);
        startActivity(intent);
    }
}
