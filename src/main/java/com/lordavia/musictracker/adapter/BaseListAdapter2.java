package com.lordavia.musictracker.adapter;

import android.content.Context;

/**
 * Base list adapter that keeps a context and shows no header.
 */
public abstract class BaseListAdapter2 extends LoadFooterAdapter {
    protected Context context;

    /**
     * The header is turned off here, so getHeaderLayoutId returning 0 does not need a real layout.
     */
    public BaseListAdapter2(Context context) {
        this.context = context;
        setShowHeader(false);
    }

    @Override
    public int getHeaderLayoutId() {
        return 0; // header is not shown
    }

    /**
     * A hook for subclasses to bind an ad row; the default binds nothing.
     */
    protected void bindAdViewHolder(BaseViewHolder holder, int position) {
    }
}
