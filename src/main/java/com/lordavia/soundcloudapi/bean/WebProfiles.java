/*
 * Wraps a list of WebProfile objects in one public field; the list may be null.
 */
package com.lordavia.soundcloudapi.bean;

import java.util.List;

public class WebProfiles {
    public List<WebProfile> profiles;
}
