/*
 * Creates and upgrades the SQLite database music.db at version 2. It has five tables: playlists,
 * sounds, playlist-to-sound mappings, genre thumbnails and the playing queue. A fresh install gets
 * all five from onCreate. A version 1 database gets the genre and queue tables, plus the artist_id
 * column on t_sound, from onUpgrade.
 */
package com.lordavia.musictracker.dblib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicDbHelper extends SQLiteOpenHelper {

    private static String databaseName = "music.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases. onUpgrade acts
     * only on the step from 1 to 2, so any other pair of versions changes no tables.
     */
    private static int databaseVersion = 2;

    private static MusicDbHelper instance;
    public MusicDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }
    /**
     * Not synchronized. It keeps the application context, so the single helper outlives no single
     * screen's context.
     */
    public static MusicDbHelper getInstance(Context context) {
        if (instance == null)
            instance = new MusicDbHelper(context.getApplicationContext());
        return instance;
    }
    public void onCreate(SQLiteDatabase db) {

        //歌单表
        String sql = "create table t_playlist(_id varchar(50) PRIMARY KEY,artist varchar(50),title varchar(50),description varchar(255),_type int,artwork varchar(255),permalink_url varchar(255),track_number int ,create_at int )";
        db.execSQL(sql);
        //歌曲表
        String sql1 = "create table t_sound(_id varchar(50) PRIMARY KEY,source_id varchar(50),artist varchar(50),album varchar(50),genre varchar(50),title varchar(50),artwork varchar(50),_type int,permalink_url varchar(255),source_uri varchar(255),_size int,duration int,create_at int ,liked int ,is_deleted int ,play_count int ,update_at int ,artist_id varchar(50))";
        db.execSQL(sql1);
        //自定义歌单：歌曲映射表
        String sql2 = "create table t_playlist_sound_items(_id varchar(50) PRIMARY KEY,playlistId varchar(50),soundId  varchar(50) ,_order  int ,create_at  int )";
        db.execSQL(sql2);
        //流派表
        String sql3="create table t_genre(_id integer PRIMARY KEY AUTOINCREMENT,genre_name varchar(50) not null UNIQUE,thumbnail text)";
        db.execSQL(sql3);
        //播放队列表
        String sql4="create table t_queue_items(_id integer PRIMARY KEY AUTOINCREMENT,sound_id varchar(50) not null)";
        db.execSQL(sql4);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Repeats the onCreate statements for the two new tables, so both paths reach the same
        // schema.
        if(oldVersion==1&&newVersion==2){
            String sql3="create table t_genre(_id integer PRIMARY KEY AUTOINCREMENT,genre_name varchar(50) not null UNIQUE,thumbnail text)";
            db.execSQL(sql3);
            String sql4="create table t_queue_items(_id integer PRIMARY KEY AUTOINCREMENT,sound_id varchar(50) not null)";
            db.execSQL(sql4);
            String sql5="alter table t_sound add column artist_id varchar(50) ";
            db.execSQL(sql5);
        }
    }

}
