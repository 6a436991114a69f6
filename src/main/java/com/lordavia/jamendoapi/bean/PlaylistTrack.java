package com.lordavia.jamendoapi.bean;

import java.util.List;

/**
 * A playlist with its tracks, as returned by playlists/tracks.
 */
public class PlaylistTrack extends Playlist {
    private List<Track> tracks;

    public List<Track> getTracks() {
        return tracks;
    }
}
