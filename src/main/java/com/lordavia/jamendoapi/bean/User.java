package com.lordavia.jamendoapi.bean;

/**
 * A Jamendo user. Gson fills the fields from the JSON keys of the same names.
 */
public class User {
    protected String id;
    protected String name;
    protected String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
