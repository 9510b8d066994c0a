// Stand-in for the push reply backend (POST /reply): records each reply's JSON body and answers with a StatusResponse-shaped body.
package com.valnevio.standin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ReplyHandler implements HttpHandler {

    /** Replies received, in order: pushMessageId, reply, token, applicationId, apiVersion. */
    public static final List<Map<String, String>> REPLIES = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        REPLIES.add(new Gson().fromJson(body, new TypeToken<Map<String, String>>() { }.getType()));
        StandInServer.send(exchange, 200, "application/json", "{\"statusCode\":\"0\",\"statusDescription\":\"OK\"}");
    }
}
