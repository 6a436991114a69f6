package com.lordavia.jamendoapi.bean;

import java.util.List;

/**
 * An artist with its tracks, as returned by artists/tracks.
 */
public class ArtistTrack extends Artist {
    private List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }
}
