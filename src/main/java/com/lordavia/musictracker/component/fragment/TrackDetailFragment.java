/*
 * Base for a track detail page. initViews reads the track id, user id, artwork and a parcelable
 * Sound from the arguments, then finds the pager and indicator. loadSound then chooses between the
 * abstract fetchTrack, which loads from the network, and showTrack, which uses stored data.
 * saveSound writes the current sound to the database on a background task. The layout is fixed and
 * the background is transparent.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.AsyncTaskUtils;
import com.lordavia.musictracker.util.HttpUtils;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * 展示单曲详情的Fragment
 */
public abstract class TrackDetailFragment extends BaseFragment {
    protected Sound sound;
    protected String trackId;
    protected String trackUserId;
    protected String artworkUrl;
    protected FragmentListPagerAdapter pagerAdapter;
    protected ViewPager viewPager;
    protected CirclePageIndicator indicator;

    @Nullable
    @Override
    protected void initViews(Bundle bundle) {
        // Without arguments every field stays null and loadSound does nothing.
        if (getArguments()!=null){
            Bundle args = getArguments();
            trackId = args.getString("track_id");
            trackUserId = args.getString("track_user_id");
            artworkUrl = args.getString("track_artwork");
            sound = args.getParcelable("track");
        }
       // The views are found before loadSound, so fetchTrack and showTrack can use viewPager and
       // indicator.
       viewPager = (ViewPager) findView(R.id.view_pager);
        indicator  = (CirclePageIndicator) findView(R.id.indicator);
        loadSound();
    }

    /**
     * The Sound from the arguments only supplies an id, and the stored row replaces it. If no row
     * is stored, nothing is shown. A row without an artist id is fetched when online. When offline
     * it is shown as stored.
     */
    private void loadSound() {
        if(sound!=null){
            sound = getDbHelper().getSoundById(sound.getId());
            if (sound!=null){
                boolean isNetworkOk = HttpUtils.isNetworkAvailable(getContext());
                if (TextUtils.isEmpty(sound.getArtistId())&&isNetworkOk){
                    //第一种情况：明明有网但是之前没加载成功，需要下载数据
                    fetchTrack();
                }else{
                    //什么都不用做，可以展示出内容
                    showTrack(sound.getArtistId(),sound.getArtwork(),sound.getPermalinkUrl(),null);
                }
            }
        }
    }

    /**
     * 执行耗时操作，获取网络数据数据
     */
    protected abstract void fetchTrack();

   /**
    * When loadSound shows a stored row, it passes null for soundToSave, because that row is
    * already in the database.
    */
   protected abstract  void showTrack(String userId, String imageUrl, String permalinkUrl, Sound soundToSave) ;

    @Override
    protected boolean shouldTrackPage() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_track_details;
    }

    /**
     * No-op when sound is null. The background task reads the field only when it runs, so it saves
     * whatever sound holds at that moment.
     */
    protected void saveSound(){
        if (sound!=null){
            AsyncTaskUtils.execute(new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] params) {
                    getDbHelper().saveSound(sound);
                    return null;
                }
            });
        }
    }

    @Override
    protected int getBackgroundColorRes() {
        return android.R.color.transparent;
    }
}
