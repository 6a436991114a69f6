/*
 * Generic page of results, with collection holding the page's items and next_href kept as a plain
 * string.
 */
package com.lordavia.soundcloudapi.bean;

import java.util.List;

public class Pager<T> {

    public List<T> collection;
    public String next_href;

}
