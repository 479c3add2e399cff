/*
 * Lets a wallpaper be put into an Intent or Bundle as a Parcelable. Id and then url is the one
 * order that both writing and reading use.
 */
package com.telrelia.wallpaper.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One wallpaper: its id and the address of its picture.
 */
public class UniversalListBean implements Parcelable {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Must read id before url, matching writeToParcel, or the two strings would swap.
     */
    protected UniversalListBean(Parcel in) {
        id = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UniversalListBean> CREATOR = new Creator<UniversalListBean>() {
        @Override
        public UniversalListBean createFromParcel(Parcel in) {
            return new UniversalListBean(in);
        }

        @Override
        public UniversalListBean[] newArray(int size) {
            // Used when a Parcel holds an array of these; each slot starts out null.
            return new UniversalListBean[size];
        }
    };
}
