/*
 * A category's sub-type, with its id, name and url, that can be put into an Intent or Bundle as a
 * Parcelable. Its fields go into the Parcel and come back out in the same order: id, name, url.
 */
package com.telrelia.wallpaper.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SubTypeListBean implements Parcelable {
    private String id;
    private String name;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; changing either order alone would
     * put the strings into the wrong fields.
     */
    protected SubTypeListBean(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SubTypeListBean> CREATOR = new Creator<SubTypeListBean>() {
        @Override
        public SubTypeListBean createFromParcel(Parcel in) {
            return new SubTypeListBean(in);
        }

        @Override
        public SubTypeListBean[] newArray(int size) {
            return new SubTypeListBean[size];
        }
    };
}
