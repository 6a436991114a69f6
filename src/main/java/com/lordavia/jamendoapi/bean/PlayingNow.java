/*
 * Plain data holder for the track currently playing on a radio stream, with album, artist and
 * track ids, names and an image, all kept as strings. RadioStream holds one of these in its
 * playingnow field. Each getter returns the stored value unchanged and each setter overwrites it
 * without checks, so any field never set reads as null.
 */
package com.lordavia.jamendoapi.bean;

public class PlayingNow {
    /**
     * Ids are kept as strings, so no numeric parsing or range check happens here.
     */
    private String album_id;
    private String album_name;
    private String artist_id;
    private String artist_name;
    private String track_id;
    private String track_image;
    private String track_name;

    public String getAlbum_id() {
        return album_id;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getArtist_id() {
        return artist_id;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public String getTrack_id() {
        return track_id;
    }

    public String getTrack_image() {
        return track_image;
    }

    public String getTrack_name() {
        return track_name;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public void setArtist_id(String artist_id) {
        this.artist_id = artist_id;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public void setTrack_id(String track_id) {
        this.track_id = track_id;
    }

    public void setTrack_image(String track_image) {
        this.track_image = track_image;
    }

    public void setTrack_name(String track_name) {
        this.track_name = track_name;
    }
}
