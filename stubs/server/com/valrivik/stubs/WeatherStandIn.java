// Stand-in for the weather service (op.juhe.cn /onebox/weather/query?cityname=..&key=..): the
// weather of the cities in stubs/data/service/seed.json.
package com.valrivik.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class WeatherStandIn implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject p = Http.params(exchange);
        if (!Http.path(exchange).equals("/onebox/weather/query")) {
            Http.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String city = Http.str(p, "cityname").replaceAll("市$", "");
        JsonObject answer = new JsonObject();
        JsonObject w = null;
        for (JsonElement e : seed().getAsJsonArray("weather")) {
            if (Http.str(e.getAsJsonObject(), "city").equals(city)) {
                w = e.getAsJsonObject();
            }
        }
        if (Http.str(p, "key").isEmpty()) {
            answer.addProperty("reason", "KEY ERROR!");
            answer.addProperty("error_code", 10001);
        } else if (w == null) {
            answer.addProperty("reason", "暂不支持该城市");
            answer.addProperty("error_code", 207301);
        } else {
            JsonObject weather = new JsonObject();
            weather.addProperty("temperature", Http.str(w, "temperature"));
            weather.addProperty("info", Http.str(w, "info"));
            weather.addProperty("img", Http.str(w, "img"));
            JsonObject realtime = new JsonObject();
            realtime.addProperty("city_name", city);
            realtime.add("weather", weather);
            JsonObject info = new JsonObject();
            info.add("chuanyi", w.getAsJsonArray("chuanyi").deepCopy());
            info.add("xiche", w.getAsJsonArray("xiche").deepCopy());
            JsonObject life = new JsonObject();
            life.add("info", info);
            JsonObject data = new JsonObject();
            data.add("realtime", realtime);
            data.add("life", life);
            JsonObject result = new JsonObject();
            result.add("data", data);
            answer.addProperty("reason", "successed!");
            answer.addProperty("error_code", 0);
            answer.add("result", result);
        }
        Http.json(exchange, answer);
    }

    private static JsonObject seed() throws IOException {
        File f = new File(ServiceStandIn.dataDir(), "service/seed.json");
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
