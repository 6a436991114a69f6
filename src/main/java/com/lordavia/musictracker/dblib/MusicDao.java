/*
 * Declares the storage operations for sounds, playlists, genre images, likes, play counts and the
 * playing queue. MusicDaoImpl is the implementation shown, and its getInstance hands out the
 * shared object.
 */
package com.lordavia.musictracker.dblib;

import java.util.List;
import java.util.Map;

public interface MusicDao {
    void addSoundsToPlaylist( List<Sound> sounds, MyPlaylist playList);

    List<Sound> getSoundsInPlaylist( String playListId);

    void saveSounds( List<Sound> items, boolean shuffle);

    /**
     * When addMPDPlaylist is true, MusicDaoImpl puts the built-in favorites and most-played lists
     * ahead of the stored playlists.
     */
    List<MyPlaylist> getPlaylists(boolean addMPDPlaylist);

    Map<String, String> getGenreImages();

    void saveGenreImage(String genre, String thumbnailUrl);

    Sound getSoundById(String id);

    void deletePlaylist(MyPlaylist playList);

    void addToRecentPlays( Sound item);

    boolean isSoundLiked( String id);

    void fillPlayingQueue( MyPlaylist item, boolean shuffle);

    void saveSound( Sound item);

    void renamePlaylist( String id, String newName);

    void deletePlaylists( List<MyPlaylist> items);

    List<String> getQueueIds();

    void removeSoundsFromPlaylist( List<Sound> sounds, MyPlaylist myPlaylist);

    void updateSound( Sound sound);
}
