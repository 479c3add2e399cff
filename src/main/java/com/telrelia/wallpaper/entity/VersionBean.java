/*
 * The server's latest version: its number, a message, whether the update is forced, and the update
 * address.
 */
package com.telrelia.wallpaper.entity;

public class VersionBean {
    private int currentVersion;
    private String message;
    private boolean forcedUpdate;
    private String updateUrl;

    public int getCurrentVersion() {
        return currentVersion;
    }

    public String getMessage() {
        return message;
    }

    public boolean isForcedUpdate() {
        return forcedUpdate;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }
}
