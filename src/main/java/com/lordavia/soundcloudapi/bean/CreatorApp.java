/*
 * Serializable record of an app's id, links and creator, all kept as strings; serialVersionUID 1
 * fixes the stream version.
 */
package com.lordavia.soundcloudapi.bean;

import java.io.Serializable;

public class CreatorApp implements Serializable {
    private static final long serialVersionUID = 1;
    public String id;
    public String uri;
    public String external_url;
    public String permalink_url;
    public String creator;
}
