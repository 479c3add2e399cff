/*
 * Shows the "mine" screen: a grid of recommended wallpapers fetched from the server, rows that
 * open the download, feedback and about screens or clear the cache, and an optional ad image.
 * initData builds the adapter over mList, requests the recommend list with Constants.token and
 * appends the reply on the main thread; a grid tap opens RecommenActivity with that item's url.
 * config looks for an enabled config entry with a matching remark and only then calls initTuiA.
 * Its listener stores tuiaBean, shows the image and reports exposure, and adClick later opens the
 * ad's click url. onDestroy releases the ad object.
 */
package com.telrelia.wallpaper.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.db.ta.sdk.NonStandardTm;
import com.db.ta.sdk.NsTmListener;
import com.telrelia.wallpaper.BaseActivity;
import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.adapter.RecommendAdapter;
import com.telrelia.wallpaper.entity.ConfigListBean;
import com.telrelia.wallpaper.entity.RecommendBean;
import com.telrelia.wallpaper.entity.RecommendBeanListBean;
import com.telrelia.wallpaper.entity.ResultBean;
import com.telrelia.wallpaper.entity.TuiaBean;
import com.telrelia.wallpaper.http.ApiRetrofit;
import com.telrelia.wallpaper.utils.Constants;
import com.telrelia.wallpaper.utils.FileCacheUtil;
import com.telrelia.wallpaper.utils.ToastUtils;
import com.google.gson.Gson;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MineActivity extends BaseActivity {
    /**
     * 广告位id（占位）
     */
    private static final int AD_SLOT_ID = 0;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.lly_my_download)
    LinearLayout llyMyDownload;
    @BindView(R.id.lly_feedback)
    LinearLayout llyFeedback;
    @BindView(R.id.mine_gridview)
    GridView mineGridview;
    @BindView(R.id.lly_about)
    LinearLayout llyAbout;
    @BindView(R.id.lly_clear_cache)
    LinearLayout llyClearCache;
    @BindView(R.id.image)
    ImageView image;


    private RecommendAdapter recommendAdapter;
    /**
     * Shared by the adapter and the item click listener. The adapter holds this same list, so
     * appending to it and notifying redraws the grid, and grid positions index straight into it.
     */
    private List<RecommendBeanListBean> mList=new ArrayList<>();

    private NonStandardTm mNonStandardTm;
    /**
     * Stays null until an ad is received, which is what adClick checks before acting.
     */
    TuiaBean tuiaBean;


    @Override
    protected int createView() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initData() {
        // The adapter is bound to the empty list before the request starts, so the asynchronous
        // reply only has to append and notify.
        recommendAdapter = new RecommendAdapter(this, mList);
        mineGridview.setAdapter(recommendAdapter);
        // Asynchronous; initListener and config run before any result arrives.
        getRecommend(Constants.token);
        initListener();
        config();

    }
    private  void initListener(){

        mineGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(MineActivity.this,RecommenActivity.class);
                // position comes from the grid, which shows mList, so it indexes the same item
                // that was tapped.
                intent.putExtra("url",mList.get(position).getUrl());
                startActivity(intent);

            }
        });
    }




    @OnClick({R.id.iv_back, R.id.lly_my_download, R.id.lly_feedback, R.id.lly_about, R.id.lly_clear_cache,R.id.image})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.lly_my_download:
                startActivity(new Intent(this, MyDownLoadActivity.class));
                break;
            case R.id.lly_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.lly_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.lly_clear_cache:
                // Clears the app's internal cache; the toast and the log of the external cache
                // path follow in that order.
                FileCacheUtil.cleanInternalCache(this);
                ToastUtils.showShort(this, getString(R.string.clearsucessful));
                Log.i("cachepath","getExternalCacheDir: "+getExternalCacheDir().getAbsolutePath());

                break;
            case R.id.image:
                adClick();
                break;
        }
    }

    /**
     * 获取recommend的壁纸
     */
    private void getRecommend(String  token){

        // The request runs on the io scheduler and results are delivered on the main thread, so
        // the views can be touched in the callback; bindUntilEvent(DESTROY) ends the subscription
        // when the activity is destroyed.
        ApiRetrofit.getInstance().recommend(token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(this.<ResultBean<RecommendBean>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<ResultBean<RecommendBean>>() {
                    @Override
                    public void accept(ResultBean<RecommendBean> jsonBean) throws Exception {
                        // A reply with no data leaves the grid as it is.
                        if (jsonBean.getData()==null){
                            return;
                        }
                        RecommendBean recommendBean=jsonBean.getData();

                        // Null or empty lists are ignored; results are appended to what mList
                        // already holds rather than replacing it.
                        if (recommendBean.getList()!=null&&recommendBean.getList().size()>0){
                            mList.addAll(recommendBean.getList());
                             recommendAdapter.notifyDataSetChanged();

                        }



                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Failures are only logged, so the grid simply stays empty.
                        Log.e("error", "" + throwable.getMessage());
                    }
                });

    }
    private  void config(){
        List<ConfigListBean> list = Constants.configListBeans;
        // With no config list, or an empty one, the ad is never loaded and image stays as laid
        // out.
        if (list!=null&&list.size()>0){
            for (ConfigListBean config:list){
                // The literal is on the left of equals, so an entry with a null remark just fails
                // to match instead of throwing.
                if ("我的上面".equals(config.getRemark())&& config.isDisplay()){
                    initTuiA();
                }

            }
        }
    }

    /**
     * 广告点击后，
     */

    private void adClick() {
        Intent intent=new Intent(this,RecommenActivity.class);
        // tuiaBean is only set in onReceiveAd, which can only fire after initTuiA created
        // mNonStandardTm, so the call below never sees a null mNonStandardTm. Before an ad
        // arrives, a tap does nothing. The exposure is reported when the ad is shown.
        if (tuiaBean!=null){
            intent.putExtra("url",tuiaBean.getClick_url());
            startActivity(intent);
            mNonStandardTm.adClicked();

        }
    }

    private void initTuiA() {
        mNonStandardTm = new NonStandardTm(this);
        // Constants.TuiA must hold a decimal integer; any other text makes parseInt throw
        // NumberFormatException.
        mNonStandardTm.loadAd(Integer.parseInt(Constants.TuiA));
        mNonStandardTm.setAdListener(new NsTmListener() {
            @Override
            public void onReceiveAd(String json) {

                // An empty payload is treated like a failure and hides the ad image.
                if (TextUtils.isEmpty(json)){
                    image.setVisibility(View.GONE);
                }else {
                    // Parsed into tuiaBean so adClick can reach the click url later.
                    tuiaBean=new Gson().fromJson(json,TuiaBean.class);
                    image.setVisibility(View.VISIBLE);


                    //通过GLide加载图片
                    Glide.with(MineActivity.this).load(tuiaBean.getImg_url()).into(image);
                    // Exposure is reported once the image load has been started for this ad.
                    mNonStandardTm.adExposed();

                }



            }

            @Override
            public void onFailedToReceiveAd() {
                // On failure tuiaBean keeps its previous value, which is null if no ad was ever
                // received.
                image.setVisibility(View.GONE);
            }
        });
    }


    @Override
    protected void onDestroy() {
        // mNonStandardTm is null when config never enabled the ad.
        if (mNonStandardTm != null) {
            mNonStandardTm.destroy();
        }
        super.onDestroy();
    }
}
