/*
 * Shows a static about screen under a transparent status bar. The only handled action is leaving
 * through the back icon.
 */
package com.telrelia.wallpaper.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrelia.wallpaper.BaseActivity;
import com.telrelia.wallpaper.R;
import com.jaeger.library.StatusBarUtil;

public class AboutActivity extends BaseActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_about_us)
    ImageView ivAboutUs;

    @Override
    protected int createView() {
        return R.layout.activity_about;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtil.setTransparent(this);
    }

    /**
     * Both views are bound here, but only the back icon has a case. A tap on the about image
     * matches nothing and has no effect.
     */
    @OnClick({R.id.iv_about_us, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

}
