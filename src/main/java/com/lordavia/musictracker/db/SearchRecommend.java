/*
 * Holds one search suggestion, a title and an artist as stored in t_search_recommend, plus a
 * status that starts at 1 and is only stored and returned here.
 */
package com.lordavia.musictracker.db;

import android.text.TextUtils;

public class SearchRecommend {
    private String title;
    private String artist;
    private int status = 1;

    public SearchRecommend(String title, String artist) {
        this.title = title;
        this.artist = artist;
    }

    public String getTitle() {
        return title;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getArtist() {
        return artist;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Joins the non-empty parts with " - ": title and artist give "Title - Artist", either one
     * alone gives just that part, and both empty give an empty string.
     */
    public String getDisplayText() {
        StringBuilder sb = new StringBuilder();
        int notEmpty = 0;
        if (!TextUtils.isEmpty(title)) {
            notEmpty++;
            sb.append(title);
        }
        if (!TextUtils.isEmpty(artist)) {
            if (notEmpty > 0) {
                sb.append(" - ");
            }
            sb.append(artist);
        }
        return sb.toString();
    }
}
