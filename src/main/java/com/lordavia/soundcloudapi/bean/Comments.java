/*
 * Wraps a list of Comment objects in one public field; the list may be null.
 */
package com.lordavia.soundcloudapi.bean;

import java.util.List;

public class Comments {
    public List<Comment> comments;
}
