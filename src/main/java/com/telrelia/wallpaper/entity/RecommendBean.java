/*
 * Holds the list of recommended entries, read through one getter.
 */
package com.telrelia.wallpaper.entity;

import java.util.List;

public class RecommendBean {
    private List<RecommendBeanListBean> list;

    public List<RecommendBeanListBean> getList() {
        return list;
    }
}
