/*
 * A playlist record that adds a sound count to LibraryItem and can travel in a Parcel.
 * writeToParcel and the Parcel constructor must keep the same order: id, artist, title,
 * description, artwork, permalink URL, the two timestamps, then the count.
 */
package com.lordavia.musictracker.dblib;

import android.os.Parcel;
import android.os.Parcelable;

/***
 * 自定义播放列表
 */
public class MyPlaylist extends LibraryItem implements Parcelable {

    public static final Parcelable.Creator<MyPlaylist> CREATOR
            = new Parcelable.Creator<MyPlaylist>() {
        public MyPlaylist createFromParcel(Parcel in) {
            return new MyPlaylist(in);
        }

        public MyPlaylist[] newArray(int size) {
            return new MyPlaylist[size];
        }
    };
   /**
    * Set by MusicDaoImpl.getPlaylists for built-ins. A count of 0 makes that method clear the
    * artwork and its cache entry.
    */
   private  int soundCount;

    public MyPlaylist() {
    }
    public void setSoundCount(int soundCount){
        this.soundCount=soundCount;
    }

    protected MyPlaylist(Parcel in) {
        this.id           = in.readString();
        this.artist = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.artwork = in.readString();
        this.permalinkUrl = in.readString();
        this.createAt   = in.readLong();
        this.updateAt   = in.readLong();
        this.soundCount=in.readInt();
    }

    public MyPlaylist(String id){
        this.id=id;
    }


    /**
     * 是否是内置播放列表
     *
     * @return
     */
    public boolean isMpdPlaylist(){
        // Any id beginning with mpd counts as built-in, such as mpd_favorite or mpd_recent. A null
        // id gives false.
        return id!=null&& id.startsWith("mpd");
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public int getSoundCount() {
        return soundCount;
    }



    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.artist);
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.artwork);
        dest.writeString(this.permalinkUrl);
        dest.writeLong(this.createAt);
        dest.writeLong(this.updateAt);
        dest.writeInt(this.soundCount);
    }
}
