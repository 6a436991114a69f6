/*
 * Holds a token string with its kind and two URIs as public fields, no logic.
 */
package com.lordavia.soundcloudapi.bean;

public class SecretToken {
    public String kind;
    public String uri;
    public String token;
    public String resource_uri;
}
