/*
 * Holds one list of wallpapers, each with an id and a picture address.
 */
package com.telrelia.wallpaper.entity;

import java.util.List;

public class UniversalBean {
    private List<UniversalListBean> list;

    public List<UniversalListBean> getList() {
        return list;
    }
}
