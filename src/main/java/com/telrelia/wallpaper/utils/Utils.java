package com.telrelia.wallpaper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

public class Utils {

    /**
     * A meta-data value of the application in the manifest, or null when there is none.
     */
    public static String getMetaValue(Context context, String key) {
        try {
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's versionCode as text, as the API takes it.
     */
    public static String getVersionCode(Context context) {
        return String.valueOf(getCurrentVersionCode(context));
    }

    public static int getCurrentVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The download folder, made when missing.
     */
    public static File createFiles() {
        File dir = new File(Environment.getExternalStorageDirectory(), "ddmh/wallpager/download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The screen size in pixels as the API takes it, such as "1080×1920".
     */
    public static String getWindowdip(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "×" + dm.heightPixels;
    }

    /**
     * The root of the activity's own layout.
     */
    public static View getRootView(Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
