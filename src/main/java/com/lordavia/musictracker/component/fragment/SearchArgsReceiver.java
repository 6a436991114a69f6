package com.lordavia.musictracker.component.fragment;

/**
 * Fragment that accepts search params can implements this interface to get params.
 */
public interface SearchArgsReceiver {
    <T> void applySearchArgs(T object, boolean isCurrent);
}
