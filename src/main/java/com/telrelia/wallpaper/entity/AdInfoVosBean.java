package com.telrelia.wallpaper.entity;

public class AdInfoVosBean {
    private String adType;
    /**
     * Parts joined by ";", such as "appId;posId".
     */
    private String appKey;

    public String getAdType() {
        return adType;
    }

    public String getAppKey() {
        return appKey;
    }
}
