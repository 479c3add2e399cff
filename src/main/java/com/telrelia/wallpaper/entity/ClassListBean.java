package com.telrelia.wallpaper.entity;

import java.util.List;

/**
 * A category with its sub-types; select marks the one chosen on the left.
 */
public class ClassListBean {
    private String name;
    private boolean select;
    private List<SubTypeListBean> subTypeList;

    public String getName() {
        return name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public List<SubTypeListBean> getSubTypeList() {
        return subTypeList;
    }
}
