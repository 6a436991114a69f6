/*
 * Stores a single int position given at construction, with no accessors.
 */
package com.lordavia.musictracker.bean;

public class PositionHolder {
    private int position;

    public PositionHolder(int position) {
        this.position = position;
    }
}
