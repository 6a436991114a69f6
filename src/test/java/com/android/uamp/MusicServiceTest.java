/*
 * Exercises the music service through a MediaBrowserCompat and MediaControllerCompat under
 * Robolectric. Each test sends custom actions with extras and idles the main looper so the service
 * handles them. It then checks the queue, read as the browser root's children, along with the
 * controller's metadata, the playback state and the rows MusicDaoImpl finds. playAll sets a list
 * the way the queue screen does, by saving sounds before CHANGE_LIST. finishTrack moves the looper
 * clock forward one track length, so the skip mode decides what plays next.
 */
package com.android.uamp;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.lordavia.musictracker.dblib.MusicDaoImpl;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.util.SoundFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.FrameworkMediaController.class)
public class MusicServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The checks on play counts and the mpd_recent playlist read the service's writes through this
     * DAO.
     */
    private final MusicDaoImpl dao = new MusicDaoImpl(context);
    private MediaBrowserCompat browser;
    private MediaControllerCompat controller;

    @Before
    public void connect() throws Exception {
        // The browser connects right after binding, and the idle completes the connection so that
        // getSessionToken is ready for the controller.
        AppHost.bindMusicService();
        browser = new MediaBrowserCompat(context, new ComponentName(context, MusicService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        ShadowLooper.idleMainLooper();
        controller = new MediaControllerCompat(context, browser.getSessionToken());
    }

    /**
     * Builds an unsaved Sound whose fields derive from id; for example, id s_a gets the title
     * "title s_a" and a source URI ending in s_a.mp3.
     */
    private static Sound sound(String id) {
        Sound sound = new Sound(id);
        sound.setTitle("title " + id);
        sound.setSourceUri("https://example.com/" + id + ".mp3");
        return sound;
    }

    private void send(String action, Bundle extras) {
        // Action names carry the com.android.uamp. prefix and extras may be null; the idle makes
        // the service finish the action before the caller asserts.
        controller.getTransportControls().sendCustomAction("com.android.uamp." + action, extras);
        ShadowLooper.idleMainLooper();
    }

    private void sendSound(String action, Sound sound) {
        Bundle extras = new Bundle();
        // PLAY_NOW and ADD receive the sound as media metadata under ARGS_ITEM.
        extras.putParcelable("ARGS_ITEM", SoundFactory.toMediaMetadata(sound));
        send(action, extras);
    }

    /** The queue screen's "play all": the list goes to the database, then CHANGE_LIST. */
    private void playAll(String... ids) {
        List<Sound> sounds = new ArrayList<>();
        for (String id : ids) sounds.add(sound(id));
        dao.saveSounds(sounds, false);
        // CHANGE_LIST carries no extras, so the saved rows are the only way the new list reaches
        // the service.
        send("CHANGE_LIST", null);
    }

    private List<String> queue() {
        final List<String> ids = new ArrayList<>();
        // Children arrive on the main looper, so the idle fills ids before they are returned;
        // unsubscribing keeps later queue changes out of this list.
        browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                for (MediaBrowserCompat.MediaItem item : children) ids.add(item.getMediaId());
            }
        });
        ShadowLooper.idleMainLooper();
        browser.unsubscribe(browser.getRoot());
        return ids;
    }

    private String playing() {
        // Throws NullPointerException when nothing is loaded, because getMetadata is then null, as
        // the clearing test shows.
        return controller.getMetadata().getDescription().getMediaId();
    }

    private void finishTrack() {
        // Each played sound reports TRACK_MS as its duration, so moving the clock by that much
        // ends the current track.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.TRACK_MS));
    }

    @Test
    public void playNowPlaysTheSoundAndRecordsThePlay() {
        sendSound("PLAY_NOW", sound("s_play1"));

        assertEquals("s_play1", playing());
        assertEquals("title s_play1", controller.getMetadata().getDescription().getTitle().toString());
        assertEquals(AppHost.TRACK_MS, controller.getMetadata().getLong(MediaMetadataCompat.METADATA_KEY_DURATION));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, controller.getPlaybackState().getState());
        // Playing now also puts the sound into the queue.
        assertTrue(queue().contains("s_play1"));
        assertEquals(1, dao.getSoundById("s_play1").getPlayCount());
        assertEquals("s_play1", dao.getSoundsInPlaylist("mpd_recent").get(0).getId());
    }

    @Test
    public void addAppendsWithoutPlaying() {
        playAll("s_a", "s_b");
        sendSound("ADD", sound("s_c"));
        // s_b is already queued, so this second ADD changes nothing, and the first listed sound
        // keeps playing.
        sendSound("ADD", sound("s_b"));

        assertEquals(Arrays.asList("s_a", "s_b", "s_c"), queue());
        assertEquals("s_a", playing());
    }

    @Test
    public void sortedOrderIsKeptAfterARestart() throws Exception {
        playAll("s_a", "s_b", "s_c");
        Bundle extras = new Bundle();
        // Moving position 0 to 2 takes s_a from the front to the end, so s_a, s_b, s_c becomes
        // s_b, s_c, s_a.
        extras.putInt("ARGS_POSITION_FROM", 0);
        extras.putInt("ARGS_POSITION_TO", 2);
        send("SORT", extras);
        assertEquals(Arrays.asList("s_b", "s_c", "s_a"), queue());

        // A fresh connection must still see the sorted order, so the order has to outlive the
        // connection.
        browser.disconnect();
        connect();
        assertEquals(Arrays.asList("s_b", "s_c", "s_a"), queue());
    }

    @Test
    public void removingThePlayingSoundPlaysTheNextAndNoneClears() {
        playAll("s_a", "s_b", "s_c");
        Bundle extras = new Bundle();
        extras.putString("ARGS_VALUE", "s_a");
        send("REMOVE", extras);
        assertEquals(Arrays.asList("s_b", "s_c"), queue());
        assertEquals("s_b", playing());

        // Without extras, REMOVE empties the whole queue, leaving no metadata and a stopped state.
        send("REMOVE", null);
        assertEquals(0, queue().size());
        assertNull(controller.getMetadata());
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller.getPlaybackState().getState());
    }

    @Test
    public void skipModesDecideWhatFollows() {
        playAll("s_a", "s_b");
        Bundle extras = new Bundle();
        extras.putInt("ARGS_VALUE", 2);
        send("CHANGE_SKIP_MODE", extras);
        // The mode can be read from a new PlaybackHelper on the same context, not only inside the
        // service.
        assertEquals(2, new PlaybackHelper(context).getSkipMode());
        // Mode 2 repeats: when s_a ends, s_a plays again.
        finishTrack();
        assertEquals("s_a", playing());

        // Mode 1 walks the list and wraps: s_a ends into s_b, next from s_b wraps to s_a, and
        // previous goes back to s_b.
        extras.putInt("ARGS_VALUE", 1);
        send("CHANGE_SKIP_MODE", extras);
        finishTrack();
        assertEquals("s_b", playing());
        controller.getTransportControls().skipToNext();
        ShadowLooper.idleMainLooper();
        assertEquals("s_a", playing());
        controller.getTransportControls().skipToPrevious();
        ShadowLooper.idleMainLooper();
        assertEquals("s_b", playing());

        extras.putInt("ARGS_VALUE", 3);
        send("CHANGE_SKIP_MODE", extras);
        finishTrack();
        // Mode 3 is only checked to land on a queued sound, not on a fixed one.
        assertTrue(Arrays.asList("s_a", "s_b").contains(playing()));
    }
}
