package com.lordavia.jamendoapi.bean;

import java.util.List;

/**
 * An artist with its albums, as returned by artists/albums.
 */
public class ArtistAlbum extends Artist {
    private List<Album> albums;

    public List<Album> getAlbums() {
        return albums;
    }
}
