/*
 * Declares the chart calls: getCharts takes a ChartQuery-style parameter map and the paging flag,
 * and getNextChartPager follows each page's next_href.
 */
package com.lordavia.soundcloudapi.http;

import com.lordavia.soundcloudapi.bean.Chart;
import com.lordavia.soundcloudapi.bean.Pager;

import java.util.Map;

import rx.Observable;

/**
 * The SoundCloud v2 charts API.
 */
public interface SoundCloudV2Service {

    Observable<Pager<Chart>> getCharts(Map<String, String> query, int linkedPartitioning);

    Observable<Pager<Chart>> getNextChartPager(String nextHref);
}
