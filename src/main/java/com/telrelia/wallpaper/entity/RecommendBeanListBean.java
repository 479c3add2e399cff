/*
 * One recommended entry with a name, an img value and a url, exposed read-only through getters.
 */
package com.telrelia.wallpaper.entity;

public class RecommendBeanListBean {
    private String name;
    private String img;
    private String url;

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
