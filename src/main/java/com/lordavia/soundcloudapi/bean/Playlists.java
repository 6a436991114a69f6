/*
 * Wraps a list of Playlist objects in one public field; the list may be null.
 */
package com.lordavia.soundcloudapi.bean;

import java.util.List;

public class Playlists {
    public List<Playlist> playlists;
}
