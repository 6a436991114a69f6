package com.lordavia.jamendoapi.bean;

import java.util.List;

/**
 * An album with its tracks, as returned by albums/tracks.
 */
public class AlbumTrack extends Album {
    private List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }
}
