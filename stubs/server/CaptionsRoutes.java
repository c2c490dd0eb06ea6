/*
 * Captions service stand-in routes for LocalServer (test class path only): the upload and transcribe calls
 * of the SDK's captions loader, with the URLs upload() and transcribe() give (pass them in the intent extras
 * ARG_CAPTIONS_UPLOAD_URL / ARG_CAPTIONS_TRANSCRIBE_URL). The transcripts come from the recordings under
 * <server root>/<folder>: each <name>.<audio extension> has its timed words in <name>.words, one
 * "<startMs> <endMs> <word>" a line.
 *   PUT  <upload>/<file name>?key=<api key>   (header Content-Language) stores the body under
 *        <folder>/uploads/ and answers 200 with its id in the x-transcribe-id header
 *   POST <transcribe>?api_key=<api key>&key=<id>&keep_alive=1   answers {text, segments: [{start, end, word}]}
 *        with the words of the recording whose bytes the upload has (MD5), 204 when no recording has them,
 *        404 for an unknown id
 * A wrong api key answers 403.
 */
package localserver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class CaptionsRoutes implements LocalServer.Routes {

    private static final String UPLOAD = "/captions/upload/";
    private static final String TRANSCRIBE = "/captions/transcribe";
    private static final String WORDS = ".words";

    private final String folder;
    private final String apiKey;
    private LocalServer server;

    public CaptionsRoutes(String folder, String apiKey) {
        this.folder = folder;
        this.apiKey = apiKey;
    }

    public String upload() {
        return server.url(UPLOAD.substring(1, UPLOAD.length() - 1));
    }

    public String transcribe() {
        return server.url(TRANSCRIBE.substring(1));
    }

    @Override
    public void register(LocalServer server) {
        this.server = server;
        server.route(UPLOAD, ex -> {
            if (!"PUT".equals(ex.getRequestMethod()) || !apiKey.equals(LocalServer.query(ex).get("key"))) {
                LocalServer.send(ex, 403, "text/plain", new byte[0]);
                return;
            }
            String id = UUID.randomUUID().toString();
            File uploaded = server.file(folder + "/uploads/" + id);
            uploaded.getParentFile().mkdirs();
            try (InputStream in = ex.getRequestBody()) {
                Files.write(uploaded.toPath(), in.readAllBytes());
            }
            ex.getResponseHeaders().set("x-transcribe-id", id);
            LocalServer.send(ex, 200, "text/plain", new byte[0]);
        });
        server.route(TRANSCRIBE, ex -> {
            Map<String, String> query = LocalServer.query(ex);
            if (!apiKey.equals(query.get("api_key"))) {
                LocalServer.send(ex, 403, "text/plain", new byte[0]);
                return;
            }
            File uploaded = server.file(folder + "/uploads/" + query.getOrDefault("key", ""));
            if (uploaded == null || !uploaded.isFile()) {
                LocalServer.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            File words = wordsOf(server.file(folder), LocalServer.md5(uploaded));
            if (words == null) {
                LocalServer.send(ex, 204, "text/plain", new byte[0]);
                return;
            }
            LocalServer.sendJson(ex, 200, transcript(words));
        });
    }

    /** The words file of the recording with that MD5, or null. */
    private static File wordsOf(File dir, String md5) throws IOException {
        File[] files = dir == null ? null : dir.listFiles(File::isFile);
        if (files == null) return null;
        for (File f : files) {
            String name = f.getName();
            int dot = name.lastIndexOf('.');
            if (dot < 0 || name.endsWith(WORDS)) continue;
            File words = new File(dir, name.substring(0, dot) + WORDS);
            if (words.isFile() && LocalServer.md5(f).equals(md5)) return words;
        }
        return null;
    }

    private static Map<String, Object> transcript(File words) throws IOException {
        List<Map<String, Object>> segments = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        for (String line : Files.readAllLines(words.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 3) continue;
            Map<String, Object> segment = new LinkedHashMap<>();
            segment.put("start", Long.parseLong(parts[0]));
            segment.put("end", Long.parseLong(parts[1]));
            segment.put("word", parts[2]);
            segments.add(segment);
            if (text.length() > 0) text.append(' ');
            text.append(parts[2]);
        }
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("text", text.toString());
        json.put("segments", segments);
        return json;
    }
}
