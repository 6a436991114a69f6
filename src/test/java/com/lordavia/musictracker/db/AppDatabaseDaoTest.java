/*
 * Tests the app database DAO under Robolectric. One test covers search history: it is listed
 * newest first, and a query is kept only once. The other caches a track, a playlist and an album
 * offline and reads each one back field by field.
 */
package com.lordavia.musictracker.db;

import com.lordavia.jamendoapi.bean.Album;
import com.lordavia.soundcloudapi.bean.MiniUser;
import com.lordavia.soundcloudapi.bean.Playlist;
import com.lordavia.soundcloudapi.bean.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseDaoTest {
    /**
     * The DAO comes from getInstance, not from a new object, so the history test clears history
     * first and its order assertion does not depend on rows stored earlier.
     */
    private final AppDatabaseDao dao = AppDatabaseDao.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void searchHistoryIsNewestFirstAndKeepsEachQueryOnce() {
        dao.clearSearchHistory();
        dao.insertSearchHistory("rock", 1);
        dao.insertSearchHistory("jazz", 2);
        // A query that is already stored is refused with -1. That is why the time of "rock" has to
        // be raised with updateSearchHistoryTime for it to move ahead of "jazz".
        assertEquals(-1, dao.insertSearchHistory("rock", 3));
        dao.updateSearchHistoryTime("rock", 3);
        // The list is newest first: "rock" at time 3 comes before "jazz" at time 2.
        assertEquals(Arrays.asList("rock", "jazz"), dao.getSearchHistory());
        dao.deleteSearchHistory("rock");
        assertFalse(dao.hasSearchHistory("rock"));
    }

    @Test
    public void offlineCachesReadBackWhatWasCached() {
        Track track = new Track();
        track.id = "7";
        track.title = "Song";
        track.duration = 1000;
        track.userid = "u1";
        track.user = new MiniUser();
        track.user.username = "Ann";
        track.playback_count = "42";
        dao.cacheTracks(Collections.singletonList(track));
        Track cached = dao.getCachedTracks().get(0);
        // The user id is read back from track.userid ("u1"), and the duration comes back as the
        // long 1000L.
        assertEquals(Arrays.<Object>asList("7", "Song", 1000L, "u1", "Ann", "42"),
                Arrays.<Object>asList(cached.id, cached.title, cached.duration, cached.user.id, cached.user.username, cached.playback_count));

        Playlist playlist = new Playlist();
        playlist.id = "p1";
        playlist.title = "List";
        playlist.track_count = "3";
        dao.cachePlaylists(Collections.singletonList(playlist));
        Playlist cachedList = dao.getCachedPlaylists().get(0);
        // A playlist cached without a user reads back with a user whose username is the empty
        // string, not with a null user.
        assertEquals(Arrays.asList("p1", "List", "3", ""), Arrays.asList(cachedList.id, cachedList.title, cachedList.track_count, cachedList.user.username));

        Album album = new Album();
        album.setId("a1");
        album.setName("Album");
        dao.cacheAlbums(Collections.singletonList(album));
        // The same album is cached twice, but the read-back list has size 1, so the repeat does
        // not add a second row.
        dao.cacheAlbums(Collections.singletonList(album));
        List<Album> albums = dao.getCachedAlbums(5, false);
        assertEquals(Arrays.asList(1, "a1", "Album"), Arrays.<Object>asList(albums.size(), albums.get(0).getId(), albums.get(0).getName()));
    }
}
