// Stand-in for the update server (ota.service.example, Constant.OTA_URL): checks the token of the
// update check (MD5 of the secret key and the day), answers nothing while the app is up to date and
// the newer version's description and package URL otherwise, and serves that package.
package com.valrivik.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OtaStandIn implements HttpHandler {

    /** Constant.SECRET_KEY of the app. */
    private static final String SECRET_KEY = "valrivik-ota";

    private static int versionCode = 3;
    private static String versionName = "1.1.1";
    private static String softDesc = "";
    private static boolean forced;
    private static byte[] apk;

    /** Offers a newer version; the package is served at http://ota.service.example/ota/app_valrivik_<name>.apk. */
    public static synchronized void offer(int code, String name, String desc, boolean isForced, byte[] apkBytes) {
        versionCode = code;
        versionName = name;
        softDesc = desc;
        forced = isForced;
        apk = apkBytes;
    }

    /** Back to the version the app has (3, "1.1.1"): no update. */
    public static synchronized void reset() {
        offer(3, "1.1.1", "", false, null);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = Http.path(exchange);
        JsonObject p = Http.params(exchange);
        synchronized (OtaStandIn.class) {
            if (path.equals("/ota/app_valrivik_" + versionName + ".apk") && apk != null) {
                Http.send(exchange, 200, "application/vnd.android.package-archive", apk);
            } else if (path.equals("/ota/checkVersion") && "check".equals(Http.str(p, "cmd"))) {
                String token = md5(SECRET_KEY + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()));
                if (!token.equals(Http.str(p, "token"))) {
                    Http.send(exchange, 403, "text/plain", new byte[0]);
                } else if (!newer(Http.str(p, "softCode"))) {
                    Http.send(exchange, 200, "application/json", new byte[0]);
                } else {
                    JsonObject o = new JsonObject();
                    o.addProperty("isForced", forced ? 1 : 0);
                    o.addProperty("softDesc", softDesc);
                    o.addProperty("softCode", versionName);
                    o.addProperty("versionCode", versionCode);
                    o.addProperty("packUrl", "http://ota.service.example/ota/app_valrivik_" + versionName + ".apk");
                    Http.json(exchange, o);
                }
            } else {
                Http.send(exchange, 404, "text/plain", new byte[0]);
            }
        }
    }

    /** The app sends its version name ("1.1.1") or code ("3"). */
    private static boolean newer(String soft) {
        if (soft.matches("\\d+")) {
            return versionCode > Integer.parseInt(soft);
        }
        String[] a = versionName.split("\\.");
        String[] b = soft.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
