/*
 * Hosts the local music screen: a tab bar over a ViewPager with three child pages for all tracks,
 * artists and albums. Each onStart checks the storage read permission. If the permission is held,
 * a scan runs after 200 ms; otherwise the permission is requested with code 9, and
 * onActionSelected(9) starts the scan. The scan loads LocalSoundCache in the background, then on
 * the main thread broadcasts a summary playlist of all local sounds and builds the tabs. The
 * artist and album pages read their rows back through getArtistPlaylists and getAlbumPlaylists,
 * and onDestroy resets the shared cache.
 */
package com.lordavia.musictracker.component.localmusic;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;
import com.lordavia.musictracker.component.fragment.BaseFragment;
import com.lordavia.musictracker.dblib.MyPlaylist;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.sourceprovider.LocalSoundCache;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.BroadcastHelper;
import com.lordavia.musictracker.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalMusicFragment extends BaseFragment {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;


    public static final Fragment newInstance(){
        return new LocalMusicFragment();
    }

    /**
     * Builds a playlist entry for one group of sounds
     * @param groupName album or artist name
     * @param sounds list of sound
     * @return playlist
     */
    private MyPlaylist createPlaylist(String groupName, List<Sound> sounds){
        // The group name is both the id and the title, and the sound count is the group size.
        MyPlaylist playlist = new MyPlaylist();
        playlist.setId(groupName);
        playlist.setTitle(groupName);
        // The count is the group size, even when some sounds in the group have no artwork.
        playlist.setSoundCount(sounds.size());
        // An empty group leaves the artwork unset.
        if(sounds.size() > 0){
            String picUrl = null ;
            int i = 0;
            // take the picture of the first sound that has one
            while(picUrl == null && i <= sounds.size()-1){
                picUrl = sounds.get(i).getArtwork();
                i++;
            }
            playlist.setArtwork(picUrl);
        }
        return playlist;
    }

    private void checkPermissionAndScan() {
        boolean isGranted = true ;
        // Below Jelly Bean, no check is made and isGranted stays true, so the scan always runs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            if (!PermissionUtils.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        9);
                isGranted = false ;
            }
        }
        if(isGranted){
            // scan after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadLocalSounds();
                }
            }, 200);
        }

    }

    @Override
    public void onActionSelected(int action) {
        // Action 9 matches the request code passed in checkPermissionAndScan; it starts the scan
        // at once, without the 200 ms delay used on the granted path.
        if (action == 9) {
            loadLocalSounds();
        }
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        tabLayout = (TabLayout)findView(R.id.tab_layout);
        viewPager = (ViewPager)findView(R.id.view_pager);
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(getString(R.string.local_music));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public void onPlaylistSelected(MyPlaylist playlist) {
        // Only the first page, the all-tracks list, receives the playlist, and only while it is
        // visible; selections made elsewhere are not forwarded.
        Fragment fragment = pagerAdapter.getItem(0);
        if(fragment != null && fragment.isVisible() && fragment instanceof PlaylistTracksFragment){
            ((PlaylistTracksFragment)fragment).onPlaylistSelected(playlist);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_local_music;
    }


    void loadLocalSounds(){
        AsyncTaskUtils.execute(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // The blocking load runs off the main thread; onPostExecute then reads the loaded
                // sounds through filter(null).
                LocalSoundCache.getInstance(getContext()).load(null);
                return null;
            }
            @Override
            protected void onPostExecute(Object o) {
                // The screen may have closed while the scan ran; then nothing is shown.
                if (!isAdded()) return;
                List<Sound> localSounds = LocalSoundCache.getInstance(getContext()).filter(null);
                // The summary broadcast is sent only when at least one sound was found, but the
                // tabs are built in either case.
                if(localSounds != null && localSounds.size() > 0){
                    MyPlaylist playlist = new MyPlaylist("mpd_Local");
                    playlist.setTitle(getString(R.string.local_music));
                    playlist.setSoundCount(localSounds.size());
                    // Unlike createPlaylist, this takes the first sound's artwork even if it is
                    // null.
                    playlist.setArtwork(localSounds.get(0).getArtwork());
                    BroadcastHelper.sendMyMusicLoaded(getContext(), playlist);
                }
                setupTabs();
            }
        });
    }

    /**
     * Each call creates new child fragments and a new pager adapter, so every completed scan
     * rebuilds all three pages.
     */
    void setupTabs(){
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(PlaylistTracksFragment.newInstance(null));
        fragments.add(ArtistListFragment.newInstance());
        fragments.add(AlbumListFragment.newInstance());

        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(),fragments);

        viewPager.setAdapter(pagerAdapter);
        // With three pages, the limit is 2, which keeps every page alive instead of destroying it
        // when the user swipes away.
        viewPager.setOffscreenPageLimit(fragments.size()-1);
        // setupWithViewPager adds tabs from the adapter, and those tabs are replaced below; the
        // three new tabs must stay in the same order as the fragment list: tracks, artists,
        // albums.
        tabLayout.setupWithViewPager(viewPager);
        // add tabs
        tabLayout.removeAllTabs();
        tabLayout.addTab(tabLayout.newTab().setText(R.string.track));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.artist));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.album));
    }

    public List<MyPlaylist> getArtistPlaylists(){
        List<MyPlaylist> playlists = new ArrayList<>();
        Map<String, List<Sound>> artistMusic = LocalSoundCache.getInstance(getContext()).getSoundsByArtist();
        // One playlist is made per artist key, in the map's own key order.
        for(String artist : artistMusic.keySet()){
            playlists.add(createPlaylist(artist,artistMusic.get(artist)));
        }
        return playlists;
    }

    public List<MyPlaylist> getAlbumPlaylists(){
        List<MyPlaylist> playlists = new ArrayList<>();
        Map<String, List<Sound>> musicByAlbum = LocalSoundCache.getInstance(getContext()).getSoundsByAlbum();
        // One playlist is made per album key; the list is rebuilt on each call from the cache's
        // current grouping.
        for(String album : musicByAlbum.keySet()){
            playlists.add(createPlaylist(album, musicByAlbum.get(album)));
        }
        return playlists;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cache is a shared singleton, so it is cleared when this screen is destroyed; the
        // scan on the next screen's start fills it again.
        LocalSoundCache.getInstance(getContext()).reset();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check and scan run on every start, not just the first.
        checkPermissionAndScan();
    }
}
