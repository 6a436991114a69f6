/*
 * Builds a Sound from a media metadata Bundle. It reads the standard MediaMetadataCompat keys plus
 * a custom "__SOURCE__" key and passes each value to the matching Sound setter.
 */
package com.android.uamp.util;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;

import com.lordavia.musictracker.dblib.Sound;

public class SoundConverter {
    public static final Sound fromBundle(Bundle bundle) {
        // A null bundle gives null rather than an empty Sound.
        if (bundle == null)
            return null;

        Sound sound = new Sound();
        String mediaId = bundle.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID);
        String sourceUri = bundle.getString("__SOURCE__");
        String album = bundle.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
        String artist = bundle.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
        // A missing duration reads as 0 from Bundle.getLong, while missing string keys come back
        // as null.
        long dur = bundle.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        String genre = bundle.getString(MediaMetadataCompat.METADATA_KEY_GENRE);
        String artUri = bundle.getString(MediaMetadataCompat.METADATA_KEY_ART_URI);
        String title = bundle.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        // The artist id travels in the author key and the chart in the compilation key.
        String artistId = bundle.getString(MediaMetadataCompat.METADATA_KEY_AUTHOR);
        String chart = bundle.getString(MediaMetadataCompat.METADATA_KEY_COMPILATION);

        sound.setId(mediaId);
        sound.setTitle(title);
        sound.setArtwork(artUri);
        sound.setSourceUri(sourceUri);
        sound.setAlbum(album);
        sound.setArtist(artist);
        sound.setDuration(dur);
        sound.setGenre(genre);
        // The source is always set to the SoundCloud value, whatever the bundle holds.
        sound.setSource(Sound.SoundSource.SoundCloud.getValue());
        sound.setArtistId(artistId);
        // The chart value is kept in the description field.
        sound.setDescription(chart);

        return sound;
    }
}
