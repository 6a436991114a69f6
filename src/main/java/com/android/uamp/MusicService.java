/*
 * Runs a media browser service that owns one MediaPlayer, one MediaSessionCompat and an in-memory
 * queue of Sound read from the database. Controllers reach SessionCallback, which picks a queue
 * index and calls play. play resets the player, resolves the stream URL and prepares it
 * asynchronously. onPrepared then starts playback, and onCompletion or skip choose the next index
 * from PlaybackHelper's skip mode. Each state change is published through setState. Queue edits
 * made by custom actions save the id order through the dao and notify browsers, which read the
 * queue back through onLoadChildren.
 */
package com.android.uamp;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaBrowserCompat.MediaItem;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.android.uamp.util.SoundConverter;
import com.lordavia.musictracker.dblib.MusicDaoImpl;
import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.HttpUtils;
import com.lordavia.musictracker.util.SoundFactory;
import com.lordavia.soundcloudapi.http.SoundCloudClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * Plays the queue with a MediaPlayer and serves it as the children of the root. The queue is the
 * playlist "mpd_playing"; its order is saved in t_queue_items (MusicDaoImpl.saveQueueIds).
 */
public class MusicService extends MediaBrowserServiceCompat implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * The single browse root; notifyChildrenChanged(ROOT) after a queue edit makes browsers call
     * onLoadChildren again.
     */
    private static final String ROOT = "__ROOT__";
    /**
     * Advertised in every published state, whatever the current state is.
     */
    private static final long ACTIONS = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;

    /**
     * Both the playback order and the order browsers see; after each edit its ids are saved in
     * this order.
     */
    private final List<Sound> queue = new ArrayList<>();
    private final Random random = new Random();
    /**
     * The sound chosen last, or null after stop. Its position is looked up again by id each time,
     * so it stays right after reordering.
     */
    private Sound current;
    /**
     * The last published state; SessionCallback branches on it to decide between resuming and
     * replaying.
     */
    private int state = PlaybackStateCompat.STATE_NONE;
    private MediaSessionCompat session;
    private MediaPlayer player;
    private MusicDaoImpl dao;
    private PlaybackHelper playbackHelper;

    @Override
    public void onCreate() {
        // The session must exist before setState runs, because setState publishes to it and reads
        // the player.
        super.onCreate();
        dao = new MusicDaoImpl(this);
        playbackHelper = new PlaybackHelper(this);
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        session = new MediaSessionCompat(this, "MusicService");
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setCallback(new SessionCallback());
        setSessionToken(session.getSessionToken());
        // The first queued sound is shown as metadata but not played until a play command arrives.
        loadQueue();
        if (!queue.isEmpty()) {
            current = queue.get(0);
            session.setMetadata(SoundFactory.toMediaMetadata(current));
        }
        setState(PlaybackStateCompat.STATE_NONE, null);
    }

    @Override
    public void onDestroy() {
        player.release();
        session.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot(ROOT, null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaItem>> result) {
        List<MediaItem> items = new ArrayList<>();
        for (Sound sound : queue) {
            items.add(new MediaItem(SoundFactory.toMediaMetadata(sound).getDescription(), MediaItem.FLAG_PLAYABLE));
        }
        result.sendResult(items);
    }

    /**
     * Reads "mpd_playing" in the order saved by the last change; sounds added since come last.
     */
    private void loadQueue() {
        // The saved order is read before the queue is rebuilt from the playlist.
        final List<String> ids = dao.getQueueIds();
        queue.clear();
        queue.addAll(dao.getSoundsInPlaylist("mpd_playing"));
        // Collections.sort is stable, so sounds missing from the saved ids keep the dao's order
        // among themselves.
        Collections.sort(queue, new Comparator<Sound>() {
            @Override
            public int compare(Sound a, Sound b) {
                return rank(ids, a) - rank(ids, b);
            }
        });
    }

    /**
     * Unsaved sounds rank after every saved one; for example, with ids [x, y], x ranks 0 and an
     * unknown z ranks 2.
     */
    private static int rank(List<String> ids, Sound sound) {
        int i = ids.indexOf(sound.getId());
        return i < 0 ? ids.size() : i;
    }

    private int indexOf(String id) {
        for (int i = 0; i < queue.size(); i++) {
            if (queue.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    private int currentIndex() {
        // Gives -1 when nothing is current or when the current sound has been removed from the
        // queue.
        return current == null ? -1 : indexOf(current.getId());
    }

    private void setState(int newState, String error) {
        state = newState;
        // A position is reported only for a started track; otherwise 0, with speed 1.0 and the
        // update time so controllers can extrapolate.
        boolean started = state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED;
        session.setPlaybackState(new PlaybackStateCompat.Builder().setActions(ACTIONS).setErrorMessage(error)
                .setState(state, started ? player.getCurrentPosition() : 0, 1.0f, SystemClock.elapsedRealtime()).build());
    }

    private void play(int index) {
        current = queue.get(index);
        session.setMetadata(SoundFactory.toMediaMetadata(current));
        session.setActive(true);
        try {
            // reset returns the player to the idle state, where setDataSource is accepted even
            // during playback.
            player.reset();
            // A SoundCloud source is the track's API uri; its audio is the stream under it.
            player.setDataSource(HttpUtils.resolveUrl(Sound.sourceFromId(current.getId()) == Sound.SoundSource.SoundCloud
                    ? SoundCloudClient.getInstance().getStreamUrl(current.getSourceUri()) : current.getSourceUri()));
            // Preparation finishes later in onPrepared; until then the state is BUFFERING.
            player.prepareAsync();
            setState(PlaybackStateCompat.STATE_BUFFERING, null);
        } catch (IOException e) {
            // A failed source leaves current set, so a later play command retries the same track.
            setState(PlaybackStateCompat.STATE_ERROR, e.getMessage());
        }
    }

    /**
     * Next (step 1) or previous (step -1) in the queue, looping at its ends; any item in random mode.
     */
    private void skip(int step) {
        if (queue.isEmpty()) return;
        // Wraps at both ends: with 4 items, current 0 and step -1 gives (0-1+4)%4 = 3; with no
        // current and step 1 it gives 0.
        play(playbackHelper.getSkipMode() == 3 ? random.nextInt(queue.size())
                : (currentIndex() + step + queue.size()) % queue.size());
    }

    private void stop() {
        player.reset();
        current = null;
        // Clears current and metadata so controllers show nothing selected.
        session.setMetadata(null);
        setState(PlaybackStateCompat.STATE_STOPPED, null);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The duration in ms is not stored with the queue.
        current.setDuration(mp.getDuration());
        // Published again so controllers see the duration just read.
        session.setMetadata(SoundFactory.toMediaMetadata(current));
        mp.start();
        setState(PlaybackStateCompat.STATE_PLAYING, null);
        // A track counts as a recent play only once it actually starts.
        dao.addToRecentPlays(current);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Mode 2 replays the same index; any other mode advances, and mode 3 picks at random
        // inside skip.
        if (playbackHelper.getSkipMode() == 2) play(currentIndex());
        else skip(1);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        setState(PlaybackStateCompat.STATE_ERROR, "MediaPlayer error " + what + " (" + extra + ")");
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    private final class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            // A paused track resumes in place without being prepared again.
            if (state == PlaybackStateCompat.STATE_PAUSED) {
                player.start();
                setState(PlaybackStateCompat.STATE_PLAYING, null);
            } else if (!queue.isEmpty()) {
                // With nothing current, playback starts at index 0.
                play(Math.max(currentIndex(), 0));
            }
        }

        @Override
        public void onPause() {
            if (state == PlaybackStateCompat.STATE_PLAYING) {
                player.pause();
                setState(PlaybackStateCompat.STATE_PAUSED, null);
            }
        }

        @Override
        public void onSeekTo(long pos) {
            if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
                player.seekTo((int) pos);
                // Republishes the same state so the new position reaches controllers.
                setState(state, null);
            }
        }

        @Override
        public void onSkipToNext() {
            skip(1);
        }

        @Override
        public void onSkipToPrevious() {
            skip(-1);
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            int index = indexOf(mediaId);
            // Ids not in the queue are ignored.
            if (index >= 0) play(index);
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            // The class loader is needed to unparcel the MediaMetadataCompat held in the extras.
            if (extras != null) extras.setClassLoader(getClassLoader());
            switch (action) {
                case "com.android.uamp.PLAY_NOW":
                case "com.android.uamp.ADD":
                    MediaMetadataCompat item = extras.getParcelable("ARGS_ITEM");
                    Sound sound = SoundConverter.fromBundle(item.getBundle());
                    int index = indexOf(sound.getId());
                    // A sound already queued is not added twice; PLAY_NOW then just jumps to it.
                    if (index < 0) {
                        queue.add(sound);
                        index = queue.size() - 1;
                    }
                    if (action.endsWith("PLAY_NOW")) play(index);
                    break;
                case "com.android.uamp.CHANGE_LIST":
                    // The screens have just rewritten "mpd_playing"; a list id copies that list there first.
                    String listId = extras == null ? null : extras.getString("ARGS_ITEM_ID");
                    if (listId != null) dao.fillPlayingQueue(new MyPlaylist(listId), false);
                    // Reloading applies the saved order; playback then restarts at the first item,
                    // or stops on an empty queue.
                    loadQueue();
                    if (queue.isEmpty()) stop();
                    else play(0);
                    break;
                case "com.android.uamp.REMOVE":
                    String id = extras == null ? null : extras.getString("ARGS_VALUE");
                    int removed = indexOf(id);
                    // A missing id clears the whole queue.
                    if (id == null) queue.clear();
                    else if (removed >= 0) queue.remove(removed);
                    // Playback moves on only if the removed sound was the current one.
                    if (current != null && currentIndex() < 0) {
                        if (queue.isEmpty()) stop();
                        else play(removed % queue.size());
                    }
                    break;
                case "com.android.uamp.SORT":
                    // The target index applies after removal: [A, B, C] moved from 0 to 2 becomes
                    // [B, C] and then [B, C, A].
                    queue.add(extras.getInt("ARGS_POSITION_TO"), queue.remove(extras.getInt("ARGS_POSITION_FROM")));
                    break;
                case "com.android.uamp.CHANGE_SKIP_MODE":
                    playbackHelper.setSkipMode(extras.getInt("ARGS_VALUE"));
                    // These return before the save step, because the queue is unchanged.
                    return;
                default:
                    return;
            }
            // Shared by every queue-editing case: saves the id order and tells browsers to reload
            // the children.
            List<String> ids = new ArrayList<>();
            for (Sound s : queue) ids.add(s.getId());
            dao.saveQueueIds(ids);
            notifyChildrenChanged(ROOT);
        }
    }
}
