/*
 * Wraps a list of User objects in one public field; the list may be null.
 */
package com.lordavia.soundcloudapi.bean;

import java.util.List;

public class Users {
    public List<User> users;
}
