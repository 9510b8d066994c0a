/*
 * Stand-in for the remote config server of the configuration SDK (Updater): GET /config answers
 * with stubs/data/config/<clientId>.json (a flat JSON object of strings) for the request's
 * clientId; client "fail" gets 500, a missing or unknown client 404.
 */
package com.valnevio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.file.Files;

final class ConfigHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String clientId = StandInServer.query(exchange).getOrDefault("clientId", "");
        String file = "config/" + clientId + ".json";
        if ("fail".equals(clientId)) {
            StandInServer.send(exchange, 500, "text/plain", "config backend failure");
        } else if (!clientId.matches("[\\w.-]+") || !Files.isRegularFile(StandInServer.DATA.resolve(file))) {
            StandInServer.send(exchange, 404, "text/plain", "unknown client " + clientId);
        } else {
            StandInServer.send(exchange, 200, "application/json", StandInServer.readData(file));
        }
    }
}
