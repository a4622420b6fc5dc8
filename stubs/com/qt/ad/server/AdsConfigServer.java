/*
 * Stand-in for the ad config server that QTAds.doConfig() asks (https://ads-config.example/agao.do, not here).
 * POST /agao.do with the form field bid answers that bid's entry of a JSON data file keyed by bid
 * (stubs/ads-config.json) with "status":"ok", or {"status":"error"} for a bid it doesn't know.
 */
package com.qt.ad.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class AdsConfigServer {

    /** Starts the server on 127.0.0.1 at the port given (0 for any); the data file is read at each request. */
    public static HttpServer start(int port, final File dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/agao.do", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    exchange.close();
                    return;
                }
                String bid = null;
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String field : form.split("&")) {
                    String[] pair = field.split("=", 2);
                    if (pair.length == 2 && pair[0].equals("bid")) {
                        bid = URLDecoder.decode(pair[1], StandardCharsets.UTF_8);
                    }
                }
                String answer = "{\"status\":\"error\"}";
                try {
                    JSONObject entries = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
                    if (bid != null && entries.has(bid)) {
                        answer = entries.getJSONObject(bid).put("status", "ok").toString();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream output = exchange.getResponseBody();
                output.write(body);
                output.close();
            }
        });
        server.start();
        return server;
    }
}
