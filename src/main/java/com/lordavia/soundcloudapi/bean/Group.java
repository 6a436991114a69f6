/*
 * Holds a group's id, names, descriptions, links and creator in private fields with no accessors,
 * so the shown code never reads or writes them.
 */
package com.lordavia.soundcloudapi.bean;

public class Group {
    private String id;
    private String created_at;
    private String permalink;
    private String name;
    private String short_description;
    private String description;
    private String artwork_url;
    private MiniUser creator;
    private String permalink_url;
    private String uri;
}
