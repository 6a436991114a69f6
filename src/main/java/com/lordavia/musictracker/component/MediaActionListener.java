/*
 * Actions the list screens call on their host, as BasePlayerActivity does: play a browser item,
 * act on a Sound by an action string, or react to a selected category.
 */
package com.lordavia.musictracker.component;

import android.support.v4.media.MediaBrowserCompat;

import com.android.uamp.callback.MediaBrowserProvider;
import com.lordavia.musictracker.dblib.Sound;

/**
 * Actions on media items and sounds.
 */
public interface MediaActionListener extends MediaBrowserProvider {

    void playMediaItem(MediaBrowserCompat.MediaItem item);

    void handleSoundAction(Sound item, String action);

    void onCategorySelected(String category);
}
