/*
 * Loads music entries from the device's external media store into memory and indexes them by album
 * and by artist. queryLocalSounds reads the MediaStore newest first and turns each row into a
 * Sound, marked liked from the database's liked-id set and given an album art content URI. load
 * fills the list and both maps, then returns early on later calls until reset clears everything.
 * filter and the map getters read this shared state, so before a successful load they return empty
 * results. One lazily made instance is shared across the process.
 */
package com.lordavia.musictracker.sourceprovider;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lordavia.musictracker.dblib.MusicDaoImpl;
import com.lordavia.musictracker.dblib.Sound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LocalSoundCache {
    /**
     * 加载状态，0：未加载，1：已加载
     */
    private int loadState = 0;
    private Context context;
    /**
     * Sounds in query order, newest added first, as filled by load.
     */
    private List<Sound> sounds = new ArrayList<Sound>();
    private Map<String, List<Sound>> soundsByArtist = new HashMap<>();
    private Map<String, List<Sound>> soundsByAlbum = new HashMap<>();
    public LocalSoundCache(Context context) {
        this.context = context;
    }

    /**
     * Holds whichever context the first caller of getInstance passed.
     */
    static LocalSoundCache instance;

    public static LocalSoundCache getInstance(Context context) {
        if (instance == null) {
            instance = new LocalSoundCache(context);
        }
        return instance;
    }

    public static List<Sound> queryLocalSounds(Context context, @Nullable String soundId) {
        List<Sound> soundList;
        // The id set is read before the query. A sound is flagged liked when its id appears in
        // this set.
        final Set<String> likedIds = new MusicDaoImpl(context).getLikedSoundIdSet(false);
        String where;
        String[] whereArgs = null;
        where = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        String[] projections = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DATE_ADDED
        };
        // A non-empty id narrows the query to that single row, with the id bound as an argument
        // rather than pasted into the clause.
        if (!TextUtils.isEmpty(soundId)) {
            where = where + " and _id=?";
            whereArgs = new String[]{soundId};
        }

        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projections,
                where,
                whereArgs,
                MediaStore.Audio.Media.DATE_ADDED + " desc ");
        soundList = new ArrayList<>();
        // A null cursor leaves the list empty rather than failing.
        while (c != null && c.moveToNext()) {
            String id = c.getString(c.getColumnIndex(MediaStore.Audio.Media._ID));
            String artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String filePath = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
            long duration = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
            String album = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            long dateAdded = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
            Sound sound = new Sound(id, Sound.SoundSource.Local);
            sound.setArtist(artist);
            sound.setTitle(title);
            sound.setSourceUri("file://" + filePath);
            sound.setAlbum(album);
            sound.setDuration(duration);
            sound.setCreateAt(dateAdded);
            boolean isLiked = likedIds.contains(sound.getId());
            sound.setLiked(isLiked);
            // The album id is appended as the last path segment of the media store's album art
            // URI, so every sound on one album shares one artwork address.
            String albumArtUri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId).toString();
            sound.setArtwork(albumArtUri);
            soundList.add(sound);
        }
        if (c != null) {
            c.close();
        }
        return soundList;
    }

    private boolean isStorageMounted() {
        String state = Environment.getExternalStorageState();
        // Read-only media still counts as mounted, since loading only reads.
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    public List<Sound> filter(AudioQuery audioQuery) {
        List<Sound> result;
        // A null query returns the live cache list itself, so changes a caller makes to it change
        // the cache. A kind other than album or artist gives an empty list, and value matching is
        // exact and case-sensitive.
        if (audioQuery == null) {
            result = sounds;
        } else {
            result = new ArrayList<>();
            if (audioQuery.getKind().equals("album")) {
                for (Sound sound : sounds) {
                    if (sound.getAlbum().equals(audioQuery.getValue())) {
                        result.add(sound);
                    }
                }
            } else if (audioQuery.getKind().equals("artist")) {
                for (Sound sound : sounds) {
                    if (sound.getArtist().equals(audioQuery.getValue())) {
                        result.add(sound);
                    }
                }
            }
        }
        return result;
    }

    public Map<String, List<Sound>> getSoundsByAlbum() {
        return soundsByAlbum;
    }

    /**
     * Called with a soundId, only that one sound is loaded, yet it is still marked loaded, so
     * later calls without an id return early until reset.
     */
    public synchronized void load(@Nullable String soundId) {
        if (loadState == 1)
            return; // 避免重复初始化。
        sounds.clear();
        // Without mounted storage the cache stays empty and unloaded, so the next call tries
        // again.
        if (!isStorageMounted()) {
            return;
        }
        List<Sound> queried = null;
        try {
            queried = queryLocalSounds(context, soundId);
        } catch (Exception ex) {

            // A failed query is only printed and leaves loadState at 0, so a later call retries.
            ex.printStackTrace();
        }
        if (queried != null) {
            for (Sound sound : queried) {
                sounds.add(sound);

                String album = sound.getAlbum();
                String artist = sound.getArtist();
                // Sounds with a null or empty album or artist stay in the flat list but are left
                // out of that index.
                if (!TextUtils.isEmpty(album)) {
                    if (!soundsByAlbum.containsKey(album)) {
                        soundsByAlbum.put(album, new ArrayList<Sound>());
                    }
                    soundsByAlbum.get(album).add(sound);
                }

                if (!TextUtils.isEmpty(artist)) {
                    if (!soundsByArtist.containsKey(artist)) {
                        soundsByArtist.put(artist, new ArrayList<Sound>());
                    }
                    soundsByArtist.get(artist).add(sound);
                }
            }
            // Set whenever the query returned a list, even an empty one, so an empty library is
            // not queried again until reset.
            loadState = 1;
        }
    }

    public Map<String, List<Sound>> getSoundsByArtist() {
        return soundsByArtist;
    }

    /**
     * Empties the list and both maps and marks the cache unloaded, so the next load queries the
     * media store again.
     */
    public void reset() {
        sounds.clear();
        soundsByArtist.clear();
        soundsByAlbum.clear();
        loadState = 0;
    }
}
