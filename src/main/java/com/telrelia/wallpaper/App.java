/*
 * At process start, sets the app's resource locale from a configured language code and then sets
 * up the analytics and ad SDKs before any activity is created. Switching the language first means
 * resources loaded afterwards use the chosen locale.
 */
package com.telrelia.wallpaper;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.db.ta.sdk.TaSDK;
import com.telrelia.wallpaper.utils.Constants;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Locale;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // 切换系统语言
        switchLanguage(Constants.lan);
        MultiProcessFlag.setMultiProcess(true);
        UMConfigure.setLogEnabled(false);
        // Logging is turned off before init so initialization output is not printed.
        UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.UMAnalyticsConfig config = new MobclickAgent.UMAnalyticsConfig(this, "UMENG_APP_KEY_PLACEHOLDER", null);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        //设置可以发现session切换到后台的间隔，单位是毫秒
        MobclickAgent.setSessionContinueMillis(40000);
        TaSDK.init(this);//初始化SDK

    }

    /**
     * Maps a language code onto the shared Resources configuration. Only the four listed codes are
     * recognised.
     */
    protected void switchLanguage(String lan) {

        Resources resources = getResources();

        Configuration configuration = resources.getConfiguration();

        DisplayMetrics dm = resources.getDisplayMetrics();

        // A null code makes the string switch throw NullPointerException. An unrecognised code
        // such as "fr" reaches the default branch and gives Chinese.
        switch (lan) {
            case "zh":
                configuration.locale = Locale.CHINESE;
                resources.updateConfiguration(configuration, dm);
                break;
            case "en":
                configuration.locale = Locale.ENGLISH;
                resources.updateConfiguration(configuration, dm);
                break;
            // Codes that have no Locale constant are built from the bare language tag.
            case "bh":
                configuration.locale = new Locale("bh");
                resources.updateConfiguration(configuration, dm);
                break;
            case "bn":
                configuration.locale = new Locale("bn");
                resources.updateConfiguration(configuration, dm);
                break;
            default:
                configuration.locale = Locale.CHINESE;
                resources.updateConfiguration(configuration, dm);
                break;
        }

    }
}
