/*
 * Holds the reply to an authentication request in public fields and sorts it into one of three
 * type strings.
 */
package com.lordavia.soundcloudapi.bean;

public class AuthenticationResponse {
    public static final String ERROR = "error";
    public static final String TOKEN = "access_token";
    public static final String UNKNOWN = "unknown";
    public String access_token;
    public String error;
    public String scope;

    /**
     * A present access_token wins, so a reply with both a token and an error reads as TOKEN; with
     * neither set it reads as UNKNOWN.
     */
    public String getType() {
        if (access_token != null) return TOKEN;
        if (error != null) return ERROR;
        return UNKNOWN;
    }
}
