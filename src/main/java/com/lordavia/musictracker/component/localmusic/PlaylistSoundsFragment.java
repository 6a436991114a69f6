/*
 * Shows the sounds of a single playlist, whose id and title come in through the arguments set by
 * newInstance. loadSounds fetches the sounds on a background task and fills the SoundAdapter.
 * Tapping a row plays that sound, or in edit mode toggles its selection. updateEditBar switches
 * between the normal bar and the edit bar. Delete, remove-all and add-to act either on the
 * selection or on every item: each writes to the database in the background, then updates the
 * adapter, sends a playlist-changed broadcast and leaves edit mode.
 */
package com.lordavia.musictracker.component.localmusic;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.SimpleRecyclerAdapter;
import com.lordavia.musictracker.adapter.SoundAdapter;
import com.lordavia.musictracker.component.BasePlayerActivity;
import com.lordavia.musictracker.component.fragment.BaseFragment;
import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.sourceprovider.PlaybackController;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.BroadcastHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 显示我的播放列表内容
 */
public class PlaylistSoundsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Cached by getPlaylistId on first use; null until then, and also null when the arguments have
     * no id.
     */
    private String playlistId = null;
    private SoundAdapter soundAdapter;
    private RecyclerView recyclerView;
    private View playAllButton;
    private View todoBar;
    private View editBar;
    private View bottomBar;
    private TextView selectedText;



    public static PlaylistSoundsFragment newInstance(String playlistId, String title) {
        PlaylistSoundsFragment fragment = new PlaylistSoundsFragment();
        Bundle args = new Bundle();
        // These keys must match the ones read in getPlaylistId and initViews.
        args.putString("_playlist_id", playlistId);
        args.putString("_playlist_title", title);
        fragment.setArguments(args);
        return fragment;
    }

    public PlaylistSoundsFragment() {
    }

    /**
     * Reads the id lazily from the arguments, so it can be called from any method after
     * newInstance without depending on call order.
     */
    private String getPlaylistId() {
        if (playlistId == null) {
            playlistId = getArguments().getString("_playlist_id");
        }

        return playlistId;
    }

    /**
     * Reports a page title that depends on the shown playlist.
     */
    void updateTitle(){
        // Every playlist other than favorites and recent, including most played, is reported under
        // this default title.
        String title = "我的播放列表";
        if("mpd_favorite".equals(getPlaylistId())){
            title = "我的音乐-喜欢";
        }else if("mpd_recent".equals(getPlaylistId())){
            title = "我的音乐-最近播放";
        }
        getTracker().trackScreen(title);
    }


    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        soundAdapter = new SoundAdapter(getContext());
        soundAdapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In edit mode a tap only changes the selection; nothing is played.
                if(soundAdapter.isEditMode()){ // 编辑模式下批量选择

                    soundAdapter.toggleSelection(position);
                    soundAdapter.notifyItemChanged(position);
                    // The counter is refreshed after each toggle, so it always matches
                    // getSelectedCount.
                    selectedText.setText(getString(R.string.item_selected, soundAdapter.getSelectedCount()));

                }else{

                    // Outside edit mode, only a BasePlayerActivity host plays the tapped sound at
                    // once.
                    if(getActivity() instanceof BasePlayerActivity){
                        Sound sound = (Sound) soundAdapter.getItem(position);
                        PlaybackController.getInstance(getActivity()).playNow(sound);
                    }
                }

            }
        });
        soundAdapter.setOnItemClickListener(new SimpleRecyclerAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // The liked flag is toggled on the item itself before saveFavorite is called, and
                // the row is then redrawn to show the new state.
                int position = recyclerView.getChildAdapterPosition(view);
                Sound sound = (Sound) soundAdapter.getItem(position);
                sound.setLiked(!sound.isLiked());
                saveFavorite(sound);
                soundAdapter.notifyItemChanged(position);

            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(soundAdapter);

        findView(R.id.btn_manage).setOnClickListener(this);
        playAllButton = findView(R.id.btn_play_all);
        playAllButton.setOnClickListener(this);
        todoBar = findView(R.id.todo_bar);
        editBar = findView(R.id.edit_bar);
        // The page starts in normal mode with the edit bar hidden; updateEditBar switches it on
        // and off.
        editBar.setVisibility(View.GONE);
        findView(R.id.text_cancel).setOnClickListener(this);
        selectedText = (TextView) findView(R.id.text_selected);
        findView(R.id.btn_add_to).setOnClickListener(this);
        View delete = findView(R.id.btn_delete);
        delete.setOnClickListener(this);
        View remove = findView(R.id.btn_remove_all);
        remove.setOnClickListener(this);

        bottomBar = findView(R.id.bottomBar);

        String title = getArguments().getString("_playlist_title");
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (getPlaylistId() != null) {
            // The most-played list hides delete and remove-all, while play-all and add-to stay
            // available.
            int visibility = "mpd_most_play".equals(getPlaylistId()) ? View.GONE : View.VISIBLE;
            delete.setVisibility(visibility);
            remove.setVisibility(visibility);

            loadSounds();
        }

        // The screen is tracked even when there is no playlist id and nothing was loaded.
        updateTitle();
    }

    /**
     * Adds the current selection to the chosen playlist, with a progress dialog shown while the
     * database work runs.
     */
    @Override
    public void onPlaylistSelected(final MyPlaylist playlist) {
        if(playlist != null){
            AsyncTask task = new AsyncTask(){
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // initProgressDialog only creates the dialog, so it still has to be shown here.
                    initProgressDialog();
                    if (getProgressDialog() != null) {
                        getProgressDialog().show();
                    }
                }

                @Override
                protected Object doInBackground(Object[] params) {

                    getDbHelper().addSoundsToPlaylist(getSelectedSounds(), playlist);
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    if(isAdded()){
                        // Add-to needs a selection, so edit mode is on here and this call switches
                        // it off again.
                        updateEditBar();
                        if (getProgressDialog() != null) {
                            getProgressDialog().dismiss();
                        }
                        showToast(R.string.msg_add_to_success);

                        BroadcastHelper.sendPlaylistChanged(getActivity());

                    }
                }
            };
            AsyncTaskUtils.execute(task);
        }
    }

    void removeSounds(final boolean all){
        // With all set, every sound in the adapter is removed. Otherwise only the selected ones
        // are, as selected now: later taps change neither the database call nor the list.
        final List<Sound> list = all ? soundAdapter.getItems() : getSelectedSounds();
        AsyncTask task = new AsyncTask(){

            @Override
            protected Object doInBackground(Object[] params) {
                // A new MyPlaylist with only its id set identifies this playlist for the removal
                // call.
                MyPlaylist playlist = new MyPlaylist();
                playlist.setId(getPlaylistId());

                getDbHelper().removeSoundsFromPlaylist(list, playlist);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                if(isAdded()){
                    // Remove-all clears the adapter. A partial removal removes each sound from the
                    // list captured before the task ran.
                    if(all){
                        soundAdapter.clear();
                    }else{
                        Iterator<Sound> iterator = list.iterator();
                        while(iterator.hasNext()){
                            soundAdapter.removeItem(iterator.next());
                        }
                    }
                    BroadcastHelper.sendPlaylistChanged(getActivity());
                    // After a remove-all the list is empty, and updateEditBar then always turns
                    // edit mode off. After a partial delete, edit mode was on, so it also turns
                    // off.
                    updateEditBar();
                }
            }
        };
        AsyncTaskUtils.execute(task);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_playlist_music;
    }

    void loadSounds(){
        AsyncTask task = new AsyncTask<Object, Void, List<Sound>>() {


            @Override
            protected List<Sound> doInBackground(Object... objects) {
                // A null id reaches here only if called directly, since initViews calls loadSounds
                // only when the id is non-null.
                return getDbHelper().getSoundsInPlaylist(getPlaylistId());
            }

            @Override
            protected void onPostExecute(List<Sound> sounds) {
                soundAdapter.setItems(sounds);
                soundAdapter.notifyDataSetChanged();
            }
        };
        AsyncTaskUtils.execute(task);
    }

    void playAll(){
        // Does nothing when the list is empty or the host is not a player activity.
        if(soundAdapter.getItemCount() > 0 && getActivity() instanceof BasePlayerActivity) {
            AsyncTask asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    // The shown sounds are saved as the playing queue before the controller list
                    // is reset, the same order PlaylistFragment uses for its play-all.
                    getDbHelper().saveSounds(soundAdapter.getItems(), true);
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
     * This returns only the selected sounds. They are copied into a new list so
     * background work does not walk the adapter's iterator.
     */
    List<Sound> getSelectedSounds(){
        List<Sound> list = new ArrayList<>();
        Iterator<Object> iterator = soundAdapter.getSelectedItems();
        while(iterator.hasNext()){
            list.add((Sound) iterator.next());
        }
        return list;
    }

    /**
     * Created once by initProgressDialog and then reused by every later add-to task.
     */
    ProgressDialog progressDialog;
    ProgressDialog getProgressDialog(){
        return progressDialog;
    }
    void initProgressDialog(){
        if(progressDialog == null){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setTitle(R.string.processing);
            progressDialog.setIndeterminate(true);
        }
    }

    /**
     * Toggles edit mode, but an empty list always ends up in normal mode. Example: normal mode
     * with 5 items switches to edit mode; normal mode with 0 items stays normal; edit mode always
     * returns to normal.
     */
    void updateEditBar(){
        if (soundAdapter.isEditMode() || soundAdapter.getItemCount() == 0) {
            soundAdapter.setEditMode(false);
            bottomBar.setVisibility(View.GONE);
            editBar.setVisibility(View.GONE);
            todoBar.setVisibility(View.VISIBLE);
        } else {

            soundAdapter.setEditMode(true);
            bottomBar.setVisibility(View.VISIBLE);
            editBar.setVisibility(View.VISIBLE);
            todoBar.setVisibility(View.GONE);
        }
        if(soundAdapter.isEditMode()){
            // The counter is shown only in edit mode and is blanked otherwise.
            selectedText.setText(getString(R.string.item_selected, soundAdapter.getSelectedCount()));
        }else{
            selectedText.setText("");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Manage and cancel share the same toggle: manage enters edit mode and cancel leaves it.
        if(v.getId() == R.id.btn_manage || v.getId() == R.id.text_cancel){
            updateEditBar();

        } else if(v.getId() == R.id.btn_play_all){

            playAll();

        }else if(v.getId() == R.id.btn_remove_all){
            // With an empty list the remove-all button does nothing, and no dialog is shown.
            if(soundAdapter.getItemCount() != 0){
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.sound_delete))
                        .setMessage(getString(R.string.dialog_delete_subtitle))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeSounds(true);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        } else if(v.getId() == R.id.btn_delete){
            // Deleting needs at least one selected sound; otherwise only a toast is shown.
            if(soundAdapter.getSelectedCount() == 0){
                showToast(R.string.one_item_need_choose_at_least);
            }else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.sound_delete))
                        .setMessage(getString(R.string.dialog_delete_subtitle))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeSounds(false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        } else if(v.getId() == R.id.btn_add_to){
            if(soundAdapter.getSelectedCount() == 0){
                showToast(R.string.one_item_need_choose_at_least);
            }else {
                // The dialog gets a MyPlaylist holding only the current playlist's id, along with
                // false.
                MyPlaylist playlist = new MyPlaylist();
                playlist.setId(getPlaylistId());
                getActivityCallback().showPlaylistDialog(playlist, false);
            }
        }
    }
}
