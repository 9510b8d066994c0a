// Stand-in for Amplitude's upload endpoint (POST /amplitude): records the events of each upload's
// form field "e" (a JSON array of events) and answers "success", as the Amplitude SDK expects.
package com.valnevio.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AmplitudeHandler implements HttpHandler {

    /** Events uploaded, in order (event_type, event_properties, user_properties, ...). */
    public static final List<JsonObject> EVENTS = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String field : body.split("&")) {
            if (field.startsWith("e=")) {
                String events = URLDecoder.decode(field.substring(2), StandardCharsets.UTF_8);
                for (JsonElement event : new JsonParser().parse(events).getAsJsonArray()) {
                    EVENTS.add(event.getAsJsonObject());
                }
            }
        }
        StandInServer.send(exchange, 200, "text/plain", "success");
    }
}
