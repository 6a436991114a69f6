/*
 * Checks JamendoService's calls against the stub server that StubServerRule runs for each test.
 * Query strings go through exactly as written. Results are compared by the track, album, artist
 * and user fields parsed into ApiData. The edge cases covered are a page past the end, which
 * yields null, a rejected request, which throws JamendoException, and a rate-limited client id,
 * which is set aside while the other id serves.
 */
package com.lordavia.jamendoapi.api;

import android.content.Context;

import com.lordavia.jamendoapi.bean.Album;
import com.lordavia.jamendoapi.bean.ApiData;
import com.lordavia.jamendoapi.bean.Track;
import com.lordavia.musictracker.config.Configuration;
import com.lordavia.musictracker.config.ConfigManager;
import com.lordavia.stubserver.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JamendoServiceTest {
    @Rule
    public final StubServerRule server = new StubServerRule();
    private final JamendoService service = JamendoService.getInstance();

    private static List<String> names(ApiData<Track> data) {
        // Throws NullPointerException if data is null, which is what a page past the end returns.
        List<String> names = new ArrayList<>();
        for (Track track : data.getResults()) names.add(track.getName());
        return names;
    }

    @Test
    public void trackSearchFollowsNameTagsFeaturedAndPaging() throws JamendoException {
        assertEquals(Arrays.asList("First Light", "Harbour Lights"), names(service.getTracks("namesearch=light&limit=10", false)));
        // limit=1 with offset=1 asks for the second rock match alone.
        assertEquals(Arrays.asList("Paper Kites"), names(service.getTracks("tags[]=rock&limit=1&offset=1", false)));
        // With the featured flag true, the same rock tag narrows to First Light.
        assertEquals(Arrays.asList("First Light"), names(service.getTracks("tags[]=rock&limit=10", true)));
        assertEquals("The Quiet Engines", service.getTracks("id=5006", false).getResults().get(0).getArtist_name());
    }

    @Test
    public void albumsArtistsAndUsers() throws JamendoException {
        Album album = service.getAlbum("namesearch=harbour&limit=10").getResults().get(0);
        assertEquals("Salt Radio", album.getArtist_name());
        assertEquals(2, service.getArtistAlbums("3001", "limit=10").getResults().size());
        assertEquals("The Quiet Engines", service.getArtist("id=3002").getResults().get(0).getName());
        assertEquals("listener_anna", service.getUser("id=6001").getResults().get(0).getName());
    }

    @Test
    public void trackListsOfAlbumPlaylistArtistAndSimilar() throws JamendoException {
        ApiData<Track> albumTracks = service.getAlbumTracks("4001", "limit=10");
        assertEquals("Ember Fields", albumTracks.getResults().get(2).getArtist_name());
        assertEquals(Arrays.asList("First Light", "Rain Clock", "Harbour Lights"), names(service.getPlaylistTracks("7001", "limit=10")));
        assertEquals(2, service.getArtistTracks("3002", "limit=10").getResults().size());
        assertEquals(Arrays.asList("Rain Clock", "Circuit Prayer"), names(service.getSimilarTracks("5006", "limit=10")));
    }

    @Test
    public void pageBeyondTheEndGivesNoTracks() throws JamendoException {
        // Offset 10 with limit 10 lies beyond the album's tracks; the service returns null here
        // rather than an empty ApiData.
        assertNull(service.getAlbumTracks("4001", "limit=10&offset=10"));
    }

    @Test(expected = JamendoException.class)
    public void rejectedRequestThrows() throws JamendoException {
        // The server refuses a non-numeric id, and the service raises that as JamendoException.
        service.getTracks("id=abc", false);
    }

    @Test
    public void aRateLimitedClientIdIsBlockedUntilNextMonthAndAnotherServes() {
        Context app = RuntimeEnvironment.getApplication();
        Configuration config = ConfigManager.getInstance(app).getConfiguration();
        // Of the 20 calls, exactly one may fail, with error code 6; after that the other id must
        // serve every call.
        config.setJamendoClientIds(Arrays.asList("limited-client", "open-client"));
        int limited = 0;
        try {
            for (int i = 0; i < 20; i++) {
                try {
                    service.getArtist("id=3001");
                } catch (JamendoException e) {
                    assertEquals(6, e.getErrorCode());
                    limited++;
                }
            }
        } finally {
            // Clears the ids and the shared service instance even when an assertion fails, so
            // later tests start with neither.
            config.setJamendoClientIds(null);
            JamendoService.instance = null;
        }
        assertEquals(1, limited);
        // The block is stored per id in the jamendoclientid preferences as a time in the future.
        assertTrue(app.getSharedPreferences("jamendoclientid", 0).getLong("limited-client", 0) > System.currentTimeMillis());
    }
}
