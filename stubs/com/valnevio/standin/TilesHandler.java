/*
 * Stand-in for the featured ad tiles backend (TilesApi): GET /featuredAdTiles/v1 answers, for an
 * apiKey listed in stubs/data/tiles/tiles.json, statusCode "0" and that file's tiles cut to the
 * request's limit; for any other apiKey statusCode "401" and no tiles (HTTP 200 both).
 */
package com.valnevio.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

final class TilesHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.query(exchange);
        JsonObject data = new Gson().fromJson(StandInServer.readData("tiles/tiles.json"), JsonObject.class);
        JsonObject body = new JsonObject();
        if (data.getAsJsonArray("apiKeys").contains(new JsonPrimitive(query.getOrDefault("apiKey", "")))) {
            int limit = Integer.parseInt(query.getOrDefault("limit", "4"));
            JsonArray tiles = new JsonArray();
            data.getAsJsonArray("adTiles").forEach(tile -> {
                if (tiles.size() < limit) {
                    tiles.add(tile);
                }
            });
            body.addProperty("statusCode", "0");
            body.addProperty("statusDescription", "OK");
            body.add("adTiles", tiles);
        } else {
            body.addProperty("statusCode", "401");
            body.addProperty("statusDescription", "Unknown apiKey");
        }
        StandInServer.send(exchange, 200, "application/json", body.toString());
    }
}
