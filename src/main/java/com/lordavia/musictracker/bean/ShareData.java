/*
 * Carries a title and a link between Android components as a Parcelable; the fields are set
 * through setters, then written to the Parcel and read back in the same order.
 */
package com.lordavia.musictracker.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShareData implements Parcelable {
    private String title;
    private String link;

    public ShareData() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * title must be written before link to match the order in which the Parcel constructor reads
     * them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(link);
    }

    protected ShareData(Parcel in) {
        title = in.readString();
        link = in.readString();
    }

    /**
     * Android uses this to rebuild a ShareData from a Parcel and to make typed arrays of it.
     */
    public static final Parcelable.Creator<ShareData> CREATOR = new Parcelable.Creator<ShareData>() {
        @Override
        public ShareData createFromParcel(Parcel source) {
            return new ShareData(source);
        }

        @Override
        public ShareData[] newArray(int size) {
            return new ShareData[size];
        }
    };

}
