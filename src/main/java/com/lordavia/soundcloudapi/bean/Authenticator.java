/*
 * Carries client credentials, a redirect value, a grant type and a code as public fields with no
 * logic.
 */
package com.lordavia.soundcloudapi.bean;

public class Authenticator {
    public String client_id;
    public String client_secret;
    public String redirect_uri;
    public String grant_type;
    public String code;
}
