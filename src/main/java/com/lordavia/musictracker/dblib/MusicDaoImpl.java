/*
 * Implements MusicDao by passing calls to a MusicDao2 built over the shared MusicDbHelper. Most
 * calls catch SQLException, log it through DbLog and return their default or partly built result,
 * such as an empty list, false or null. Playlist ids with the fixed mpd_ values go to their own
 * queries instead of the playlist table. A static coverCache maps playlist ids to artwork.
 * getPlaylists fills it on a miss, and addSoundsToPlaylist overwrites it with the last added
 * sound's artwork. The delete and remove methods evict entries so that the next getPlaylists
 * reloads them from the database.
 */
package com.lordavia.musictracker.dblib;

import android.content.Context;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MusicDaoImpl implements MusicDao {
    /**
     * Keyed by playlist id and shared by every instance. A key may map to null, and containsKey
     * still counts it as cached, so the database is not asked again until the entry is removed.
     */
    static final Map<String, String> coverCache = new HashMap<>();
    private MusicDao2 dao;
    private Context context;
    static MusicDao instance;
    /**
     * Not synchronized. The first call's context is kept, and later calls get that same instance
     * whatever context they pass.
     */
    public static final MusicDao getInstance(Context context) {
        if (instance == null)
            instance = new MusicDaoImpl(context);
        return instance;
    }

    public MusicDaoImpl(Context context) {
        this.context = context;
        // MusicDbHelper.getInstance keeps one helper built on the application context, so every
        // MusicDaoImpl shares the same database.
        this.dao = new MusicDao2(MusicDbHelper.getInstance( context));
    }

    /**
     * 获取缓存的封面
     *
     * @param playlistId 播放列表ID
     * @return
     */
    private   String getCachedArtwork(String playlistId) {
        // Returns null both for an empty id and for a missing entry, so a caller cannot tell
        // either from a cached null.
        if (!TextUtils.isEmpty(playlistId) && coverCache.containsKey(playlistId)) {
            return coverCache.get(playlistId);
        }
        return null;
    }

    private void validateId(String id) {
        // TextUtils.isEmpty catches both null and the empty string. Callers use this before writes
        // that are keyed on the sound id.
        if (TextUtils.isEmpty(id)) {
            throw new IllegalArgumentException("id cannot be null.");
        }
    }

    /**
     * 获取播放列表中的Sound数据
     * @param playlistId
     * @return
     */
    @Override
    public List<Sound> getSoundsInPlaylist( String playlistId) {
        List<Sound> items = new ArrayList<>();
        try {
            // The four mpd_ ids are virtual playlists with their own queries. Any other id, null
            // included, goes to getPlaylistSounds.
            if ("mpd_recent".equals(playlistId)) {
                items = dao.getRecentSounds();
            } else if ("mpd_favorite".equals(playlistId)) {
                items = dao.getLikedSounds();
            } else if ("mpd_playing".equals(playlistId)) {
                items = dao.getPlayingSounds();
            } else if ("mpd_most_play".equals(playlistId)) {
                items = dao.getMostPlayed();
            } else {
                items = dao.getPlaylistSounds(playlistId);
            }
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
        return items;
    }

    @Override
    public List<MyPlaylist> getPlaylists( boolean addMPDPlaylist) {
        List<MyPlaylist> items = new ArrayList<>();
        try {
            if (addMPDPlaylist) {     //是否添加内置媒体库
                // The built-ins come first, favorites and then most played, ahead of whatever
                // dao.getPlaylists returns.
                final MyPlaylist favorites = new MyPlaylist("mpd_favorite");
                // The sound count decides below whether the playlist keeps
                // artwork.
                favorites.setSoundCount(dao.countSounds(null, favorites.getId()));
                items.add(favorites);
                final MyPlaylist mostPlayed = new MyPlaylist("mpd_most_play");
                mostPlayed.setSoundCount(dao.countSounds(null, mostPlayed.getId()));
                items.add(mostPlayed);
            }
            items.addAll(dao.getPlaylists(addMPDPlaylist));
            // Example: a playlist with soundCount 3 and no cache entry costs one getCoverArtwork
            // query, and a second getPlaylists call reuses the cached value. A count of 0 drops
            // the artwork even when a cached value exists.
            for (MyPlaylist p : items) {
                if (p.getSoundCount() == 0) {//音乐数量为0，清除封面和缓存
                    p.setArtwork(null);
                    coverCache.remove(p.getId());
                } else {
                    String id = p.getId();
                    if (coverCache.containsKey(id)) {
                        p.setArtwork(getCachedArtwork(id));
                    } else {
                        //未缓存，从数据库中获取
                        String artWork = dao.getCoverArtwork(null, id);
                        coverCache.put(id, artWork);
                        p.setArtwork(artWork);
                    }
                }
            }
        } catch (SQLException e) {
            // If a query fails partway, the playlists gathered so far are still returned.
            DbLog.log(e.getMessage());
        }
        return items;
    }


    @Override
    public Map<String, String> getGenreImages() {
        Map<String, String> items = new HashMap<>();
        try {
            // If the query fails, the empty map made above is returned.
            items = dao.getGenres();
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
        return items;
    }

    @Override
    public void saveGenreImage(String genre, String thumbnailUrl) {
        try {
            dao.saveGenre(genre, thumbnailUrl);
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
    }

    /**
     * 删除播放列表
     * @param item
     */
    @Override
    public void deletePlaylist(MyPlaylist item) {
        try {
            dao.deletePlaylist(item);
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
        // Runs whether or not the database delete succeeded, so the next getPlaylists looks up the
        // artwork afresh.
        try {
            coverCache.remove(item.getId());
        } catch (UnsupportedOperationException e) {
            DbLog.log(e.getMessage());
        }
    }

    @Override
    public void fillPlayingQueue(MyPlaylist item, boolean shuffle) {
        try {
            dao.fillPlayingQueue(item, shuffle);
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
    }

    /**
     * 保存音乐，更新操作
     * @param item
     */
    @Override
    public void saveSound(Sound item) {
        // Unlike updateSound, this neither validates the id nor catches SQLException. It calls
        // dao.updateSound rather than upsertSound.
        dao.updateSound(item);
    }

    @Override
    public void renamePlaylist(String id, String newName) {
        try {
            dao.saveGenre(id, newName);
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
    }

    @Override
    public void deletePlaylists(List<MyPlaylist> items) {
        // Each playlist goes through deletePlaylist, so a failed delete is logged and the rest
        // still run.
        for (MyPlaylist i : items) {
            deletePlaylist(i);
        }
    }

    /**
     * 向播放列表中添加音乐
     * @param sounds
     * @param playList
     */
    @Override
    public void addSoundsToPlaylist(List<Sound> sounds, MyPlaylist playList) {
        try {
            // For the favorites id, each sound is marked liked and saved through updateSound, and
            // no playlist rows are written. The cover cache is untouched on this path. A sound
            // with an empty id throws IllegalArgumentException out of this method.
            if("mpd_favorite".equals(playList.getId())){
                for(Sound item:sounds){
                    likeSound(item);
                }
            }else {
                for (Sound item : sounds) {
                    // Overwrites createAt on the caller's own Sound objects before each is stored.
                    item.setCreateAt(System.currentTimeMillis());
                    dao.addSoundToPlaylist( item, playList);
                }
                // Example: adding sounds a, b and c caches c's artwork, even when it is null. A
                // SQLException partway through the loop skips this step.
                if(sounds.size()>0){
                    Sound lastSound = sounds.get(sounds.size() - 1);
                    coverCache.put(playList.getId(),lastSound.getArtwork());
                }
            }
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
    }

    /**
     * 保存音乐列表，shuffle为true时先打乱顺序
     * @param items
     * @param shuffle
     */
    @Override
    public void saveSounds(List<Sound> items, boolean shuffle) {
        // A copy is shuffled, so the caller's list keeps its order. With shuffle false the list is
        // passed on in its given order.
        if (shuffle) {
            final List<Sound> allSounds = new ArrayList<>();
            allSounds.addAll(items);
            Collections.shuffle(allSounds);
            items = allSounds;
        }
        //添加歌曲到正在播放队列
        try {
            // Receives the shuffled copy or the caller's list unchanged.
            dao.setPlayingSounds(items);
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
    }

    @Override
    public Sound getSoundById(String id) {
        return dao.getSoundById(id);
    }

    @Override
    public List<String> getQueueIds() {
        List<String> items = new ArrayList<>();
        try {
            items = dao.getQueueIds();
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
        return items;
    }

    /**
     * 获取SoundId 列表
     * @param addAll
     * @return
     */
    public Set<String> getLikedSoundIdSet(boolean addAll){
        List<String> items = new ArrayList<>();
        try {
            items = dao.getLikedSoundIds(addAll);
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
        // Duplicate ids collapse into one entry. A null list or a failed query gives an empty set.
        Set<String> ids = new HashSet<>();
        if(items!=null&&items.size()>0){
            for (String in : items) {
                ids.add(in);
            }
        }
        return ids;
    }
    /**
     * 更新播放列表
     *
     * @param item
     */
    public void updatePlaylist( MyPlaylist item) {
        try {
            dao.updatePlaylist(item);
        } catch (SQLException e) {
            // Logs to Android's Log rather than DbLog.
            Log.d("db_MediaDBService", "createAlbum", e);
        }
    }

    @Override
    public void updateSound(Sound sound) {
        // Throws IllegalArgumentException for a null or empty id before the database is touched.
        validateId(sound.getId());
        try {
            dao.upsertSound( sound);
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
    }

    /**
     * 按Id列表处理Sound
     * @param ids
     */
    public void saveQueueIds(List<String> ids){
        try {
            dao.saveQueue(ids);
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
    }

    @Override
    public void removeSoundsFromPlaylist( List<Sound> sounds, MyPlaylist myPlaylist) {
        try {
            dao.removeSoundsFromPlaylist(sounds,myPlaylist);
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
        // Runs even if the database removal failed. Example: with "x" cached, removing sounds with
        // artwork "y" and "x" clears the entry, and the loop stops at the first match.
        for(Sound sound:sounds){
            String artwork = sound.getArtwork();
            //移除的音乐正是该列表缓存的封面时，清除缓存
            if(!TextUtils.isEmpty(artwork) && artwork.equals(coverCache.get(myPlaylist.getId()))){
                coverCache.remove(myPlaylist.getId());
                break;
            }
        }
    }


    /**
     * 添加到最近播放列表中，同时更新播放计数
     * @param item
     */
    @Override
    public void addToRecentPlays( Sound item) {
        // playlistExists and addPlaylist are called outside the try, so their SQLException reaches
        // the caller. A return above 0 from addPlaylist counts as success. If the playlist can be
        // neither found nor created, nothing is recorded.
        validateId(item.getId());
        final MyPlaylist recentPlaylist = new MyPlaylist();
        recentPlaylist.setId("mpd_recent");
        recentPlaylist.setCreateAt(System.currentTimeMillis());
        boolean playlistExists = dao.playlistExists( recentPlaylist);
        if (!playlistExists) {
            playlistExists = dao.addPlaylist(recentPlaylist) > 0;
        }
        if (playlistExists) {
            try {
                dao.addSoundToPlaylist( item, recentPlaylist);
                // Runs only after the sound was added to the recent list, and checks the id again.
                incrementPlayCount( item);
            } catch (SQLException e) {
                DbLog.log(e.getMessage());
            }
        }
    }

    @Override
    public boolean isSoundLiked( String id) {
        boolean like = false;
        try {
            like = dao.isSoundLiked(id);
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
        return like;
    }

    /**
     * 创建播放列表
     * @param name
     * @return
     */
    public  MyPlaylist createPlaylist(String name) {
        MyPlaylist playList=null;
        try {
            // playList stays null if creation fails.
            playList =dao.createPlaylist(name);
        } catch (SQLException e) {
            Log.d("db_MediaDBService", "createAlbum", e);
        }
        return playList;
    }
    /**
     * 设置音乐标记并保存
     * @param item
     */
    public void likeSound( Sound item) {
        // Sets liked on the caller's object before saving, so it stays true even if the save
        // fails.
        item.setLiked(true);
        updateSound( item);
    }


    public void incrementPlayCount(Sound item) {
        validateId(item.getId());
        try {
            dao.incrementPlayCount( item);
        } catch (SQLException e) {
            DbLog.log(e.getMessage());
        }
    }
}
