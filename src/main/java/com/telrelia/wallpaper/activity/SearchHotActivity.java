/*
 * Shows the search landing screen: a search box, hot-search tags fetched from the server in a flow
 * layout, and an optional banner ad. Tapping a tag or submitting the box opens
 * SearchContentActivity with the keyword as "key" and this screen's own typeid as "typeid".
 * initData starts the tag request and, when the shared config enables the banner, builds the
 * banner in the container and loads it; onDestroy removes and destroys the banner.
 */
package com.telrelia.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrelia.wallpaper.BaseActivity;
import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.entity.ConfigListBean;
import com.telrelia.wallpaper.entity.ResultBean;
import com.telrelia.wallpaper.entity.SearchTagListBean;
import com.telrelia.wallpaper.http.ApiRetrofit;
import com.telrelia.wallpaper.utils.Constants;
import com.telrelia.wallpaper.widget.flowlayout.FlowLayout;
import com.telrelia.wallpaper.widget.flowlayout.TagAdapter;
import com.telrelia.wallpaper.widget.flowlayout.TagFlowLayout;
import com.jaeger.library.StatusBarUtil;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：搜索主页
 */

public class SearchHotActivity extends BaseActivity {

    @BindView(R.id.edit_search)
    EditText editSearch;
    @BindView(R.id.tv_cancle)
    TextView tvCancle;
    @BindView(R.id.ll_hot)
    LinearLayout llHot;
    @BindView(R.id.fl_hot)
    TagFlowLayout flHot;
    @BindView(R.id.container)
    FrameLayout container;
    /**
     * Read from the intent and passed on unchanged to every search this screen starts.
     */
    private String typeid;
    /**
     * Tags gathered from the server; a tapped tag's position indexes straight into this list.
     */
    private List<SearchTagListBean> searchTagList = new ArrayList<>();

    //广点通
    BannerView bv;
    String posId;

    @Override
    protected int createView() {
        return R.layout.activity_search_hot;
    }

    @Override
    protected void initData() {
        getSearchTag(Constants.token);

        List<ConfigListBean> configList = Constants.configListBeans;
        if (configList != null && configList.size() > 0) {
            for (ConfigListBean bean : configList) {
                // Each matching entry calls loadAD again on the same cached banner, because
                // getBanner reuses it while the placement id is unchanged.
                if ("搜索页Banner".equals(bean.getRemark()) && bean.isDisplay()) {
                    getBanner().loadAD();
                }
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtil.setTransparent(this);
        typeid = getIntent().getStringExtra("typeid");
        initListener();
    }

    @OnClick(R.id.tv_cancle)
    public void onViewClicked() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        inputMethodManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        onBackPressed();
    }

    private void getSearchTag(String token) {
        ApiRetrofit.getInstance().getSearchHot(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResultBean<List<SearchTagListBean>>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<ResultBean<List<SearchTagListBean>>>() {
                    @Override
                    public void accept(ResultBean<List<SearchTagListBean>> jsonResultBean) throws Exception {
                        List<SearchTagListBean> listBeans = jsonResultBean.getData();
                        // A null or empty reply leaves the tags unchanged; otherwise a fresh
                        // adapter is set over the whole list.
                        if (listBeans != null && listBeans.size() > 0) {
                            searchTagList.addAll(listBeans);
                            initHot();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("error", "" + throwable.getMessage());
                    }
                });
    }

    private void initHot() {
        flHot.setAdapter(new TagAdapter<SearchTagListBean>(searchTagList) {
            @Override
            public View getView(FlowLayout parent, int position, SearchTagListBean hot) {
                // The item layout is inflated against flHot without being attached, and its root
                // must be a TextView for the cast to hold.
                TextView tv = (TextView) LayoutInflater.from(SearchHotActivity.this).inflate(R.layout.item_search, flHot, false);
                tv.setText(hot.getTitle());
                return tv;
            }
        });
    }

    private void initListener() {
        flHot.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                Intent intent = new Intent(SearchHotActivity.this, SearchContentActivity.class);
                // The adapter was built on searchTagList, so the tag position maps directly to its
                // entry.
                intent.putExtra("key", searchTagList.get(position).getTitle());
                intent.putExtra("typeid", typeid);
                startActivity(intent);
                return true;
            }
        });
        editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Runs on both gaining and losing focus and forces the keyboard open each time.
                imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            }
        });
        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Intent intent = new Intent(SearchHotActivity.this, SearchContentActivity.class);
                // The keyword is trimmed, and an empty one is still sent; this screen stays
                // beneath the results screen.
                intent.putExtra("key",editSearch.getText().toString().trim());
                intent.putExtra("typeid", typeid);
                startActivity(intent);
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏软键盘
                inputMethodManager.hideSoftInputFromWindow(SearchHotActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return true;
            }
        });
    }

    private BannerView getBanner() {
        // Reuses the cached banner when the placement id matches; bv is only ever set together
        // with posId, so posId is non-null whenever bv is.
        String posId = Constants.BannerPosID;

        if (this.bv != null && this.posId.equals(posId)) {
            return this.bv;
        }

        // A banner built for a different id is taken out of the container and destroyed before it
        // is replaced.
        if (this.bv != null) {
            container.removeView(this.bv);
            this.bv.destroy();
        }

        this.posId = posId;
        this.bv = new BannerView(this, ADSize.BANNER, Constants.APPID, posId);
        this.bv.setRefresh(30);
        this.bv.setADListener(new AbstractBannerADListener() {

            @Override
            public void onNoAD(AdError error) {
                Log.i(
                        "AD_DEMO",
                        String.format("Banner onNoAD，eCode = %d, eMsg = %s",
                                error.getErrorCode(), error.getErrorMsg()));
            }

            @Override
            public void onADReceiv() {
                Log.i(
                        "AD_DEMO", "ONBannerReceive");
            }

            @Override
            public void onADClicked() {
                super.onADClicked();
            }
        });
        // Every newly built banner goes into the container, so the container holds at most the
        // current one.
        container.addView(this.bv);
        return bv;
    }

    @Override
    protected void onDestroy() {
        // The banner is torn down before super.onDestroy runs.
        doCloseBanner();
        super.onDestroy();
    }

    private void doCloseBanner() {
        // Empties the container even when no banner was built.
        container.removeAllViews();
        if (this.bv != null) {
            bv.destroy();
            bv = null;
        }
    }
}
