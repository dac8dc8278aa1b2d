package com.valrivik.fragment.Live.elonen;

import com.valrivik.utils.LogOrange;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * 本地HTTP服务，在 http://127.0.0.1:8081 下按文件的绝对路径提供下载好的 m3u8 和 ts 文件
 */
public class M3u8Server extends NanoHTTPD {

    private static final String TAG = "M3u8Server";
    private static final String HOST = "127.0.0.1";
    private static final int PORT = 8081;

    private static M3u8Server server;

    public M3u8Server() {
        super(HOST, PORT);
        server = this;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        LogOrange.d(TAG, "serve " + uri);
        // Example: GET /storage/emulated/0/x/a.m3u8 opens that same absolute path. Directories and
        // missing paths fail isFile and get a 404.
        File file = new File(uri);
        if (!file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, NanoHTTPD.MIME_PLAINTEXT, "Not Found");
        }
        // Any path not ending in .m3u8 is sent as an MPEG transport stream.
        String mime = uri.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "video/mp2t";
        try {
            // If the file disappears between the check and the open, the FileNotFoundException, an
            // IOException, becomes a 500 reply carrying its message.
            return newFixedLengthResponse(Response.Status.OK, mime, new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, NanoHTTPD.MIME_PLAINTEXT, e.getMessage());
        }
    }

    /**
     * 停止服务
     */
    public static void finish() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
