/*
 * Stand-in routes for a host's own music library (test class path only), answering what MusicLibraryConfig's
 * URLs point at (see urls()), computed from the audio files under <server root>/<folder>:
 *   <folder>/collections/<name>/<artist> - <title>.wav   and   <folder>/genres/<name>/<artist> - <title>.wav
 * A file name met in several folders is one track. Lists are POSTs with {"page":{"number","size"}} (number from
 * 1) and answer the next page when there is one; search also takes {"title"}. Durations are in nanoseconds.
 * Favourites and recents belong to the caller named by the auth header (401 without it): adding or removing
 * a favourite changes them; recents are the tracks downloaded through /download/, the latest first.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class MusicLibraryRoutes implements LocalServer.Routes {

    public static final String PREFIX = "/music-library/";

    private final String folder;
    private final String authHeader;
    private final Map<String, LinkedHashSet<String>> favorites = new ConcurrentHashMap<>();
    private final Map<String, LinkedHashSet<String>> recents = new ConcurrentHashMap<>();

    public MusicLibraryRoutes(String folder, String authHeader) {
        this.folder = folder;
        this.authHeader = authHeader;
    }

    /**
     * The URLs to set in MusicLibraryConfig, by its property names (collection and genre tracks and the
     * favourite changes take the name or the id through String.format).
     */
    public static Map<String, String> urls(LocalServer server) {
        Map<String, String> urls = new LinkedHashMap<>();
        urls.put("homeUrl", server.url(PREFIX + "home"));
        urls.put("allTracksUrl", server.url(PREFIX + "tracks"));
        urls.put("collectionsUrl", server.url(PREFIX + "collections"));
        urls.put("genresUrl", server.url(PREFIX + "genres"));
        urls.put("collectionTracksUrl", server.url(PREFIX + "collections/%s"));
        urls.put("genreTracksUrl", server.url(PREFIX + "genres/%s"));
        urls.put("favoriteTracksUrl", server.url(PREFIX + "favorites"));
        urls.put("addFavoriteTrackUrl", server.url(PREFIX + "favorites/add/%s"));
        urls.put("removeFavoriteTrackUrl", server.url(PREFIX + "favorites/remove/%s"));
        urls.put("recentTrackUrl", server.url(PREFIX + "recent"));
        urls.put("searchTracksUrl", server.url(PREFIX + "search"));
        return urls;
    }

    @Override
    public void register(LocalServer server) {
        server.route(PREFIX, ex -> {
            String[] path = ex.getRequestURI().getPath().substring(PREFIX.length()).split("/");
            String user = ex.getRequestHeaders().getFirst(authHeader);
            if (path[0].equals("download")) {
                MusicFiles.Track t = tracks(server).get(path.length > 1 ? path[1] : "");
                if (user != null && t != null) remember(recents, user, t.id);
                LocalServer.sendFile(ex, t == null ? null : t.file);
                return;
            }
            Map<String, Object> body = MusicFiles.jsonBody(ex);
            switch (path[0]) {
                case "home":
                    home(server, ex);
                    return;
                case "tracks":
                    tracksPage(server, ex, body, new ArrayList<>(tracks(server).values()));
                    return;
                case "collections":
                case "genres":
                    if (path.length > 1) tracksPage(server, ex, body, in(server, path[0], path[1]));
                    else LocalServer.sendJson(ex, 200, Map.of(path[0], playlists(server, path[0])));
                    return;
                case "search":
                    String title = String.valueOf(body.getOrDefault("title", ""));
                    List<MusicFiles.Track> found = new ArrayList<>();
                    for (MusicFiles.Track t : tracks(server).values()) if (t.matches(title)) found.add(t);
                    tracksPage(server, ex, body, found);
                    return;
                default:
            }
            if (user == null) {
                LocalServer.send(ex, 401, "text/plain", ("missing " + authHeader).getBytes());
                return;
            }
            switch (path[0]) {
                case "favorites":
                    if (path.length > 2 && path[1].equals("add")) remember(favorites, user, path[2]);
                    else if (path.length > 2) favorites.getOrDefault(user, new LinkedHashSet<>()).remove(path[2]);
                    if (path.length > 2) LocalServer.sendJson(ex, 200, Map.of("result", "ok"));
                    else tracksPage(server, ex, body, byIds(server, favorites.get(user)));
                    return;
                case "recent":
                    tracksPage(server, ex, body, byIds(server, recents.get(user)));
                    return;
                default:
                    LocalServer.send(ex, 404, "text/plain", "not found".getBytes());
            }
        });
    }

    private static void remember(Map<String, LinkedHashSet<String>> lists, String user, String id) {
        LinkedHashSet<String> ids = lists.computeIfAbsent(user, k -> new LinkedHashSet<>());
        synchronized (ids) {
            ids.remove(id);
            LinkedHashSet<String> reordered = new LinkedHashSet<>();
            reordered.add(id);
            reordered.addAll(ids);
            ids.clear();
            ids.addAll(reordered);
        }
    }

    private Map<String, MusicFiles.Track> tracks(LocalServer server) throws IOException {
        Map<String, MusicFiles.Track> tracks = new LinkedHashMap<>();
        for (MusicFiles.Track t : MusicFiles.tracks(server, server.file(folder))) tracks.putIfAbsent(t.id, t);
        return tracks;
    }

    private List<MusicFiles.Track> in(LocalServer server, String kind, String name) throws IOException {
        return MusicFiles.tracks(server, new File(server.file(folder), kind + "/" + name));
    }

    private List<MusicFiles.Track> byIds(LocalServer server, LinkedHashSet<String> ids) throws IOException {
        List<MusicFiles.Track> result = new ArrayList<>();
        Map<String, MusicFiles.Track> tracks = tracks(server);
        if (ids != null) for (String id : new ArrayList<>(ids)) if (tracks.containsKey(id)) result.add(tracks.get(id));
        return result;
    }

    private List<Object> playlists(LocalServer server, String kind) {
        List<Object> result = new ArrayList<>();
        for (File dir : MusicFiles.folders(new File(server.file(folder), kind))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("playlist_id", MusicFiles.id(kind + "/" + dir.getName()));
            item.put("title", dir.getName());
            File cover = new File(dir.getParentFile(), dir.getName() + ".png");
            if (cover.isFile()) item.put("image_url", server.url(folder + "/" + kind + "/" + cover.getName()));
            result.add(item);
        }
        return result;
    }

    private Map<String, Object> track(LocalServer server, MusicFiles.Track t) {
        String parent = t.file.getParentFile().getName();
        Map<String, Object> track = new LinkedHashMap<>();
        track.put("external_id", t.id);
        track.put("title", t.title);
        track.put("subtitle", t.artist);
        track.put("artist", t.artist);
        track.put("album", parent);
        track.put("duration", t.durationMs * 1_000_000L);
        track.put("url", server.url(PREFIX + "download/" + t.id));
        if (t.file.getParentFile().getParentFile().getName().equals("genres")) track.put("genre", parent);
        return track;
    }

    private void tracksPage(LocalServer server, HttpExchange ex, Map<String, Object> body, List<MusicFiles.Track> tracks) throws IOException {
        Object page = body.get("page");
        int number = page instanceof Map ? ((Number) ((Map<?, ?>) page).get("number")).intValue() : 1;
        int size = page instanceof Map ? ((Number) ((Map<?, ?>) page).get("size")).intValue() : tracks.size();
        List<Object> items = new ArrayList<>();
        for (MusicFiles.Track t : MusicFiles.page(tracks, number, size)) items.add(track(server, t));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("tracks", items);
        if (size > 0 && number * size < tracks.size()) result.put("next_page", Map.of("number", number + 1, "size", size));
        LocalServer.sendJson(ex, 200, Map.of("result", result));
    }

    private void home(LocalServer server, HttpExchange ex) throws IOException {
        List<Object> popular = new ArrayList<>();
        for (MusicFiles.Track t : tracks(server).values()) popular.add(track(server, t));
        Map<String, Object> home = new LinkedHashMap<>();
        home.put("popular_tracks", popular);
        home.put("genre_playlists", playlists(server, "genres"));
        home.put("collections", playlists(server, "collections"));
        LocalServer.sendJson(ex, 200, home);
    }
}
