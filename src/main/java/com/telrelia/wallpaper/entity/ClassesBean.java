/*
 * Holds the list of categories, each with its sub-types.
 */
package com.telrelia.wallpaper.entity;

import java.util.List;

public class ClassesBean {
    private List<ClassListBean> list;

    public List<ClassListBean> getList() {
        return list;
    }
}
