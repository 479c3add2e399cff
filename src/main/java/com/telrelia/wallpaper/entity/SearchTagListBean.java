/*
 * A search tag that holds only its title, exposed read-only.
 */
package com.telrelia.wallpaper.entity;

public class SearchTagListBean {
    private String title;

    public String getTitle() {
        return title;
    }
}
