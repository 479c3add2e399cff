/*
 * Shows the search results for a keyword and an optional type in a three-column grid, with
 * pull-to-refresh and load-more, and mixes full-width native ads into the grid. initView builds
 * the grid and the refresh layout, and creates the ad loader only when the shared config turns it
 * on. initData reads the intent extras and device values, then fetches page 1. Each non-empty page
 * is appended both to the adapter's list, which also receives ads, and to normalList, which holds
 * only pictures; then ads are requested and onADLoaded inserts them every twelfth slot. A picture
 * click subtracts the ads before it, so the index fits normalList, which goes to the editor
 * screen.
 */
package com.telrelia.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.telrelia.wallpaper.BaseActivity;
import com.telrelia.wallpaper.R;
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
import com.jaeger.library.StatusBarUtil;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity itself serves as the picture-click listener, the ad loader's callback, and the
 * refresh and load-more listener, so all list changes happen here.
 */
public class SearchContentActivity extends BaseActivity implements PictureAdapter.ClickPictureListener
        ,NativeExpressAD.NativeExpressADListener, OnRefreshListener, OnLoadMoreListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.edit_search)
    EditText editSearch;
    @BindView(R.id.tv_cancle)
    TextView tvCancle;
    @BindView(R.id.recycleview)
    RecyclerView recycleview;
    @BindView(R.id.swipeToLoadLayout)
    SwipeToLoadLayout swipeToLoadLayout;
    /**
     * Type filter sent with each request; it comes from the intent and is reused by refresh and
     * load-more.
     */
    private String typeId;
    /**
     * Keyword reused by refresh and load-more; it changes only when a search is submitted from the
     * box.
     */
    private String key;
    private PictureAdapter pictureAdapter;
    /**
     * Device values read once in initData and sent unchanged with every request.
     */
    private String version;
    private String dip;
    private String channel;
    /**
     * One-based page number; refresh and a typed search set it to 1, load-more raises it, and a
     * failed or empty load-more lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Backing list handed to the adapter; it holds the pictures and, after onADLoaded, the ad
     * views between them.
     */
    private List<UniversalListBean> universalList = new ArrayList<>();

    //广点通
    private List<NativeExpressADView> mAdViewList;
    /**
     * Position at which each ad view was inserted; onADClosed reads it to remove that ad.
     */
    private HashMap<NativeExpressADView, Integer> mAdViewPositionMap = new HashMap<>();
    public static int FIRST_AD_POSITION = 12;
    /**
     * Spacing of ads in the grid; onADLoaded places one after every twelve items.
     */
    public static int ITEMS_PER_AD = 12;
    public static final int AD_COUNT = 3;
    /**
     * Pictures only, in the same order as the grid, so an index here matches the list passed to
     * PictureEditActivity.
     */
    private List<UniversalListBean> normalList = new ArrayList<>();
    /**
     * Recomputed from zero on every click.
     */
    private int adsBefore;
    /**
     * Stays null unless initConfig finds the ad enabled; loadAD then does nothing.
     */
    private NativeExpressAD nativeExpress;
    private GridLayoutManager manager;


    @Override
    protected int createView() {
        return R.layout.activity_search_content;
    }

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtil.setTransparent(this);
        manager = new GridLayoutManager(this, 3);
        // The lookup reads pictureAdapter, which is assigned a few lines below, before the layout
        // first asks for spans.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 普通图片占一格，广告占满整行
                return pictureAdapter.getItemViewType(position) == 0 ? 1 : 3;
            }
        });
        recycleview.setLayoutManager(manager);
        pictureAdapter = new PictureAdapter(universalList, this);
        recycleview.setAdapter(pictureAdapter);
        pictureAdapter.setClickPictureListener(this);
        swipeToLoadLayout.setTargetView(recycleview);
        swipeToLoadLayout.setRefreshHeaderView(LayoutInflater.from(this).inflate(R.layout.layout_twitter_header, swipeToLoadLayout, false));
        swipeToLoadLayout.setLoadMoreFooterView(LayoutInflater.from(this).inflate(R.layout.layout_classic_footer, swipeToLoadLayout, false));
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        recycleview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //当前状态为停止滑动 并且不可以向下移动时 进行翻页
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    // Putting the footer into its loading state starts a load-more through the
                    // listener set above, so scrolling to the bottom and stopping fetches the next
                    // page.
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });

        // 初始化广点通广告内容
        initConfig();
    }


    @Override
    protected void initData() {
        typeId = getIntent().getStringExtra("typeid");
        key = getIntent().getStringExtra("key");
        editSearch.setText(key);
        version = Utils.getVersionCode(this);
        dip = Utils.getWindowdip(this);
        channel = Utils.getMetaValue(this, "UMENG_CHANNEL");
        // The first fetch counts as a refresh, so the lists are cleared when its response arrives.
        getSearchData(pageIndex,typeId,key,true);
        initListener();
    }

    /**
     * Scans the shared config list and creates the ad loader for each entry that has the matching
     * remark and is set to display; a second such entry replaces the first loader.
     */
    private void initConfig() {
        List<ConfigListBean> configList = Constants.configListBeans;
        if (configList != null && configList.size() > 0) {
            for (ConfigListBean bean : configList) {
                if ("搜索广点通广告".equals(bean.getRemark()) && bean.isDisplay()) {
                    initNativeExpressAD();
                }
            }
        }
    }

    private void initNativeExpressAD() {
        // Full width and automatic height suit the ad row, which the span lookup makes three
        // columns wide.
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT);
        nativeExpress = new NativeExpressAD(this, adSize, Constants.APPID, Constants.NativeExpressPosID, this);
    }

    /**
     * Asks for AD_COUNT, that is three, ads per call; the result arrives in onADLoaded or onNoAD.
     */
    private void loadAD() {
        if (nativeExpress != null) {
            nativeExpress.loadAD(AD_COUNT);
        }
    }

    private void initListener() {

        editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs on both gaining and losing focus. Each time, the box is emptied; the next
                // search sent from the box covers all types.
                editSearch.setText("");
            }
        });
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyword is trimmed and written back, and the search restarts at page 1 as a
                // refresh, so old results go when the response arrives.
                key = editSearch.getText().toString().trim();
                editSearch.setText(key);
                pageIndex = 1;
                typeId = "";
                getSearchData(pageIndex,typeId,key,true);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                inputMethodManager.hideSoftInputFromWindow(SearchContentActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning true consumes the editor action.
                return true;
            }
        });
    }

    /**
     * The request is bound to DESTROY, so neither callback runs after the activity is destroyed.
     * An empty or missing list adds nothing; a refresh still empties the lists.
     */
    private void getSearchData(int pageIndex,String typeId,String key,boolean isRefresh) {
        // The parameters pageIndex, typeId and key hide the fields of the same names; the request
        // also carries the token, page size and phone type from Constants. It runs on the io
        // scheduler and delivers on the main thread, so the callbacks can touch views.
        ApiRetrofit.getInstance().getSearchContent(Constants.token,typeId,Constants.pageSize,pageIndex,Constants.phoneType,version,dip,key,channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResultBean<JsonObject>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<ResultBean<JsonObject>>() {
                    @Override
                    public void accept(ResultBean<JsonObject> jsonBean) throws Exception {
                        Gson gson = new Gson();
                        // The data object is parsed into UniversalBean with Gson; a null result is
                        // handled by the check below.
                        UniversalBean universalBean = gson.fromJson(jsonBean.getData(),UniversalBean.class);
                        // Clearing waits for the response, so the old results stay on screen until
                        // new ones arrive.
                        if (isRefresh) {
                            universalList.clear();
                            normalList.clear();
                            pictureAdapter.notifyDataSetChanged();
                            swipeToLoadLayout.setRefreshing(false);
                        }
                        if (universalBean != null && universalBean.getList() != null && universalBean.getList().size() > 0) {
                            normalList.addAll(universalBean.getList());
                            universalList.addAll(universalBean.getList());
                            pictureAdapter.notifyDataSetChanged();
                            // Ads are requested after every non-empty page, so each page can bring
                            // up to three more ads.
                            loadAD();

                        } else if (!isRefresh) {
                            // An empty load-more page is asked for again on the next load-more.
                            SearchContentActivity.this.pageIndex--;
                        }
                        // Runs on both the refresh and the load-more path, so the footer always
                        // leaves its loading state.
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("error", "" + throwable.getMessage());
                        // A failed load-more is asked for again on the next load-more.
                        if (!isRefresh) SearchContentActivity.this.pageIndex--;
                        // Both indicators are reset, whichever kind of request failed.
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadingMore(false);
                    }
                });
    }

    @Override
    public void clickPictureListener(int position) {
        // The position counts ad views as well as pictures, so the ads before it are counted and
        // subtracted. For example, with ads at 12 and 25, tapping position 30 gives picture 28.
        List list = pictureAdapter.getList();
        adsBefore = 0;
        for (int i = 0; i < list.size(); i++) {
            Object o = list.get(i);
            if (o instanceof NativeExpressADView) {
                if (i < position) {
                    adsBefore++;
                }
            }
        }
        position-=adsBefore;
        Intent intent = new Intent(this, PictureEditActivity.class);
        intent.putExtra("position",position);
        // The cast holds because normalList is created as an ArrayList.
        intent.putParcelableArrayListExtra("list", (ArrayList<? extends Parcelable>) normalList);
        startActivity(intent);
    }

    @OnClick({R.id.iv_back, R.id.tv_cancle})
    public void onViewClicked(View view) {
        // Both buttons hide the keyboard and then leave the screen in the same way.
        switch (view.getId()) {
            case R.id.iv_back:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                onBackPressed();
                break;
            case R.id.tv_cancle:
                InputMethodManager inputMethodManager1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                inputMethodManager1.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                onBackPressed();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Restarts at page 1 with the current type and keyword.
        pageIndex = 1;
        getSearchData(pageIndex, typeId, key, true);
    }

    @Override
    public void onLoadMore() {
        // The page number advances before the request, and the results are appended; a failed
        // or empty page takes it back.
        pageIndex++;
        getSearchData(pageIndex, typeId, key, false);
    }

    @Override
    public void onNoAD(AdError adError) {
        // Only logs; the grid then keeps showing pictures only.
        Log.i("精选", String.format("onNoAD, error code: %d, error msg: %s",
                adError.getErrorCode(), adError.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> adList) {
        Log.i("精选", "onADLoaded: " + adList.size());
        if (adList == null || adList.size() == 0) {
            return;
        }

        List rvList = pictureAdapter.getList();
        // Keeps only the latest batch; views from earlier batches stay in the list and in the
        // position map.
        mAdViewList = adList;
        if (mAdViewList.size() == 0) {
            return;
        }

        // The loaded views are placed in order, one per qualifying slot (a view has one parent),
        // and the map keeps each view's position.
        int next = 0;
        // The size is read again on every pass, so the loop covers items added during the pass.
        // Because it scans from the top each time, slots that already hold an ad are skipped and a
        // new batch fills the next free slots further down.
        for(int i = 0; i < rvList.size(); i++) {
            // Every non-zero multiple of ITEMS_PER_AD gets an ad at slot i + i/12 - 1 unless that
            // slot already holds one, so i=12 gives 12, i=24 gives 25 and i=36 gives 38, which
            // allows for the ads already inserted ahead.
            if (i != 0 && (i % ITEMS_PER_AD == 0) && i + i / ITEMS_PER_AD - 1 < rvList.size() && (!(rvList.get(i + i / ITEMS_PER_AD - 1) instanceof NativeExpressADView)) && next < mAdViewList.size()) {
                NativeExpressADView view = mAdViewList.get(next++);
                mAdViewPositionMap.put(view, i + i / ITEMS_PER_AD - 1);
                pictureAdapter.addADViewToPosition(i + i / ITEMS_PER_AD - 1, view);
            }

        }
        // A single full refresh follows all insertions in the pass.
        pictureAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRenderFail(NativeExpressADView adView) {
        Log.i("精选", "onRenderFail: " + adView.toString());
    }

    @Override
    public void onRenderSuccess(NativeExpressADView adView) {
        Log.i("精选", "onRenderSuccess: " + adView.toString() + ", adInfo: " + getAdInfo(adView));
    }

    @Override
    public void onADExposure(NativeExpressADView adView) {
        Log.i("精选", "onADExposure: " + adView.toString());
    }

    @Override
    public void onADClicked(NativeExpressADView adView) {
        Log.i("精选", "onADClicked: " + adView.toString());
    }

    @Override
    public void onADClosed(NativeExpressADView adView) {
        Log.i("精选", "onADClosed: " + adView.toString());
        if (pictureAdapter != null) {
            // Removes the ad at the position recorded for this view in onADLoaded, or where the
            // view now stands if later changes moved it.
            int removedPosition = mAdViewPositionMap.get(adView);
            pictureAdapter.removeADView(removedPosition, adView);
        }
    }

    @Override
    public void onADLeftApplication(NativeExpressADView adView) {
        Log.i("精选", "onADLeftApplication: " + adView.toString());
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView adView) {
        Log.i("精选", "onADOpenOverlay: " + adView.toString());
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView adView) {
        Log.i("精选", "onADCloseOverlay");
    }

    /**
     * Builds a text of the title, description and pattern type from the ad's bound data, or
     * returns null when no data is bound; only the onRenderSuccess log uses it.
     */
    private String getAdInfo(NativeExpressADView nativeExpressADView) {
        AdData adData = nativeExpressADView.getBoundData();
        if (adData != null) {
            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("title:").append(adData.getTitle()).append(",").append("desc:")
                    .append(adData.getDesc()).append(",").append("patternType:")
                    .append(adData.getAdPatternType());
            return infoBuilder.toString();
        }

        return null;
    }
}
