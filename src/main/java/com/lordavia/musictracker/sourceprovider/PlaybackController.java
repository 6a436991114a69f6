/*
 * Sends playback commands from an activity to the media session as custom actions through the
 * activity's media controller. Before PLAY_NOW or ADD is sent, the sound is saved in the
 * background to the playlist with id mpd_playing, and a playlist-changed broadcast follows that
 * write. The sound is then converted to media metadata and placed in the action's arguments. A
 * single instance is kept, bound to the most recent activity passed in.
 */
package com.lordavia.musictracker.sourceprovider;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

import com.lordavia.musictracker.dblib.MusicDaoImpl;
import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.BroadcastHelper;
import com.lordavia.musictracker.util.SoundFactory;

import java.util.ArrayList;
import java.util.List;

public class PlaybackController {

    private FragmentActivity activity;

    PlaybackController(FragmentActivity activity) {
        this.activity = activity;
    }

    static PlaybackController instance = null;

    /**
     * Bound to the activity passed; another activity (e.g. one made anew, with its own media
     * controller) gets a new instance.
     */
    public static PlaybackController getInstance(FragmentActivity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new PlaybackController(activity);
        }
        return instance;
    }

    private void sendAction(String action, Sound sound) {
        // A null sound, or one without an id, is dropped before anything is saved or sent.
        if (sound == null || TextUtils.isEmpty(sound.getId())) {
            return;
        }
        // Saving runs asynchronously, so the action may reach the session before the playlist
        // write finishes.
        saveToPlayingList(sound);
        MediaMetadataCompat mediaMetadata = SoundFactory.toMediaMetadata(sound);
        Bundle args = new Bundle();
        args.putParcelable("ARGS_ITEM", mediaMetadata);
        // If the activity has no media controller yet, nothing is sent, although the sound was
        // already handed off for saving.
        if (activity.getSupportMediaController() != null)
            activity.getSupportMediaController().getTransportControls()
                    .sendCustomAction(action, args);
    }

    public void resetList() {
        changeList(null);
    }

    public void addToQueue(Sound sound) {
        sendAction("com.android.uamp.ADD", sound);
    }

    public void changeList(String listId) {
        Bundle args = null;
        // A null or empty list id sends CHANGE_LIST with no arguments bundle; resetList uses this
        // form.
        if (!TextUtils.isEmpty(listId)) {
            args = new Bundle();
            args.putString("ARGS_ITEM_ID", listId);
        }
        if (activity.getSupportMediaController() != null)
            activity.getSupportMediaController().getTransportControls()
                    .sendCustomAction("com.android.uamp.CHANGE_LIST", args);
    }

    public void playNow(Sound sound) {
        sendAction("com.android.uamp.PLAY_NOW", sound);
    }

    void saveToPlayingList(final Sound sound) {
        AsyncTaskUtils.execute(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // A new playlist object with this id and a new DAO on the activity are created for
                // each call, and the one sound is added to it.
                MyPlaylist playingList = new MyPlaylist("mpd_playing");
                List<Sound> sounds = new ArrayList<>();
                sounds.add(sound);
                new MusicDaoImpl(activity).addSoundsToPlaylist(sounds, playingList);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Runs on the main thread after the write, telling listeners that the playlist has
                // changed.
                BroadcastHelper.sendPlaylistChanged(activity);
            }
        });
    }
}
