/*
 * Shows a dialog that either acts on one track or lets the user pick a playlist, depending on
 * whether a sound was passed in the arguments. setupViews reads the arguments into the sound,
 * playlist and mode fields that the later handlers rely on. onStart then refreshes the like label
 * and loads playlists on a background task into the list adapter. Tapping a row adds the sound to
 * that playlist or, with no sound, reports the picked playlist to the host. New playlists are
 * named in a separate prompt dialog, and createPlaylist inserts one and reloads the list scrolled
 * to the end.
 */
package com.lordavia.musictracker.component.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.analytics.google.GoogleAnalyticsTracker;
import com.lordavia.musictracker.component.MediaActionListener;
import com.lordavia.musictracker.component.PageNavigator;
import com.lordavia.musictracker.dblib.MusicDaoImpl;
import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.stats.AdManager;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.BroadcastHelper;
import com.lordavia.musictracker.util.ScreenUtils;
import com.lordavia.musictracker.util.ToastUtils;
import com.lordavia.musictracker.widget.BaseTrackItemView;
import com.lordavia.musictracker.widget.DurationTrackItemView;
import com.lordavia.musictracker.widget.PlayCountTrackItemView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Set only when the hosting context implements PageNavigator. When it stays null, artist
     * navigation and playlist picking do nothing except close the dialog.
     */
    private PageNavigator listener;
    private Sound sound;
    private MyPlaylist playlist;
    private PlaylistAdapter adapter;
    /**
     * Id of the playlist passed in the arguments, and rows with this id are dropped from the
     * loaded list. It is null when no playlist was passed, which drops nothing.
     */
    private String excludedPlaylistId;
    private String dialogType;
    /**
     * True when no sound argument was given, and also when there are no arguments at all. In that
     * case the dialog is a plain playlist picker with a title and an empty view, and the track
     * header and menu are hidden.
     */
    private boolean noSoundMode = true;
    private TextView titleTextView, likeButton, emptyView;
    private View seeArtistButton, addToPlayingButton, createPlaylistButton, titleBarContainer, menuItems;
    private ListView listView;

    /**
     * The arguments are read later in setupViews under ARGS_INPUT_SOUND, ARGS_INPUT_PLAYLIST,
     * ARGS_READONLY, ARGS_SHOW_ARTIST and ARGS_INPUT_DIALOG_TYPE, and each one is optional.
     */
    public static DialogFragment newInstance(Bundle args) {
        DialogFragment dialogFragment = new PlaylistDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public int getTheme() {
        return R.style.AppCompatAlertDialogStyle;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PageNavigator) {
            listener = (PageNavigator) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_playlist, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after onViewCreated, so likeButton and the sound read by setupViews are already
        // set. With no sound, nothing here changes.
        updateLikeState();
        // Passing false keeps the first load at the top of the list. Only createPlaylist reloads
        // with scrolling to the end.
        loadPlaylists(false);
        AdManager.getInstance(getContext()).maybeShowInterstitial();
        GoogleAnalyticsTracker.getInstance(getContext()).trackScreen("我的播放列表-选择");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleTextView = (TextView) view.findViewById(R.id.title_tv2);
        seeArtistButton = view.findViewById(R.id.btn_see_artist);
        likeButton = (TextView) view.findViewById(R.id.btn_like);
        addToPlayingButton = view.findViewById(R.id.btn_add_to_playing);
        titleBarContainer = view.findViewById(R.id.track_title_bar_contaienr);
        menuItems = view.findViewById(R.id.track_menu_items);
        createPlaylistButton = view.findViewById(R.id.btn_create_playlist);

        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView = (ListView) view.findViewById(R.id.recycler_view);
        emptyView = (TextView) view.findViewById(R.id.recycler_empty_view);

        // Must run before the adapter is built, because the divider flag set below reads the
        // create button visibility that setupViews decides.
        setupViews();

        adapter = new PlaylistAdapter(getContext(), R.layout.item_simple_playlist, R.id.title_tv);
        adapter.setDividerHidden(createPlaylistButton.getVisibility() == View.VISIBLE);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds only the filtered list, so the position maps directly to the
                // playlist shown in that row.
                addToPlaylist(adapter.getItem(position));
            }
        });

        seeArtistButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        addToPlayingButton.setOnClickListener(this);
        createPlaylistButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_see_artist) {
            // seeArtist reads the sound's source and artist fields, so it is skipped when no sound
            // was passed, and the dialog then stays open.
            if (sound != null) seeArtist();
        } else if (v.getId() == R.id.btn_like) {
            // Toggles the liked flag. addToLibrary closes the dialog even when sound is null.
            addToLibrary(sound);
        } else if (v.getId() == R.id.btn_add_to_playing) {
            // Only hosts that implement MediaActionListener receive the "add" action, and the
            // dialog closes either way.
            if (getContext() instanceof MediaActionListener) {
                ((MediaActionListener) getContext()).handleSoundAction(sound, "add");
            }
            dismiss();
        } else if (v.getId() == R.id.btn_create_playlist) {
            // Only the title is given, so the prompt starts with an empty field and the CREATE
            // action. Its typed name goes to the host's sendToFragment tagged with
            // CALLER_PLAYLIST.
            PromptDialogFragment.newInstance(getString(R.string.my_playlist_new),
                    null, null, PromptDialogFragment.CALLER_PLAYLIST)
                    .show(getActivity().getSupportFragmentManager(), PromptDialogFragment.TAG);
        }
    }

    /**
     * Queries all playlists off the main thread. It then filters out excludedPlaylistId on the
     * main thread, refills the adapter, toggles the select label and may pin the list height. With
     * scrollToLast it also moves the selection to the final row.
     */
    private void loadPlaylists(final boolean scrollToLast) {
        // Start a new task
        AsyncTaskUtils.execute(new AsyncTask<Void, Void, List<MyPlaylist>>() {
            @Override
            protected List<MyPlaylist> doInBackground(Void... params) {
                return queryPlaylists();
            }

            @Override
            protected void onPostExecute(List<MyPlaylist> result) {
                onPlaylistsLoaded(result);
            }

            private List<MyPlaylist> queryPlaylists() {
                return getDatabase().getPlaylists(false);
            }

            private void onPlaylistsLoaded(List<MyPlaylist> list) {
                List<MyPlaylist> filteredList = new ArrayList<>();
                for (MyPlaylist playlist : list) {
                    // A null excludedPlaylistId matches nothing, so every playlist is kept. For
                    // example, ids a, b and c with b excluded leave a and c.
                    if (!playlist.getId().equals(excludedPlaylistId)) {
                        filteredList.add(playlist);
                    }
                }
                // Clearing first makes each load replace the rows rather than append to them, so
                // reloading after a create shows no duplicates.
                adapter.clear();
                adapter.addAll(filteredList);
                adapter.notifyDataSetChanged();
                // The select label shows only when at least one playlist remains after filtering.
                // getView() is checked because this runs when the task finishes.
                if (getView() != null)
                    getView().findViewById(R.id.select_tv).setVisibility(filteredList.size() > 0 ? View.VISIBLE : View.GONE);

                // With four or more rows the height is pinned: 240dp in picker mode and 150dp when
                // a sound is shown. For example, 5 playlists with a sound give 150dp, while three
                // or fewer keep the layout's own height.
                if (adapter.getCount() > 3 && getView() != null) {
                    // Fix the list height once there are more than three playlists
                    ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
                    layoutParams.height = ScreenUtils.dpToPx(getContext(), noSoundMode ? 240f : 150f);
                    listView.setLayoutParams(layoutParams);
                }

                // 最后一个应该是最新创建的，滚动到那里

                if (scrollToLast && adapter.getCount() > 0) {
                    // For example, 6 rows select index 5.
                    listView.setSelection(adapter.getCount() - 1);
                }
            }
        });

    }

    /**
     * Reads the arguments into fields and decides which parts of the dialog are visible. It must
     * run after the views are found in onViewCreated, and the fields it sets are used by every
     * click handler and by loadPlaylists.
     */
    void setupViews() {
        final Bundle args = getArguments();
        boolean readOnly = false;
        if (args != null) {
            sound = args.getParcelable("ARGS_INPUT_SOUND");
            playlist = args.getParcelable("ARGS_INPUT_PLAYLIST");
            noSoundMode = sound == null;
            // Read-only applies only when the key is present and true. It hides the create button
            // whatever the dialog type is.
            readOnly = args.containsKey("ARGS_READONLY") && args.getBoolean("ARGS_READONLY");
        }

        //sound view
        if (!noSoundMode) {
            BaseTrackItemView soundView;
            // Only SoundCloud and Jamendo sounds get a header view. For any other source nothing
            // is added, and the container is left empty but still visible.
            if (sound.getSource() == Sound.SoundSource.SoundCloud.getValue()) {
                soundView = new PlayCountTrackItemView(getContext(), null);
            } else if (sound.getSource() == Sound.SoundSource.Jamendo.getValue()) {
                soundView = new DurationTrackItemView(getContext(), null);
            } else {
                soundView = null;
            }

            if (soundView != null) {
                soundView.bindSound(sound);
                // The cast requires titleBarContainer to be a FrameLayout in the layout. The
                // header is sized to fill its width.
                FrameLayout frameLayout = (FrameLayout) titleBarContainer;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                soundView.setLayoutParams(params);
                frameLayout.addView(soundView);
            }
        }

        //menu
        int visibility = noSoundMode ? View.GONE : View.VISIBLE;
        titleBarContainer.setVisibility(visibility);
        menuItems.setVisibility(visibility);
        // The default is true, so the artist button hides only when ARGS_SHOW_ARTIST is explicitly
        // false.
        if (args != null && !args.getBoolean("ARGS_SHOW_ARTIST", true)) seeArtistButton.setVisibility(View.GONE);
        //title view
        titleTextView.setVisibility(noSoundMode ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(titleTextView.getVisibility());
        //data
        excludedPlaylistId = playlist == null ? null : playlist.getId();
        // Null arguments, a missing key or an empty string all fall back to "choose_and_create".
        // Any other type hides the create button.
        dialogType = args == null ? "choose_and_create" : args.getString("ARGS_INPUT_DIALOG_TYPE");
        dialogType = TextUtils.isEmpty(dialogType) ? "choose_and_create" : dialogType;
        boolean canCreate = dialogType.equals("choose_and_create");
        createPlaylistButton.setVisibility(canCreate && !readOnly ? View.VISIBLE : View.GONE);

        //set title text
        titleTextView.setText(R.string.my_playlist_select);
        //set list empty view
        if (noSoundMode) {
            // The empty view is attached only in picker mode. With a sound it stays hidden, and an
            // empty list shows nothing.
            listView.setEmptyView(emptyView);
        }
    }

    /**
     * Flips the liked flag that updateLikeState loaded from the database, writes it back and
     * broadcasts a playlist change. The dialog closes in every case.
     */
    void addToLibrary(Sound sound) {
        if (sound != null) {
            sound.setLiked(!sound.isLiked());
            getDatabase().updateSound(sound);
            BroadcastHelper.sendPlaylistChanged(getContext());
            ToastUtils.showToastFromResource(getContext(), R.string.msg_operation_success, Toast.LENGTH_SHORT);
        }
        dismiss();
    }

    private void addToPlaylist(final MyPlaylist playlist) {
        if (sound != null) {
            // Add the sound to the chosen playlist
            List<Sound> sounds = new ArrayList<>();
            sounds.add(sound);
            // The sound is wrapped in a one-element list because the DAO call takes a list of
            // sounds.
            getDatabase().addSoundsToPlaylist(sounds, playlist);
            BroadcastHelper.sendPlaylistChanged(getContext());
            ToastUtils.showToastFromResource(getContext(), R.string.msg_add_to_success, Toast.LENGTH_SHORT);
        } else if (listener != null) {
            listener.onPlaylistPicked(playlist);
        }
        dismiss();
    }

    /**
     * Builds a new DAO from the current context on every call, and nothing is cached.
     */
    private MusicDaoImpl getDatabase() {
        return new MusicDaoImpl(getContext());
    }

    /**
     * Sources other than SoundCloud and Jamendo open nothing, but the dialog still closes.
     */
    void seeArtist() {
        if (listener != null) {
            Bundle out = new Bundle();
            // SoundCloud needs only the user id. Jamendo also gets name and artwork, and its
            // detail key is the artist id prefixed with "artist_".
            if (sound.getSource() == Sound.SoundSource.SoundCloud.getValue()) {
                out.putString("user_id", sound.getArtistId());
                listener.openUserPage(out);
            } else if (sound.getSource() == Sound.SoundSource.Jamendo.getValue()) {
                out.putString("id_type", "artist");
                out.putString("user_id", sound.getArtistId());
                out.putString("user_name", sound.getArtist());
                out.putString("user_image", sound.getArtwork());
                listener.showJamendoArtistDetail("artist_" + sound.getArtistId(), out);
            }
        }
        dismiss();
    }

    /**
     * Creates a playlist titled playlistId in the background. Only when that succeeds does it reload
     * (scrolling to the end) and broadcast. playlistName is not used.
     */
    public void createPlaylist(String playlistName, final String playlistId) {
        // Start a new task
        AsyncTaskUtils.execute(new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                return insertPlaylist();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                onPlaylistInserted(result);
            }

            private Boolean insertPlaylist() {
                // Success means the DAO returned a non-null result.
                return getDatabase().createPlaylist(playlistId) != null;
            }

            private void onPlaylistInserted(boolean result) {
                // Skips all UI work if the fragment is no longer added, since loadPlaylists and
                // getContext need it attached. A failed insert leaves the list unchanged and shows
                // nothing.
                if (isAdded()) {
                    if (result) {
                        loadPlaylists(true);
                        BroadcastHelper.sendPlaylistChanged(getContext());
                    }
                }
            }
        });
    }

    /**
     * Reads the liked state from the database and stores it back on the sound, so addToLibrary
     * toggles from the current stored value.
     */
    private void updateLikeState() {
        if (sound != null) {
            boolean isLiked = getDatabase().isSoundLiked(sound.getId());
            likeButton.setText(isLiked ? R.string.unlike : R.string.like);
            sound.setLiked(isLiked);
        }
    }

    /**
     * Holds a row's child views so they are looked up once per inflated row.
     */
    private class PlaylistViewHolder {
        ImageView albumArt;
        TextView titleText;
        TextView countText;
        View divider;

        PlaylistViewHolder(View root) {
            albumArt = (ImageView) root.findViewById(R.id.track_img);
            titleText = (TextView) root.findViewById(R.id.title_tv);
            countText = (TextView) root.findViewById(R.id.track_count_tv);
            divider = root.findViewById(R.id.line1);
        }
    }

    /**
     * Inflates its own row layout and binds the title, sound count and artwork for each playlist.
     */
    private class PlaylistAdapter extends ArrayAdapter<MyPlaylist> {

        private boolean dividerHidden = false;

        public PlaylistAdapter(Context context, int resource, int textViewResourceId) {
            super(context, resource, textViewResourceId);
        }

        public void setDividerHidden(boolean dividerHidden) {
            this.dividerHidden = dividerHidden;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PlaylistViewHolder viewHolder;
            // New rows are inflated and get a holder in their tag, and recycled rows reuse that
            // holder. This relies on every convertView having come from this adapter.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_simple_playlist, parent, false);
                viewHolder = new PlaylistViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PlaylistViewHolder) convertView.getTag();
            }

            MyPlaylist playlist = getItem(position);
            viewHolder.titleText.setText(playlist.getTitle());
            // The number is converted to a String because setText with a bare int would be read as
            // a string resource id.
            viewHolder.countText.setText(Integer.toString(playlist.getSoundCount()));
            ImageLoader.getInstance().displayImage(playlist.getArtwork(), viewHolder.albumArt);
            // Every row except the last shows a divider. For example, with 3 rows, position 2
            // hides it. Visibility is set on each bind because recycled rows keep their previous
            // state.
            viewHolder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
