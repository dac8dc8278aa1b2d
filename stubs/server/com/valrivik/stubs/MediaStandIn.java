// Stand-in for the media host (media.example): the live HLS stream a car pushes, served as
// /live/<SN>/<name>.m3u8 with a sliding window of 2 s segments /live/<SN>/<seq>.ts (the three sample
// segments under stubs/data/media repeat), and any other sample file by name (e.g. /hint.mp4).
package com.valrivik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class MediaStandIn implements HttpHandler {

    private static final int SEGMENTS = 3;
    private static final int SEGMENT_SECONDS = 2;
    private static final int WINDOW = 3;

    private final long startTime = System.currentTimeMillis();

    static File dataDir() {
        return new File(System.getProperty("valrivik.stubs", "stubs") + "/data/media/");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "media.example";
            }
            if (path.startsWith("/live/") && path.endsWith(".m3u8")) {
                String dir = path.substring(0, path.lastIndexOf('/') + 1);
                Http.send(exchange, 200, "application/vnd.apple.mpegurl",
                        playlist("http://" + host + dir).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/live/") && path.endsWith(".ts")) {
                String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 3);
                long seq;
                try {
                    seq = Long.parseLong(name);
                } catch (NumberFormatException e) {
                    Http.send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                File f = new File(dataDir(), "seg" + (seq % SEGMENTS) + ".ts");
                Http.send(exchange, 200, "video/mp2t", Files.readAllBytes(f.toPath()));
            } else {
                File f = new File(dataDir(), path.substring(path.lastIndexOf('/') + 1));
                if (path.endsWith("/") || !f.isFile()) {
                    Http.send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                Http.send(exchange, 200, path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream",
                        Files.readAllBytes(f.toPath()));
            }
        } finally {
            exchange.close();
        }
    }

    /** A live playlist: the newest WINDOW segments, by the time since the stand-in started. */
    String playlist(String base) {
        long seq = (System.currentTimeMillis() - startTime) / 1000 / SEGMENT_SECONDS;
        StringBuilder sb = new StringBuilder();
        sb.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n');
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(seq).append('\n');
        for (long i = seq; i < seq + WINDOW; i++) {
            sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(".000000,\n");
            sb.append(base).append(i).append(".ts\n");
        }
        return sb.toString();
    }
}
