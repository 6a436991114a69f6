/*
 * Wraps a list of Track objects in one public field; the list may be null.
 */
package com.lordavia.soundcloudapi.bean;

import java.util.List;

public class Tracks {
    public List<Track> tracks;
}
