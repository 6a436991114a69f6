/*
 * Uses the footer row as a loading indicator: setLoading shows or hides it and tells the recycler
 * about the single-row insert or removal, and the footer holder finds the progress wheel in the
 * load footer layout.
 */
package com.lordavia.musictracker.adapter;

import android.view.View;

import com.lordavia.musictracker.R;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Base Adapter for loading
 */
public abstract class LoadFooterAdapter extends HeaderFooterAdapter {
	private boolean loading = false;
	private int barColor = -1;

	/**
	 * Notifies only when the footer state actually changes. With five data rows and no header,
	 * turning loading on makes the count 6 and inserts at 5; turning it off makes the count 5 and
	 * removes at 5.
	 */
	public void setLoading(boolean isLoading){
		loading = isLoading;
		if (loading && !isShowFooter()) {
			setShowFooter(true);
			notifyItemInserted(getItemCount() - 1);
		} else if (!loading && isShowFooter()) {
			setShowFooter(false);
			notifyItemRemoved(getItemCount());
		}
	}

	public boolean isLoading(){
		return loading;
	}

	@Override
	public int getFooterLayoutId() {
		return R.layout.load_footer_layout;
	}

	public class FooterViewHolder extends BaseViewHolder {
		ProgressWheel progressWheel;

		public FooterViewHolder(View itemView) {
			super(itemView);
			progressWheel = findViewById(R.id.progressBar);
			if (barColor >= 0) {
				progressWheel.setBarColor(barColor);
			}
		}
	}
}
