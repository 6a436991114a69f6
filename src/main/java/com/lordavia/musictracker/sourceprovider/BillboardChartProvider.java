/*
 * Supplies chart-based search recommendations as title and artist pairs. The Hot 100 RSS feed is
 * fetched and parsed only when more than 12 whole hours have passed since the last stored refresh.
 * A non-empty result is saved through AppDatabaseDao, and the refresh time is stored in default
 * shared preferences. Otherwise, or when fetching fails, the recommendations already saved in the
 * database are served. One lazily created instance keeps the application context.
 */
package com.lordavia.musictracker.sourceprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lordavia.musictracker.db.AppDatabaseDao;
import com.lordavia.musictracker.db.SearchRecommend;
import com.lordavia.musictracker.util.HttpUtils;
import com.android.uamp.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.xmlpull.v1.XmlPullParserException;

public class BillboardChartProvider {
    private static BillboardChartProvider instance;
    /**
     * Preference key for the time, in milliseconds, of the last refresh that returned at least one
     * item.
     */
    private static String lastUpdateKey = "_chart_items_last_update_time";
    private Context context;
    private static String chartUrl = "http://www.billboard.com/rss/charts/hot-100";

    public BillboardChartProvider(Context context) {
        this.context = context;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static final BillboardChartProvider getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the shared instance does
            // not hold on to an activity.
            instance = new BillboardChartProvider(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 从url读取xml并解析为榜单条目
     */
    private List<ChartXmlParser.ChartItem> fetchChartItems(String urlString) throws IOException, XmlPullParserException {
        InputStream stream = null;
        ChartXmlParser xmlParser = new ChartXmlParser();
        List<ChartXmlParser.ChartItem> items = null;
        try {
            stream = HttpUtils.openStream(urlString);
            items = xmlParser.parse(stream);
        } catch (Exception ex) {
            LogUtils.logDebug("BillboardChartProvider", ex.getMessage());
        } finally {
            if (stream != null)
                stream.close();
        }
        return items;
    }

    /**
     * @param shuffle 是否随机
     * @param limit   限制数量
     */
    public synchronized List<SearchRecommend> getChartItems(boolean shuffle, int limit) {
        long now = System.currentTimeMillis();
        long lastUpdateTime = getPreferences().getLong(lastUpdateKey, 0);
        // Integer division truncates: 12 h 59 min gives 12, which does not trigger a refresh. With
        // the default of 0 the difference is huge, so the first call always attempts one.
        int diffHours = (int) ((now - lastUpdateTime) / 1000 / 3600);
        AppDatabaseDao dao = AppDatabaseDao.getInstance(context);
        List<SearchRecommend> chartItems = null;
        if (diffHours > 12) { // 12小时候重新获取
            List<ChartXmlParser.ChartItem> items = null;
            try {
                items = fetchChartItems(chartUrl);
            } catch (XmlPullParserException e) {
                LogUtils.logError("BillboardChartProvider", e.getMessage());
            } catch (IOException e) {
                LogUtils.logError("BillboardChartProvider", e.getMessage());
            }
            if (items != null) {
                List<SearchRecommend> searchRecommends = new ArrayList<>();
                for (ChartXmlParser.ChartItem item : items) {
                    searchRecommends.add(new SearchRecommend(item.getTitle(), item.getArtist()));
                }
                chartItems = searchRecommends;
                // An empty feed leaves the saved list and the timestamp untouched, so the next
                // call tries again.
                if (items.size() > 0) {// 更新数据
                    dao.saveRecommendations(searchRecommends);
                    getPreferences().edit().putLong(lastUpdateKey, now).apply();
                }
            }
        }
        // Reached with null when no refresh was due or it failed; the DAO then applies shuffle and
        // limit itself.
        if (chartItems == null || chartItems.size() == 0) {
            chartItems = dao.getRecommendations(shuffle, limit);
        } else {
            // A limit of zero or less, or one not smaller than the list, returns the whole fresh
            // list in feed order, unshuffled. Example: with 100 items and limit 10, shuffle true
            // gives 10 random items and false gives the first 10.
            if (limit > 0 && limit < chartItems.size()) {
                if (shuffle) {
                    Collections.shuffle(chartItems, new Random(System.nanoTime()));
                }
                chartItems = chartItems.subList(0, limit);
            }
        }
        return chartItems;
    }
}
