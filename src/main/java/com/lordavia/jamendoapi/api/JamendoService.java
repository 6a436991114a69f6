/*
 * Queries the Jamendo REST API for albums, tracks, users, artists and playlists, and parses the
 * JSON replies into ApiData objects with Gson. Each public method builds a query string, and
 * buildUrl prefixes the entity path and a client id and may add a weekly popularity order. fetch
 * then runs a blocking OkHttp call and parses the reply. The nested endpoints unwrap their first
 * result and copy its album or artist fields onto each child. A shared instance holds the current
 * client id and the context; setContext must receive a ClientIdManager.ClientIdProvider before ids
 * can be found or rotated after a rate-limit reply.
 */
package com.lordavia.jamendoapi.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lordavia.jamendoapi.bean.Album;
import com.lordavia.jamendoapi.bean.AlbumTrack;
import com.lordavia.jamendoapi.bean.ApiData;
import com.lordavia.jamendoapi.bean.Artist;
import com.lordavia.jamendoapi.bean.ArtistAlbum;
import com.lordavia.jamendoapi.bean.ArtistTrack;
import com.lordavia.jamendoapi.bean.PlaylistTrack;
import com.lordavia.jamendoapi.bean.Track;
import com.lordavia.jamendoapi.bean.User;
import com.lordavia.jamendoapi.cache.ClientIdManager;
import com.lordavia.musictracker.util.HttpUtils;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class JamendoService {
    static volatile JamendoService instance;
    private Context context;
    private String clientId;
    private Set<String> unorderedEndpoints = new HashSet<>();
    private OkHttpClient httpClient;
    static String TAG = "JamendoService";

    /**
     * Double-checked locking on the volatile field creates one shared instance lazily; the public
     * constructor still allows separate instances with their own client id and context.
     */
    public static final JamendoService getInstance() {
        if (instance == null) {
            synchronized (JamendoService.class) {
                if (instance == null) {
                    instance = new JamendoService();
                }
            }
        }
        return instance;
    }

    public JamendoService() {
        httpClient = new OkHttpClient();
        httpClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);
        httpClient.setReadTimeout(5000, TimeUnit.MILLISECONDS);

        // buildUrl matches these by exact entity string, so a new sub-path must be listed on its
        // own to skip the order.
        unorderedEndpoints.add("radios");
        unorderedEndpoints.add("playlists");
        unorderedEndpoints.add("playlists/tracks");
        unorderedEndpoints.add("tracks/similar");
    }

    /**
     * Blocks the calling thread until a reply arrives or a timeout occurs. Network and read
     * failures come back as an ApiData holding the message and code -1 instead of an exception,
     * while a parsed reply whose status is not "success" throws JamendoException with the reply's
     * message and code.
     */
    private <T>ApiData<T> fetch(String url, Type type) throws JamendoException {
        ApiData<T> apiData;
        // The client_id value is masked in the logged URL; the pattern stops at the next '&', so
        // the other parameters stay readable.
        Log.d(TAG, url.replaceAll("client_id=[^&]*", "client_id=***"));
        try {
            Request request = new Request.Builder()
                    .url(HttpUtils.resolveUrl(url))
                    .build();
            // Fails with an IOException when the 15-second connect or 5-second read limit set in
            // the constructor runs out.
            Response response = httpClient.newCall(request).execute();
            String responseJson = response.body().string();
            Gson gson = new Gson();
            apiData = gson.fromJson(responseJson, type);
            // On code 6, block the current client id until the start of next month and switch to another one.
            if (apiData.getHeaders().getCode() == 6 &&
                    context != null &&
                    context instanceof ClientIdManager.ClientIdProvider) {
                Calendar calendar = Calendar.getInstance();
                // Targets the first instant of next month; Calendar is lenient by default, so
                // month 12 from a December date rolls into January of the following year.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // The blocked id is read back from the request just sent, not from the field,
                // because getClientId may have picked a random id for this call.
                String blockedId = request.httpUrl().queryParameter("client_id");
                // The manager records the expiry for blockedId and returns a random id that is
                // still usable, or null when every id is blocked.
                String nextId = ClientIdManager.getInstance().nextAvailableClientId(context, blockedId, calendar.getTimeInMillis());
                setClientId(nextId);
                ((ClientIdManager.ClientIdProvider) context).onRateLimited(blockedId);
            }
            // This check runs after the rate-limit handling, so a code 6 reply still switches ids
            // and then throws.
            if (!"success".equals(apiData.getHeaders().getStatus())) {
                throw new JamendoException(apiData.getHeaders().getError_message(), apiData.getHeaders().getCode());
            }
        } catch (IOException e) {
            apiData = new ApiData<>(e.getMessage(), -1);
        }

        return apiData;
    }

    private void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Example: buildUrl("tracks", "limit=10") gives the tracks path with client_id, then
     * &limit=10&order=popularity_week_desc. With an empty or null param, only the path and client
     * id are returned and no order is added. The client id is looked up again on each call.
     */
    private String buildUrl(String entity, String param) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(String.format(Locale.US, "https://api.jamendo.com/v3.0/%1$s/?client_id=%2$s", entity, getClientId()));
        if (!TextUtils.isEmpty(param)) {
            urlBuilder.append("&" + param);

            // Entities in unorderedEndpoints get no "order" parameter
            if (!unorderedEndpoints.contains(entity)) {
                urlBuilder.append("&order=popularity_week_desc");
            }
        }
        return urlBuilder.toString();
    }

    public ApiData<Album> getAlbum(String param) throws JamendoException {
        String url = buildUrl("albums", param);
        Type type = new TypeToken<ApiData<Album>>(){}.getType();
        return fetch(url, type);
    }

    // Return: ApiData<Track>
    public ApiData<Track> getAlbumTracks(String albumId, String params) throws JamendoException {
        // Stays null when the reply is unsuccessful or has no results; otherwise it receives the
        // first album entry's tracks under the original headers.
        ApiData<Track> trackApiData = null;
        ApiData<AlbumTrack> albumTrackApiData = null;

        StringBuilder paramsWithId = new StringBuilder();
        paramsWithId.append(params);
        // The caller's params come first, so "limit=5" becomes "limit=5&id=" followed by the album
        // id.
        paramsWithId.append("&id=").append(albumId);
        albumTrackApiData = fetch(buildUrl("albums/tracks", paramsWithId.toString()),
                new TypeToken<ApiData<AlbumTrack>>(){}.getType());

        if (albumTrackApiData.getResults() != null &&
                albumTrackApiData.isSuccess() &&
                albumTrackApiData.getResults().size() > 0) {
            AlbumTrack albumTrack = albumTrackApiData.getResults().get(0);
            List<Track> tracks = albumTrack.getTracks();
            // Each track is stamped with the album's id, name, artist and image, since the nested
            // track objects are used with those fields taken from their parent.
            for (Track track: tracks) {
                track.setAlbum_id(albumTrack.getId());
                track.setAlbum_name(albumTrack.getName());
                track.setArtist_id(albumTrack.getArtist_id());
                track.setArtist_name(albumTrack.getArtist_name());
                track.setImage(albumTrack.getImage());
            }
            trackApiData = new ApiData<>();
            trackApiData.setHeaders(albumTrackApiData.getHeaders());
            trackApiData.setResults(tracks);
        }
        return trackApiData;
    }

    public ApiData<Track> getTracks(
            String param,
            boolean isFeatured) throws JamendoException {
        StringBuilder trackParams = new StringBuilder();
        trackParams.append(param);
        // With isFeatured the query is never empty, so buildUrl always appends the popularity
        // order in that case.
        if (isFeatured) {
            trackParams.append("&featured=1");
        }
        return fetch(buildUrl("tracks", trackParams.toString()),
                new TypeToken<ApiData<Track>>(){}.getType());
    }

    /**
     * Without a context that implements ClientIdProvider, no client id can be found and rate-limit
     * replies do not rotate ids.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public ApiData<User> getUser(String param) throws JamendoException {
        String url = buildUrl("users", param);
        Type type = new TypeToken<ApiData<User>>(){}.getType();
        return fetch(url, type);
    }

    public ApiData<Track> getPlaylistTracks(
            String playlistId,
            String params) throws JamendoException {
        ApiData<Track> apiData = null;
        StringBuilder paramsWithId = new StringBuilder();
        paramsWithId.append(params);
        paramsWithId.append("&id=").append(playlistId);
        ApiData<PlaylistTrack> playlistTrackApiData = fetch(buildUrl("playlists/tracks", paramsWithId.toString()),
                new TypeToken<ApiData<PlaylistTrack>>(){}.getType());

        // This is gated on the header's results_count rather than the list size, and the tracks
        // are returned without album or artist fields filled in.
        if (playlistTrackApiData != null &&
                playlistTrackApiData.isSuccess() &&
                playlistTrackApiData.getHeaders().getResults_count() > 0) {
            List<Track> tracks = playlistTrackApiData.getResults().get(0).getTracks();

            apiData = new ApiData<>();
            apiData.setHeaders(playlistTrackApiData.getHeaders());
            apiData.setResults(tracks);
        }
        return apiData;
    }

    public String getClientId() {
        // With no stored id, each call asks the manager again and keeps no answer, so consecutive
        // URLs may carry different random ids until a rate-limit reply sets the field.
        if (clientId == null) {
            return ClientIdManager.getInstance().nextAvailableClientId(context, null, 0);
        } else {
            return clientId;
        }
    }

    public ApiData<Artist> getArtist(String param) throws JamendoException {
        String url = buildUrl("artists", param);
        Type type = new TypeToken<ApiData<Artist>>(){}.getType();
        return fetch(url, type);
    }

    /**
     * Uses only the first artist entry and stamps its id and name on each track; returns null when
     * the reply fails or reports zero results.
     */
    public ApiData<Track> getArtistTracks(String artistId, String param) throws JamendoException {
        ApiData<Track> apiData = null;
        StringBuilder params = new StringBuilder();
        params.append(param).append("&id=").append(artistId);
        ApiData<ArtistTrack> artistTrackApiData = fetch(buildUrl("artists/tracks", params.toString()),
                new TypeToken<ApiData<ArtistTrack>>(){}.getType());
        if (artistTrackApiData != null &&
                artistTrackApiData.isSuccess() &&
                artistTrackApiData.getHeaders().getResults_count() > 0) {
            apiData = new ApiData<>();
            ArtistTrack artistTrack = artistTrackApiData.getResults().get(0);
            List<Track> tracks = artistTrack.getTracks();
            for (Track track: tracks) {
                track.setArtist_id(artistTrack.getId());
                track.setArtist_name(artistTrack.getName());
            }
            apiData.setHeaders(artistTrackApiData.getHeaders());
            apiData.setResults(tracks);
        }
        return apiData;
    }

    public ApiData<Track> getSimilarTracks(String id, String param) throws JamendoException {
        StringBuilder params = new StringBuilder();
        // The id leads the query here, and "tracks/similar" is in unorderedEndpoints, so no
        // popularity order is appended.
        params.append("id=").append(id);
        params.append("&").append(param);
        return fetch(buildUrl("tracks/similar", params.toString()),
                new TypeToken<ApiData<Track>>(){}.getType());
    }

    /**
     * Works like getArtistTracks for albums, and also copies the artist image onto each album,
     * overwriting the album's own image value.
     */
    public ApiData<Album> getArtistAlbums(String id, String param) throws JamendoException {
        ApiData<Album> apiData = null;
        StringBuilder params = new StringBuilder();
        params.append(param).append("&id=").append(id);
        ApiData<ArtistAlbum> artistAlbumApiData = fetch(buildUrl("artists/albums", params.toString()),
                new TypeToken<ApiData<ArtistAlbum>>(){}.getType());
        if (artistAlbumApiData != null &&
                artistAlbumApiData.isSuccess() &&
                artistAlbumApiData.getHeaders().getResults_count() > 0) {
            ArtistAlbum artistAlbum = artistAlbumApiData.getResults().get(0);
            List<Album> albums = artistAlbum.getAlbums();
            for (Album album: albums) {
                album.setArtist_id(artistAlbum.getId());
                album.setArtist_name(artistAlbum.getName());
                album.setImage(artistAlbum.getImage());
            }

            apiData = new ApiData<>();
            apiData.setHeaders(artistAlbumApiData.getHeaders());
            apiData.setResults(albums);
        }

        return apiData;
    }
}
