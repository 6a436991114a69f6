/*
 * Turns an incoming intent with an audio-like MIME type into immediate playback through
 * PlaybackController. A content URI is treated as a local sound id: its last path segment is
 * looked up in LocalSoundCache on a background AsyncTask, and the first match is played back on
 * the main thread. Any other URI is turned straight into a Sound by SoundFactory and played
 * synchronously. getInstance keeps one handler at a time and replaces it when a different activity
 * asks.
 */
package com.lordavia.musictracker.ads;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.sourceprovider.LocalSoundCache;
import com.lordavia.musictracker.sourceprovider.PlaybackController;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.SoundFactory;

import java.util.List;

public class IntentHandler {
    static IntentHandler instance;
    private FragmentActivity activity;

    IntentHandler(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Bound to the activity passed; another activity gets a new handler.
     */
    public final static IntentHandler getInstance(FragmentActivity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new IntentHandler(activity);
        }
        return instance;
    }

    /**
     * A null intent, or one without a MIME type, counts as empty and is not handled.
     */
    public boolean isIntentEmpty(Intent intent) {
        return intent == null || intent.getType() == null;
    }

    public boolean handleIntent(Intent intent) {
        if (!isIntentEmpty(intent)) {
            String type = intent.getType();

            if (type.contains("audio/") || type.contains("application/ogg") ||
                    type.contains("application/x-ogg") || type.contains("application/itunes")) {

                Uri uri = intent.getData();

                // After the empty check, a matching type with no data URI is the only case that
                // returns false.
                if (uri == null) return false;

                if (uri.getScheme() != null && uri.getScheme().equals("content")) {
                    String soundId = uri.getLastPathSegment();

                    AsyncTask task = new AsyncTask() {
                        protected Sound queryFirstSound(String... ids) {
                            List<Sound> sounds = null;
                            try {
                                // Lookup errors are printed and swallowed, which leaves sounds
                                // null so the task yields null.
                                sounds = LocalSoundCache.queryLocalSounds(activity, ids[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Only the first match is used; a null or empty result gives null,
                            // which onPostExecute passes on to playNow as is.
                            return (sounds != null && sounds.size() > 0) ? sounds.get(0) : null;
                        }

                        protected void playSound(Sound sound) {
                            PlaybackController.getInstance(activity).playNow(sound);
                        }

                        @Override
                        protected Object doInBackground(Object[] params) {
                            return queryFirstSound((String[]) params);
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            playSound((Sound) o);
                        }
                    };

                    // The id is wrapped in a one-element array because queryFirstSound reads
                    // ids[0].
                    AsyncTaskUtils.executeWithParams(task, new String[]{soundId});

                } else {
                    Sound sound = SoundFactory.fromUri(uri);
                    PlaybackController.getInstance(activity).playNow(sound);
                }
            }

            return true;
        }

        return false;
    }
}
