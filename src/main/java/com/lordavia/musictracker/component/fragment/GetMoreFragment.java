/*
 * Screen with two buttons: one opens an app store search for a publisher's apps, and the other
 * asks the host activity to show its share dialog.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.analytics.google.GoogleAnalyticsTracker;
import com.lordavia.musictracker.util.StoreUtils;

/**
 * 获取更多应用界面
 */
public class GetMoreFragment extends BaseFragment implements View.OnClickListener {

	public static final Fragment newInstance() {
		return new GetMoreFragment();
	}

	@Nullable
	@Override
	protected void initViews(Bundle saveInstanceBundle) {
		getSupportActionBar().setTitle(R.string.get_more);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		findView(R.id.btn_get_more_app).setOnClickListener(this);
		findView(R.id.btn_share).setOnClickListener(this);
	}


	@Override
	protected int getLayoutId() {
		return R.layout.activity_get_more;
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by view id. The share branch does nothing when no activity
		// callback is attached.
		if (v.getId() == R.id.btn_get_more_app) {
			StoreUtils.openStoreLink(getContext(), "market://search?q=pub:", "Example Studio");
		}else if(v.getId() == R.id.btn_share){
			if (getActivityCallback() != null) {
				getActivityCallback().showShareDialog();
			}
		}
	}


	@Override
	public void onStart() {
		super.onStart();
		// The screen view is logged on every start, so each return to this screen is counted
		// again.
		GoogleAnalyticsTracker.getInstance(getContext()).trackScreen("获取更多界面");
	}
}
