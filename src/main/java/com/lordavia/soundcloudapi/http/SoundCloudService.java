/*
 * Declares the SoundCloud v1 calls as rx Observables. Searches and the per-user or per-track lists
 * (tracks, playlists, followers, comments, favoriters) emit Pager pages, while getTrack, getUser
 * and getPlaylistDetail emit a single object. A list call takes a map of string query parameters,
 * which is the form SimpleQuery.createMap returns. The next page comes from passing that page's
 * next_href to the getNext*Pager method of the same element type.
 */
package com.lordavia.soundcloudapi.http;

import com.lordavia.soundcloudapi.bean.Comment;
import com.lordavia.soundcloudapi.bean.Pager;
import com.lordavia.soundcloudapi.bean.Playlist;
import com.lordavia.soundcloudapi.bean.PlaylistDetail;
import com.lordavia.soundcloudapi.bean.Track;
import com.lordavia.soundcloudapi.bean.User;

import java.util.Map;

import rx.Observable;

/**
 * The SoundCloud v1 API. The int argument is linked_partitioning, which makes list answers pages
 * with a next_href; the getNext*Pager methods request such a next_href as given.
 */
public interface SoundCloudService {

    Observable<Pager<Track>> searchTracks(Map<String, String> query, int linkedPartitioning);

    Observable<Pager<Playlist>> searchPlaylists(Map<String, String> query, int linkedPartitioning);

    Observable<Pager<User>> searchUsers(Map<String, String> query, int linkedPartitioning);

    Observable<Pager<Track>> getNextTrackPager(String nextHref);

    Observable<Pager<Playlist>> getNextPlaylistPager(String nextHref);

    Observable<Pager<User>> getNextUserPager(String nextHref);

    /**
     * Comments have no search, so their first page comes only from getTrackComments.
     */
    Observable<Pager<Comment>> getNextCommentPager(String nextHref);

    Observable<Track> getTrack(String trackId);

    Observable<User> getUser(String userId);

    Observable<Pager<Track>> getUserTracks(String userId, Map<String, String> query, int linkedPartitioning);

    Observable<Pager<Playlist>> getUserPlaylists(String userId, Map<String, String> query, int linkedPartitioning);

    Observable<Pager<User>> getUserFollowers(String userId, Map<String, String> query, int linkedPartitioning);

    Observable<Pager<Comment>> getTrackComments(String trackId, Map<String, String> query, int linkedPartitioning);

    Observable<Pager<User>> getTrackFavoriters(String trackId, Map<String, String> query, int linkedPartitioning);

    /**
     * Unlike the Playlist items inside a Pager, this emits the full detail of one playlist.
     */
    Observable<PlaylistDetail> getPlaylistDetail(String playlistId);
}
