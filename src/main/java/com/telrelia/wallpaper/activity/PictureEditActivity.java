/*
 * This activity is a full-screen pager over the wallpaper items passed in the launching intent,
 * and it opens at a given position. From the pager the user can download the current image or
 * apply it to the lock screen, the home screen or both. Each button either reuses a saved
 * "<id>.jpg" file or asks the API for a download URL and then fetches the bytes with OkHttp.
 * Results reach one main-thread Handler as Messages; the handler scans and records the file,
 * applies the wallpaper and shows a toast. Pull gestures fade the black background and can close
 * the screen, and a page-turn counter checked against remote config decides when an interstitial
 * ad is shown.
 */
package com.telrelia.wallpaper.activity;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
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
import com.telrelia.wallpaper.adapter.ViewPageAdapter;
import com.telrelia.wallpaper.db.DBManager;
import com.telrelia.wallpaper.db.IDbManager;
import com.telrelia.wallpaper.entity.ConfigListBean;
import com.telrelia.wallpaper.entity.ResultBean;
import com.telrelia.wallpaper.entity.UniversalListBean;
import com.telrelia.wallpaper.http.ApiRetrofit;
import com.telrelia.wallpaper.utils.Constants;
import com.telrelia.wallpaper.utils.ToastUtils;
import com.telrelia.wallpaper.utils.Utils;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The adapter calls back into this class for picture taps and pull-back gestures, and the pager
 * calls back for page changes.
 */
public class PictureEditActivity extends BaseActivity implements ViewPageAdapter.OnPicItemClickListener
        , ViewPager.OnPageChangeListener, ViewPageAdapter.onBackListener{

    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_download)
    TextView tvDownload;

    @BindView(R.id.tv_lock_screen)
    TextView tvLockScreen;
    @BindView(R.id.tv_desktop)
    TextView tvDesktop;
    @BindView(R.id.tv_setting)
    TextView tvSetting;
    /**
     * This is true while the back button and settings bar are hidden. A tap on a picture toggles
     * it, and page changes and cancelled pulls apply it again.
     */
    private boolean isShow = false;
    private List<UniversalListBean> listBeans;
    /**
     * This defaults to -1 when the intent carries no "position" extra, and it is passed unchanged
     * to setCurrentItem.
     */
    private int mPosition;
    private ViewPageAdapter adapter;
    /**
     * This size string from Utils.getWindowdip is sent as picSize with every download request.
     */
    private String dip;
    @BindView(R.id.lly_download)
    LinearLayout llyDownload;
    @BindView(R.id.lly_screen)
    LinearLayout llyScreen;
    @BindView(R.id.lly_desktop)
    LinearLayout llyDesktop;
    @BindView(R.id.lly_setting)
    LinearLayout llySetting;
    @BindView(R.id.selector)
    TextView selector;
    /**
     * The black drawable on the root view; onPull lowers its alpha and onPullCancel restores it.
     */
    private ColorDrawable mBackground;
    @BindView(R.id.fram_root)
    FrameLayout framRoot;
    /**
     * This counts page selections and is compared as a decimal string with config remarks. It is
     * reset to 0 when an ad is closed.
     */
    private int count = 0;

    // what: 0 downloaded, 1 set as wallpaper, 2 already downloaded, -1 failed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                if (msg.what == 0 || msg.what == 1) {
                    if (msg.obj != null && msg.obj instanceof File) {
                        File file = (File) msg.obj;
                        Intent intent = new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        Uri uri = Uri.fromFile(file);
                        intent.setData(uri);
                        sendBroadcast(intent);
                        IDbManager<File> manager = new DBManager(PictureEditActivity.this);
                        manager.insertPic(file);
                        if (msg.what == 1) {
                            String name = file.getName();

                            // Files here are named "<id>.jpg", so cutting at the first dot turns
                            // "123.jpg" into "123", and getWallpager adds ".jpg" back. arg2
                            // carries the target: 0 lock, 1 home, 2 both.
                            Bitmap bitmap = getWallpager
                                    (name.substring(0, name.indexOf(".")));
                            putWallpaper(bitmap, msg.arg2);
                        }
                    }
                    ToastUtils.showShort(PictureEditActivity.this,
                            (msg.what == 0) ? getResources()
                            .getString(R.string.loaddownsucess) : getResources().getString(R.string.settingsuccess));
                } else if (msg.what == 2) {
                    ToastUtils.showShort(PictureEditActivity.this, getString(R.string.wallpagerdownloaded));
                } else if (msg.what == -1) {
                    ToastUtils.showShort(PictureEditActivity.this,
                            getResources().getString(R.string.settingfailed));
                }
            }
        }
    };

    @Override
    protected int createView() {
        return R.layout.activity_picture_edit;
    }

    @Override
    protected void initData() {
        dip = Utils.getWindowdip(PictureEditActivity.this);
    }

    @Override
    protected void initView() {
        super.initView();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The list may be null when the extra is absent. The adapter receives it as is, and each
        // click branch returns early on a null or empty list.
        listBeans = getIntent().getParcelableArrayListExtra("list");
        mPosition = getIntent().getIntExtra("position", -1);
        // The null check keeps an existing adapter if initView runs again, so only listeners and
        // the position are reapplied.
        if (null == adapter) {
            adapter = new ViewPageAdapter(PictureEditActivity.this, listBeans);
        }
        adapter.setListener(this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(PictureEditActivity.this);
        viewPager.setCurrentItem(mPosition);
        adapter.setOnBackListener(PictureEditActivity.this);
        initBackground();
    }
    InterstitialAD iad;
    /**
     * This walks every config entry and calls showAD for each one with zone "page_size", display
     * on, and a remark equal to count. For example, a remark of "3" shows the ad once count
     * reaches 3, and two matching entries would call showAD twice.
     */
    private void initConfig() {
        List<ConfigListBean> configListBeans = Constants.configListBeans;
        if (configListBeans!=null&&configListBeans.size()>0){
            for (ConfigListBean config:configListBeans){
                if ("page_size".equals(config.getZone())&&config.isDisplay()){
                    if (String.valueOf(count).equals(config.getRemark())){
                        showAD();
                    }
                }
            }
        }
    }
    /**
     * The root view gets its own drawable so that onPull can fade it through alpha alone.
     */
    private void initBackground() {
        mBackground = new ColorDrawable(Color.BLACK);
        View decorView = Utils.getRootView(PictureEditActivity.this);
        decorView.setBackgroundDrawable(mBackground);
    }

    @Override
    public void onPicItemClick(int oId, int tId) {
        isShow = !isShow;
        showOrHide(isShow);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The current hidden or visible state is applied again so the controls match it after a
        // page switch.
        showOrHide(isShow);
        // Selecting page 1 sets count to 1 and the increment then makes it 2; any other page only
        // increments. Starting at page 0, swiping to 1 gives 2 and then to 2 gives 3.
        if (position==1){
            count = position;
        }
        count ++;
        initConfig();

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Only the back button and the settings bar change here; the other controls stay as they are.
     */
    private void showOrHide(boolean isShow) {
        if (isShow) {
            ivBack.setVisibility(View.GONE);
            llySetting.setVisibility(View.GONE);
        } else {
            ivBack.setVisibility(View.VISIBLE);
            llySetting.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.iv_back, R.id.lly_download, R.id.lly_screen,
            R.id.lly_desktop, R.id.tv_setting})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            // Download only: wallpager false and mark -1, so the handler gets code 0 (scan,
            // record, toast) or 2 (already saved) and never sets a wallpaper.
            case R.id.lly_download:
                if (listBeans == null || listBeans.size() == 0) return;
                downloadImg(Constants.token, Constants.phoneType,
                        listBeans.get(viewPager.getCurrentItem()).getId(),
                        dip, false, -1);
                break;
            case R.id.lly_screen:
                if (listBeans == null || listBeans.size() == 0) return;
                String id = listBeans.get(viewPager.getCurrentItem()).getId();
                // The path matches what downLoad writes, so an image saved earlier is applied with
                // no network call.
                File file = new File(Utils.createFiles(), id + ".jpg");
                if (file != null && file.exists()) {
                    // A message with code 1 and arg2 0 goes straight to the handler, and
                    // putWallpaper then targets the lock screen.
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = file;
                    message.arg2 = 0;
                    handler.sendMessage(message);
                } else {
                    downloadImg(Constants.token, Constants.phoneType,
                            id,
                            dip, true, 0);
                }
                break;
            case R.id.lly_desktop:
                if (listBeans == null || listBeans.size() == 0) return;
                // Same flow as the lock-screen branch, with mark 1 for the home screen.
                String homeId = listBeans.get(viewPager.getCurrentItem()).getId();
                File homeFile = new File(Utils.createFiles(), homeId + ".jpg");
                if (homeFile != null && homeFile.exists()) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = homeFile;
                    message.arg2 = 1;
                    handler.sendMessage(message);
                } else {
                    downloadImg(Constants.token, Constants.phoneType,
                            homeId,
                            dip, true, 1);
                }
                break;
            case R.id.tv_setting:
                if (listBeans == null || listBeans.size() == 0) return;
                // Same flow again, with mark 2 for both the lock and home screens.
                String bothId = listBeans.get(viewPager.getCurrentItem()).getId();
                File bothFile = new File(Utils.createFiles(), bothId + ".jpg");
                if (bothFile != null && bothFile.exists()) {
                    Message message = Message.obtain();
                    message.what = 1;
                    message.obj = bothFile;
                    message.arg2 = 2;
                    handler.sendMessage(message);
                } else {
                    downloadImg(Constants.token, Constants.phoneType,
                            bothId,
                            dip, true, 2);
                }
                break;
        }
    }

    @Override
    public void onPullStart() {
        showOrHide(true);
    }

    @Override
    public void onPull(float progress) {
        // Full transparency is reached at a third of the pull. For example, progress 0.1 gives
        // alphaProgress 0.3 and alpha (int)(255 × 0.7) = 178, and any progress of 1/3 or more
        // gives 0.
        float alphaProgress = Math.min(1f, progress * 3);
        mBackground.setAlpha((int) (0xff * (1 - alphaProgress)));
    }

    @Override
    public void onPullCancel() {
        // Cancelling makes the background opaque again and restores whatever control visibility
        // the user had chosen.
        mBackground.setAlpha(0xff);
        showOrHide(isShow);
    }

    @Override
    public void onPullComplete() {
        // This closes the screen through the transition-aware finish, so a shared-element return
        // animation can run.
        supportFinishAfterTransition();
    }

    @Override
    public void supportFinishAfterTransition() {
        super.supportFinishAfterTransition();

    }

    /**
     * This is the first of two steps: the API returns a ResultBean whose data, turned into a
     * string, is the image URL for downLoad. It runs on the IO scheduler, delivers on the main
     * thread and is bound to DESTROY, so a late result after destroy is dropped. Any error becomes
     * code -1.
     */
    private void downloadImg(String token,
                             String devType, String id, String picSize,
                             boolean wallpager, int mark) {
        ApiRetrofit service = ApiRetrofit.getInstance();
        service.download(token,
                devType, id, picSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResultBean>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<ResultBean>() {
                    @Override
                    public void accept(ResultBean jsonResultBean) throws Exception {
                        downLoad(jsonResultBean.getData().toString(), id, wallpager, mark);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("error", "" + throwable.getMessage());
                        Message message = Message.obtain();
                        message.what = -1;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * OkHttp runs these callbacks on its own background thread, so results reach the UI only
     * through the handler. One Message is obtained up front, carries mark in arg2, and each path
     * sets its what and sends it.
     */
    private void downLoad(String url, final String id, final boolean beSetWallpage, int mark) {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .get()
                .url(url)
                .build();
        Call call = client.newCall(request);
        final Message message = Message.obtain();
        message.arg2 = mark;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("error", "" + e.getMessage());
                message.what = -1;
                handler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                FileOutputStream fosCopy = null;
                try {
                    // The whole body is read into memory before the status and length are checked;
                    // a failed or empty response becomes code -1.
                    byte[] bytes = response.body().bytes();
                    if (!response.isSuccessful() || bytes == null || bytes.length == 0) {
                        message.what = -1;
                    } else {
                        File file = new File(Utils.createFiles(), id + ".jpg");
                        // An existing file is left untouched and obj stays unset, so the handler
                        // only shows a toast: code 2 for a plain download or 1 when setting a
                        // wallpaper.
                        if (file.exists()) {
                            if (beSetWallpage) {
                                message.what = 1;
                            } else {
                                message.what = 2;
                            }
                        } else {
                            // New bytes are written once and the File goes in obj, which lets the
                            // handler scan, record and apply it.
                            file.createNewFile();
                            fosCopy = new FileOutputStream(file);
                            fosCopy.write(bytes);
                            fosCopy.flush();
                            message.obj = file;
                            if (beSetWallpage) {
                                message.what = 1;
                            } else {
                                message.what = 0;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception while reading or writing maps to code -1 and the failure
                    // toast.
                    message.what = -1;
                    e.printStackTrace();
                } finally {
                    // The stream is closed before sending, and sending sits in finally so each
                    // response posts exactly one message.
                    if (fosCopy != null) {
                        fosCopy.close();
                    }
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * This rebuilds the "<name>.jpg" path under Utils.createFiles() and decodes it. BitmapFactory
     * returns null when the file can't be decoded.
     */
    private Bitmap getWallpager(String name) {
        File file = new File(Utils.createFiles(), name + ".jpg");
        String path = file.getAbsolutePath();
        Log.d("Wallpaper", "MM文件路径为：" + path);
        return BitmapFactory.decodeFile(path);
    }

    /**
     * On API 24 and above, mark picks the flags: 0 is lock only, 1 is system only and 2 is both,
     * and any other mark sets nothing. Below API 24 the single-argument setBitmap is used whatever
     * the mark is. The bitmap is recycled in finally in either case.
     */
    private void putWallpaper(Bitmap bitmap, int mark) {
        WallpaperManager wallpaperManager;
        try {
            wallpaperManager = WallpaperManager
                    .getInstance(PictureEditActivity.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (mark == 0) {
                    wallpaperManager.setBitmap(bitmap, null, true,
                            WallpaperManager.FLAG_LOCK);
                } else if (mark == 1) {
                    wallpaperManager.setBitmap(bitmap, null, true,
                            WallpaperManager.FLAG_SYSTEM);
                } else if (mark == 2) {
                    wallpaperManager.setBitmap(bitmap, null, true,
                            WallpaperManager.FLAG_LOCK | WallpaperManager.FLAG_SYSTEM);
                }
            } else {
                wallpaperManager.setBitmap(bitmap);
            }
        } catch (IOException e) {
            Log.e("Wallpaper", "设置桌面背景发生异常！", e);
            Toast.makeText(PictureEditActivity.this,
                    "设置桌面背景发生异常:" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * The ad object is cached per position ID. When Constants.InterteristalPosID changes, the old
     * one is closed and destroyed before a new one is built with Constants.APPID.
     */
    private InterstitialAD getIAD() {
        String posId = Constants.InterteristalPosID;
        if (iad != null && posId.equals(this.posId)) {
            return iad;
        }
        this.posId = posId;
        if (iad != null) {
            iad.closePopupWindow();
            iad.destroy();
            iad = null;
        }
        if (null == iad) {
            iad = new InterstitialAD(this, Constants.APPID, posId);
        }
        return iad;
    }
    String posId;
    /**
     * A fresh listener is set before loading. onADReceive shows the ad through the field, which
     * holds the same object getIAD returned. onNoAD only logs the error.
     */
    private void showAD() {
        InterstitialAD iad = getIAD();
        iad.setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.i(
                        "AD_DEMO",
                        String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s",
                                error.getErrorCode(),
                                error.getErrorMsg()));

            }

            @Override
            public void onADReceive() {
                Log.i("AD_DEMO", "onADReceive");
                PictureEditActivity.this.iad.show();
            }

            @Override
            public void onADClosed() {
                super.onADClosed();
                // Resetting the counter makes page counting start over for the next config match
                // after an ad is closed.
                count = 0;
            }
        });
        iad.loadAD();
    }

}
