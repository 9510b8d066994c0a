/*
 * Stand-in for the apps and geo backends of the recommendations SDK (AppsApi, GeoApi):
 * GET /appOffers/v1 answers the offers of stubs/data/apps/offers.json sold in the request's
 * country, cut to its limit; GET /appDetails/v1 the apps of stubs/data/apps/details.json named in
 * appList; GET /ipgeocoder the country that stubs/data/apps/geo.json gives the caller's address
 * (404 for an unknown one); GET /img/<name>.png a small square image coloured by the name, for
 * the thumbnails of those files.
 */
package com.valnevio.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.imageio.ImageIO;

final class AppsHandler implements HttpHandler {
    private static final Gson GSON = new Gson();

    static void register(HttpServer server) {
        AppsHandler handler = new AppsHandler();
        for (String path : new String[]{"/appOffers/v1", "/appDetails/v1", "/ipgeocoder", "/img/"}) {
            server.createContext(path, handler);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StandInServer.query(exchange);
        if (path.startsWith("/img/")) {
            sendImage(exchange, path.hashCode());
        } else if (path.equals("/ipgeocoder")) {
            JsonObject geo = read("apps/geo.json");
            String address = exchange.getRemoteAddress().getAddress().getHostAddress();
            if (geo.has(address)) {
                StandInServer.send(exchange, 200, "application/json", "{\"country_short\":\"" + geo.get(address).getAsString() + "\"}");
            } else {
                StandInServer.send(exchange, 404, "text/plain", "unknown address " + address);
            }
        } else if (path.equals("/appOffers/v1")) {
            int limit = Integer.parseInt(query.getOrDefault("limit", "300"));
            String country = query.getOrDefault("country", "");
            sendApps(exchange, "apps/offers.json", limit,
                    app -> Arrays.asList(app.get("countries").getAsString().split(",")).contains(country));
        } else {
            List<String> packages = Arrays.asList(query.getOrDefault("appList", "").split(","));
            sendApps(exchange, "apps/details.json", Integer.MAX_VALUE,
                    app -> packages.contains(app.get("appId").getAsString()));
        }
    }

    private static void sendApps(HttpExchange exchange, String file, int limit,
                                 Predicate<JsonObject> keep) throws IOException {
        JsonArray apps = new JsonArray();
        for (JsonElement app : read(file).getAsJsonArray("apps")) {
            if (apps.size() < limit && keep.test(app.getAsJsonObject())) {
                apps.add(app);
            }
        }
        JsonObject body = new JsonObject();
        body.add("apps", apps);
        StandInServer.send(exchange, 200, "application/json", body.toString());
    }

    private static JsonObject read(String file) throws IOException {
        return GSON.fromJson(StandInServer.readData(file), JsonObject.class);
    }

    private static void sendImage(HttpExchange exchange, int seed) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, seed | 0x404040);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.size());
        try (OutputStream out = exchange.getResponseBody()) {
            png.writeTo(out);
        }
    }
}
