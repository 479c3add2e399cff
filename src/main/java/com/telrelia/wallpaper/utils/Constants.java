/*
 * Keeps app-wide settings as mutable statics, including the service base URL, which is chosen once
 * from the device language when the class is initialized.
 */
package com.telrelia.wallpaper.utils;

import android.util.Log;

import com.telrelia.wallpaper.entity.ConfigListBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Constants {

    public static String lan = Locale.getDefault().getLanguage();

    public static String CHNINA = "zh";
    public static String INDIA = "bh";
    String country = Locale.getDefault().getCountry();

    /**
     * Must stay below lan because static fields initialize in source order, so setBaseUrl would
     * otherwise read lan as null.
     */
    public static String baseUrl = setBaseUrl();

    public static int pageSize = 15;
    public static String token = "YOUR_API_TOKEN";
    public static String phoneType = "android";
    public static List<ConfigListBean> configListBeans = new ArrayList<>();

    public static String APPID = "";
    public static String BannerPosID = "";
    public static String SplashPosID = "";
    public static String NativeExpressPosID = "";
    public static String InterteristalPosID = "";
    public static String TuiA = "456";


    private static String setBaseUrl() {
        String baseUrl = "";
        Log.e("lan==", lan);
        // Languages bn and bh use the first host, and every other language, including zh, uses the
        // second.
        if ("bn".equals(lan) || "bh".equals(lan)) {
            baseUrl = "https://wallpaper.india.example";
        } else {
            baseUrl = "https://wallpaper.api.example";
        }
        return baseUrl;
    }
}
