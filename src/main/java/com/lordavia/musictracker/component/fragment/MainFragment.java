/*
 * Home screen that hosts two icon-only tabs in a ViewPager, a recommendation page and the user's
 * playlist page, plus search, more and ad buttons. initViews builds the tabs first, then shows or
 * hides the ad buttons according to current ad readiness, and onRefresh2 later forces them hidden.
 * Playlist creation and renaming results that arrive through onPairSelected are forwarded to the
 * playlist page, which the code finds as the pager's last item.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.stats.AdManager;
import com.lordavia.musictracker.ads.AdHelper;
import com.lordavia.musictracker.adapter.FragmentListPagerAdapter;
import com.lordavia.musictracker.component.localmusic.PlaylistFragment;
import com.lordavia.musictracker.widget.AdMobView;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private FragmentListPagerAdapter pagerAdapter;
	private AdMobView adView;

	public static final Fragment newInstance() {
		return new MainFragment();
	}


	/**
	 * 更新广告按钮显示状态
	 */
	private void updateAdButtons(boolean forceHide) {
		// Whatever the flag, the banner view is first handed to the ad manager to hide before the
		// buttons are updated.
		AdManager.getInstance(getContext()).hideAdView("MainFragment", (AdMobView) findView(R.id.admobView));

		// The surprise button depends on banner readiness. Its click goes to the host's
		// showSurprise only when a callback is attached.
		final View btnVideo = findView(R.id.btn_surprise);
		// With forceHide true, both ad buttons are hidden even when ads are ready. onRefresh2
		// passes true.
		if (!forceHide && AdHelper.getInstance(getContext()).isBannerReady()){
			btnVideo.setVisibility(View.VISIBLE);
			btnVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivityCallback() != null) {
						getActivityCallback().showSurprise();
					}
				}
			});
		}else{
			btnVideo.setVisibility(View.GONE);
		}


		final View btnAd = findView(R.id.btn_ad);
		// The ad button appears only when a native ad is ready, and a click asks the helper to
		// preload an ad.
		if (!forceHide && AdHelper.getInstance(getContext()).isNativeAdReady()){
			btnAd.setVisibility(View.VISIBLE);
			btnAd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdHelper.getInstance(getContext()).preloadAd();
				}
			});
		}else {
			btnAd.setVisibility(View.GONE);
		}
	}

	private void setupTabs() {
		tabLayout.setTabMode(TabLayout.MODE_FIXED);

		List<Fragment> fragmentList = new ArrayList<>();
		fragmentList.add(RecommendFragment.newInstance());
		fragmentList.add(PlaylistFragment.newInstance());
		// The child fragment manager ties the page fragments to this fragment's lifecycle rather
		// than the activity's.
		pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragmentList);
		viewPager.setAdapter(pagerAdapter);

		tabLayout.setupWithViewPager(viewPager);
		// setupWithViewPager creates tabs from the adapter. These are removed and replaced with
		// icon-only tabs added in the same order as fragmentList, so tab 0 is recommendations and
		// tab 1 is the playlist page.
		tabLayout.removeAllTabs();

		tabLayout.addTab(
				tabLayout.newTab()
						.setIcon(R.drawable.icon_leader_selector));
		tabLayout.addTab(
				tabLayout.newTab().setIcon(R.drawable.icon_my_music_selector));
	}


	@Nullable
	@Override
	protected void initViews(Bundle saveInstanceBundle) {
		tabLayout = (TabLayout) findView(R.id.tab_layout);
		viewPager = (ViewPager) findView(R.id.view_pager);
		adView = (AdMobView) findView(R.id.admobView);
		setupTabs();

		findView(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivityCallback().showFragment(SearchFragment.newInstance(null), "SearchFragment");
			}
		});

		ImageButton btnMore = (ImageButton) findView(R.id.btn_more);
		btnMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getActivityCallback() != null) {
					getActivityCallback().showGetMore();
				}
			}
		});

		updateAdButtons(false);
	}


	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main;
	}

	/**
	 * 添加或修改播放列表回调
	 */
	@Override
	public void onPairSelected(String action, String value) {
		// The cast depends on PlaylistFragment being the last page added in setupTabs; with two
		// pages that is index 1. Nothing is done while that page is not added, and actions other
		// than CREATE and MODIFY are ignored.
		PlaylistFragment myMusic = (PlaylistFragment) pagerAdapter.getItem(pagerAdapter.getCount()-1);
		if (myMusic.isAdded()) {
			if ("CREATE".equals(action)) {
				myMusic.addPlaylistById(value);
			} else if ("MODIFY".equals(action)) {
				myMusic.updatePlaylistTitle(value);
			}
		}
	}

	/**
	 * 刷新我的音乐界面
	 */
	public void refreshMyMusic() {
		// Acts only while the playlist page at index 1 is showing, sending it a visible hint
		// again.
		if (viewPager.getCurrentItem() == 1) {
			Fragment myMusic = pagerAdapter.getFragments().get(1);
			myMusic.setUserVisibleHint(true);
		}
	}

	@Override
	public void onRefresh2() {
		// Hides both ad buttons regardless of ad readiness.
		updateAdButtons(true);
	}
}
