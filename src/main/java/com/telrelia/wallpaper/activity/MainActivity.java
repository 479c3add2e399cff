/*
 * Shows the main screen: a tab bar over a ViewPager of wallpaper fragments, a search field, a mine
 * button and an optional gift ad icon. The gift icon depends on Constants.configListBeans, which
 * the launch screen fills from the server ad config. When that list has an enabled 推啊广告 item, an
 * ad is loaded with the numeric id in Constants.TuiA. A click on the icon opens RecommenActivity
 * with the ad's click URL and reports exposure and click to the ad SDK. The ad object is released
 * in onDestroy.
 */
package com.telrelia.wallpaper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.db.ta.sdk.NonStandardTm;
import com.db.ta.sdk.NsTmListener;
import com.telrelia.wallpaper.BaseActivity;
import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.entity.ConfigListBean;
import com.telrelia.wallpaper.entity.TuiaBean;
import com.telrelia.wallpaper.fragments.ClassFragment;
import com.telrelia.wallpaper.fragments.UniversalFragment;
import com.telrelia.wallpaper.utils.Constants;
import com.google.gson.Gson;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    @BindView(R.id.tablayout)
    TabLayout tablayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.edit_search)
    EditText editSearch;
    @BindView(R.id.iv_mine)
    ImageView ivMine;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.text)
    TextView text;
    private ViewPagerAdapter viewPagerAdapter;
    private NonStandardTm mNonStandardTm;
    /**
     * Set only once an ad arrives with a non-empty body; adClick does nothing while it is null.
     */
    TuiaBean tuiaBean;

    @Override
    protected int createView() {
        return R.layout.activity_main;
    }


    @Override
    protected void initView() {
        super.initView();
        StatusBarUtil.setTransparent(this);
        tablayout.setTabTextColors(getResources().getColor(R.color.gray), getResources().getColor(R.color.red));
        tablayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.red));
        tablayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.dimens2));
        // The gift icon starts hidden and only config() or a received ad shows it.
        image.setVisibility(View.GONE);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), this);
        editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Intent intent = new Intent(MainActivity.this, SearchHotActivity.class);
                startActivity(intent);
            }
        });
        // The field is made non-focusable so it never takes keyboard focus; opening search is left
        // to the @OnClick handler.
        editSearch.setFocusable(false);
        editSearch.setFocusableInTouchMode(false);
        config();
    }

    /**
     * 获取配置
     */
    private void config() {
        // A null or empty list, such as after a failed config request on launch, leaves the gift
        // icon hidden.
        List<ConfigListBean> configList = Constants.configListBeans;
        if (configList != null && configList.size() > 0) {
            for (ConfigListBean item : configList) {
                if ("推啊广告".equals(item.getRemark()) && item.isDisplay()) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageResource(R.mipmap.icon_gift);
                    initTuiA();
                }
            }
        }

    }
    /**
     * 推啊请求广告
     */
    private void initTuiA() {
        mNonStandardTm = new NonStandardTm(this);
        // Integer.parseInt throws NumberFormatException if Constants.TuiA, set from the TuiYa
        // entry's appKey, is not a whole number.
        mNonStandardTm.loadAd(Integer.parseInt(Constants.TuiA));
        mNonStandardTm.setAdListener(new NsTmListener() {
            @Override
            public void onReceiveAd(String s) {

                // An empty ad body hides the icon again, even though config() had shown it.
                if (TextUtils.isEmpty(s)){
                    image.setVisibility(View.GONE);
                }else {
                    image.setVisibility(View.VISIBLE);
                    tuiaBean = new Gson().fromJson(s, TuiaBean.class);
                }
              }

            @Override
            public void onFailedToReceiveAd() {
                image.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void initData() {
        // The adapter is built in initView, so that step must run before this one.
        viewpager.setAdapter(viewPagerAdapter);
        tablayout.setupWithViewPager(viewpager);
    }


    /**
     * 定义适配器
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        String[] titles;
        public FragmentManager fm;
        private List<Fragment> mFragments;

        public ViewPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            this.fm = fm;
            this.titles = context.getResources().getStringArray(R.array.home_nav_titles);
            mFragments = new ArrayList<>();
            // Fragments are matched to titles by index: position 2 is always ClassFragment, and
            // the other titles match the featured or newest string. getItem assumes every title
            // produced a fragment, so the list lines up with titles.
            for (int i = 0; i < titles.length; i++) {
                if (i == 2) {
                    ClassFragment classFragment = new ClassFragment();
                    Bundle bundle = new Bundle();
                    classFragment.setArguments(bundle);
                    mFragments.add(classFragment);

                } else if (getResources().getString(R.string.featured).equals(titles[i])) {
                    UniversalFragment fragment = new UniversalFragment();
                    Bundle bundle = new Bundle();
                    // The "type" argument tells UniversalFragment which list to load: "1" for
                    // featured, "2" for newest.
                    bundle.putString("type", "1");
                    fragment.setArguments(bundle);
                    mFragments.add(fragment);
                } else if (getResources().getString(R.string.newest).equals(titles[i])) {
                    UniversalFragment fragment = new UniversalFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "2");
                    fragment.setArguments(bundle);
                    mFragments.add(fragment);
                }
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // The fragment is shown again here because destroyItem only hides it.
            fm.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Fragment fragment = mFragments.get(position);
            // Hiding rather than calling super.destroyItem keeps the fragment attached, so its
            // state survives paging away and instantiateItem only has to show it.
            fm.beginTransaction().hide(fragment).commit();
        }
    }

    @OnClick(R.id.edit_search)
    public void onViewClicked() {
        Intent intent = new Intent(MainActivity.this, SearchHotActivity.class);
        startActivity(intent);


    }


    @OnClick({R.id.iv_mine, R.id.image})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_mine:
                Intent intent = new Intent(MainActivity.this, MineActivity.class);
                startActivity(intent);
                break;
            case R.id.image:
                //推啊广告
                adClick();
                break;
            default:
                break;
        }
    }

    private void adClick() {
        Intent intent=new Intent(this,RecommenActivity.class);
        if (tuiaBean!=null){
            intent.putExtra("url",tuiaBean.getClick_url());
            startActivity(intent);
            // The ad SDK is told of the exposure and the click only after the landing page has
            // been started, and only when an ad was received.
            mNonStandardTm.adExposed();
            mNonStandardTm.adClicked();
        }

    }

    // 关闭
    @Override
    protected void onDestroy() {
        // mNonStandardTm exists only if config() found the 推啊广告 item enabled, hence the null
        // check.
        if (mNonStandardTm != null) {
            mNonStandardTm.destroy();
        }
        super.onDestroy();
    }

}
