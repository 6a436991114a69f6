/*
 * Shows the local albums as a vertical list and opens the tracks of an album when a row is tapped.
 * The rows come from the parent LocalMusicFragment's getAlbumPlaylists on every onStart, so the
 * list only fills when this fragment is hosted as that fragment's child. initViews must build the
 * adapter before onStart fills it.
 */
package com.lordavia.musictracker.component.localmusic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;
import com.lordavia.musictracker.adapter.PlaylistAdapter;
import com.lordavia.musictracker.component.fragment.BaseFragment;
import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.sourceprovider.AudioQuery;

import java.util.List;

public class AlbumListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private PlaylistAdapter adapter;

    public static AlbumListFragment newInstance(){
        return new AlbumListFragment();
    }


    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        adapter = new PlaylistAdapter(getContext());
        recyclerView = (RecyclerView)findView(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View childView, int position) {
                // Without an activity callback, the tap is ignored.
                if(getActivityCallback() != null){
                    MyPlaylist playlist = (MyPlaylist)adapter.getItem(position);
                    // The row title is the album name that createPlaylist set as both id and
                    // title, so this query selects exactly the sounds grouped under that album.
                    PlaylistTracksFragment trackListFragment = PlaylistTracksFragment.newInstance(new AudioQuery("album",playlist.getTitle()));
                    getActivityCallback().showFragment(trackListFragment, "LocalMusicFragment");
                }
            }
        });
    }

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a LocalMusicFragment parent can supply rows; under any other parent the list keeps
        // its current items.
        if(this.getParentFragment() != null && this.getParentFragment() instanceof LocalMusicFragment){
            // The playlists are rebuilt from the shared sound cache on each start, so a rescan
            // done by the parent shows up the next time this page starts.
            List<MyPlaylist> playlists = ((LocalMusicFragment)this.getParentFragment()).getAlbumPlaylists();
            adapter.setItems(playlists);
            adapter.notifyDataSetChanged();
        }
        getTracker().trackScreen("本地音乐-专辑");
    }
}
