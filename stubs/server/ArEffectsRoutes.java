/*
 * AR-mask server stand-in routes for LocalServer (test class path only). GET /ar/effects lists the mask zips
 * found under <server root>/<folder>: for each <name>.zip its url, the url of <name>.png beside it if there is
 * one (preview), the zip's MD5 (eTag) and the name of the sub-folder holding it (ar_type, none at the top).
 * A missing folder answers 500. Zips and previews are downloaded from the server's files.
 */
package localserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class ArEffectsRoutes implements LocalServer.Routes {

    public static final String LIST = "/ar/effects";

    private final String folder;

    public ArEffectsRoutes(String folder) {
        this.folder = folder;
    }

    @Override
    public void register(LocalServer server) {
        server.route(LIST, ex -> {
            File dir = server.file(folder);
            if (dir == null || !dir.isDirectory()) {
                LocalServer.send(ex, 500, "text/plain", ("no mask folder " + folder).getBytes());
                return;
            }
            List<Map<String, String>> effects = new ArrayList<>();
            for (Path zip : zips(dir.toPath())) {
                String rel = folder + "/" + dir.toPath().relativize(zip).toString().replace(File.separatorChar, '/');
                String base = rel.substring(0, rel.length() - ".zip".length());
                Map<String, String> effect = new LinkedHashMap<>();
                effect.put("url", server.url(rel));
                if (new File(server.root(), base + ".png").isFile()) effect.put("preview", server.url(base + ".png"));
                effect.put("eTag", LocalServer.md5(zip.toFile()));
                Path parent = zip.getParent();
                if (!parent.equals(dir.toPath())) effect.put("ar_type", parent.getFileName().toString());
                effects.add(effect);
            }
            LocalServer.sendJson(ex, 200, Map.of("effects", effects));
        });
    }

    private static List<Path> zips(Path dir) throws IOException {
        try (Stream<Path> files = Files.walk(dir)) {
            return files.filter(p -> p.toString().endsWith(".zip")).sorted().collect(Collectors.toList());
        }
    }
}
