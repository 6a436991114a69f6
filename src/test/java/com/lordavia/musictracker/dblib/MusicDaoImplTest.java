/*
 * Drives MusicDaoImpl as the fragments do: it creates, renames and deletes playlists, adds and
 * removes sounds, and checks likes, recent and most-played counts and the playing queue. Built-in
 * playlists are reached by fixed ids (mpd_favorite, mpd_recent, mpd_most_play, mpd_playing). A
 * sound given id "x" reads back with id "s_x". The database lasts across tests in the JVM, so each
 * test uses its own sound ids and the queue test empties the queue at the end.
 */
package com.lordavia.musictracker.dblib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The music database as the fragments use it; sound ids are unique per test. */
@RunWith(RobolectricTestRunner.class)
public class MusicDaoImplTest {
    private final MusicDaoImpl dao = new MusicDaoImpl(RuntimeEnvironment.getApplication());
    /**
     * Built from the fixed id rather than created, so sounds added to it go into the built-in
     * liked list.
     */
    private final MyPlaylist favorites = new MyPlaylist("mpd_favorite");

    private static Sound sound(String id) {
        Sound sound = new Sound(id, Sound.SoundSource.SoundCloud);
        sound.setTitle("title " + id);
        return sound;
    }

    /**
     * Collects getId() in list order so that whole lists of ids can be compared with a single
     * assertEquals.
     */
    private static List<String> ids(List<? extends LibraryItem> items) {
        List<String> ids = new ArrayList<>();
        for (LibraryItem item : items) ids.add(item.getId());
        return ids;
    }

    /**
     * Looks the playlist up by id in the DAO's own list, so the fields read come from the database
     * rather than from the caller's object. Returns null once the playlist is deleted.
     */
    private MyPlaylist listed(MyPlaylist playlist) {
        List<MyPlaylist> playlists = dao.getPlaylists(false);
        int i = ids(playlists).indexOf(playlist.getId());
        return i < 0 ? null : playlists.get(i);
    }

    @Test
    public void playlistIsCreatedRenamedAndDeleted() {
        MyPlaylist playlist = dao.createPlaylist("Road");
        playlist.setTitle("Trip");
        dao.updatePlaylist(playlist);
        assertEquals("Trip", listed(playlist).getTitle());
        dao.deletePlaylists(Collections.singletonList(playlist));
        assertNull(listed(playlist));
    }

    @Test
    public void soundsAreAddedOnceAndRemoved() {
        MyPlaylist playlist = dao.createPlaylist("Mix");
        // "a1" is passed twice, but the count is 2 and not 3, so a sound already in the playlist
        // is not added again.
        dao.addSoundsToPlaylist(Arrays.asList(sound("a1"), sound("a2"), sound("a1")), playlist);
        assertEquals(2, listed(playlist).getSoundCount());
        dao.removeSoundsFromPlaylist(Collections.singletonList(sound("a1")), playlist);
        // Only a2 is left after removal, and its stored id carries the prefix: "a2" becomes
        // "s_a2".
        assertEquals(Collections.singletonList("s_a2"), ids(dao.getSoundsInPlaylist(playlist.getId())));
    }

    @Test
    public void likeIsStoredAndReadBackAsLiked() {
        // b1 is stored unliked first, so its like updates the row; b2 is new and inserted liked.
        dao.addSoundsToPlaylist(Collections.singletonList(sound("b1")), dao.createPlaylist("Mix"));
        dao.likeSound(sound("b1"));
        dao.addSoundsToPlaylist(Collections.singletonList(sound("b2")), favorites);
        // Checks both ways a sound becomes liked: likeSound on an existing row for b1, and being
        // added to favorites for b2.
        assertTrue(dao.isSoundLiked("s_b1") && dao.getSoundById("s_b2").isLiked());
        List<Sound> liked = dao.getSoundsInPlaylist("mpd_favorite");
        // The sounds read from favorites carry the liked flag themselves, not only their ids.
        assertTrue(ids(liked).containsAll(Arrays.asList("s_b1", "s_b2")) && liked.get(0).isLiked());

        // Removing b1 from favorites unlikes it. For b2 the same result comes from updateSound
        // with liked set to false.
        dao.removeSoundsFromPlaylist(Collections.singletonList(sound("b1")), favorites);
        Sound b2 = sound("b2");
        b2.setLiked(false);
        dao.updateSound(b2);
        assertFalse(dao.isSoundLiked("s_b1") || dao.isSoundLiked("s_b2"));
        // Unliking leaves the sound's row in the database.
        assertNotNull(dao.getSoundById("s_b1"));
    }

    @Test
    public void playsGoToRecentAndMostPlayed() {
        dao.addToRecentPlays(sound("c1"));
        dao.addToRecentPlays(sound("c2"));
        // c2 is played twice and c1 once, which gives the play counts used below.
        dao.addToRecentPlays(sound("c2"));
        assertTrue(ids(dao.getSoundsInPlaylist("mpd_recent")).containsAll(Arrays.asList("s_c1", "s_c2")));
        List<String> mostPlayed = ids(dao.getSoundsInPlaylist("mpd_most_play"));
        // Most-played is ordered by play count: c2 (2 plays) comes before c1 (1 play).
        assertTrue(mostPlayed.indexOf("s_c2") < mostPlayed.indexOf("s_c1"));
        assertEquals(2, dao.getSoundsInPlaylist("mpd_most_play").get(mostPlayed.indexOf("s_c2")).getPlayCount());
        // The library screen lists the built-in playlists; the picker leaves recent plays out.
        assertTrue(ids(dao.getPlaylists(true)).containsAll(Arrays.asList("mpd_favorite", "mpd_most_play", "mpd_recent")));
        // removeAll returns false only when none of the three ids are present, so the list without
        // built-ins contains none of them.
        assertFalse(ids(dao.getPlaylists(false)).removeAll(Arrays.asList("mpd_favorite", "mpd_most_play", "mpd_recent")));
    }

    @Test
    public void playingQueueIsFilledFromAListOrAPlaylist() {
        // saveSounds fills mpd_playing with exactly these sounds, in the order given.
        dao.saveSounds(Arrays.asList(sound("d1"), sound("d2")), false);
        assertEquals(Arrays.asList("s_d1", "s_d2"), ids(dao.getSoundsInPlaylist("mpd_playing")));
        MyPlaylist playlist = dao.createPlaylist("Source");
        dao.addSoundsToPlaylist(Collections.singletonList(sound("d3")), playlist);
        // Filling the queue from a playlist replaces what is there: d1 and d2 are gone and only d3
        // is left.
        dao.fillPlayingQueue(playlist, false);
        assertEquals(Collections.singletonList("s_d3"), ids(dao.getSoundsInPlaylist("mpd_playing")));
        // Even the list that includes built-in playlists does not show the playing queue.
        assertFalse(ids(dao.getPlaylists(true)).contains("mpd_playing"));
        // The database outlives the test in this JVM: leave the queue empty for the player's tests.
        dao.saveSounds(new ArrayList<Sound>(), false);
    }
}
