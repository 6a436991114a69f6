/*
 * Reads and writes the app's SQLite tables through one shared SQLiteOpenHelper: a keyword search
 * history, a table of search suggestions, and caches of tracks, playlists and albums. The
 * search-history writers catch SQLException and report -1 instead, while the readers, the
 * suggestion writer and the cache methods let errors propagate, except the row query in
 * getRecommendations, which only logs them. Each cache method replaces its table's rows (for
 * albums, only those not marked liked), and a matching getter rebuilds bean objects from those
 * rows. trimSearchHistory bounds the history by maxHistorySize, using the _time column that
 * insertSearchHistory and updateSearchHistoryTime write.
 */
package com.lordavia.musictracker.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lordavia.jamendoapi.bean.Album;
import com.android.uamp.util.LogUtils;
import com.lordavia.soundcloudapi.bean.MiniUser;
import com.lordavia.soundcloudapi.bean.Playlist;
import com.lordavia.soundcloudapi.bean.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppDatabaseDao {

	private SQLiteOpenHelper dbHelper;
	/**
	 * Shared instance, created lazily by getInstance.
	 */
	static AppDatabaseDao instance;
	/**
	 * Number of newest history rows trimSearchHistory keeps; rows that tie with the cutoff _time
	 * can push the count above it.
	 */
	private int maxHistorySize = 30;


	public AppDatabaseDao(SQLiteOpenHelper mainDatabaseHelper) {
		this.dbHelper = mainDatabaseHelper;
	}

	/**
	 * The first call builds the DAO on the shared AppDatabaseHelper; later calls return the same
	 * object and ignore their context.
	 */
	public static final AppDatabaseDao getInstance(Context context) {
		if (instance == null) {
			instance = new AppDatabaseDao(AppDatabaseHelper.getInstance(context));
		}
		return instance;
	}

	private SQLiteOpenHelper getHelper() {
		return dbHelper;
	}


	/**
	 * 清空搜索历史
	 *
	 * @return 1 删除成功，-1 失败
	 */
	public int clearSearchHistory() {

		int res = 1;
		try {
			SQLiteOpenHelper helper = getHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			db.execSQL("delete from t_search_history");
		} catch (SQLException e) {
			res = -1;
		}
		return res;
	}

	/**
	 * 删除单条搜索历史
	 *
	 * @return 1 删除成功，-1 失败
	 */
	public int deleteSearchHistory(String keyword) {
		int res = 1;
		try {
			SQLiteOpenHelper helper = getHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			// Deleting a keyword that is not stored raises no error, so it still returns 1.
			db.execSQL("delete from t_search_history where keyword=?", new Object[]{keyword});
		} catch (SQLException e) {
			res = -1;
		}
		return res;
	}


	/**
	 * 添加搜索历史
	 *
	 * @param keyword
	 * @param time
	 * @return 1 添加成功，-1 失败
	 */
	public int insertSearchHistory(String keyword, long time) {
		int res = 1;
		try {
			SQLiteOpenHelper helper = getHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			// keyword is the table's primary key, so inserting a keyword that is already stored
			// raises a constraint SQLException, the method returns -1 and the existing row's time
			// stays as it was.
			db.execSQL("insert into t_search_history(keyword,_time) values(?,?)", new Object[]{keyword, time});
		} catch (SQLException e) {
			res = -1;
		}
		return res;

	}

	/**
	 * 获取搜索历史
	 *
	 * @return keyword列表
	 */
	public List<String> getSearchHistory() {
		List<String> keywords = new ArrayList<String>();
		Cursor c = null;
		try {
			SQLiteOpenHelper helper = getHelper();
			SQLiteDatabase db = helper.getReadableDatabase();
			// Newest first by the stored _time; there is no catch here, so a database error
			// propagates after finally closes the cursor.
			c = db.rawQuery("select * from t_search_history order by _time desc", null);
			String keyword;
			while (c.moveToNext()) {
				keyword = c.getString(c.getColumnIndex("keyword"));
				keywords.add(keyword);
			}
		} finally {
			if (c != null)
				c.close();
		}
		return keywords;
	}

	/**
	 * 是否有搜索历史
	 *
	 * @param keyword
	 */
	public boolean hasSearchHistory(String keyword) {
		Cursor c = null;
		boolean res = false;
		try {
			SQLiteOpenHelper helper = getHelper();
			SQLiteDatabase db = helper.getReadableDatabase();
			c = db.rawQuery("select * from t_search_history where keyword=?", new String[]{keyword});
			// keyword is the primary key, so at most one row can match; a stored keyword that is
			// empty still counts as absent.
			if (c.moveToNext()) {
				String storedKeyword = c.getString(c.getColumnIndex("keyword"));
				if (!TextUtils.isEmpty(storedKeyword))
					res = true;
			}
		} finally {
			if (c != null)
				c.close();
		}
		return res;
	}

	/**
	 * 更新搜索历史的搜索时间
	 *
	 * @return 1 更新成功
	 */
	public int updateSearchHistoryTime(String keyword, long time) {
		int res = 1;
		try {
			SQLiteOpenHelper helper = getHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			// Returns 1 even when no row has this keyword, since an update that touches zero rows
			// is not an error.
			db.execSQL("update t_search_history set _time=? where keyword=?", new Object[]{time, keyword});
		} catch (SQLException e) {
			res = -1;
		}
		return res;
	}

	/**
	 * 删除比指定时间旧的历史记录
	 *
	 * @param time
	 */
	private int deleteHistoryBefore(long time) {
		int res = 1;
		try {
			SQLiteOpenHelper helper = getHelper();
			SQLiteDatabase db = helper.getWritableDatabase();
			// Strict less-than keeps rows whose _time equals the cutoff.
			db.execSQL("delete from t_search_history where _time<?", new Object[]{time});
		} catch (SQLException e) {
			res = -1;
		}
		return res;
	}

	/**
	 * 调整搜索历史记录，控制在一定的量
	 */
	public void trimSearchHistory() {
		Cursor c = null;
		long cutoffTime;
		try {
			SQLiteOpenHelper helper = getHelper();
			SQLiteDatabase db = helper.getReadableDatabase();
			c = db.rawQuery("select * from t_search_history order by _time desc", null);
			// Example: with 35 rows and maxHistorySize 30, position 29 is the 30th newest row; its
			// _time becomes the cutoff, and the five older rows are deleted unless they share that
			// time.
			if (c.getCount() > maxHistorySize) {
				c.moveToPosition(maxHistorySize - 1);
				cutoffTime = c.getLong(c.getColumnIndex("_time"));
				deleteHistoryBefore(cutoffTime);
			}
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * size 0 or below asks for every row and a positive size asks for a block of that many, with
	 * rand choosing a random start for the block; an empty table or a size above the row count
	 * gives an empty list.
	 */
	public List<SearchRecommend> getRecommendations(boolean rand, int size) {
		int count;
		Cursor c = null;
		try {
			c = getHelper().getReadableDatabase().rawQuery("select count(1) from t_search_recommend", null);
			if (c.moveToNext()) {
				count = c.getInt(0);
			} else {
				count = 0;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		List<SearchRecommend> recommends = new ArrayList<SearchRecommend>();
		if (count == 0 || size > count) {
			return recommends;
		}

		String sql = "select * from t_search_recommend";
		// 如果只要一部分数据
		if (size > 0) {
			String offset = "";

			// Example: 10 rows and size 3 give nOffset 7, so the offset is drawn from 0 to 6; when
			// size equals the count nOffset is 0 and no offset is added, because Random.nextInt
			// needs a positive bound.
			int nOffset = count - size;
			if (rand && nOffset != 0) {
				offset = " offset " + new Random().nextInt(nOffset);
			}
			// There is no ORDER BY, so without rand the block is the first size rows in the
			// table's scan order.
			sql += "  limit " + size + offset;
		}
		try {
			c = getHelper().getReadableDatabase().rawQuery(sql, null);
			while (c.moveToNext()) {
				String title = c.getString(c.getColumnIndex("_title"));
				String artist = c.getString(c.getColumnIndex("artist"));
				recommends.add(new SearchRecommend(title, artist));
			}
		} catch (SQLException e) {
			LogUtils.logError("AppDBDao", e.getMessage());
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return recommends;
	}

	/**
	 * Empties the table, then inserts each entry in list order. Both columns are NOT NULL, so an
	 * entry with a null title or artist fails to insert; SQLiteDatabase.insert reports that by
	 * returning -1 and the loop goes on.
	 */
	public void saveRecommendations(List<SearchRecommend> recommends) {
		getHelper().getWritableDatabase().execSQL("delete from t_search_recommend");

		for (SearchRecommend rcd : recommends) {

			ContentValues cv = new ContentValues();
			cv.put("_title", rcd.getTitle());
			cv.put("artist", rcd.getArtist());
			getHelper().getWritableDatabase().insert("t_search_recommend", null, cv);

		}

	}

	/**
	 * Replaces the whole track cache with the given list; the delete and each insert run as
	 * separate statements.
	 */
	public void cacheTracks(List<Track> tracks) {
		getHelper().getWritableDatabase().delete("t_cache_track", null, null);
		for (Track track : tracks) {
			ContentValues cv = new ContentValues();
			cv.put("title", track.title);
			cv.put("source_id", track.id);
			cv.put("duration", track.duration);
			// A track without a user is stored with an empty artist name rather than null.
			cv.put("artist", track.user != null ? track.user.username : "");
			cv.put("artist_id", track.userid);
			cv.put("artwork", track.artwork_url);
			cv.put("play_count", track.playback_count);
			cv.put("source_uri", track.uri);
			getHelper().getWritableDatabase().insert("t_cache_track", null, cv);
		}
	}

	/**
	 * Rebuilds a Track for every cached row in scan order; each gets a new MiniUser whose id
	 * repeats artist_id.
	 */
	public List<Track> getCachedTracks() {
		List<Track> tracks = new ArrayList<>();

		Cursor c = null;
		try {
			String sql = "select * from t_cache_track";
			c = getHelper().getReadableDatabase().rawQuery(sql, null);

			while (c.moveToNext()) {

				String id = c.getString(c.getColumnIndex("source_id"));
				String title = c.getString(c.getColumnIndex("title"));
				String artistId = c.getString(c.getColumnIndex("artist_id"));
				String artist = c.getString(c.getColumnIndex("artist"));
				String avatar = c.getString(c.getColumnIndex("avatar"));
				String artwork = c.getString(c.getColumnIndex("artwork"));
				long duration = c.getLong(c.getColumnIndex("duration"));
				long playCount = c.getLong(c.getColumnIndex("play_count"));
				String uri = c.getString(c.getColumnIndex("source_uri"));


				Track track = new Track();
				track.artwork_url = artwork;
				track.userid = artistId;
				track.user = new MiniUser();
				track.user.avatar_url = avatar;
				track.user.username = artist;
				track.user.id = artistId;
				track.title = title;
				track.duration = duration;

				track.id = id;
				// play_count is read as a long and turned back into the string Track keeps, so a
				// stored 1500 comes back as "1500".
				track.playback_count = Long.toString(playCount);

				track.uri = uri;
				tracks.add(track);
			}


		} finally {
			if (c != null)
				c.close();
		}
		return tracks;
	}

	/**
	 * Keeps liked albums: only rows with is_liked 0 are deleted, and the new rows take the column
	 * default 0, so the next call clears them again.
	 */
	public void cacheAlbums(List<Album> albums) {
		getHelper().getWritableDatabase().delete("t_cache_album", "is_liked=?", new String[]{"0"});
		for (Album album : albums) {
			ContentValues cv = new ContentValues();
			cv.put("source_id", album.getId());
			cv.put("_name", album.getName());
			cv.put("_image", album.getImage());
			cv.put("artist_id", album.getArtist_id());
			cv.put("artist_name", album.getArtist_name());
			getHelper().getWritableDatabase().insert("t_cache_album", null, cv);
		}


	}

	/**
	 * count above 0 adds a LIMIT, while 0 or below returns every matching row; isLiked picks rows
	 * with is_liked 1 or 0.
	 */
	public List<Album> getCachedAlbums(int count, boolean isLiked) {
		List<Album> albums = new ArrayList<>();

		Cursor c = null;
		try {
			String limit = " ";
			if (count > 0) {
				limit = "  LIMIT   " + count;
			}

			String sql = "select * from t_cache_album where is_liked=? " + limit;
			// The bound text "1" or "0" is compared as a number because is_liked has numeric
			// affinity.
			c = getHelper().getReadableDatabase().rawQuery(sql, new String[]{isLiked ? "1" : "0"});

			while (c.moveToNext()) {

				String sourceId = c.getString(c.getColumnIndex("source_id"));
				String name = c.getString(c.getColumnIndex("_name"));
				String image = c.getString(c.getColumnIndex("_image"));
				String artistId = c.getString(c.getColumnIndex("artist_id"));
				String artistName = c.getString(c.getColumnIndex("artist_name"));


				Album entry = new Album();
				entry.setId(sourceId);
				entry.setName(name);
				entry.setImage(image);
				entry.setArtist_id(artistId);
				entry.setArtist_name(artistName);


				albums.add(entry);
			}


		} finally {
			if (c != null)
				c.close();
		}
		return albums;
	}

	/**
	 * Replaces the whole playlist cache; a playlist without a user gets empty artist and avatar
	 * strings.
	 */
	public void cachePlaylists(List<Playlist> playlists) {
		getHelper().getWritableDatabase().delete("t_cache_playlist", null, null);
		for (Playlist playlist : playlists) {
			ContentValues cv = new ContentValues();
			cv.put("title", playlist.title);
			cv.put("source_id", playlist.id);
			cv.put("track_count", playlist.track_count);
			cv.put("artist", playlist.user != null ? playlist.user.username : "");
			cv.put("artist_id", playlist.user_id);
			cv.put("artwork", playlist.artwork_url);
			cv.put("avatar", playlist.user != null ? playlist.user.avatar_url : "");
			getHelper().getWritableDatabase().insert("t_cache_playlist", null, cv);
		}
	}

	/**
	 * Mirrors cachePlaylists: each row becomes a Playlist with a new MiniUser, and track_count is
	 * read as a long and turned back into a string.
	 */
	public List<Playlist> getCachedPlaylists() {
		List<Playlist> playlists = new ArrayList<>();

		Cursor c = null;
		try {
			String sql = "select * from t_cache_playlist";
			c = getHelper().getReadableDatabase().rawQuery(sql, null);

			while (c.moveToNext()) {

				String id = c.getString(c.getColumnIndex("source_id"));
				String title = c.getString(c.getColumnIndex("title"));
				String artistId = c.getString(c.getColumnIndex("artist_id"));
				String artist = c.getString(c.getColumnIndex("artist"));
				String artwork = c.getString(c.getColumnIndex("artwork"));
				String avatar = c.getString(c.getColumnIndex("avatar"));
				long trackCount = c.getLong(c.getColumnIndex("track_count"));


				Playlist playlist = new Playlist();
				playlist.artwork_url = artwork;
				playlist.user_id = artistId;
				playlist.user = new MiniUser();
				playlist.user.id = artistId;
				playlist.user.username = artist;
				playlist.user.avatar_url = avatar;

				playlist.title = title;
				playlist.track_count = Long.toString(trackCount);


				playlist.id = id;
				playlists.add(playlist);
			}


		} finally {
			if (c != null)
				c.close();
		}
		return playlists;

	}


}
