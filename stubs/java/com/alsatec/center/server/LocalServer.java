/*
 * Stand-in for the servers the center code talks to and that can't be had here: the feedback and
 * update server (fineos-base-api), the news server (GalleryVault/news), the data collector and the
 * store page read by GoogleUpdateSource. One small HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) that keeps what it is sent and answers from what it holds:
 *   PUT  <path>  holds the body as that path's content (the newest update info as UpgradeAPKInfo
 *                JSON, the current news item as NewsBean JSON, the store's version such as "V2.0");
 *   GET  <path>  is kept as an empty form and answers the held content (204 when none); the store
 *                page path answers an HTML page with the held version in div[itemprop=softwareVersion];
 *   POST <path>  keeps the form it is sent and answers the held content ("{}" when none);
 *                POST GalleryVault/news/action also counts the action in the held news item;
 *   fail(path, code) makes that path answer the status code (such as 500) with no body.
 * The app reaches it through the setting CenterConfig.SERVER_SETTING (system property
 * "center.server") set to url(). Alone: java com.alsatec.center.server.LocalServer [port]
 */
package com.alsatec.center.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class LocalServer implements HttpHandler {
    public static final String STORE_PAGE = "/store/apps/details";
    public static final String NEWS_CARD = "/GalleryVault/news/card";
    public static final String NEWS_ACTION = "/GalleryVault/news/action";

    private final HttpServer server;
    private final Map<String, String> held = new HashMap<String, String>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
    private final Map<String, Integer> failing = new HashMap<String, Integer>();

    private LocalServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** Starts the server on the port (0: a free one). */
    public static LocalServer start(int port) throws IOException {
        return new LocalServer(port);
    }

    /** The base URL to set as the center.server setting. */
    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void put(String path, String content) {
        held.put(path, content);
    }

    public synchronized String held(String path) {
        return held.get(path);
    }

    /** Makes the path answer this status (an error such as 500) with no body. */
    public synchronized void fail(String path, int code) {
        failing.put(path, code);
    }

    /** The forms posted to a path, oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        List<Map<String, String>> list = received.get(path);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String body = read(exchange.getRequestBody());
        String answer;
        String type = "application/json";
        Integer failure;
        synchronized (this) {
            failure = failing.get(path);
            Map<String, String> form = parseForm(body);
            if (!"PUT".equals(method)) {
                List<Map<String, String>> list = received.get(path);
                if (list == null) {
                    list = new ArrayList<Map<String, String>>();
                    received.put(path, list);
                }
                list.add(form);
            }
            if ("PUT".equals(method)) {
                held.put(path, body);
                answer = "";
            } else if ("POST".equals(method)) {
                if (NEWS_ACTION.equals(path)) {
                    countNewsAction(form.get("contentId"), form.get("customAction"));
                }
                answer = held.containsKey(path) ? held.get(path) : "{}";
            } else if (STORE_PAGE.equals(path) && held.containsKey(path)) {
                answer = "<html><body><div itemprop=\"softwareVersion\">" + held.get(path) + "</div></body></html>";
                type = "text/html";
            } else {
                answer = held.get(path);
            }
        }
        if (failure != null) {
            exchange.sendResponseHeaders(failure, -1);
            exchange.close();
            return;
        }
        send(exchange, answer, type);
    }

    private void countNewsAction(String contentId, String action) {
        String news = held.get(NEWS_CARD);
        if (news == null || action == null) {
            return;
        }
        JsonObject item = new JsonParser().parse(news).getAsJsonObject();
        String field = action + "Count";
        if (item.has("contentId") && item.get("contentId").getAsString().equals(contentId) && item.has(field)) {
            item.addProperty(field, item.get(field).getAsInt() + 1);
            held.put(NEWS_CARD, item.toString());
        }
    }

    private static void send(HttpExchange exchange, String answer, String type) throws IOException {
        if (answer == null || answer.isEmpty()) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        LocalServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("center server at " + server.url() + " (set -D" + "center.server=" + server.url() + ")");
    }
}
