/*
 * Holds one client credential set (an id, a secret and a redirect value) as a mutable bean;
 * ApiKeyPool reads only the id of each entry to track when that key may be used again.
 */
package com.lordavia.soundcloudapi.bean;

public class ApiKeyInfo {

    private String clientId;
    private String clientSecret;
    private String clientRedirect;

    /**
     * Stores the three arguments as given, with no checks, so any of them may be null.
     */
    public ApiKeyInfo(String id, String secret, String redirect) {
        this.clientId = id;
        this.clientSecret = secret;
        this.clientRedirect = redirect;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientRedirect() {
        return clientRedirect;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientRedirect(String clientRedirect) {
        this.clientRedirect = clientRedirect;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }
}
