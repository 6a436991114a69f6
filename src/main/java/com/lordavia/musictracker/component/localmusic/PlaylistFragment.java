/*
 * Shows the "my music" list: a fixed block of six header rows followed by the user's own
 * playlists. loadPlaylists fills the adapter with placeholders: a blank row at 0, local music at
 * 1, recent at 2, favorites at 3, most played at 4, and a blank row at 5. reloadPlaylists then
 * queries the database on a background task, puts the three built-in playlists into slots 2 to 4
 * and appends the rest after the first six rows. A broadcast receiver marks the data stale or
 * swaps in the loaded local-music entry, and setUserVisibleHint and onResume reload when the page
 * is visible. Row buttons store a selected position in the adapter, and the later delete, rename,
 * play-all and title tasks read it.
 */
package com.lordavia.musictracker.component.localmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.PlaylistAdapter;
import com.lordavia.musictracker.adapter.SimpleRecyclerAdapter;
import com.lordavia.musictracker.component.BasePlayerActivity;
import com.lordavia.musictracker.component.fragment.BaseFragment;
import com.lordavia.musictracker.component.fragment.PromptDialogFragment;
import com.lordavia.musictracker.dblib.MusicDaoImpl;
import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.sourceprovider.PlaybackController;
import com.lordavia.musictracker.util.AsyncTaskUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的音乐，播放列表显示
 */
public class PlaylistFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private PlaylistAdapter adapter;
    /**
     * Set by the receiver and cleared by setUserVisibleHint or onResume when they reload, so a
     * change made while the page is hidden is applied the next time it becomes visible.
     */
    private boolean playlistChanged = false;
    /**
     * Registered on the host activity at the end of initViews and unregistered in onDestroy; both
     * actions arrive on this one receiver.
     */
    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lordavia.musictracker.action.PLAYLIST_CHANGED")) {
                playlistChanged = true;
            } else if (intent.getAction().equals("com.lordavia.musictracker.action.MY_MUSIC_LOADED")) { // 本地音乐加载完毕
                if (isAdded()) {
                    Bundle args = intent.getExtras();
                    MyPlaylist localMusic = args.getParcelable("playlist");
                    // The count check makes sure slot 1 exists. Without it, a broadcast arriving
                    // before loadPlaylists filled the six rows would make set(1, …) throw.
                    if (localMusic != null && adapter.getItemCount() > 1) {
                        adapter.getItems().set(1, localMusic);
                        adapter.notifyItemChanged(1);
                    }
                }

            }
        }
    };

    public static PlaylistFragment newInstance() {
        return new PlaylistFragment();
    }

    public PlaylistFragment() {
    }

    private void loadPlaylists() {
        List<MyPlaylist> list = new ArrayList<>();

        // Placeholder row at index 0. Together with the one added last, it keeps the built-in
        // playlists at the fixed indexes 1 to 4 that the receiver and reloadPlaylists write to.
        list.add(new MyPlaylist());
        MyPlaylist localMusic = new MyPlaylist("mpd_Local");
        localMusic.setTitle(getString(R.string.local_music));
        list.add(localMusic);
        MyPlaylist recent = new MyPlaylist("mpd_recent");
        recent.setTitle(getString(R.string.recent));
        list.add(recent);
        MyPlaylist favorite = new MyPlaylist("mpd_favorite");
        favorite.setTitle(getString(R.string.my_favorites));
        list.add(favorite);
        MyPlaylist mostPlay = new MyPlaylist("mpd_most_play");
        mostPlay.setTitle(getString(R.string.most_play));
        list.add(mostPlay);

        list.add(new MyPlaylist());

        // Resulting layout: 0 blank, 1 local, 2 recent, 3 favorite, 4 most played, 5 blank. At
        // this point only titles and ids are known; reloadPlaylists later replaces slots 2 to 4
        // with database rows.
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Show a dialog to confirm playlist deletion.
     */
    private void confirmDelete() {
        // Deletion runs only from the positive button; cancel just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.playlist_delete))
                .setMessage(getString(R.string.dialog_delete_subtitle))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteCurrentPlaylist();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void deleteCurrentPlaylist() {
        // The selected item is read inside the background task, so it is the row chosen from the
        // popup menu. The database call takes a list, so the single playlist is wrapped in one.
        AsyncTask asyncTask = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                MyPlaylist selectedPlaylist = (MyPlaylist) adapter.getSelectedItem();
                if (selectedPlaylist != null) {
                    List<MyPlaylist> list = new ArrayList<>();
                    list.add(selectedPlaylist);
                    getDbHelper().deletePlaylists(list);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // The task can finish after the fragment has been detached, and the adapter is
                // only touched while it is still added.
                if (isAdded()) {
                    if (adapter.getSelectedItem() != null) {
                        adapter.removeItem(adapter.getSelectedItem());
                        // Notifying at the selected position lets RecyclerView animate the single
                        // removal instead of redrawing the whole list.
                        adapter.notifyItemRemoved(adapter.getSelectedPosition());
                    }
                }
            }
        };

        AsyncTaskUtils.execute(asyncTask);
    }

    private void renameCurrentPlaylist() {
        MyPlaylist playlist = (MyPlaylist) adapter.getSelectedItem();
        if (playlist != null) {
            // The prompt is seeded with the current title and opened in "MODIFY" mode;
            // updatePlaylistTitle writes a new title onto whichever playlist is still selected in
            // the adapter.
            PromptDialogFragment dialogFragment = PromptDialogFragment.newInstance(getString(R.string.my_playlist_rename), playlist.getTitle(), "MODIFY", "MainFragment");
            dialogFragment.show(getFragmentManager(), "PromptDialogFragment");
        }
    }

    // 播放所有声音，需要播放一个
    private void playAllSounds() {
        // Only a BasePlayerActivity host starts playback; any other host makes this a no-op.
        if (getActivity() instanceof BasePlayerActivity) {

            AsyncTask asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    MyPlaylist selectedPlaylist = (MyPlaylist) adapter.getSelectedItem();
                    if (selectedPlaylist != null) {
                        // The playlist's sounds are written as the playing queue first.
                        // onPostExecute then resets the PlaybackController list on the main
                        // thread, so the reset always runs after the queue is stored.
                        getDbHelper().fillPlayingQueue(selectedPlaylist, true);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    PlaybackController.getInstance(getActivity()).resetList();
                }
            };
            AsyncTaskUtils.execute(asyncTask);

        }
    }

    /**
     * One listener is shared by every popup. Both actions act on the adapter's selected item,
     * which the row's button handler sets before showing the menu.
     */
    private final PopupMenu.OnMenuItemClickListener menuClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            switch (item.getItemId()) {
                case R.id.btn_delete:
                    confirmDelete();
                    break;
                case R.id.btn_rename:
                    renameCurrentPlaylist();
                    break;
            }

            // True is returned for every item, including ids not handled here, so every click
            // counts as consumed.
            return true;
        }
    };

    /**
     * Built-in playlists found in the query result replace their placeholders; every other
     * playlist is appended after the six fixed rows.
     */
    private void reloadPlaylists() {
        AsyncTask task = new AsyncTask<Void, Void, List<MyPlaylist>>() {
            @Override
            protected List<MyPlaylist> doInBackground(Void... voids) {
                return getDbHelper().getPlaylists(true);
            }

            @Override
            protected void onPostExecute(List<MyPlaylist> playlists) {
                // The page may have gone while the query ran; getString needs it attached.
                if (!isAdded()) return;
                MyPlaylist favorite = null, recent = null, mostPlay = null;
                List<MyPlaylist> normalPlayLists = new ArrayList<>();

                int index = 0;
                // index follows the loop position, so playlists.get(index) is the same object as
                // playlist. For example, with results [favorite, A, recent], favorite goes to slot
                // 3, recent to slot 2, and A goes to normalPlayLists.
                for (MyPlaylist playlist : playlists) {
                    if (playlist.getId().equals("mpd_favorite")) {
                        favorite = playlists.get(index);
                        favorite.setTitle(getString(R.string.my_favorites));
                    } else if (playlist.getId().equals("mpd_recent")) {
                        recent = playlists.get(index);
                        recent.setTitle(getString(R.string.recent));
                    } else if (playlist.getId().equals("mpd_most_play")) {
                        mostPlay = playlists.get(index);
                        mostPlay.setTitle(getString(R.string.most_play));
                    } else {
                        normalPlayLists.add(playlist);
                    }
                    index++;
                }

                // A built-in playlist missing from the result leaves its placeholder from
                // loadPlaylists in place.
                List<MyPlaylist> list = adapter.getItems();
                if (recent != null) {
                    list.set(2, recent);
                }
                if (favorite != null) {
                    list.set(3, favorite);
                }
                if (mostPlay != null) {
                    list.set(4, mostPlay);
                }

                // Dropping everything after index 5 removes the user playlists from an earlier
                // load, so a reload does not duplicate them. subList is only a view of the old
                // list, so it is copied into a new ArrayList before appending. Example: 8 rows
                // now, 3 normal playlists found, giving 6 + 3 = 9 rows.
                if (list.size() > 6) {
                    list = list.subList(0, 6);
                }
                list = new ArrayList<>(list);
                list.addAll(normalPlayLists);
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
            }
        };

        AsyncTaskUtils.execute(task);
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Two listeners are attached: one for taps on a whole row, which open the playlist, and
        // one for taps on views inside a row, which handle play-all, the add-playlist item and the
        // menu button.
        adapter = new PlaylistAdapter(getContext());
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MyPlaylist playlist = (MyPlaylist) adapter.getItem(position);
                openPlaylist(playlist);

            }
        });
        adapter.setOnItemClickListener(new SimpleRecyclerAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                if (view.getId() == R.id.btn_play_all) {
                    // 播放所有: the button sits two levels below its row, like the menu button
                    adapter.setSelectedPosition(recyclerView.getChildAdapterPosition((View) view.getParent().getParent()));
                    playAllSounds();
                } else if (view.getId() == R.id.item_todo) {

                    // 添加自定义分类
                    PromptDialogFragment dialogFragment = PromptDialogFragment.newInstance(getString(R.string.my_playlist_new), null, null, "MainFragment");
                    dialogFragment.show(getFragmentManager(), "PromptDialogFragment");


                } else {
                    // Any other view is the row's menu button. Its row position is stored as the
                    // selection before the popup opens, so the menu actions know which playlist
                    // they refer to.
                    View itemView = (View) view.getParent().getParent();
                    int position = recyclerView.getChildAdapterPosition(itemView);
                    adapter.setSelectedPosition(position);
                    PopupMenu popupMenu = new PopupMenu(getContext(), view);
                    Menu menu = popupMenu.getMenu();
                    MenuInflater inflater = popupMenu.getMenuInflater();
                    inflater.inflate(R.menu.playlist_menu, menu);
                    MyPlaylist playlist = (MyPlaylist) adapter.getSelectedItem();
                    // Built-in playlists cannot be deleted or renamed, so both entries are hidden
                    // for them.
                    if (playlist != null && playlist.isMpdPlaylist()) {
                        menu.findItem(R.id.btn_delete).setVisible(false);
                        menu.findItem(R.id.btn_rename).setVisible(false);
                    }
                    popupMenu.setOnMenuItemClickListener(menuClickListener);
                    popupMenu.show();
                }
            }
        });
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        // The placeholders are filled synchronously before the receiver is registered, so a
        // local-music broadcast always finds slot 1 present.
        loadPlaylists();

        IntentFilter filter = new IntentFilter("com.lordavia.musictracker.action.PLAYLIST_CHANGED");
        filter.addAction("com.lordavia.musictracker.action.MY_MUSIC_LOADED");
        // Registered on the activity rather than the fragment, so onDestroy must unregister from
        // the same activity.
        getActivity().registerReceiver(changeReceiver, filter);

    }

    /**
     * Creates the playlist in the database off the main thread and appends it at the end, after
     * the fixed rows. A null result leaves the list unchanged.
     */
    public void addPlaylistById(final String id) {
        AsyncTask task = new AsyncTask<Void, Void, MyPlaylist>() {
            @Override
            protected MyPlaylist doInBackground(Void... voids) {

                MusicDaoImpl musicDB = new MusicDaoImpl(getActivity());
                return musicDB.createPlaylist(id);
            }

            @Override
            protected void onPostExecute(MyPlaylist playlist) {
                if (playlist != null) {
                    adapter.getItems().add(playlist);
                    adapter.notifyDataSetChanged();
                }

            }


        };

        AsyncTaskUtils.execute(task);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list;
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    /**
     * Only the local-music row opens a dedicated page. Every other row with an id, built-in or
     * user-made, goes to showMySounds, and rows whose id is null or empty do nothing.
     */
    void openPlaylist(MyPlaylist playlist) {
        if (!TextUtils.isEmpty(playlist.getId())) {

            if (playlist.getId().equals("mpd_Local")) {
                getActivityCallback().showFragment(LocalMusicFragment.newInstance(), "LocalFragment");
            } else {
                getActivityCallback().showMySounds(playlist);
            }
        }
    }

    /**
     * The new title is set on the in-memory selected playlist and then saved, both on the
     * background thread. Afterwards only the selected row is redrawn, or the whole list when no
     * row is selected (-1).
     */
    public void updatePlaylistTitle(final String title) {
        AsyncTask task = new AsyncTask<Void, Void, MyPlaylist>() {

            @Override
            protected MyPlaylist doInBackground(Void... voids) {
                MyPlaylist playlist = (MyPlaylist) adapter.getSelectedItem();
                if (playlist != null) {
                    playlist.setTitle(title);
                    MusicDaoImpl musicDB = new MusicDaoImpl(getActivity());
                    musicDB.updatePlaylist(playlist);
                }
                return null;
            }

            @Override
            protected void onPostExecute(MyPlaylist playlist) {
                if (adapter.getSelectedPosition() != -1) {
                    adapter.notifyItemChanged(adapter.getSelectedPosition());
                } else {
                    adapter.notifyDataSetChanged();
                }

            }
        };

        AsyncTaskUtils.execute(task);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initViews.
        getActivity().unregisterReceiver(changeReceiver);
    }

    /**
     * False until the first visible load, so the first time the page is shown it always loads,
     * even if nothing has changed.
     */
    private boolean loaded = false;

    /**
     * Loads the playlists when the page first becomes visible, or again after they changed.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The isAdded check is needed because this hint can be delivered before the fragment is
        // attached, when getString and the adapter are not usable.
        if (isVisibleToUser && isAdded() && (!loaded || playlistChanged)) {
            playlistChanged = false;
            loaded = true;
            getTracker().trackScreen("我的音乐");
            reloadPlaylists();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handles a change that arrives while this page stays the visible one, for example on
        // returning from another screen, when setUserVisibleHint is not called again.
        if (playlistChanged && getUserVisibleHint()) {
            playlistChanged = false;
            reloadPlaylists();
        }
    }
}
