/*
 * Holds an image address and a click address, both read-only through getters.
 */
package com.telrelia.wallpaper.entity;

public class TuiaBean {
    private String img_url;
    private String click_url;

    public String getImg_url() {
        return img_url;
    }

    public String getClick_url() {
        return click_url;
    }
}
