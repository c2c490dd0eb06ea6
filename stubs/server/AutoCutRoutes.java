/*
 * AutoCut service stand-in routes for LocalServer (test class path only):
 *   GET  <prefix>/data.zip   a zip of every file under <server root>/<folder>/data (the themes' templates and
 *                            segments), made from the folder at each request
 *   POST <prefix>/selected-tracks  body {"ids":[...]}: the tracks under <folder>/tracks whose file name (less the
 *                            extension) is one of the ids, as [{"id","url","size"}]
 * Track files themselves are served by LocalServer's file route (<folder>/tracks/<file>).
 */
package localserver;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class AutoCutRoutes implements LocalServer.Routes {

    public static final String PREFIX = "/autocut";
    public static final String DATA = PREFIX + "/data.zip";
    public static final String TRACKS = PREFIX + "/selected-tracks";

    private final String folder;

    public AutoCutRoutes(String folder) {
        this.folder = folder;
    }

    @Override
    public void register(LocalServer server) {
        server.route(DATA, ex -> {
            File data = new File(server.root(), folder + "/data");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                add(zip, data, "");
            }
            LocalServer.send(ex, 200, "application/zip", bytes.toByteArray());
        });
        server.route(TRACKS, ex -> {
            JsonObject body = LocalServer.GSON.fromJson(
                    new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            List<String> ids = new ArrayList<>();
            body.getAsJsonArray("ids").forEach(id -> ids.add(id.getAsString()));
            List<Map<String, Object>> tracks = new ArrayList<>();
            File[] files = new File(server.root(), folder + "/tracks").listFiles();
            if (files != null) {
                for (File f : files) {
                    String id = f.getName().replaceFirst("\\.[^.]*$", "");
                    if (!ids.contains(id)) continue;
                    Map<String, Object> track = new LinkedHashMap<>();
                    track.put("id", id);
                    track.put("url", server.url(folder + "/tracks/" + f.getName()));
                    track.put("size", f.length());
                    tracks.add(track);
                }
            }
            LocalServer.sendJson(ex, 200, tracks);
        });
    }

    private static void add(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                add(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }
}
