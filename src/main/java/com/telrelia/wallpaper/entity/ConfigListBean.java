/*
 * One ad slot setting: its zone, a remark, and whether display is on.
 */
package com.telrelia.wallpaper.entity;

public class ConfigListBean {
    private String remark;
    private String zone;
    private boolean display;

    public String getRemark() {
        return remark;
    }

    public String getZone() {
        return zone;
    }

    public boolean isDisplay() {
        return display;
    }
}
