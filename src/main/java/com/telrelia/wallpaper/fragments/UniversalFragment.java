/*
 * Shows a paged three-column picture grid for a type given in the fragment arguments, with
 * pull-to-refresh, load-more at the bottom and optional native ads placed among the pictures.
 * initViews builds the grid and the swipe layout and creates the ad loader when the config enables
 * it. initData reads the arguments and device values and fetches page 1. Each page is added to
 * mList, which the adapter was given, and to normalList, which holds pictures only, and then ads
 * are requested. onADLoaded inserts the ads into the adapter's list at fixed slots, and a picture
 * tap subtracts the ads in front of it to find its index in normalList.
 */
package com.telrelia.wallpaper.fragments;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;

import butterknife.BindView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telrelia.wallpaper.BaseFragment;
import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.activity.PictureEditActivity;
import com.telrelia.wallpaper.adapter.PictureAdapter;
import com.telrelia.wallpaper.entity.ConfigListBean;
import com.telrelia.wallpaper.entity.ResultBean;
import com.telrelia.wallpaper.entity.UniversalBean;
import com.telrelia.wallpaper.entity.UniversalListBean;
import com.telrelia.wallpaper.http.ApiRetrofit;
import com.telrelia.wallpaper.utils.Constants;
import com.telrelia.wallpaper.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.trello.rxlifecycle2.android.FragmentEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 通用fragment
 */

public class UniversalFragment extends BaseFragment implements PictureAdapter.ClickPictureListener, NativeExpressAD.NativeExpressADListener, OnRefreshListener, OnLoadMoreListener {

    @BindView(R.id.recycleview)
    RecyclerView recycleview;
    @BindView(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    private PictureAdapter pictureAdapter;
    private GridLayoutManager manager;

    /**
     * mList backs the adapter; normalList keeps only server pictures in arrival order, so a tap
     * can be resolved to a picture index.
     */
    private List<UniversalListBean> mList = new ArrayList<>();
    private List<UniversalListBean> normalList = new ArrayList<>();
    private String dip;
    private String type;
    private String version;
    private String channel;
    /**
     * 1-based page number: onRefresh resets it to 1, onLoadMore raises it, and an empty or failed
     * load-more lowers it again.
     */
    private int pageIndex = 1;

    /**
     * Number of ads asked for in each loadAD call.
     */
    public static final int AD_COUNT = 3;
    public static int FIRST_AD_POSITION = AD_COUNT;
    public static int ITEMS_PER_AD = AD_COUNT;
    private NativeExpressAD nativeExpress;
    private List<NativeExpressADView> mAdViewList;

    // 广告数据坐标.
    private HashMap<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<NativeExpressADView, Integer>();
    /**
     * Recomputed from scratch on every picture tap.
     */
    private int adsBefore;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_universal;
    }

    @Override
    protected void initViews() {

        manager = new GridLayoutManager(getContext(), 3);
        // Items of view type 0 (pictures) take one of the three columns, and any other type spans
        // the whole row. pictureAdapter is assigned a few lines below; the lookup is only called
        // during layout.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return pictureAdapter.getItemViewType(position) == 0 ? 1 : 3;
            }
        });


        recycleview.setLayoutManager(manager);
        pictureAdapter = new PictureAdapter(mList, getContext());
        recycleview.setAdapter(pictureAdapter);
        pictureAdapter.setClickPictureListener(this);

        swipeToLoadLayout.setTargetView(recycleview);
        swipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(this.getContext()).inflate(R.layout.layout_twitter_header, swipeToLoadLayout, false));
        swipeToLoadLayout.setLoadMoreFooterView(LayoutInflater.from(this.getContext()).inflate(R.layout.layout_classic_footer, swipeToLoadLayout, false));

        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);


        // When scrolling stops and the grid cannot move further down (canScrollVertically with
        // direction 1 is false), the load-more state is started so the user need not pull up.
        recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });

        // nativeExpress stays null unless the config enables ads, and loadAD does nothing in that
        // case.
        initConfig();


    }


    @Override
    protected void initData() {

        // Needs an arguments Bundle holding a type string.
        type = getArguments().getString("type");
        version = Utils.getVersionCode(getContext());
        dip = Utils.getWindowdip(getContext());
        channel = Utils.getMetaValue(getContext(),"UMENG_CHANNEL");
        //获取数据
        getDataList(Constants.token, type, Constants.pageSize, pageIndex,Constants.phoneType, version,true );
    }

    /**
     * 加载配置
     */
    private void initConfig() {

        List<ConfigListBean> configListBeans = Constants.configListBeans;


        // Ads are created only for an enabled entry whose remark equals this exact literal; each
        // matching entry replaces nativeExpress.
        if(configListBeans != null &&configListBeans.size()>0) {
            for (ConfigListBean config : configListBeans) {
                if("精选广电通广告".equals(config.getRemark()) && config.isDisplay()){
                    //初始化广告
                    initNativeExpressAD();
                }
            }

        }
    }




    /**
     * 初始化广告
     */
    private void initNativeExpressAD() {

        // Full width with automatic height, to match the full-row span that non-picture items get
        // in the grid.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        nativeExpress = new NativeExpressAD(getContext(), adSize, Constants.APPID, Constants.NativeExpressPosID, this);
    }

    private void loadAD() {
        if(nativeExpress != null){
            // Asks for three ads each time a page arrives. onADLoaded places them in order, one
            // per free slot.
            nativeExpress.loadAD(AD_COUNT);
        }
    }

    @Override
    protected void lazyFetchData() {

    }

    private void getDataList(String token, String type, int pageSize, int pageIndex, String phoneType, String version,final boolean isRefresh) {

        ApiRetrofit.getInstance()
                .getImageList(token, type, pageSize, pageIndex, phoneType, version, "1080×1920",channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResultBean<JsonObject>>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Consumer<ResultBean<JsonObject>>() {
                    @Override
                    public void accept(ResultBean<JsonObject> jsonObject) throws Exception {

                        Gson gson = new Gson();
                        UniversalBean universalBean = gson.fromJson(jsonObject.getData(), new TypeToken<UniversalBean>() {
                        }.getType());

                        List<UniversalListBean> universalList = universalBean.getList();

                        // A refresh clears both lists before adding, so page 1 replaces everything
                        // shown, and the pull-down indicator is stopped here.
                        if(isRefresh){
                            mList.clear();
                            normalList.clear();
                            swipeToLoadLayout.setRefreshing(false);
                        }

                        if(universalList == null || universalList.size()==0){
                            // An empty load-more page is asked for again on the next load-more.
                            if (!isRefresh) UniversalFragment.this.pageIndex--;
                            universalList = new ArrayList<>();
                        }

                        mList.addAll(universalList);
                        normalList.addAll(universalList);
                        pictureAdapter.notifyDataSetChanged();

                        // Ads are requested after every page, refreshes included.
                        loadAD();
                        // The load-more indicator is stopped for empty pages as well as full ones.
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("jsonObject", "" + throwable.getMessage());
                        // Both indicators are stopped on failure. A failed load-more rolls pageIndex
                        // back, so the next load-more asks for the same page again.
                        if (!isRefresh) UniversalFragment.this.pageIndex--;
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                });
    }

    @Override
    public void clickPictureListener(int position) {

        // For example, with ads at 12 and 25, tapping position 30 finds two ads before it, so
        // index 28 in normalList is opened.
        List list = pictureAdapter.getList();
        adsBefore = 0;
        for(int i =0;i<list.size();i++){
            Object o = list.get(i);
            // Only ads strictly before the tapped position are counted.
            if((o instanceof NativeExpressADView) && (i < position )){
                adsBefore++;
            }
        }
        int index = position - adsBefore;
        Intent intent = new Intent(getContext(),PictureEditActivity.class);
        //得到图片列表
        intent.putExtra("position",index);
        // The cast needs an ArrayList; normalList is created as one and is never reassigned.
        intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) normalList);
        startActivity(intent);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // A refresh always starts over from the first page.
        pageIndex = 1;
        getDataList(Constants.token, type, Constants.pageSize, pageIndex, Constants.phoneType, version,true);
    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request, and the callbacks lower it again if the
        // page comes back empty or fails.
        pageIndex++;
        getDataList(Constants.token, type, Constants.pageSize, pageIndex, Constants.phoneType, version,false);

    }


    @Override
    public void onNoAD(AdError adError) {
        Log.i("精选", String.format("onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> list) {
        Log.i("精选", "onADLoaded: " + list.size());
        if(list == null || list.size() ==0){
            return;
        }
        // Read when the ads arrive, so it holds the pictures loaded so far plus any ads placed
        // earlier.
        List adapterList =  pictureAdapter.getList();
        mAdViewList = list;
        if (mAdViewList.size() != 0) {
            // Index into the loaded ads; each slot uses one, so at most list.size() ads are placed
            // per callback.
            int next = 0;

            // A slot is used only if it lies inside the current list: with 12 items, index 12 is
            // never reached and no ad goes in; with 13 items, i = 12 places one at 12.
            for(int i = 0;i<adapterList.size();i++){
                // Every 12th index (12, 24, 36, …) gets an ad at i + i/12 - 1, which gives 12, 25,
                // 38, unless that slot already holds one. Each slot takes the next loaded ad view
                // (a view has one parent), and the map keeps each view's position.
                if(i != 0 && i%12 == 0 && i + i/12-1 < adapterList.size() && !(adapterList.get(i + i/12-1) instanceof NativeExpressADView ) && next < mAdViewList.size()){
                    NativeExpressADView nativeExpressADView = mAdViewList.get(next++);
                    mAdViewPositionMap.put(nativeExpressADView,i + i/12-1);
                    pictureAdapter.addADViewToPosition(i + i/12-1, nativeExpressADView);
                }
            }
            // One refresh of the adapter after all the insertions.
            pictureAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {
        // The render, exposure, click and overlay callbacks below only log; they leave the grid
        // unchanged.
        Log.i("精选", "onRenderFail: " + nativeExpressADView.toString());
    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
        Log.i("精选", "onRenderSuccess: " + nativeExpressADView.toString()
                + ", adInfo: " + getAdInfo(nativeExpressADView));
    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {
        Log.i("精选", "onADExposure: " + nativeExpressADView.toString());
    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {
        Log.i("精选", "onADClicked: " + nativeExpressADView.toString());
    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        Log.i("精选", "onADClosed: " + nativeExpressADView.toString());
        if (pictureAdapter != null) {
            // 广告中可能自带关闭按钮，所以在广告Close的时候，我们可以继续执行移除这个广告的动画逻辑
            int removedPosition = mAdViewPositionMap.get(nativeExpressADView);
            // The position is the slot recorded for this view in onADLoaded; if later changes
            // moved the view, the adapter removes it where it now stands.
            pictureAdapter.removeADView(removedPosition, nativeExpressADView);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        Log.i("精选", "onADLeftApplication: " + nativeExpressADView.toString());
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.i("精选", "onADOpenOverlay: " + nativeExpressADView.toString());
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.i("精选", "onADCloseOverlay");
    }

    /**
     * Builds a title, description and pattern-type string for the log line; returns null when the
     * view has no bound data.
     */
    private String getAdInfo(NativeExpressADView nativeExpressADView) {
        AdData adData = nativeExpressADView.getBoundData();
        if (adData != null) {
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("title:").append(adData.getTitle()).append(",")
                    .append("desc:").append(adData.getDesc()).append(",")
                    .append("patternType:").append(adData.getAdPatternType());
            return infoBuilder.toString();
        }
        return null;
    }

}
