/*
 * Extends Radio with a callback string and a PlayingNow snapshot of the current track; both stay
 * null until their setters run.
 */
package com.lordavia.jamendoapi.bean;

public class RadioStream extends Radio {
    private String callmeback;
    private PlayingNow playingnow;

    public String getCallmeback() {
        return callmeback;
    }

    public PlayingNow getPlayingnow() {
        return playingnow;
    }

    public void setCallmeback(String callmeback) {
        this.callmeback = callmeback;
    }

    public void setPlayingnow(PlayingNow playingnow) {
        this.playingnow = playingnow;
    }

}
