/*
 * Holds the fields shared by Sound and MyPlaylist: an id, text fields, artwork and link strings,
 * and two millisecond timestamps, each behind a plain getter and setter. Subclasses read and write
 * these protected fields directly when they write to or read from a Parcel.
 */
package com.lordavia.musictracker.dblib;

/***
 * 资源库基类，为Sound类和MyPlayList类提供基类
 */
public class LibraryItem {

    /**
     * MusicDaoImpl sets this to System.currentTimeMillis() when it adds a sound to a playlist or
     * builds the mpd_recent playlist.
     */
    protected long    createAt;             //创建时间(毫秒)
    protected long    updateAt;             //更新时间(毫秒)
    /**
     * Sound ids get their prefix from the Sound(String, SoundSource) constructor. MusicDaoImpl
     * matches playlist ids against fixed values such as mpd_recent and mpd_favorite.
     */
    protected String id;                    //ID，Sound的ID以来源前缀开头，如s_、r_、local_
    protected String artist;
    protected String title;
    protected String description;           //描述
    protected String artwork;               //专辑封面
    protected String permalinkUrl;          //网上地址

    public String getId() {
        return id;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getArtist() {
        return artist;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArtwork() {
        return artwork;
    }

    public void setArtwork(String artwork) {
        this.artwork = artwork;
    }

    public String getPermalinkUrl() {
        return permalinkUrl;
    }

    public void setPermalinkUrl(String permalinkUrl) {
        this.permalinkUrl = permalinkUrl;
    }

    public long getCreateAt() {
        return createAt;
    }

    public long getUpdateAt() {
        return updateAt;
    }
}
