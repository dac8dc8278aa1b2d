// Stand-in for the dash-cam on its own Wi-Fi: HTTP on port 8090 listing its card page by page
// (/DCIM/?index=n, /DCIM/CAPTURE/?index=n, /DCIM/LOCK/?index=n, /DCIM/PHOTO?index=n, 10 a page) and
// serving the files with Range, and the line socket on port 7168 ("HELLO phone" -> "HELLO dashcam",
// "BYE"). The card is stubs/data/dashcam/card.txt over the sample files beside it. 127.0.0.1 only.
package com.valrivik.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves a fake card from a map of device paths to sample files, read from card.txt when start
 * builds the handler; each .mp4 also gets a /DCIM/THUMB/ .jpg entry. start opens the line socket
 * and then the HTTP server on one daemon thread pool; if opening fails, it stops whatever was
 * opened and rethrows. A second start does nothing until stop. Folder requests return one JSON
 * page of direct children, sorted by name in reverse, and a page index below 1 or unreadable gives
 * page 1. Other paths return a mapped file after the optional delay, or 404.
 */
public class DashCamStandIn implements HttpHandler {

    static final int HTTP_PORT = 8090;
    static final int SOCKET_PORT = 7168;
    private static final int PAGE_SIZE = 10;

    private static HttpServer server;
    private static ServerSocket socketServer;
    private static ExecutorService executor;
    private static Thread acceptor;
    private static volatile long fileDelay;

    /** Device path -> sample file, for the listed files and the video thumbnails. */
    private final Map<String, File> files = new TreeMap<>();
    private final Gson gson = new Gson();

    static File dataDir() {
        return new File(System.getProperty("valrivik.stubs", "stubs") + "/data/dashcam/");
    }

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            open();
        } catch (IOException e) {
            stop();
            throw new UncheckedIOException(e);
        }
    }

    private static void open() throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "dashcam");
            t.setDaemon(true);
            return t;
        });
        InetAddress loopback = InetAddress.getByName(StandIns.IP);
        socketServer = new ServerSocket();
        socketServer.setReuseAddress(true);
        socketServer.bind(new InetSocketAddress(loopback, SOCKET_PORT));
        final ServerSocket listening = socketServer;
        acceptor = new Thread(() -> accept(listening), "dashcam-7168");
        acceptor.setDaemon(true);
        acceptor.start();
        server = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 0);
        server.createContext("/", new DashCamStandIn());
        server.setExecutor(executor);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (socketServer != null) {
            try {
                socketServer.close();
            } catch (IOException ignored) {
            }
            socketServer = null;
        }
        if (acceptor != null) {
            try {
                acceptor.join(1000);
            } catch (InterruptedException ignored) {
            }
            acceptor = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    DashCamStandIn() throws IOException {
        for (String line : Files.readAllLines(new File(dataDir(), "card.txt").toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\s+");
            files.put(parts[0], new File(dataDir(), parts[1]));
            if (parts[0].endsWith(".mp4")) {
                files.put(thumbnail(parts[0]), new File(dataDir(), parts[1].replace(".mp4", ".jpg")));
            }
        }
    }

    /** Each file is served this many ms late (a slow card), 0 = at once. */
    public static void setFileDelay(long ms) {
        fileDelay = ms;
    }

    // ---- socket 7168 ----

    private static void accept(ServerSocket listening) {
        while (!listening.isClosed()) {
            try {
                final Socket client = listening.accept();
                ExecutorService pool = executor;
                if (pool == null) {
                    client.close();
                    return;
                }
                pool.execute(() -> talk(client));
            } catch (Exception e) {
                return;
            }
        }
    }

    private static void talk(Socket client) {
        try (Socket s = client) {
            s.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String line = in.readLine();
            String answer = line != null && line.startsWith("HELLO ") ? "HELLO dashcam\n" : "ERR unknown command\n";
            out.write((answer + "BYE\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } catch (IOException ignored) {
        }
    }

    // ---- HTTP 8090 ----

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/DCIM/") || path.equals("/DCIM/CAPTURE/") || path.equals("/DCIM/LOCK/")) {
                list(exchange, path, "videos", index(exchange.getRequestURI().getRawQuery()));
            } else if (path.equals("/DCIM/PHOTO") || path.equals("/DCIM/PHOTO/")) {
                list(exchange, "/DCIM/PHOTO/", "photos", index(exchange.getRequestURI().getRawQuery()));
            } else {
                File f = files.get(path);
                if (f == null || !f.isFile()) {
                    Http.send(exchange, 404, "text/plain", "file not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    if (fileDelay > 0) {
                        try {
                            Thread.sleep(fileDelay);
                        } catch (InterruptedException ignored) {
                        }
                    }
                    sendFile(exchange, f, path.endsWith(".mp4") ? "video/mp4" : "image/jpeg");
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private static int index(String query) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("index=")) {
                    try {
                        return Math.max(1, Integer.parseInt(pair.substring(6)));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return 1;
    }

    /** One page of a folder, newest first; total is the number of pages. */
    private void list(HttpExchange exchange, String folder, String key, int index) throws IOException {
        List<String> paths = new ArrayList<>();
        for (String p : files.keySet()) {
            if (p.startsWith(folder) && p.indexOf('/', folder.length()) < 0) {
                paths.add(p);
            }
        }
        Collections.sort(paths, Collections.reverseOrder());
        Map<String, Object> body = new LinkedHashMap<>();
        String host = exchange.getRequestHeaders().getFirst("Host");
        body.put("host", host == null ? "" : "http://" + host);
        body.put("method", key.equals("photos") ? "getPhotoList" : "getVideoList");
        if (paths.isEmpty()) {
            body.put("status", "0001");
            body.put("msg", "file not found");
        } else {
            body.put("status", "0000");
            body.put("msg", "success");
            body.put("total", (paths.size() + PAGE_SIZE - 1) / PAGE_SIZE);
            List<Map<String, String>> items = new ArrayList<>();
            for (int i = (index - 1) * PAGE_SIZE; i < Math.min(paths.size(), index * PAGE_SIZE); i++) {
                String p = paths.get(i);
                String name = p.substring(p.lastIndexOf('/') + 1);
                Map<String, String> item = new LinkedHashMap<>();
                if (key.equals("videos")) {
                    item.put("image", thumbnail(p));
                }
                item.put("fileData", date(name));
                item.put("fileSize", size(files.get(p).length()));
                item.put("fileName", name);
                item.put("filePath", p);
                items.add(item);
            }
            body.put(key, items);
        }
        Http.send(exchange, 200, "application/json;charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static String thumbnail(String videoPath) {
        String name = videoPath.substring(videoPath.lastIndexOf('/') + 1);
        return "/DCIM/THUMB/" + name.substring(0, name.lastIndexOf('.')) + ".jpg";
    }

    /** NORM_20250301_081500.mp4 -> 2025-03-01 08:15:00 */
    private static String date(String name) {
        String d = name.replaceAll("[^0-9]", "");
        if (d.length() < 14) {
            return "";
        }
        return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " "
                + d.substring(8, 10) + ":" + d.substring(10, 12) + ":" + d.substring(12, 14);
    }

    private static String size(long bytes) {
        if (bytes >= 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", bytes / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1fKB", bytes / 1024f);
    }

    /** The whole file, or the one range asked for ("bytes=a-b", "bytes=a-", "bytes=-n") as 206. */
    private static void sendFile(HttpExchange exchange, File f, String type) throws IOException {
        long length = f.length();
        long from = 0;
        long to = length - 1;
        int code = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] ends = range.substring(6).trim().split("-", 2);
            try {
                if (ends[0].isEmpty()) {
                    from = Math.max(0, length - Long.parseLong(ends[1].trim()));
                } else {
                    from = Long.parseLong(ends[0].trim());
                    if (ends.length > 1 && !ends[1].trim().isEmpty()) {
                        to = Math.min(to, Long.parseLong(ends[1].trim()));
                    }
                }
            } catch (NumberFormatException e) {
                from = 0;
                to = length - 1;
            }
            if (from >= length || from > to) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                Http.send(exchange, 416, "text/plain", new byte[0]);
                return;
            }
            code = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        long count = to - from + 1;
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(count));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[8192];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) {
                    break;
                }
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }
}
