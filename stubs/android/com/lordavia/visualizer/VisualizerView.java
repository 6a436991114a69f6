// Stand-in for the maker's audio visualizer view; it draws nothing.
package com.lordavia.visualizer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {
    public VisualizerView(Context context) {
        super(context);
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRunning(boolean running) {
    }

    public void release() {
    }
}
