/*
 * A bare View subclass offering only the XML-inflation constructor and adding no behaviour of its
 * own.
 */
package com.lordavia.musictracker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdMobView extends View {
    public AdMobView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
