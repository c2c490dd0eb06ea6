/*
 * Feed.fm content stand-in routes for LocalServer (test class path only). GET /response.json answers the whole
 * catalogue the SDK reads, computed from the audio files under <server root>/<folder>:
 *   <folder>/<genres|moods|styles>/<name>/<artist> - <title>.wav
 * A file name met in several folders is one track, in each of their categories. Categories and artists get ids
 * 1, 2, ... in name order; popular_tracks lists every track, the newest file first. Tracks are downloaded
 * from the server's files; covers are <artist> - <title>_128.png and artists/<artist>_256.png if present.
 * Every request needs the API_KEY header (401 without it).
 */
package localserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public final class FeedFmRoutes implements LocalServer.Routes {

    public static final String CATALOGUE = "/response.json";
    private static final String[] KINDS = {"genres", "moods", "styles"};

    private final String folder;

    public FeedFmRoutes(String folder) {
        this.folder = folder;
    }

    @Override
    public void register(LocalServer server) {
        server.route(CATALOGUE, ex -> {
            if (ex.getRequestHeaders().getFirst("API_KEY") == null) {
                LocalServer.send(ex, 401, "text/plain", "missing API_KEY".getBytes());
                return;
            }
            File dir = server.file(folder);
            Map<String, Map<String, Object>> tracks = new LinkedHashMap<>();
            Map<String, File> files = new LinkedHashMap<>();
            TreeSet<String> artistNames = new TreeSet<>();
            Map<String, Object> body = new LinkedHashMap<>();
            for (MusicFiles.Track t : MusicFiles.tracks(server, dir)) if (!t.artist.isEmpty()) artistNames.add(t.artist);
            List<String> artistList = new ArrayList<>(artistNames);
            for (String kind : KINDS) {
                List<Object> categories = new ArrayList<>();
                int id = 0;
                for (File category : MusicFiles.folders(new File(dir, kind))) {
                    id++;
                    categories.add(Map.of("name", category.getName(), "id", id, "others", false));
                    for (MusicFiles.Track t : MusicFiles.tracks(server, category)) {
                        files.putIfAbsent(t.id, t.file);
                        Map<String, Object> track = tracks.computeIfAbsent(t.id, k -> track(server, t, artistList));
                        @SuppressWarnings("unchecked")
                        List<Integer> ids = (List<Integer>) track.get(kind.equals("genres") ? "genre" : kind);
                        ids.add(id);
                    }
                }
                body.put(kind, categories);
            }
            List<Object> artists = new ArrayList<>();
            for (int i = 0; i < artistList.size(); i++) {
                String name = artistList.get(i);
                artists.add(Map.of("name", name, "imageUrl", server.url(folder + "/artists/" + name + ".png"), "id", i + 1, "others", false));
            }
            List<String> popular = new ArrayList<>(tracks.keySet());
            popular.sort(Comparator.comparingLong((String id) -> files.get(id).lastModified()).reversed());
            body.put("tracks", new ArrayList<>(tracks.values()));
            body.put("popular_tracks", popular);
            body.put("artists", artists);
            LocalServer.sendJson(ex, 200, body);
        });
    }

    private Map<String, Object> track(LocalServer server, MusicFiles.Track t, List<String> artists) {
        Map<String, Object> track = new LinkedHashMap<>();
        track.put("id", t.id);
        track.put("title", t.title);
        track.put("subtitle", t.artist);
        track.put("artistId", t.artist.isEmpty() ? null : artists.indexOf(t.artist) + 1);
        track.put("downloadUrl", server.url(t.rel));
        track.put("imageUrl", server.url(t.rel.substring(0, t.rel.lastIndexOf('.')) + ".png"));
        track.put("duration", t.durationMs);
        track.put("genre", new ArrayList<Integer>());
        track.put("moods", new ArrayList<Integer>());
        track.put("styles", new ArrayList<Integer>());
        return track;
    }
}
