/*
 * Serializable summary of a user as public strings; Comment.getImageUrl reads its avatar_url.
 */
package com.lordavia.soundcloudapi.bean;

import java.io.Serializable;

public class MiniUser implements Serializable {
    private static final long serialVersionUID = 1;

    public String id;
    public String kind;
    public String permalink;
    public String last_modified;
    public String uri;
    public String permalink_url;
    public String avatar_url;
    public String username;
}
