package com.telrelia.wallpaper.entity;

import java.util.List;

/**
 * The ad config: which ad slots are shown, and the ids of each ad type.
 */
public class ConfigBean {
    private List<ConfigListBean> adConfigs;
    private List<AdInfoVosBean> adInfoVos;

    public List<ConfigListBean> getAdConfigs() {
        return adConfigs;
    }

    public List<AdInfoVosBean> getAdInfoVos() {
        return adInfoVos;
    }
}
