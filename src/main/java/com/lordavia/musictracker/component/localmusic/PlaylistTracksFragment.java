/*
 * Lists local sounds, either all of them or those matching an AudioQuery stored in the arguments,
 * and lets the user play one sound, play all, toggle a like, or select several and add them to a
 * playlist. newInstance stores the query under ARGS_QUERY; onStart reads it back, sets the toolbar
 * title and loads the matching sounds from LocalSoundCache into the SoundAdapter. The manage and
 * cancel buttons flip edit mode through toggleEditMode, which swaps the visible bars. In edit
 * mode, row taps change the selection; otherwise they start playback. btn_add_to opens the
 * activity's playlist dialog, and onPlaylistSelected saves the selected sounds to the given
 * playlist in the background, then leaves edit mode.
 */
package com.lordavia.musictracker.component.localmusic;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.SoundAdapter;
import com.lordavia.musictracker.adapter.SimpleRecyclerAdapter;
import com.lordavia.musictracker.component.BasePlayerActivity;
import com.lordavia.musictracker.component.fragment.BaseFragment;
import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.sourceprovider.AudioQuery;
import com.lordavia.musictracker.sourceprovider.LocalSoundCache;
import com.lordavia.musictracker.sourceprovider.PlaybackController;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.BroadcastHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlaylistTracksFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created lazily by initProgressDialog and reused for every add-to-playlist run.
     */
    ProgressDialog progressDialog ;

    private RecyclerView recyclerView ;
    private SoundAdapter adapter ;
    private TextView selectedText;
    private View editBar ;
    private View todoBar ;
    private View bottomBar ;
    private View playAllButton ;


    public static PlaylistTracksFragment newInstance(AudioQuery query){
        PlaylistTracksFragment fragment = new PlaylistTracksFragment();
        Bundle bundle = new Bundle();
        // A null query leaves the bundle empty, so hasToolbar returns false and onStart loads
        // sounds with a null query.
        if(query != null){
            bundle.putParcelable("ARGS_QUERY", query);
        }
        fragment.setArguments(bundle);
        return fragment ;
    }

    void playAll(){
        // Nothing happens when the list is empty or the host is not a BasePlayerActivity.
        if(adapter.getItemCount() > 0 && getActivity() instanceof BasePlayerActivity){
            AsyncTaskUtils.execute(new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    // The adapter's current items are saved off the main thread; resetList runs
                    // only after this save finishes.
                    getDbHelper().saveSounds(adapter.getItems(), true);
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // The activity is checked again because the fragment may have been detached
                    // while the save ran; a null activity fails the instanceof test.
                    if(getActivity() instanceof BasePlayerActivity){
                        PlaybackController.getInstance(getActivity()).resetList();
                    }
                }
            });

        }
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        recyclerView = (RecyclerView)findView(R.id.recycler_view);
        adapter = new SoundAdapter(getContext());
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                if(adapter.isEditMode()){
                    // receives the click when edit status
                    adapter.toggleSelection(position);
                    adapter.notifyDataSetChanged();
                    // The counter is refreshed after every toggle so it matches the adapter's
                    // selection.
                    selectedText.setText(getString(R.string.item_selected,adapter.getSelectedCount()));

                }else{
                    // receives the click when not in edit status
                    if(getActivity() instanceof BasePlayerActivity){
                        Sound sound = (Sound)adapter.getItem(position);
                        PlaybackController.getInstance(getActivity()).playNow(sound);
                    }
                }
            }
        });
        adapter.setOnItemClickListener(new SimpleRecyclerAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View childView) {
                // This listener receives only the clicked view, so the row position is recovered
                // from the RecyclerView.
                int childPos  = recyclerView.getChildAdapterPosition(childView);
                Sound sound = (Sound)adapter.getItem(childPos);
                // The liked flag is flipped on the in-memory sound, handed to saveFavorite, and
                // then only that row is redrawn.
                sound.setLiked(!sound.isLiked());
                saveFavorite(sound);
                adapter.notifyItemChanged(childPos);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(adapter);

        findView(R.id.btn_manage).setOnClickListener(this);
        playAllButton = findView(R.id.btn_play_all) ;
        playAllButton.setOnClickListener(this);

        todoBar = findView(R.id.todo_bar);
        editBar = findView(R.id.edit_bar);
        // The edit bar starts hidden to match the adapter's initial non-edit state.
        editBar.setVisibility(View.GONE);
        findView(R.id.text_cancel).setOnClickListener(this);
        selectedText = (TextView)findView(R.id.text_selected);
        findView(R.id.btn_add_to).setOnClickListener(this);

        // Delete and remove-all are hidden here; add-to is the only action offered for a
        // selection.
        findView(R.id.btn_delete).setVisibility(View.GONE);
        findView(R.id.btn_remove_all).setVisibility(View.GONE);
        bottomBar = findView(R.id.bottomBar);


    }

    @Override
    public void onPlaylistSelected(final MyPlaylist playlist) {
        // A null playlist is ignored, with no dialog and no mode change.
        if(playlist == null){
            return;
        }
        AsyncTaskUtils.execute(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // The selection is copied from the adapter on the background thread, before the
                // mode is toggled in onPostExecute.
                getDbHelper().addSoundsToPlaylist(getSelectedSounds(), playlist);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // If the fragment has been detached, the dialog is left as is and no toast or
                // broadcast is sent.
                if (isAdded()) {
                    // toggleEditMode flips the current mode, so this call leaves edit mode only if
                    // the list is still in edit mode when the save finishes.
                    toggleEditMode();
                    if (getProgressDialog() != null) {
                        getProgressDialog().dismiss();
                    }
                    showToast(R.string.msg_add_to_success);
                    BroadcastHelper.sendPlaylistChanged(getActivity());
                }
            }

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the main thread before the background work, so the dialog
                // is showing while the save runs.
                initProgressDialog();
                if (getProgressDialog() != null)
                    getProgressDialog().show();

            }
        });
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    @Override
    protected boolean hasToolbar() {
        // only lists opened for a query have a toolbar
        return getArguments() != null && getArguments().containsKey("ARGS_QUERY");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_my_playlist_music;
    }


    /**
     * The adapter's selection iterator is copied into a new list; an empty selection gives an
     * empty list.
     */
    List<Sound> getSelectedSounds(){
        List<Sound> list = new ArrayList<>();
        Iterator it = adapter.getSelectedItems();
        while(it.hasNext()){
            list.add((Sound)it.next());
        }
        return list ;
    }


    ProgressDialog getProgressDialog(){
        return progressDialog ;
    }

    void initProgressDialog(){
        // The dialog is built only once for each fragment instance; later calls reuse it.
        if(progressDialog == null){
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(true);
            progressDialog.setTitle(R.string.processing);
            progressDialog.setIndeterminate(true);
        }
    }

    /**
     * toggle edit mode
     */
    void toggleEditMode(){
        if(adapter.isEditMode()){
            adapter.setEditMode(false);
            bottomBar.setVisibility(View.GONE);
            editBar.setVisibility(View.GONE);
            todoBar.setVisibility(View.VISIBLE);
        }else{
            adapter.setEditMode(true);
            bottomBar.setVisibility(View.VISIBLE);
            editBar.setVisibility(View.VISIBLE);
            todoBar.setVisibility(View.GONE);
        }
        // This reads the mode just set: entering edit mode shows the adapter's current selected
        // count, and leaving it clears the text.
        if(adapter.isEditMode()){
            selectedText.setText(getString(R.string.item_selected,adapter.getSelectedCount()));
        }else{
            selectedText.setText("");
        }

    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_manage || v.getId() == R.id.text_cancel){
                toggleEditMode();
        }else if(v.getId() == R.id.btn_play_all ){
            playAll();
        }else if(v.getId() == R.id.btn_add_to){
            // With nothing selected, a toast is shown instead of the playlist dialog.
            if(adapter.getSelectedCount() == 0){
                showToast(R.string.one_item_need_choose_at_least);
            }else{
                getActivityCallback().showPlaylistDialog(null, false);

            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // newInstance always sets arguments, so getArguments is non-null here; the query is null
        // when none was stored.
        AudioQuery query = (AudioQuery)getArguments().getParcelable("ARGS_QUERY");
        if(hasToolbar() && getSupportActionBar() != null && query != null){
            getSupportActionBar().setTitle(query.getValue());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // A null query is passed through as is, which is the same call LocalMusicFragment uses to
        // count all local sounds.
        List<Sound> sounds = LocalSoundCache.getInstance(getContext()).filter(query);
        adapter.setItems(sounds);
        adapter.notifyDataSetChanged();
        getTracker().trackScreen("本地音乐-列表");
    }
}
