package com.android.uamp.callback;

/**
 * State change callback
 */

public interface StateListener {
    /**
     * Called with the new state value each time it changes.
     */
    void onStateChanged(int state);
}
