/*
 * Holds a list whose elements are themselves Connections, so each element nests another such list.
 */
package com.lordavia.soundcloudapi.bean;

import java.util.List;

public class Connections {
    public List<Connections> connections;
}
