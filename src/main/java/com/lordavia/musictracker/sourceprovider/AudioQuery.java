/*
 * Carries a filter as a kind string and a value string, in the form LocalSoundCache.filter reads,
 * and lets it be written to and rebuilt from an Android Parcel.
 */
package com.lordavia.musictracker.sourceprovider;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioQuery implements Parcelable {
    private String kind;
    private String value;

    public AudioQuery(String kind, String value) {
        this.kind = kind;
        this.value = value;
    }
    protected AudioQuery(Parcel in) {
        kind = in.readString();
        value = in.readString();
    }
    public static final Creator<AudioQuery> CREATOR = new Creator<AudioQuery>() {
        @Override
        public AudioQuery createFromParcel(Parcel in) {
            return new AudioQuery(in);
        }
        @Override
        public AudioQuery[] newArray(int size) {
            return new AudioQuery[size];
        }
    };
    public String getKind() {
        return kind;
    }
    public String getValue() {
        return value;
    }
    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Kind is written before value, and the Parcel constructor reads them back in that same
        // order; changing one order without the other would swap the two fields.
        dest.writeString(kind);
        dest.writeString(value);
    }
}
