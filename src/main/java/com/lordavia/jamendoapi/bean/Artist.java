package com.lordavia.jamendoapi.bean;

/**
 * A Jamendo artist: the same fields as a user, and settable.
 */
public class Artist extends User {

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
