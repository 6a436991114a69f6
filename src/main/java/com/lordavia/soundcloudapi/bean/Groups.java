/*
 * Wraps a list of Group objects in one public field; the list may be null.
 */
package com.lordavia.soundcloudapi.bean;

import java.util.List;

public class Groups {
    public List<Group> groups;
}
