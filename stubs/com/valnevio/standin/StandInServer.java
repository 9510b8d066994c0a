/*
 * Stand-in for the backends the app calls (remote config, apps/geo, featured tiles, push replies),
 * which can't be reached here: one small HTTP server on loopback (JDK com.sun.net.httpserver).
 * Each backend is a handler of its own in this package, registered in start(); answers are
 * computed from the request and the data files under stubs/data. Not part of the app.
 */
package com.valnevio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StandInServer {
    /** The port af.properties points the SDKs at (http://127.0.0.1:18080/). */
    public static final int PORT = 18080;
    /** Folder of the data files, relative to the project root. */
    public static final Path DATA = Paths.get("stubs", "data");

    private static HttpServer server;

    private StandInServer() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        AppsHandler.register(s);
        s.createContext("/featuredAdTiles/v1", new TilesHandler());
        s.createContext("/config", new ConfigHandler());
        s.createContext("/reply", new ReplyHandler());
        s.createContext("/amplitude", new AmplitudeHandler());
        server = s;
        s.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    static String readData(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
