package com.lordavia.musictracker.adapter.holder;

import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.adapter.BaseViewHolder;

/**
 * Holds an ad row; the constructor finds the ad container layout once, through BaseViewHolder's
 * findViewById, and keeps it privately.
 */
public class AdViewHolder extends BaseViewHolder {

    private LinearLayout adContainer;

    public AdViewHolder(View itemView) {
        super(itemView);

        adContainer = (LinearLayout) findViewById(R.id.ad_container);
    }


}
