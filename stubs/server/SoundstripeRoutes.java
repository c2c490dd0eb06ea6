/*
 * Soundstripe gateway stand-in routes for LocalServer (test class path only), answering the JSON:API shape the
 * SDK reads, computed from the audio files under <server root>/<folder>:
 *   <folder>/playlists/<playlist>/<artist> - <title>.wav   songs of a playlist (cover: <playlist>.png beside it)
 *   <folder>/<category>/<tag>/<artist> - <title>.wav       songs tagged <tag> in <category> (genre, mood, ...)
 * A file name met in several folders is one song. Songs are listed by path; search matches title or artist;
 * filter[tags][<category>]=<tag id> keeps the songs of that tag.
 * Every request needs the x-authorization header (401 without it). Paging: page[number] (from 1), page[size].
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SoundstripeRoutes implements LocalServer.Routes {

    public static final String AUTH_HEADER = "x-authorization";
    private static final String PLAYLISTS = "playlists";

    private final String folder;

    public SoundstripeRoutes(String folder) {
        this.folder = folder;
    }

    @Override
    public void register(LocalServer server) {
        server.route("/v1/", ex -> {
            // Only the presence of the x-authorization header is checked here, so any value
            // passes, whereas the Soundstripe API rejects a key it does not recognise.
            if (ex.getRequestHeaders().getFirst(AUTH_HEADER) == null) {
                LocalServer.send(ex, 401, "text/plain", "missing x-authorization".getBytes());
                return;
            }
            String[] path = ex.getRequestURI().getPath().substring("/v1/".length()).split("/");
            Map<String, String> query = LocalServer.query(ex);
            switch (path[0]) {
                case "songs":
                    if (path.length > 1) song(server, ex, path[1]);
                    else songs(server, ex, query);
                    break;
                case "playlists":
                    if (path.length > 1) playlist(server, ex, path[1], query);
                    else playlists(server, ex, query);
                    break;
                case "tags":
                    tags(server, ex, query.getOrDefault("filter[category]", ""));
                    break;
                default:
                    LocalServer.send(ex, 404, "text/plain", "not found".getBytes());
            }
        });
    }

    private File dir(LocalServer server) {
        return server.file(folder);
    }

    /** Every song once, with the tags (category -> tag ids, as /v1/tags gives them) of the folders holding it. */
    private Map<String, MusicFiles.Track> songs(LocalServer server, Map<String, Map<String, List<String>>> tags) throws IOException {
        Map<String, MusicFiles.Track> songs = new LinkedHashMap<>();
        for (MusicFiles.Track t : MusicFiles.tracks(server, dir(server))) {
            songs.putIfAbsent(t.id, t);
            File tagDir = t.file.getParentFile();
            String category = tagDir.getParentFile().getName();
            if (tagDir.getParentFile().getParentFile().equals(dir(server)) && !category.equals(PLAYLISTS)) {
                tags.computeIfAbsent(t.id, k -> new LinkedHashMap<>())
                        .computeIfAbsent(category, k -> new ArrayList<>()).add(MusicFiles.id(category + "/" + tagDir.getName()));
            }
        }
        return songs;
    }

    private void songs(LocalServer server, HttpExchange ex, Map<String, String> query) throws IOException {
        Map<String, Map<String, List<String>>> tags = new LinkedHashMap<>();
        List<MusicFiles.Track> found = new ArrayList<>();
        for (MusicFiles.Track t : songs(server, tags).values()) {
            // the SDK form-encodes its query before the call, so "+" stands for a space
            boolean ok = !query.containsKey("filter[q]")
                    || t.matches(URLDecoder.decode(query.get("filter[q]"), StandardCharsets.UTF_8));
            for (Map.Entry<String, String> e : query.entrySet()) {
                if (e.getKey().startsWith("filter[tags][")) {
                    String category = e.getKey().substring("filter[tags][".length(), e.getKey().length() - 1);
                    ok &= tags.getOrDefault(t.id, Map.of()).getOrDefault(category, List.of()).contains(e.getValue());
                }
            }
            if (ok) found.add(t);
        }
        int number = MusicFiles.intParam(query, "page[number]", 1);
        int size = MusicFiles.intParam(query, "page[size]", 20);
        List<MusicFiles.Track> page = MusicFiles.page(found, number, size);
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("data", songItems(page));
        body.put("included", included(server, page));
        body.put("links", links(server, "v1/songs", number, size, found.size()));
        LocalServer.sendJson(ex, 200, body);
    }

    private void song(LocalServer server, HttpExchange ex, String id) throws IOException {
        MusicFiles.Track t = songs(server, new LinkedHashMap<>()).get(id);
        if (t == null) {
            LocalServer.send(ex, 404, "text/plain", "no song".getBytes());
            return;
        }
        LocalServer.sendJson(ex, 200, Map.of("data", songItems(List.of(t)).get(0), "included", included(server, List.of(t))));
    }

    private List<File> playlistDirs(LocalServer server) {
        return MusicFiles.folders(new File(dir(server), PLAYLISTS));
    }

    private Map<String, Object> playlistItem(LocalServer server, File dir, List<MusicFiles.Track> songs) {
        Map<String, Object> attributes = new LinkedHashMap<>();
        attributes.put("name", dir.getName());
        File cover = new File(dir.getParentFile(), dir.getName() + ".png");
        if (cover.isFile()) attributes.put("image", server.url(folder + "/" + PLAYLISTS + "/" + cover.getName()));
        Map<String, Object> relationships = new LinkedHashMap<>();
        relationships.put("playlist_categories", Map.of("data", List.of()));
        relationships.put("songs", Map.of("data", refs(songs, "songs")));
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", MusicFiles.id(PLAYLISTS + "/" + dir.getName()));
        item.put("type", "playlists");
        item.put("attributes", attributes);
        item.put("relationships", relationships);
        return item;
    }

    private void playlists(LocalServer server, HttpExchange ex, Map<String, String> query) throws IOException {
        List<File> dirs = playlistDirs(server);
        int number = MusicFiles.intParam(query, "page[number]", 1);
        int size = MusicFiles.intParam(query, "page[size]", 20);
        List<Object> data = new ArrayList<>();
        for (File dir : MusicFiles.page(dirs, number, size)) data.add(playlistItem(server, dir, MusicFiles.tracks(server, dir)));
        LocalServer.sendJson(ex, 200, Map.of("data", data, "links", links(server, "v1/playlists", number, size, dirs.size())));
    }

    private void playlist(LocalServer server, HttpExchange ex, String id, Map<String, String> query) throws IOException {
        for (File dir : playlistDirs(server)) {
            if (MusicFiles.id(PLAYLISTS + "/" + dir.getName()).equals(id)) {
                List<MusicFiles.Track> page = MusicFiles.page(MusicFiles.tracks(server, dir),
                        MusicFiles.intParam(query, "page[number]", 1), MusicFiles.intParam(query, "page[size]", 20));
                List<Object> included = new ArrayList<>(songItems(page));
                included.addAll(included(server, page));
                LocalServer.sendJson(ex, 200, Map.of("data", playlistItem(server, dir, page), "included", included));
                return;
            }
        }
        LocalServer.send(ex, 404, "text/plain", "no playlist".getBytes());
    }

    private void tags(LocalServer server, HttpExchange ex, String category) throws IOException {
        List<Object> data = new ArrayList<>();
        if (!category.equals(PLAYLISTS)) {
            for (File tag : MusicFiles.folders(new File(dir(server), category))) {
                data.add(Map.of("id", MusicFiles.id(category + "/" + tag.getName()), "type", "tags",
                        "attributes", Map.of("name", tag.getName(), "category", category)));
            }
        }
        LocalServer.sendJson(ex, 200, Map.of("data", data));
    }

    private static List<Object> refs(List<MusicFiles.Track> songs, String type) {
        List<Object> refs = new ArrayList<>();
        for (MusicFiles.Track t : songs) refs.add(Map.of("id", t.id, "type", type));
        return refs;
    }

    private static List<Object> songItems(List<MusicFiles.Track> songs) {
        List<Object> items = new ArrayList<>();
        for (MusicFiles.Track t : songs) {
            Map<String, Object> relationships = new LinkedHashMap<>();
            relationships.put("artists", Map.of("data", List.of(Map.of("id", MusicFiles.id("artist/" + t.artist), "type", "artists"))));
            relationships.put("audio_files", Map.of("data", List.of(Map.of("id", "a" + t.id, "type", "audio_files"))));
            items.add(Map.of("id", t.id, "type", "songs", "attributes", Map.of("title", t.title), "relationships", relationships));
        }
        return items;
    }

    /** The audio file and the artist of each song. */
    private static List<Object> included(LocalServer server, List<MusicFiles.Track> songs) {
        List<Object> items = new ArrayList<>();
        for (MusicFiles.Track t : songs) {
            Map<String, Object> audio = new LinkedHashMap<>();
            audio.put("duration", t.durationMs / 1000.0);
            audio.put("song_id", t.id);
            audio.put("versions", Map.of("mp3", server.url(t.rel)));
            items.add(Map.of("id", "a" + t.id, "type", "audio_files", "attributes", audio));
            items.add(Map.of("id", MusicFiles.id("artist/" + t.artist), "type", "artists", "attributes", Map.of("name", t.artist)));
        }
        return items;
    }

    private static Map<String, Object> links(LocalServer server, String path, int number, int size, int total) {
        int last = size <= 0 ? 1 : Math.max(1, (total + size - 1) / size);
        Map<String, Object> links = new LinkedHashMap<>();
        links.put("self", server.url(path + "?page[number]=" + number));
        links.put("first", server.url(path + "?page[number]=1"));
        if (number > 1) links.put("prev", server.url(path + "?page[number]=" + (number - 1)));
        if (number < last) links.put("next", server.url(path + "?page[number]=" + (number + 1)));
        links.put("last", server.url(path + "?page[number]=" + last));
        links.put("meta", Map.of("total_count", total));
        return links;
    }
}
