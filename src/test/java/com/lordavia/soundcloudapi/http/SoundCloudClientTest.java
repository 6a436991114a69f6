/*
 * Calls SoundCloudService and SoundCloudV2Service, taken from the SoundCloudClient instance,
 * against the StubServerRule server, and blocks on each Observable until it gives its result.
 * Covers search, details, the lists on user and track pages, and charts. Paging works by passing a
 * Pager's next_href to the matching getNext…Pager call, and a null next_href marks the last page.
 * The query builders turn the options set on them into the parameter map each call takes.
 */
package com.lordavia.soundcloudapi.http;

import com.lordavia.soundcloudapi.bean.Chart;
import com.lordavia.soundcloudapi.bean.Comment;
import com.lordavia.soundcloudapi.bean.Pager;
import com.lordavia.soundcloudapi.bean.Playlist;
import com.lordavia.soundcloudapi.bean.PlaylistDetail;
import com.lordavia.soundcloudapi.bean.Track;
import com.lordavia.soundcloudapi.bean.User;
import com.lordavia.soundcloudapi.query.ChartQuery;
import com.lordavia.soundcloudapi.query.PlayListQuery;
import com.lordavia.soundcloudapi.query.SimpleQuery;
import com.lordavia.soundcloudapi.query.TrackQuery;
import com.lordavia.soundcloudapi.query.UserQuery;
import com.lordavia.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Map;

import rx.Observable;
import rx.observers.TestSubscriber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SoundCloudClientTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private final SoundCloudService service = SoundCloudClient.getInstance().getSoundCloudService();
    /**
     * A map built with no options set, so calls that use it do not limit the page size.
     */
    private final Map<String, String> all = new SimpleQuery.Builder().build().createMap();

    /**
     * single() blocks until the Observable completes, and throws if it fails or gives anything
     * other than exactly one item.
     */
    private static <T> T get(Observable<T> call) {
        return call.toBlocking().single();
    }

    private static Map<String, String> limit(int limit) {
        return new SimpleQuery.Builder().setLimit(limit).build().createMap();
    }

    @Test
    public void searchFindsTracksPlaylistsAndUsers() {
        // The search map comes from TrackQuery with only the query text set. The matched track's
        // userid "101" is the user whose pages are tested below.
        Track track = get(service.searchTracks(new TrackQuery.Builder().setQuery("glass").build().createMap(), 1)).collection.get(0);
        assertEquals("Glass Harbour", track.title);
        assertEquals("101", track.userid);
        Pager<Playlist> playlists = get(service.searchPlaylists(new PlayListQuery.Builder().setQuery("night").build().createMap(), 1));
        assertEquals("Night Drive", playlists.collection.get(0).title);
        assertEquals("Mira Vale", get(service.searchUsers(new UserQuery.Builder().setQuery("mira").build().createMap(), 1)).collection.get(0).username);
    }

    @Test
    public void genreSearchPagesThroughNextHref() {
        // With a limit of 2, the first genre page holds two tracks and its next_href leads to the
        // rest.
        Pager<Track> first = get(service.searchTracks(new TrackQuery.Builder().setGenres("electronic").setLimit(2).build().createMap(), 1));
        assertEquals(2, first.collection.size());
        Pager<Track> last = get(service.getNextTrackPager(first.next_href));
        assertEquals("Neon Orchard", last.collection.get(0).title);
        // The page reached through next_href is the last one, since its own next_href is null.
        assertNull(last.next_href);
    }

    @Test
    public void detailsOfTrackUserAndPlaylist() {
        assertEquals("Mira Vale", get(service.getTrack("1005")).user.username);
        assertEquals("Kettle Drum", get(service.getUser("102")).username);
        PlaylistDetail playlist = get(service.getPlaylistDetail("501"));
        // track_count is a string field, so the expected value is "3", not 3.
        assertEquals("3", playlist.track_count);
        assertEquals("Neon Orchard", playlist.tracks.get(1).title);
    }

    @Test
    public void userPagesListTracksPlaylistsAndFollowers() {
        assertEquals("Neon Orchard", get(service.getUserTracks("101", all, 1)).collection.get(0).title);
        assertEquals("Night Drive", get(service.getUserPlaylists("101", all, 1)).collection.get(0).title);
        // With a limit of 2 the followers run onto a second page, and that page starts with "Late
        // Show Tapes".
        Pager<User> followers = get(service.getUserFollowers("101", limit(2), 1));
        assertEquals("Late Show Tapes", get(service.getNextUserPager(followers.next_href)).collection.get(0).username);
    }

    @Test
    public void trackPagesListCommentsAndFavoriters() {
        // A limit of 1 puts only the first comment on this page, so the second comment's author
        // appears through next_href.
        Pager<Comment> comments = get(service.getTrackComments("1001", limit(1), 1));
        assertEquals("On repeat all week", comments.collection.get(0).body);
        assertEquals("Kettle Drum", get(service.getNextCommentPager(comments.next_href)).collection.get(0).user.username);
        // With no limit set, both favoriters arrive on one page.
        assertEquals(2, get(service.getTrackFavoriters("1001", all, 1)).collection.size());
    }

    @Test
    public void chartsRankByKindAndGenre() {
        SoundCloudV2Service v2 = SoundCloudClient.getInstance().getSoundCloudV2Service();
        // Charts use the v2 service. Kind TOP with genre ALL_MUSIC, a limit of 2 and an offset of
        // 0 gives a page of two, and the next page starts with "Paper Satellites".
        Pager<Chart> top = get(v2.getCharts(new ChartQuery.Builder().setKind(Chart.Kind.TOP).setGenre(Chart.Genre.ALL_MUSIC)
                .setLimit(2).setOffset(0).build().createMap(), 1));
        assertEquals("Blockwork", top.collection.get(0).getTrack().getTitle());
        assertEquals("Paper Satellites", get(v2.getNextChartPager(top.next_href)).collection.get(0).getTrack().getTitle());
        // Kind NEW_HOT with genre ELECTRONIC gives a different ranking, headed by "Neon Orchard".
        Pager<Chart> trending = get(v2.getCharts(new ChartQuery.Builder().setKind(Chart.Kind.NEW_HOT)
                .setGenre(Chart.Genre.ELECTRONIC).build().createMap(), 1));
        assertEquals("Neon Orchard", trending.collection.get(0).getTrack().getTitle());
    }

    @Test
    public void searchWithoutMatchIsAnEmptyLastPage() {
        Pager<User> none = get(service.searchUsers(new UserQuery.Builder().setQuery("nobody").build().createMap(), 1));
        assertTrue(none.collection.isEmpty());
        // A search that matches nothing gives an empty collection and no next_href, so paging code
        // stops at once.
        assertNull(none.next_href);
    }

    @Test
    public void unknownTrackEndsInError() {
        // A TestSubscriber is used instead of get(), which would throw, so that the error can be
        // checked as it is delivered.
        TestSubscriber<Track> subscriber = new TestSubscriber<>();
        service.getTrack("999").subscribe(subscriber);
        // An unknown track id reaches the subscriber as an IOException.
        subscriber.assertError(IOException.class);
    }
}
