/*
 * Stores sounds, playlists, genres and the play queue in SQLite through the helper passed to the
 * constructor. Public methods build on private helpers: querySounds turns cursor rows into Sound
 * objects for every sound listing, while soundExists, addSound and updateSoundLiked back the
 * upsert and add-to-playlist paths. Some playlist ids change behaviour: "mpd_favorite" is read
 * from the liked flag on t_sound, "mpd_most_play" from play_count, and "mpd_playing" is a playlist
 * whose items fillPlayingQueue and setPlayingSounds rewrite before clearing t_queue_items through
 * saveQueue(null). Database handles are fetched from the helper inside most calls rather than kept
 * in fields.
 */
package com.lordavia.musictracker.dblib;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MusicDao2 {
    /**
     * Set only by the constructor; all database access in this class goes through getDbHelper() to
     * reach it.
     */
    private SQLiteOpenHelper dbHelper;

    public MusicDao2(SQLiteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Inserts one t_sound row with 15 bound values in column order. A null db falls back to the
     * writable database. Returns 1 on success, or -1 when an SQLException such as a constraint
     * failure is caught and logged, so callers get a status instead of an exception.
     */
    private int insertSound(Sound sound, SQLiteDatabase db) {
        int result =1;
        if (db == null) {
            db =getDbHelper().getWritableDatabase();
        }

        try {
            // The boolean from isLiked() is bound by Android as the integer 1 or 0, which is what
            // the "liked=1" queries elsewhere match.
            db.execSQL("insert into t_sound(_id,source_id,artist,title,artwork,genre,permalink_url,source_uri,_size,liked," +
                            "duration,_type,create_at,update_at,artist_id) " +
                            "values(?,?,?,?,?,?,?,?,?,?" +
                            ",?,?,?,?,?)",
                    new Object[]{sound.getId(), sound.getArtistId(), sound.getArtist(),sound.getTitle(),sound.getArtwork(),sound.getGenre(),sound.getPermalinkUrl(),sound.getSourceUri(),sound.getPlayCount(),sound.isLiked()
                            ,sound.getSource(),sound.getType(),sound.getCreateAt(),sound.getUpdateAt(),sound.getArtistId()});
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
            result =-1;
        }
        return result;
    }


    /**
     * Maps each row of the given query to a Sound. The query must return the t_sound columns read
     * below, as "select *" and "s.*" do. The cursor is closed in finally even if mapping throws.
     * No rows gives an empty list, never null.
     */
    private List<Sound> querySounds(String sql, String[] args) {
        Cursor cursor = null;
        List<Sound> sounds = new ArrayList<>();
        try {

            cursor = getDbHelper().getReadableDatabase().rawQuery(sql,args);
            while (cursor.moveToNext()) {
                String soundId=cursor.getString(cursor.getColumnIndex("_id"));
                String sourceId=cursor.getString(cursor.getColumnIndex("source_id"));
                String title=cursor.getString(cursor.getColumnIndex("title"));
                String artist=cursor.getString(cursor.getColumnIndex("artist"));
                String artwork=cursor.getString(cursor.getColumnIndex("artwork"));
                String uri=cursor.getString(cursor.getColumnIndex("source_uri"));
                long duration=cursor.getLong(cursor.getColumnIndex("duration"));
                int liked=cursor.getInt(cursor.getColumnIndex("liked"));
                int play_count=cursor.getInt(cursor.getColumnIndex("play_count"));
                int type=cursor.getInt(cursor.getColumnIndex("_type"));
                String permalinkUrl=cursor.getString(cursor.getColumnIndex("permalink_url"));
                Sound sound = new Sound();
                sound.setId(soundId);
                // The track id is derived by parsing the stored _id, not read from its own column.
                sound.setTrackId(Sound.fromPrefixedId(soundId).getTrackId());
                sound.setArtistId(sourceId);
                sound.setTitle(title);
                sound.setArtist(artist);
                sound.setArtwork(artwork);
                sound.setSourceUri(uri);
                sound.setSource((int) duration);
                sound.setType(type);
                sound.setPermalinkUrl(permalinkUrl);
                // liked is stored as an integer; any positive value counts as liked.
                sound.setLiked(liked > 0);
                sound.setPlayCount(play_count);
                sounds.add(sound);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sounds;
    }

    /**
     * count(1) returns one row, so the result is true exactly when a link row joins this sound id
     * to this playlist id. The else branch only runs if the cursor is empty.
     */
    private boolean isSoundInPlaylist(Sound sound, MyPlaylist playlist) {
        boolean found = true;
        Cursor cursor = null;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery("select count(1) from t_playlist_sound_items where soundId=? and playlistId=? ", new String[]{sound.getId(), playlist.getId()});
            if (cursor.moveToNext()) {
                found = cursor.getInt(0) > 0;
            } else {
                found = false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * A createAt of 0 means unset and is stamped with the current time. updateAt is copied from
     * it, so a new row starts with equal create_at and update_at. The Sound passed in is changed
     * in place.
     */
    private int addSound(Sound sound) {
        if (sound.getCreateAt() == 0) {
            sound.setCreateAt(System.currentTimeMillis());
        }
        sound.setUpdateAt(sound.getCreateAt());
        return insertSound(sound, getDbHelper().getWritableDatabase());
    }

    /**
     * Existence is decided by _id alone. Other fields of the passed Sound are not compared.
     */
    private boolean soundExists(Sound sound) {
        boolean found = true;
        Cursor cursor = null;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery("select count(1) from t_sound where _id=?", new String[]{sound.getId()});
            if (cursor.moveToNext()) {
                found = cursor.getInt(0) > 0;
            } else {
                found = false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * Writes only liked and a fresh update_at, and updates the same time on the passed object. A
     * new like therefore moves the sound to the top of getLikedSounds, which sorts by update_at
     * descending. A missing _id updates nothing.
     */
    private void updateSoundLiked(Sound sound) {
        sound.setUpdateAt(System.currentTimeMillis());
        getDbHelper().getWritableDatabase().execSQL("update t_sound set liked=?,update_at=? where _id=?",
                new Object[]{sound.isLiked(),sound.getUpdateAt(),sound.getId()});
    }
    private SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * Takes an already open database so getPlaylists can reuse its handle; null opens a readable
     * one. Returns 0 if the query yields no row.
     */
    public int countSounds(SQLiteDatabase readableDatabase, String id) {
        Cursor cursor = null;
        int count =0;
        if (readableDatabase ==null)
            readableDatabase =getDbHelper().getReadableDatabase();
        try {
            if ("mpd_favorite".equals(id)) {
                // Count liked sounds
                cursor = readableDatabase.rawQuery("select count(1) from t_sound where liked=1", null);
            }  else if ("mpd_most_play".equals(id)) {
                // Count played sounds
                cursor = readableDatabase.rawQuery("select count(1) from t_sound where play_count> 0 " +
                        " order by play_count desc limit 50", null);
            }   else // Count sounds in the playlist
            {
                // Any other id counts link rows for that playlistId directly, without checking
                // that the linked t_sound rows exist.
                cursor = readableDatabase.rawQuery("select count(1) from t_playlist_sound_items where playlistId=?",
                        new String[]{id});
            }
            if (cursor.moveToNext()) {
                count=cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Returns 1 on success, or -1 when the insert throws an SQLException, for example on a
     * duplicate _id. The exception is swallowed without logging.
     */
    public int addPlaylist(MyPlaylist playlist) {
        int result=1;
        try {
            getDbHelper().getWritableDatabase().execSQL("insert into t_playlist(_id,title,create_at) values(?,?,?)",
                    new Object[]{playlist.getId(), playlist.getTitle(),playlist.getCreateAt()});
        } catch (SQLException e) {
            result=-1;
        }
        return result;
    }


    /**
     * The id is a random UUID, so two playlists may share a title. Returns null instead of the
     * object when addPlaylist reports failure.
     */
    public MyPlaylist createPlaylist(String playlistName) {
        MyPlaylist playlist = new MyPlaylist();
        playlist.setId(UUID.randomUUID().toString());
        playlist.setTitle(playlistName);
        playlist.setCreateAt(System.currentTimeMillis());

        int result = addPlaylist(playlist);
        if (result <= 0) {
            // playlist create failed
            playlist = null;
        }
        return playlist;
    }



    /**
     * Liked sounds, most recently liked or updated first.
     */
    public List<Sound> getLikedSounds() {
        return querySounds("select * from t_sound where liked=1    " +
                "order by update_at desc", null);
    }

    /**
     * Lists t_playlist rows oldest first. "mpd_playing" is always skipped, and "mpd_recent" is
     * skipped unless includeInternal is true. Each playlist's count comes from countSounds on the
     * same readable handle, which costs one extra query per playlist.
     */
    public List<MyPlaylist> getPlaylists(boolean includeInternal) {
        Cursor cursor = null;
        List<MyPlaylist> playlists = new ArrayList<>();
        SQLiteDatabase readableDatabase = getDbHelper().getReadableDatabase();
        try {
            cursor = readableDatabase.rawQuery("select p.* from t_playlist p order by create_at",null);
            while (cursor.moveToNext()) {
                String id=cursor.getString(cursor.getColumnIndex("_id"));
                if ("mpd_playing".equals(id))
                    continue;
                if (!includeInternal) {
                    if ("mpd_recent".equals(id))
                        continue;
                }



                String artist=cursor.getString(cursor.getColumnIndex("artist"));
                String artwork=cursor.getString(cursor.getColumnIndex("artwork"));
                String title=cursor.getString(cursor.getColumnIndex("title"));
                MyPlaylist playlist = new MyPlaylist();
                playlist.setId(id);
                playlist.setArtist(artist);
                playlist.setArtwork(artwork);
                playlist.setTitle(title);
                int count =countSounds(readableDatabase,id);
                playlist.setSoundCount(count);
                playlists.add(playlist);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return playlists;
    }

    /**
     * Rebuilds the "mpd_playing" items. First all of them are deleted, then soundIds are copied in
     * either from liked sounds (for "mpd_favorite") or from the selected playlist's items. With
     * shuffle, the inner select adds "order by random()". Each copied item's _id is 'mpd_playing_'
     * joined to the sound id, so sound "abc" becomes item "mpd_playing_abc". The saved queue is
     * cleared at the end.
     */
    public void fillPlayingQueue(MyPlaylist selectedPlaylist, boolean shuffle) {
        SQLiteDatabase writableDatabase = getDbHelper().getWritableDatabase();
        writableDatabase.execSQL("delete from t_playlist_sound_items where playlistId=?", new String[]{"mpd_playing"});
        if ("mpd_favorite".equals(selectedPlaylist.getId())) {
            String sql = "insert into t_playlist_sound_items(_id,playlistId,soundId) select " +
                    "'mpd_playing_'|| soundId as _id, 'mpd_playing' as playlistId,soundId from " +
                    " (select _id as soundId from t_sound where liked=1" +
                    (shuffle?" order by random() ":"")+") as t";

            writableDatabase.execSQL(sql);
        }  else {
            String sql = "insert into t_playlist_sound_items(_id,playlistId,soundId) select " +
                    "'mpd_playing_'|| soundId as _id, 'mpd_playing' as playlistId,soundId from " +
                    " (select soundId  from t_playlist_sound_items where playlistId =? " +
                    (shuffle?" order by random() ":"")+") as t";
            // The selected playlist id is bound to the single placeholder in the inner select.
            writableDatabase.execSQL(sql, new String[]{selectedPlaylist.getId()});
        }
        saveQueue(null);
    }

    /**
     * Overwrites the metadata columns of the row with this _id and sets update_at to now. liked,
     * play_count and create_at are left unchanged. If no row matches, nothing is inserted. The
     * Sound object's updateAt is not touched here.
     */
    public void updateSound(Sound sound) {
        ContentValues values = new ContentValues();
        values.put("artist", sound.getArtist());
        values.put("title", sound.getTitle());
        values.put("artwork", sound.getArtwork());
        values.put("genre", sound.getGenre());
        values.put("permalink_url", sound.getPermalinkUrl());
        values.put("source_uri", sound.getSourceUri());
        values.put("_size", sound.getPlayCount());
        values.put("duration", sound.getSource());
        values.put("_type", sound.getType());
        values.put("update_at", System.currentTimeMillis());
        values.put("artist_id", sound.getArtistId());

        getDbHelper().getWritableDatabase().update("t_sound", values, "_id=?", new String[]{sound.getId()});
    }

    /**
     * Makes sure the sound row exists first, inserting it if it is missing. With a null playlist,
     * only that step runs. Otherwise one link row is added unless the pair is already linked. It
     * gets a random UUID _id and create_at set to now, which getPlaylistSounds later sorts by.
     */
    public void addSoundToPlaylist(Sound sound, MyPlaylist playlist) {


        if (!soundExists(sound)) {
            addSound(sound);
        }
        if (playlist != null) {
            // if not already added to playlist, then add it
            if (!isSoundInPlaylist(sound, playlist)) {
                getDbHelper().getWritableDatabase().execSQL("insert into t_playlist_sound_items(_id,playlistId,soundId,create_at) values(?,?,?,?)",
                        new Object[]{UUID.randomUUID().toString(),playlist.getId(), sound.getId(),  System.currentTimeMillis()});
            }
        }
    }

    /**
     * Looks up the genre by name. With no matching row, notExists stays true and a new row is
     * inserted. When a row is found, its first column decides between an insert and an update of
     * the thumbnail.
     */
    public void saveGenre(String genre, String thumbnailUrl) {
        boolean notExists=true;
        Cursor cursor = null;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery("select * from t_genre where genre_name=?", new String[]{genre});
            if (cursor.moveToNext()) {
                notExists = cursor.getInt(0)<=0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        String sql ;
        Object[] args;
        if (notExists) {
           sql = " insert into t_genre(genre_name,thumbnail) values (?,?)";
           args = new Object[]{genre, thumbnailUrl};
        } else  {
            sql = " update t_genre set thumbnail=? where genre_name=?";
            args = new Object[]{thumbnailUrl, genre};
        }
        getDbHelper().getWritableDatabase().execSQL(sql, args);

    }

    /**
     * Replaces the "mpd_playing" items with the given list in order. Each add goes through
     * addSoundToPlaylist, which also stores unknown sounds in t_sound and skips a sound already
     * added earlier in the list. Link create_at values rise in list order, and getPlayingSounds
     * reads them ascending. The saved queue is then cleared.
     */
    public void setPlayingSounds(List<Sound> sounds) {
        getDbHelper().getWritableDatabase().execSQL("delete from t_playlist_sound_items where playlistId=?",
                new String[]{"mpd_playing"});
        for (Sound sound : sounds) {
            addSoundToPlaylist(sound, new MyPlaylist("mpd_playing"));
        }
        saveQueue(null);
    }

    /**
     * For "mpd_favorite", removing a sound means unliking it. The Sound objects are changed and
     * their rows get liked=0 and a new update_at. For any other playlist, only the link rows are
     * deleted; t_sound rows stay.
     */
    public void removeSoundsFromPlaylist(List<Sound> sounds, MyPlaylist playlist) {
        if ("mpd_favorite".equals(playlist.getId())) {
            // Unlike the given sounds
            for (Sound sound : sounds) {
                sound.setLiked(false);
                updateSoundLiked(sound);
            }
        } else {
            // Delete the given sounds from playlist
            SQLiteDatabase writableDatabase = getDbHelper().getWritableDatabase();
            for (Sound sound : sounds) {
                writableDatabase.execSQL("delete from t_playlist_sound_items where soundId=?  " +
                                "and  playlistId=?",
                        new String[]{sound.getId(), playlist.getId()});
            }
        }
    }

    /**
     * Returns the first matching sound, or null when the id is not stored.
     */
    public Sound getSoundById(String id) {
        Sound sound = null;
        List<Sound> sounds =querySounds("select * from t_sound where _id=?  ",new String[]{id});
        if (sounds.size()>0) {
            sound =sounds.get(0);
        }
        return sound;
    }

    /**
     * Returns the artwork URL of one representative sound, or null if nothing matches. Like
     * countSounds, it accepts an open database and opens a readable one when given null.
     */
    public String getCoverArtwork(SQLiteDatabase readableDatabase, String playlistId) {
        String url =null;
        Cursor cursor = null;
        if (readableDatabase ==null)
            readableDatabase =getDbHelper().getReadableDatabase();
        try {
            if ("mpd_favorite".equals(playlistId)) {
                // Artwork of the newest liked sound
                cursor = readableDatabase.rawQuery("select artwork from t_sound where " +
                                "liked=1 and artwork!='' order by create_at desc LIMIT 1",
                        null);
            }  else if ("mpd_most_play".equals(playlistId)) {
                // Artwork of the most played sound
                cursor = readableDatabase.rawQuery("select artwork from t_sound where play_count > 0 " +
                        "order by play_count desc LIMIT 1 ", null);
            }  else {
                // Artwork of the newest sound in the playlist
                cursor =  readableDatabase.rawQuery("select " +
                                "s.artwork from t_sound " +
                                "s inner join t_playlist_sound_items p on s._id=p.soundId and p.playlistId=? where s.artwork!=''" +
                                " order by s.create_at desc " +
                                " LIMIT 1",
                        new String[]{playlistId});
            }
            // Each branch selects a single artwork column with LIMIT 1, so only column 0 of the
            // first row is read.
            if (cursor.moveToNext()) {
                url = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return url;
    }

    /**
     * Items of the "mpd_recent" playlist, newest link first.
     */
    public List<Sound> getRecentSounds() {
        return getPlaylistSounds("mpd_recent");

    }

    /**
     * With addAll false, only sounds whose _type equals the Local source value are returned. That
     * number is concatenated into the SQL rather than bound.
     */
    public List<String> getLikedSoundIds(boolean addAll) {
        Cursor cursor = null;
        String sql = "select _id from t_sound where liked=1";
        if (!addAll) {
            sql =  sql+" and _type="+ Sound.SoundSource.Local.getValue();
        }
        List<String> ids =new ArrayList<>();
        try {

            cursor = getDbHelper().getReadableDatabase().rawQuery(sql,null);
            while (cursor != null && cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * Renames the playlist; only title changes. A null playlist is ignored.
     */
    public void updatePlaylist(MyPlaylist playlist) {
        if (playlist != null) {
            getDbHelper().getWritableDatabase().execSQL("update t_playlist set title=? where _id=?", new Object[]{playlist.getTitle(),playlist.getId()});
        }
    }

    /**
     * A new sound is inserted in full. For an existing row, only liked and update_at are written,
     * so its other metadata is not refreshed; updateSound does that.
     */
    public void upsertSound(Sound sound) {

        if (!soundExists(sound)) {
            addSound(sound);
        } else {
            updateSoundLiked(sound);
        }
    }

    /**
     * Always empties t_queue_items first, so null or an empty list leaves no queue saved.
     * Otherwise each id is inserted as its own row in list order.
     */
    public void saveQueue(List<String> soundIds) {
        getDbHelper().getWritableDatabase().execSQL("delete from t_queue_items");
        if (soundIds!=null&&soundIds.size()>0) {
            // Save Current play queue
            for (String id : soundIds) {
                ContentValues cv = new ContentValues();
                cv.put("sound_id", id);
                getDbHelper().getWritableDatabase().insert("t_queue_items", null, cv);
            }
        }
    }

    public List<Sound> getPlayingSounds() {
        return getPlaylistSounds("mpd_playing");
    }

    /**
     * The playlist filter sits in the ON clause of a left join. Items of other playlists, and
     * items whose sound row is missing, get a null s._id and are dropped by the WHERE clause. The
     * result is this playlist's existing sounds. "mpd_playing" is ordered by link create_at
     * ascending (play order); others are newest first.
     */
    public List<Sound> getPlaylistSounds(String id) {

        return querySounds("select s.* from  t_playlist_sound_items p left join t_sound s on p.soundId= s._id and p.playlistId=? " +
                        "where s._id is not null " +
                        "order by p.create_at"+("mpd_playing".equals(id) ?" asc ":" desc "),
                new String[]{id});

    }

    /**
     * Link rows are deleted before the playlist row. The sounds themselves stay in t_sound.
     */
    public void deletePlaylist(MyPlaylist playlist) {
        SQLiteDatabase writableDatabase = getDbHelper().getWritableDatabase();
        writableDatabase.execSQL("delete from t_playlist_sound_items " +
                "where playlistId=?", new String[]{playlist.getId()});
        writableDatabase.execSQL("delete from t_playlist where _id=?", new String[]{playlist.getId()});
    }

    /**
     * Reads the stored play_count, adds one and writes it back with a new update_at, mirroring
     * both values onto the passed Sound. For example, a stored 4 becomes 5. If the row is missing,
     * playCount starts from 0, the object gets 1 and the update matches nothing.
     */
    public void incrementPlayCount(Sound sound) {
        Cursor cursor = null;
        int playCount = 0;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery("select play_count from t_sound where _id=?", new String[]{sound.getId()});
            if(cursor != null && cursor.moveToNext()) {
                playCount=cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        playCount++;

        sound.setUpdateAt(System.currentTimeMillis());
        sound.setPlayCount(playCount);
        getDbHelper().getWritableDatabase().execSQL("update t_sound set play_count= ? " +" ,update_at=? where _id=?",
                new Object[]{playCount,sound.getUpdateAt(),sound.getId()});
    }

    /**
     * At most 50 sounds with at least one play, highest count first.
     */
    public List<Sound> getMostPlayed() {
        return querySounds("select * from t_sound where play_count > 0 " +
                "  order by play_count desc limit 50", null);

    }

    /**
     * true exactly when a t_playlist row has this playlist's id.
     */
    public boolean playlistExists(MyPlaylist playlist) {
        Cursor cursor = null;
        boolean exists = true;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery("select count(1) from t_playlist where _id=?", new String[]{playlist.getId()});
            if (cursor.moveToNext()) {
                exists = cursor.getInt(0) > 0;
            } else {
                exists = false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return exists;
    }

    /**
     * false both for an unliked sound and for an id that is not stored.
     */
    public boolean isSoundLiked(String id) {
        Cursor cursor = null;
        boolean liked=false;
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery("select count(1) from t_sound where liked=1 and _id =?", new String[]{id});
            if (cursor!= null&&cursor.moveToNext()) {
                liked = cursor.getInt(0)>0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return liked;
    }

    /**
     * Maps genre name to thumbnail URL. If two rows share a name, the one read last wins, since
     * HashMap.put replaces the earlier value.
     */
    public Map<String,String> getGenres() {
        Cursor cursor = null;
        Map<String,String> map =new HashMap<>();
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery("select * from t_genre", null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    map.put(cursor.getString(cursor.getColumnIndex("genre_name")),
                            cursor.getString(cursor.getColumnIndex("thumbnail")));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return map;
    }

    /**
     * Returns the saved queue's sound ids ordered by the t_queue_items _id. An empty table gives
     * an empty list.
     */
    public List<String> getQueueIds() {
        Cursor cursor = null;
        List<String> ids = new ArrayList<>();
        try {
            cursor = getDbHelper().getReadableDatabase().rawQuery("select * from t_queue_items order by _id", null);
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(cursor.getColumnIndex("sound_id")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ids;
    }
}
