// Stand-in for the SIM data service of the car's card (gprs.vendor.example, gprs.example,
// traffic.example): the card's usage (/app/api/info), its top-up log (/app/api/paylog), the data
// packs on sale (/app/api/paypack), and the browser pages /app/main/info?iccid= and
// /app/main/pay?iccid=&pack= that show the card and top it up. Cards from stubs/data/service/seed.json.
package com.valrivik.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.valrivik.stubs.Http.num;
import static com.valrivik.stubs.Http.str;

public class SimStandIn implements HttpHandler {

    private static JsonArray sims;
    private static JsonArray packs;

    static {
        reset();
    }

    public static synchronized void reset() {
        try {
            File f = new File(ServiceStandIn.dataDir(), "service/seed.json");
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            sims = seed.getAsJsonArray("sims");
            packs = seed.getAsJsonArray("packs");
        } catch (IOException e) {
            throw new IllegalStateException("cannot read the service seed", e);
        }
    }

    private static JsonObject card(String iccid) {
        for (JsonElement e : sims) {
            if (str(e.getAsJsonObject(), "iccid").equals(iccid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = Http.path(exchange);
        JsonObject p = Http.params(exchange);
        synchronized (SimStandIn.class) {
            JsonObject c = card(str(p, "iccid"));
            if (path.startsWith("/app/api/") && c == null) {
                Http.json(exchange, Http.fail("0003", "Unknown card"));
            } else if (path.equals("/app/api/info")) {
                JsonArray data = new JsonArray();
                data.add(info(c));
                Http.json(exchange, Http.ok("", data));
            } else if (path.equals("/app/api/paylog")) {
                List<JsonObject> log = new ArrayList<>();
                for (JsonElement e : c.getAsJsonArray("paylog")) {
                    log.add(0, e.getAsJsonObject());
                }
                int size = Math.max(1, num(p, "page_size", 20));
                int from = Math.min(log.size(), (Math.max(1, num(p, "page", 1)) - 1) * size);
                JsonArray data = new JsonArray();
                for (JsonObject o : log.subList(from, Math.min(log.size(), from + size))) {
                    data.add(o.deepCopy());
                }
                Http.json(exchange, Http.ok("", data));
            } else if (path.equals("/app/api/paypack")) {
                Http.json(exchange, Http.ok("", packs.deepCopy()));
            } else if (path.equals("/app/main/info") && c != null) {
                Http.html(exchange, 200, page(c, ""));
            } else if (path.equals("/app/main/pay") && c != null && num(p, "pack", -1) >= 0 && num(p, "pack", -1) < packs.size()) {
                JsonObject pack = packs.get(num(p, "pack", 0)).getAsJsonObject();
                JsonObject entry = new JsonObject();
                entry.addProperty("gprs_amount", str(pack, "gprs_amount") + "M");
                entry.addProperty("gprs_price", str(pack, "gprs_price"));
                entry.addProperty("pay_method", "1");
                entry.addProperty("time_added", Http.now());
                c.getAsJsonArray("paylog").add(entry);
                c.addProperty("payTotal", num(c, "payTotal", 0) + num(pack, "gprs_amount", 0));
                Http.html(exchange, 200, page(c, "Topped up " + str(pack, "gprs_amount") + " MB."));
            } else {
                Http.html(exchange, 404, "<html><body>Unknown card</body></html>");
            }
        }
    }

    private static JsonObject info(JsonObject c) {
        int pay = num(c, "payTotal", 0);
        int used = num(c, "usedTotal", 0);
        JsonArray log = c.getAsJsonArray("paylog");
        JsonObject o = new JsonObject();
        o.addProperty("card_iccid", str(c, "iccid"));
        o.addProperty("pay_total", String.valueOf(pay));
        o.addProperty("used_total", String.valueOf(used));
        o.addProperty("pay_unused", String.valueOf(Math.max(0, pay - used)));
        o.addProperty("max_unused", String.valueOf(Math.max(0, pay - used)));
        o.addProperty("used_month", str(c, "usedMonth"));
        o.addProperty("gprs_month", str(c, "usedMonth"));
        o.addProperty("time_expire", str(c, "timeExpire"));
        o.addProperty("time_stop", str(c, "timeExpire"));
        o.addProperty("time_added", str(c, "timeAdded"));
        String last = log.size() == 0 ? "" : str(log.get(log.size() - 1).getAsJsonObject(), "time_added");
        o.addProperty("time_paid", last);
        o.addProperty("time_last", last);
        o.addProperty("is_normal", pay > used ? "1" : "0");
        o.addProperty("owner_name", str(c, "owner"));
        o.addProperty("owner_cdi", "");
        o.addProperty("owner_gender", "");
        return o;
    }

    private static String page(JsonObject c, String note) {
        JsonObject i = info(c);
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Data card</title></head><body>");
        sb.append("<h1>Card ").append(Http.esc(str(c, "iccid"))).append("</h1>");
        if (!note.isEmpty()) {
            sb.append("<p><b>").append(Http.esc(note)).append("</b></p>");
        }
        sb.append("<p>Bought: ").append(str(i, "pay_total")).append(" MB, used: ").append(str(i, "used_total"))
                .append(" MB, left: ").append(str(i, "pay_unused")).append(" MB, this month: ").append(str(i, "used_month"))
                .append(" MB</p><ul>");
        for (int k = 0; k < packs.size(); k++) {
            JsonObject pack = packs.get(k).getAsJsonObject();
            sb.append("<li><a href=\"/app/main/pay?iccid=").append(Http.esc(str(c, "iccid"))).append("&amp;pack=").append(k)
                    .append("\">").append(Http.esc(str(pack, "gprs_memo"))).append(" - ").append(str(pack, "gprs_price"))
                    .append(" yuan</a></li>");
        }
        return sb.append("</ul></body></html>").toString();
    }
}
