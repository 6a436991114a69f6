package com.android.uamp.callback;

import android.support.v4.media.MediaBrowserCompat;

/**
 * Gives access to a MediaBrowser.
 */
public interface MediaBrowserProvider {
    /**
     * Lets a caller reach the MediaBrowserCompat held by the implementer.
     */
    MediaBrowserCompat getMediaBrowser();
}
