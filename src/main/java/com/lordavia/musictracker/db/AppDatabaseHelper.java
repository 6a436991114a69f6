/*
 * Creates and opens the app's SQLite file, app_main.db at version 1, and defines its tables in
 * onCreate, which SQLiteOpenHelper runs when the file is first made. getInstance hands out one
 * shared helper built on the application context, and AppDatabaseDao runs its queries through that
 * helper.
 */
package com.lordavia.musictracker.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * 数据库名字
     */
    private static String databaseName = "app_main.db";
    /**
     * 数据库版本
     */
    private static int databaseVersion = 1;
    private Context context;
    private SharedPreferences preferences = null;
    /**
     * Shared helper, created lazily by getInstance.
     */
    private static AppDatabaseHelper instance;

	/**
	 * The shared helper is built on the application context, so it does not keep an Activity
	 * alive; the first caller's context decides it, and later contexts are ignored.
	 */
	public static AppDatabaseHelper getInstance(Context context){
		if (instance == null) {
			instance = new AppDatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}


    public AppDatabaseHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
        this.context = context;
    }

    /**
     * Runs only when the database file does not exist yet, so a change here reaches existing
     * installs only through onUpgrade and a higher databaseVersion.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 搜索历史
        String sql = "create table t_search_history(keyword varchar(50) PRIMARY KEY,_time  int )";
        // keyword is the primary key, so each keyword has at most one row; _time holds the search
        // time as an integer.
        db.execSQL(sql);
        // 搜索推荐
        sql = "create table t_search_recommend(_id integer PRIMARY KEY AUTOINCREMENT,_title varchar(255) not null,artist varchar(255) not null)";
        db.execSQL(sql);
        // 缓存track
        sql = "create table t_cache_track(_id integer PRIMARY KEY AUTOINCREMENT,title varchar(255) not null,artist_id varchar(50),artist varchar(50),avatar varchar(255),artwork varchar(255)," +
                "source_id varchar(50),duration number ,play_count number ,source_uri varchar(255))";
        db.execSQL(sql);
        // 缓存playlist
        sql = "create table t_cache_playlist(_id integer PRIMARY KEY AUTOINCREMENT,title varchar(255) not null,artist_id varchar(50),artist varchar(50),avatar varchar(255),artwork varchar(255)," +
                "source_id varchar(50),track_count number )";
        db.execSQL(sql);

        // 缓存radio,
        sql = "create table t_cache_radio(_id integer PRIMARY KEY AUTOINCREMENT,title varchar(255) not null," +
                "artwork varchar(255),source_id varchar(50))";
        db.execSQL(sql);
        // 缓存radio stream,
        sql = "create table t_cache_radio_stream(_id integer PRIMARY KEY AUTOINCREMENT,radio_id varchar(50),callmeback number, callmestart number, album_id varchar(50),album_name varchar(255)," +
                "track_id varchar(50),track_name varchar(255),track_image varchar(255),track_source_uri varchar(255),artist_id varchar(50),artist_name varchar(255)," +
                "artist_image varchar(255),track_share_url varchar(255),track_duration varchar(255))";
        db.execSQL(sql);

        // 缓存album
        sql = "create table t_cache_album(_id integer PRIMARY KEY AUTOINCREMENT,source_id varchar(50),_name varchar(255)," +
                "_image varchar(255),artist_id varchar(50),artist_name varchar(255),is_liked number  DEFAULT 0)";
        // is_liked defaults to 0; AppDatabaseDao.cacheAlbums relies on that default for the rows
        // it inserts and deletes only rows where is_liked is 0.
        db.execSQL(sql);


    }

    /**
     * Has no steps, so raising databaseVersion alone leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }
    

}
