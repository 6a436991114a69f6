/*
 * Holds one album's id, name, image, artist id and name, and release date behind getters; each
 * field except releasedate also has a setter.
 */
package com.lordavia.jamendoapi.bean;

/**
 * A Jamendo album. Gson fills the fields from the JSON keys of the same names.
 */
public class Album {
    private String id;
    private String name;
    private String image;
    private String artist_id;
    private String artist_name;
    /**
     * releasedate has no setter, so it keeps whatever value was read from the JSON.
     */
    private String releasedate;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getArtist_id() {
        return artist_id;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public String getReleasedate() {
        return releasedate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setArtist_id(String artist_id) {
        this.artist_id = artist_id;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }
}
