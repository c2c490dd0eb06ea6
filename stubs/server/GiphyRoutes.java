/*
 * Giphy stand-in routes for LocalServer (test class path only): the three GET methods the SDK's sticker
 * loader calls under /v1/ (use url("v1/") as the endpoint), computed from the GIF files under
 * <server root>/<folder>: each <name>.gif is a sticker with id and title <name>, its original image the file
 * itself and its small preview <name>.preview.gif beside it when there is one, else the file too.
 *   stickers/trending?offset&limit          every sticker in name order
 *   stickers/search?q&offset&limit          stickers whose name contains q (any case)
 *   gifs/?ids=a,b&offset                    the stickers with those ids, in the order asked
 * Each answers {data: [...], pagination: {offset, total_count, count}}; every call needs api_key equal to the
 * key the routes were made with (else 401). The GIFs are downloaded from the server's files.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class GiphyRoutes implements LocalServer.Routes {

    public static final String ENDPOINT = "v1/";
    private static final String PREVIEW = ".preview.gif";
    private static final int DEFAULT_LIMIT = 50;

    private final String folder;
    private final String apiKey;

    public GiphyRoutes(String folder, String apiKey) {
        this.folder = folder;
        this.apiKey = apiKey;
    }

    @Override
    public void register(LocalServer server) {
        server.route("/" + ENDPOINT, ex -> {
            Map<String, String> query = LocalServer.query(ex);
            if (!apiKey.equals(query.get("api_key"))) {
                LocalServer.sendJson(ex, 401, Map.of("message", "Unauthorized"));
                return;
            }
            String method = ex.getRequestURI().getPath().substring(ENDPOINT.length() + 1);
            List<String> names = stickerNames(server);
            List<String> found = new ArrayList<>();
            if (method.equals("stickers/trending")) {
                found.addAll(names);
            } else if (method.equals("stickers/search")) {
                String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                for (String name : names) {
                    if (name.toLowerCase(Locale.ROOT).contains(q)) found.add(name);
                }
            } else if (method.equals("gifs/") || method.equals("gifs")) {
                for (String id : query.getOrDefault("ids", "").split(",")) {
                    if (names.contains(id)) found.add(id);
                }
            } else {
                LocalServer.sendJson(ex, 404, Map.of("message", "Not found"));
                return;
            }
            page(ex, server, found, intParam(query, "offset", 0), intParam(query, "limit", DEFAULT_LIMIT));
        });
    }

    private List<String> stickerNames(LocalServer server) {
        File dir = server.file(folder);
        File[] files = dir == null ? null : dir.listFiles((d, n) -> n.endsWith(".gif") && !n.endsWith(PREVIEW));
        List<String> names = new ArrayList<>();
        if (files != null) {
            for (File f : files) names.add(f.getName().substring(0, f.getName().length() - 4));
        }
        names.sort(null);
        return names;
    }

    private void page(HttpExchange ex, LocalServer server, List<String> found, int offset, int limit) throws IOException {
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = offset; i < found.size() && data.size() < limit; i++) {
            String name = found.get(i);
            String original = folder + "/" + name + ".gif";
            File preview = server.file(folder + "/" + name + PREVIEW);
            Map<String, Object> images = new LinkedHashMap<>();
            images.put("fixed_height_small", Map.of("url", server.url(preview != null && preview.isFile() ? folder + "/" + name + PREVIEW : original)));
            images.put("original", Map.of("url", server.url(original)));
            Map<String, Object> sticker = new LinkedHashMap<>();
            sticker.put("id", name);
            sticker.put("title", name);
            sticker.put("images", images);
            data.add(sticker);
        }
        Map<String, Object> pagination = new LinkedHashMap<>();
        pagination.put("offset", offset);
        pagination.put("total_count", found.size());
        pagination.put("count", data.size());
        LocalServer.sendJson(ex, 200, Map.of("data", data, "pagination", pagination));
    }

    private static int intParam(Map<String, String> query, String key, int fallback) {
        try {
            return Integer.parseInt(query.getOrDefault(key, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
