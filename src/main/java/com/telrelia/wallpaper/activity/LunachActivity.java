/*
 * Runs the launch screen: it asks for storage and phone permissions, checks the server for a newer
 * app version, then loads the ad config that decides between a splash ad and going straight to
 * MainActivity. Control passes along one chain: the permission result calls versionUpdate, which
 * calls getadConfig either directly or from the update dialog's cancel paths. getadConfig ends in
 * jumpIndex or starts a splash ad, whose listener callbacks later call jumpIndex. The ad ids and
 * config list it writes into Constants are read later by other screens, such as MainActivity's
 * gift-ad check.
 */
package com.telrelia.wallpaper.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.telrelia.wallpaper.BaseActivity;
import com.telrelia.wallpaper.R;
import com.telrelia.wallpaper.db.DBManager;
import com.telrelia.wallpaper.db.IDbManager;
import com.telrelia.wallpaper.entity.AdInfoVosBean;
import com.telrelia.wallpaper.entity.ConfigBean;
import com.telrelia.wallpaper.entity.ConfigListBean;
import com.telrelia.wallpaper.entity.ResultBean;
import com.telrelia.wallpaper.entity.VersionBean;
import com.telrelia.wallpaper.http.ApiRetrofit;
import com.telrelia.wallpaper.utils.Constants;
import com.telrelia.wallpaper.utils.ToastUtils;
import com.telrelia.wallpaper.utils.Utils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Vector;

public class LunachActivity extends BaseActivity implements SplashADListener {
    @BindView(R.id.skip_view)
    TextView skipView;
    @BindView(R.id.splash_container)
    FrameLayout splashContainer;
    @BindView(R.id.app_logo)
    ImageView appLogo;
    /**
     * Shared by next(), onPause and onResume so that the screen leaves only once the splash ad is
     * done and the activity is in the foreground.
     */
    public boolean canJump = false;
    private SplashAD splashAD;
    /**
     * Format for the skip label; onADTick fills %d with the seconds left.
     */
    private static final String SKIP_TEXT = "点击跳过 %d";
    @BindView(R.id.iv_splash)
    ImageView ivSplash;
    private String channel;
    private int mCurrentVersion;
    private String version;
    /**
     * Stays true until the first getFileName call, so initData indexes the download folder at most
     * once per activity instance.
     */
    private boolean isFristLunach=true;

    @Override
    protected int createView() {
        return R.layout.activity_lunach;
    }

    @Override
    protected void initData() {
        Log.e("channel==", channel);
      if (isFristLunach){
        getFileName("/mnt/sdcard/ddmh/wallpager/download");
      }
    }
    @Override
    protected void initView() {
        super.initView();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The channel is read from the manifest meta-data key UMENG_CHANNEL and sent with both
        // server requests.
        channel = Utils.getMetaValue(LunachActivity.this, "UMENG_CHANNEL");
        // String version code, sent with the ad config request; mCurrentVersion below is the
        // numeric code compared against the server's version.
        version = Utils.getVersionCode(this);
        //权限的请求
        requestPermissions();
        mCurrentVersion = Utils.getCurrentVersionCode(this);
    }
    /**
     * 权限的请求
     */
    public void requestPermissions() {
        RxPermissions rxPermission = new RxPermissions(LunachActivity.this);
        // RxPermissions emits one Boolean for the whole group, and it is true only if every listed
        // permission was granted. On denial only a toast is shown and the launch chain does not
        // start.
        rxPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            //已经同意之后去后台请求数据
                            versionUpdate(Constants.token, Constants.phoneType, Utils.getPackageName(LunachActivity.this), channel);

                        } else {
                            ToastUtils.showShort(LunachActivity.this, getString(R.string.permit));
                        }
                    }
                });
    }
    /**
     * 该方法用于检索文件夹的文件名，打印并存入数据库
     *
     * @param fileAbsolutePath
     */
    public Vector<String> getFileName(String fileAbsolutePath) {
       isFristLunach=false;
      // Nothing is ever added to vecFile; the files are recorded through the database instead.
      Vector<String> vecFile = new Vector<String>();
        // The folder to list comes from Utils.createFiles(); listFiles() returns null when it
        // cannot be read, which the loop condition handles.
        File file = Utils.createFiles();
        File[] subFile = file.listFiles();
        File files;
        IDbManager<File> dbManager = new DBManager(this);

         // Only plain files are stored in the database; subdirectories are skipped. A folder that
         // can't be listed (no storage permission yet) stores nothing.
         for (int iFileLength = 0; subFile != null && iFileLength < subFile.length; iFileLength++) {
            // 判断是否为文件夹
             if (!subFile[iFileLength].isDirectory()) {
                 String fileName = subFile[iFileLength].getName();
                 Log.e("eee","文件名 ： "+fileName);
                 // Each entry is rebuilt as a File under a fresh Utils.createFiles() folder before
                 // DBManager.insertPic stores it.
                 files = new File(Utils.createFiles(), fileName);
                 dbManager.insertPic(files);
             }
        }
            return vecFile;
    }

    /**
     * 更新版本
     */
    private void versionUpdate(String token, String phoneType, String appid, String channel) {
        ApiRetrofit.getInstance().getAppUpdate(token, phoneType, appid, channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResultBean<VersionBean>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<ResultBean<VersionBean>>() {
                    @Override
                    public void accept(ResultBean<VersionBean> jsonResult) throws Exception {
                        if (jsonResult.getData()!=null){
                            VersionBean versionBean = jsonResult.getData();
                            // Example: installed code 5 and server code 6 opens the update dialog;
                            // 6 against 6 goes on to the ad config.
                            if (mCurrentVersion < versionBean.getCurrentVersion()) {
                                update(versionBean);
                            }else {
                                getadConfig();
                            }
                        }else {
                            // Missing version data and request errors both fall through to the ad
                            // config, so a failed version check does not stop the launch.
                            getadConfig();
                        }

                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("error", "" + throwable.getMessage());
                        getadConfig();
                    }
                });
    }

    /**
     * 版本更新
     *
     * @param versionBean
     */
    private void update(VersionBean versionBean) {
        View view = View.inflate(this, R.layout.dialog_updated_hint, null);
        TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_version_name = (TextView) view.findViewById(R.id.tv_dialog_version_name);
        TextView tv_dialog_version_contents = (TextView) view.findViewById(R.id.tv_dialog_version_contents);
        Button btn_dialog_cancel = (Button) view.findViewById(R.id.btn_dialog_cancel);
        Button btn_dialog_update = (Button) view.findViewById(R.id.btn_dialog_update);
        // The dialog is shown before its text and buttons are set up; the views are already bound,
        // so the changes appear on screen.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dialog.show();
        if (versionBean != null) {
            if (!TextUtils.isEmpty(versionBean.getMessage())) {
                tv_dialog_version_contents.setText(versionBean.getMessage());
            }
        }
        // Forced update hides the cancel button and blocks back and outside taps, so the update
        // button is the only way out.
        if (versionBean.isForcedUpdate()) {
            //强制更新
            btn_dialog_cancel.setVisibility(View.GONE);
            dialog.setCancelable(false);
        } else {
            //选择性更新
            btn_dialog_cancel.setVisibility(View.VISIBLE);
            // Back or an outside tap cancels the dialog and continues to the ad config. The cancel
            // button calls dismiss(), which does not fire this listener, so getadConfig runs only
            // once.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    getadConfig();
                }
            });
        }

        btn_dialog_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择性更新  选择不更新
                getadConfig();
                dialog.dismiss();

            }
        });
        btn_dialog_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择更新
                Intent intent = new Intent(LunachActivity.this, UpdateActivity.class);
                // UpdateActivity receives the download URL under the key "url"; this screen then
                // finishes without loading any ads.
                intent.putExtra("url", versionBean.getUpdateUrl());
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * 获取广告配置
     */
    private void getadConfig() {
        ApiRetrofit.getInstance().getadConfig(Constants.token, version, Constants.phoneType, channel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ResultBean<JsonObject>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Consumer<ResultBean<JsonObject>>() {
                    @Override
                    public void accept(ResultBean<JsonObject> jsonResult) throws Exception {
                        Log.e("data", "" + jsonResult.getData());
                        ConfigBean configBean = new Gson().fromJson(jsonResult.getData(), ConfigBean.class);
                        // An empty or missing config list clears the cached list and goes straight
                        // to MainActivity. Only the item whose remark is 首页插屏广告 chooses between
                        // the splash ad and jumping; a list without that item jumps.
                        if (configBean != null && configBean.getAdConfigs() != null && configBean.getAdConfigs().size() > 0) {
                            List<ConfigListBean> configListBeans = configBean.getAdConfigs();
                            // The ad ids must be parsed before the splash ad is requested, because
                            // fetchSplashAD reads Constants.APPID and Constants.SplashPosID.
                            splite(configBean.getAdInfoVos());
                            // The list stays cached in Constants for later screens; MainActivity
                            // reads it to decide whether to show the gift ad.
                            Constants.configListBeans = configBean.getAdConfigs();
                            boolean found = false;
                            for (ConfigListBean item : configListBeans) {
                                found |= "首页插屏广告".equals(item.getRemark());
                                if ("首页插屏广告".equals(item.getRemark()) && item.isDisplay()) {
                                    fetchSplashAD(LunachActivity.this, splashContainer, skipView, Constants.APPID, Constants.SplashPosID, LunachActivity.this, 0);
                                } else if ("首页插屏广告".equals(item.getRemark()) && !item.isDisplay()) {
                                    jumpIndex();
                                }
                            }
                            if (!found) {
                                jumpIndex();
                            }
                        } else {
                            //清空缓存
                            Constants.configListBeans = null;
                            jumpIndex();
                        }

                    }


                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("error", "" + throwable.getMessage());
                        //清空缓存
                        Constants.configListBeans = null;
                        jumpIndex();
                    }
                });

    }

    /**
     * 分割字符串
     *
     * @param adInfoVosBeans
     */
    private void splite(List<AdInfoVosBean> adInfoVosBeans) {
        // Each appKey is split on ";" and the ad type picks which Constants field gets which part.
        // Example: a BannerPosID entry with appKey "a;b" sets APPID to "a" and BannerPosID to "b".
        // Only the BannerPosID entry writes APPID; the other pos id types take part [1], and TuiYa
        // takes part [0].
        for (int i = 0; i < adInfoVosBeans.size(); i++) {
            String[] strs = adInfoVosBeans.get(i).getAppKey().split(";");
            if ("BannerPosID".equals(adInfoVosBeans.get(i).getAdType())) {
                Constants.APPID = strs[0];
                Constants.BannerPosID = strs[1];
                Log.e("BannerPosID", Constants.BannerPosID);
            } else if ("SplashPosID".equals(adInfoVosBeans.get(i).getAdType())) {
                Constants.SplashPosID = strs[1];
                Log.e("SplashPosID", Constants.SplashPosID);
            } else if ("NativeExpressPosID".equals(adInfoVosBeans.get(i).getAdType())) {
                Constants.NativeExpressPosID = strs[1];
                Log.e("NativeExpressPosID", Constants.NativeExpressPosID);
            } else if ("InterteristalPosID".equals(adInfoVosBeans.get(i).getAdType())) {
                Constants.InterteristalPosID = strs[1];
                Log.e("InterteristalPosID", Constants.InterteristalPosID);
            } else if ("TuiYa".equals(adInfoVosBeans.get(i).getAdType())) {
                Constants.TuiA = strs[0];
                Log.e("tuiaPosID", strs[0]);
            }
            Log.e("strs", strs[0]);
        }
    }

    private void jumpIndex() {
        // Leaving by this method always finishes the launch screen, so back from MainActivity does
        // not return here.
        Intent intent = new Intent(LunachActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String appId, String posId, SplashADListener adListener, int fetchDelay) {
        // Constructing SplashAD is the only step here; the ad is drawn into adContainer with
        // skipContainer as its skip control, and results arrive through this activity's
        // SplashADListener callbacks.
        splashAD = new SplashAD(activity, adContainer, skipContainer, appId, posId, adListener, fetchDelay);
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
        // The static splash image is hidden once the ad is visible so the two don't overlap.
        ivSplash.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onADClicked() {
        Log.i("AD_DEMO", "SplashADClicked");

    }

    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        // Example: 2600 ms left gives 2.6 seconds, which rounds to 3, so the label reads 点击跳过 3.
        skipView.setText(String.format(SKIP_TEXT, Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        // Dismissal may come while the activity is paused (for example after a click opened the
        // ad); next() then defers the jump to onResume.
        next();
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(), error.getErrorMsg()));
        // Failing to load a splash ad goes straight to MainActivity.
        jumpIndex();
    }


    /**
     * First call while canJump is false only arms it; a call while it is true jumps. Example:
     * onResume sets canJump true, so a dismissal in the foreground jumps at once; after a pause it
     * is false, so dismissal only arms it and the next onResume jumps.
     */
    private void next() {
        if (canJump) {
            jumpIndex();
        } else {
            canJump = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so that an ad dismissal while the user is in another app does not start
        // MainActivity in the background.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True here only if next() armed the flag while paused, meaning the ad finished off-screen
        // and the jump is now due.
        if (canJump) {
            next();
        }
        canJump = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键和Home键
        return (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) ? true : super.onKeyDown(keyCode, event);

    }
}
