/*
 * Holds one external profile's service, title, url and username in private fields without
 * accessors.
 */
package com.lordavia.soundcloudapi.bean;

public class WebProfile {
    private String id;
    private String kind;
    private String service;
    private String title;
    private String url;
    private String username;
    private String created_at;
}
