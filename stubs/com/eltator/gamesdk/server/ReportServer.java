/*
 * Stand-in for the game's report server (BaseService.TOUTIAO_UP_DATE), which can't be had here.
 * It answers each form POST with {"ret": 1 or 0, "msg": …, "data": {"money": …}} from what it has
 * been sent, kept in memory: each event is accepted once, payments add up per uname.
 */
package com.eltator.gamesdk.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ReportServer {

    private final HttpServer server;
    private final Set<String> seen = new HashSet<>();
    private final Map<String, Double> totals = new HashMap<>();

    /**
     * Listens on this machine's loopback address; port 0 takes a free one.
     */
    public ReportServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/report";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String uname = form.getOrDefault("uname", "");
        double money = Double.parseDouble(form.getOrDefault("money", "0"));
        byte[] answer = new Gson().toJson(answer(form.get("do"), form.get("ext"), uname, money))
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    // The HttpServer's one dispatcher thread calls this, one post at a time.
    private Map<String, Object> answer(String action, String ext, String uname, double money) {
        if (action == null || ext == null || ext.isEmpty()) {
            return reply(0, "do and ext are required", null);
        }
        switch (action) {
            case "install":
            case "game_reg":
            case "gdtRegPayNums":
                return once(action, ext, null);
            case "retained":
                return seen.contains("game_reg/" + ext) ? once(action, ext, null) : reply(0, "unknown uname", null);
            case "getRegPayMon":
                if (seen.contains(action + "/" + ext)) {
                    return reply(0, "already reported", null);
                }
                totals.merge(uname, money, Double::sum);
                return once(action, ext, totals.get(uname));
            case "getRegPayDay":
                return once(action, ext, money);
            case "getRegPayNumsDay":
                return once(action, uname + "/" + LocalDate.now(), null);
            default:
                return reply(0, "unknown do: " + action, null);
        }
    }

    private Map<String, Object> once(String action, String key, Double money) {
        return seen.add(action + "/" + key) ? reply(1, "ok", money) : reply(0, "already reported", null);
    }

    private static Map<String, Object> reply(int ret, String msg, Double money) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("ret", ret);
        reply.put("msg", msg);
        if (money != null) {
            reply.put("data", Collections.singletonMap("money", money));
        }
        return reply;
    }
}
