/*
 * Holds one comment as public strings plus the MiniUser who wrote it.
 */
package com.lordavia.soundcloudapi.bean;

public class Comment {
    public String body;
    public String created_at;
    public String id;
    public String timestamp;
    public String track_id;
    public String uri;
    public String user_id;
    public MiniUser user;

    /**
     * Reads the avatar through the nested user, so it throws NullPointerException when user is
     * null.
     */
    public String getImageUrl() {
        return user.avatar_url;
    }
}
