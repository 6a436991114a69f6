/*
 * Abstract subclass of ChartSectionView that adds nothing, so subclasses still supply getLayoutId
 * and loadData.
 */
package com.lordavia.musictracker.widget;

import android.content.Context;
import android.util.AttributeSet;

public abstract class ChartBaseView extends ChartSectionView {

    public ChartBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
