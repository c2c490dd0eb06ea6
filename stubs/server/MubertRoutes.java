/*
 * Mubert stand-in routes for LocalServer (test class path only): the four POST methods the SDK calls under
 * /v2/ (use url("v2/") as the endpoint), computed from the audio files under <server root>/<folder>:
 *   <folder>/<category>/<group>/<channel>/<any name>.wav   the material a channel's tracks are made from
 * GetServiceAccess gives a PAT (a hash of custom_id, license and token) only when license and token are set,
 * else error 300. The other methods need a PAT given out before (else error 106). RequestTrack starts one task
 * per requested track: each copies the next material file of the channel to <folder>/generated/<task>.<format>
 * in the background; TrackStatus reports a task done (2) once its file is complete, in progress (1) before.
 * Categories, groups and channels get ids 1, 2, ... in name order; a playlist is "<category>.<group>.<channel>".
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MubertRoutes implements LocalServer.Routes {

    public static final String ENDPOINT = "v2/";
    private static final String GENERATED = "generated";

    private final String folder;
    /**
     * PATs handed out by GetServiceAccess; every method other than GetServiceAccess answers error
     * 106 unless its pat is in this set.
     */
    private final Set<String> pats = ConcurrentHashMap.newKeySet();
    /**
     * Task ids per PAT in request order, so TrackStatus lists only the tasks that PAT started.
     */
    private final Map<String, List<String>> tasksByPat = new ConcurrentHashMap<>();
    /**
     * Task id to the path, relative to the server root, where that task's copy lands; task()
     * checks this file to report done or processing.
     */
    private final Map<String, String> taskFiles = new ConcurrentHashMap<>();
    /**
     * A single thread, so the queued copies run one after another in the order they were
     * requested.
     */
    private final ExecutorService generator = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "MubertGenerator");
        t.setDaemon(true);
        return t;
    });
    /**
     * Counts tracks across all RequestTrack calls and is taken modulo the channel's material count
     * to rotate files: with 3 files, a request for 2 tracks takes files 0 and 1, and the next
     * request for 2 takes files 2 and 0.
     */
    private int nextMaterial;

    public MubertRoutes(String folder) {
        this.folder = folder;
    }

    @Override
    public void register(LocalServer server) {
        server.route("/" + ENDPOINT, ex -> {
            // Drops the leading slash and ENDPOINT, leaving the method name: "/v2/TrackStatus"
            // gives "TrackStatus".
            String method = ex.getRequestURI().getPath().substring(ENDPOINT.length() + 1);
            @SuppressWarnings("unchecked")
            Map<String, Object> params = (Map<String, Object>) MusicFiles.jsonBody(ex).getOrDefault("params", Map.of());
            if (method.equals("GetServiceAccess")) {
                String license = String.valueOf(params.getOrDefault("license", ""));
                String token = String.valueOf(params.getOrDefault("token", ""));
                // Errors go out with HTTP 200 and the code in the body (see error()), so a client
                // has to read the body to see the failure.
                if (license.isEmpty() || token.isEmpty()) {
                    error(ex, 300, "license is not active");
                    return;
                }
                // A missing custom_id comes back as null from params.get and is written as "null"
                // in the hashed string.
                String pat = MusicFiles.id(params.get("custom_id") + "/" + license + "/" + token);
                pats.add(pat);
                LocalServer.sendJson(ex, 200, Map.of("data", Map.of("code", "1", "text", "ok", "pat", pat)));
                return;
            }
            // This check comes before the method switch, so a request with a bad PAT gets error
            // 106 even for a method that would otherwise answer 404.
            String pat = String.valueOf(params.getOrDefault("pat", ""));
            if (!pats.contains(pat)) {
                error(ex, 106, "wrong pat");
                return;
            }
            switch (method) {
                case "GetPlayMusic":
                    LocalServer.sendJson(ex, 200, Map.of("data", Map.of("categories", categories(server))));
                    return;
                case "RequestTrack":
                    requestTrack(server, ex, pat, params);
                    return;
                case "TrackStatus":
                    List<Object> tasks = new ArrayList<>();
                    // A PAT that has not requested tracks yet gets an empty list; each task's
                    // status is read again from its file on every call.
                    for (String task : tasksByPat.getOrDefault(pat, List.of())) tasks.add(task(server, task));
                    LocalServer.sendJson(ex, 200, Map.of("data", Map.of("tasks", tasks)));
                    return;
                default:
                    LocalServer.send(ex, 404, "text/plain", "no method".getBytes());
            }
        });
    }

    private static void error(HttpExchange ex, int code, String text) throws IOException {
        LocalServer.sendJson(ex, 200, Map.of("error", Map.of("code", code, "text", text)));
    }

    private List<Object> categories(LocalServer server) {
        List<Object> categories = new ArrayList<>();
        // Removing the generated folder keeps RequestTrack's own output out of the categories;
        // channel() removes it the same way, so category ids match in both places.
        List<File> categoryDirs = MusicFiles.folders(server.file(folder));
        categoryDirs.removeIf(f -> f.getName().equals(GENERATED));
        for (int c = 0; c < categoryDirs.size(); c++) {
            List<Object> groups = new ArrayList<>();
            List<File> groupDirs = MusicFiles.folders(categoryDirs.get(c));
            for (int g = 0; g < groupDirs.size(); g++) {
                List<Object> channels = new ArrayList<>();
                List<File> channelDirs = MusicFiles.folders(groupDirs.get(g));
                for (int ch = 0; ch < channelDirs.size(); ch++) {
                    channels.add(Map.of("channel_id", ch + 1, "name", channelDirs.get(ch).getName()));
                }
                groups.add(Map.of("name", groupDirs.get(g).getName(), "group_id", g + 1, "channels", channels));
            }
            String name = categoryDirs.get(c).getName();
            // Ids are 1-based positions in the folder lists; the playlist field holds only the
            // category id, while RequestTrack expects "<category>.<group>.<channel>".
            categories.add(Map.of("category_id", c + 1, "name", name, "playlist", String.valueOf(c + 1), "groups", groups));
        }
        return categories;
    }

    /** The channel folder of a playlist "<category>.<group>.<channel>", or null. */
    private File channel(LocalServer server, String playlist) {
        File dir = server.file(folder);
        List<File> categories = MusicFiles.folders(dir);
        categories.removeIf(f -> f.getName().equals(GENERATED));
        try {
            // "2.1.3" gives the second category, its first group and its third channel; too few
            // parts, a non-number or an id out of range throws a RuntimeException, and the method
            // returns null.
            String[] ids = playlist.split("\\.");
            File category = categories.get(Integer.parseInt(ids[0]) - 1);
            File group = MusicFiles.folders(category).get(Integer.parseInt(ids[1]) - 1);
            return MusicFiles.folders(group).get(Integer.parseInt(ids[2]) - 1);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void requestTrack(LocalServer server, HttpExchange ex, String pat, Map<String, Object> params) throws IOException {
        File channel = channel(server, String.valueOf(params.get("playlist")));
        List<MusicFiles.Track> material = MusicFiles.tracks(server, channel);
        // This check answers 400 whenever the playlist's channel yields no material.
        if (material.isEmpty()) {
            error(ex, 400, "no such playlist");
            return;
        }
        // The count is parsed as a double, so "3" and 3.0 both give 3, and any fraction is cut
        // off; 0 or a negative count becomes 1.
        int count = Math.max(1, (int) Double.parseDouble(String.valueOf(params.getOrDefault("tracks_count", "1"))));
        String format = String.valueOf(params.getOrDefault("format", "mp3"));
        List<Object> tasks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // A fresh id for each track gives each task its own output file.
            String task = UUID.randomUUID().toString().replace("-", "");
            String rel = folder + "/" + GENERATED + "/" + task + "." + format;
            taskFiles.put(task, rel);
            tasksByPat.computeIfAbsent(pat, k -> new ArrayList<>()).add(task);
            File source = material.get(nextMaterial++ % material.size()).file;
            File target = server.file(rel);
            // The copy goes to a ".part" file first, then an atomic move gives it the final name,
            // so task() sees the target as a file only once the copy is complete.
            generator.execute(() -> {
                try {
                    target.getParentFile().mkdirs();
                    File part = new File(target.getPath() + ".part");
                    Files.copy(source.toPath(), part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    Files.move(part.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
            // The status is built straight away, so it usually reads processing (1), because the
            // copy is still queued.
            tasks.add(task(server, task));
        }
        LocalServer.sendJson(ex, 200, Map.of("data", Map.of("tasks", tasks)));
    }

    private Map<String, Object> task(LocalServer server, String task) {
        String rel = taskFiles.get(task);
        // The relative path stays under the folder, so server.file does not give null here, and
        // isFile is false until the move has happened.
        boolean done = server.file(rel).isFile();
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("task_id", task);
        item.put("task_status_code", done ? 2 : 1);
        item.put("task_status_text", done ? "done" : "processing");
        item.put("download_link", server.url(rel));
        return item;
    }
}
