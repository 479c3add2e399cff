/*
 * Shows the files passed in the intent in a full-screen ViewPager, starting at the given position.
 * Its buttons decode the current page's file and set it as the lock screen, home screen or both
 * wallpapers through WallpaperManager. A tap on a picture toggles the back button and the settings
 * bar. The pull callbacks fade the black background while the user drags, restore it if the drag
 * is cancelled, and finish the activity when the drag completes.
 */
package com.telrelia.wallpaper.activity;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.telrelia.wallpaper.BaseActivity;
import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.adapter.MyDownloadViewPageAdapter;
import com.telrelia.wallpaper.utils.ToastUtils;
import com.telrelia.wallpaper.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class MyDownloadPictureEditActivity extends BaseActivity implements MyDownloadViewPageAdapter.OnPicItemClickListener, ViewPager.OnPageChangeListener, MyDownloadViewPageAdapter.onBackListener {
    /**
     * Page to open, read from the intent; -1 when the extra is missing.
     */
    private int mPosition;
    /**
     * 数据集合
     */
    private List<File> files;
    /**
     * 适配器
     */
    private MyDownloadViewPageAdapter mAdapter;

    /**
     * true means the controls are hidden, since showOrHide(true) hides them.
     */
    private boolean isShow = false;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.lly_setting)
    LinearLayout llySetting;
    @BindView(R.id.tv_setting)
    TextView tvSetting;
    @BindView(R.id.fram_root)
    FrameLayout framRoot;


    /**
     * Its alpha is what the pull gesture changes.
     */
    private ColorDrawable mBackground;
    @BindView(R.id.selector)
    TextView selector;
    @BindView(R.id.tv_desktop)
    TextView tvDesktop;

    @BindView(R.id.tv_lock_screen)
    TextView tvLockScreen;
    @BindView(R.id.tv_download)
    TextView tvDownload;

    @Override
    protected int createView() {
        return R.layout.activity_picture_edit;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mPosition = intent.getIntExtra("position", -1);
            // Unchecked cast of the list serialized by MyDownLoadActivity.
            files = (List<File>) intent.getSerializableExtra("list");
            // The adapter is created only once, even if initData runs again.
            if (mAdapter == null) {
                mAdapter = new MyDownloadViewPageAdapter(this, files);
            }
            mAdapter.setListener(this);
            viewPager.setAdapter(mAdapter);
            viewPager.addOnPageChangeListener(this);
            viewPager.setCurrentItem(mPosition);
            mAdapter.setOnBackListener(this);
        }
    }

    /**
     * 隐藏状态栏
     */

    @Override
    protected void initView() {
        super.initView();
        // The fullscreen flag hides the status bar over the pager.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initBackground();
    }

    /**
     * 初始化渐变背景色
     */
    private void initBackground() {
        mBackground = new ColorDrawable(Color.BLACK);
        // The root view draws this drawable, so alpha changes on it are visible behind the pages.
        Utils.getRootView(this).setBackgroundDrawable(mBackground);
    }


    @OnClick({R.id.iv_back, R.id.tv_setting, R.id.tv_desktop, R.id.tv_lock_screen, R.id.tv_download})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_setting:
                // Flags follow putWallpaper: 2 sets both screens here, 1 the home screen and 0 the
                // lock screen. Each click decodes a fresh bitmap of the current page's file.
                putWallpaper(getWallpager(files.get(viewPager.getCurrentItem()).getAbsolutePath()),2);

                break;
            case R.id.tv_desktop:
               putWallpaper(getWallpager(files.get(viewPager.getCurrentItem()).getAbsolutePath()),1);

                break;
            case R.id.tv_lock_screen:

                putWallpaper(getWallpager(files.get(viewPager.getCurrentItem()).getAbsolutePath()),0);

                break;
            case R.id.tv_download:
                // Files here are already on the device, so this button only shows a toast.
                ToastUtils.showShort(this,getString(R.string.wallpagerdownloaded));
                break;
        }
    }

//获取本地图片

    private Bitmap getWallpager(String fileName) {
        Log.d("Wallpaper", "MM文件路径为：" + fileName);
        // decodeFile returns null when the file can't be read or decoded.
        return BitmapFactory.decodeFile(fileName);
    }

    /**
     * 设置壁纸  0为锁屏 1为主屏幕 2为都设置
     */
    private void putWallpaper(Bitmap bitmap, int flag) {
        try {
            WallpaperManager wpManager = WallpaperManager.getInstance(this);
            //判断sdk版本是否在24以上，24以上是可以分别设置锁屏和主屏的
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (flag == 0) {
                    //android7.0设置系统锁屏壁纸
                    wpManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                } else if (flag == 1) {
                    //android7.0设置系统主屏壁纸
                    wpManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                } else if (flag == 2) {
                    //android7.0同时设置系统主屏和锁屏壁纸
                    wpManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);
                }
            } else {
                //android7.0以下只能设置系统的桌面
                wpManager.setBitmap(bitmap);
            }
            // Reached only when setBitmap threw no IOException.
            ToastUtils.showShort(this, getString(R.string.settingsuccess));
        } catch (IOException e) {
            String msg = "设置桌面背景发生异常:" + e.getLocalizedMessage();
            Log.e("Wallpaper", "设置桌面背景发生异常！", e);
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        } finally {
            // Recycled on success and on failure; the bitmap was decoded just for this call, so
            // the pager is unaffected.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }


    @Override
    public void onPicItemClick(int group, int child) {
        // Each tap flips between showing and hiding the controls.
        isShow = !isShow;
        showOrHide(isShow);
    }

    private void showOrHide(boolean isShow) {
        if (isShow) {
            ivBack.setVisibility(View.GONE);
            llySetting.setVisibility(View.GONE);

        } else {
            ivBack.setVisibility(View.VISIBLE);
            llySetting.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Reapplies the current visibility after a page change.
        showOrHide(isShow);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onPullStart() {
        // The controls are hidden for the drag without changing isShow, so a cancelled pull
        // restores them from isShow.
        showOrHide(true);

    }

    @Override
    public void onPull(float progress) {
        // The pull is amplified threefold and capped at 1: a progress of 0.1 becomes 0.3, giving
        // alpha 178, and any progress of one third or more makes the background fully transparent.
        progress = Math.min(1.0f, progress * 3.0f);
        mBackground.setAlpha((int) (0xff * (1.0f - progress)));
    }

    @Override
    public void onPullCancel() {
        // A cancelled pull restores the opaque background before the controls come back.
        mBackground.setAlpha(0xff);
        showOrHide(isShow);
    }

    @Override
    public void onPullComplete() {
        // Finishes through the support library so a shared-element return transition can run.
        supportFinishAfterTransition();
    }

    @Override
    public void supportFinishAfterTransition() {
        // Only delegates to the superclass.
        super.supportFinishAfterTransition();
    }
}
