// Stand-in for the app's API server: a small HTTP server on the JDK's HttpServer, run in-process
// on a free loopback port. It answers the app's requests from the data files it holds (data/,
// beside this file), honouring the request's parameters, and keeps what the app posts.
//
// A request /AREA/KIND is answered by the public static method KIND(ApiServer.Request) of the
// class com.zenbefen.android.server.<Area>Api (AREA with its first letter upper-cased), e.g.
// /vote/vote_list -> VoteApi.vote_list(request); the method returns the response (a JSON text, or
// a File to send). /files/NAME sends data/files/NAME; /files/android.zip, the debug settings zip, is
// built when asked from the packaged settings (debug on, their API server address this server's).
// handle(path, handler) puts a handler of its own in front of that (for tests). A handler's
// ApiException answers {"ErrorCode","ErrorText"}; a request nothing answers gets 404.
package com.zenbefen.android.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ApiServer {

    /** Answers one kind of request. */
    public interface Handler {
        Object answer(Request request) throws Exception;
    }

    /** A refusal, answered as {"ErrorCode": code, "ErrorText": text}. */
    public static class ApiException extends Exception {
        final String code;

        public ApiException(String code, String text) {
            super(text);
            this.code = code;
        }
    }

    /** One request: its path and parameters (the query's and a posted form's). */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;

        Request(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }

        /** The parameter, or "" when absent. */
        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** The data files' folder, from the project's root. */
    private static final File DATA = new File("stubs/com/zenbefen/android/server/data");
    /** The app's packaged settings, from the project's root. */
    private static final File SETTINGS = new File("src/main/assets/settings.json");

    private static final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
    private static final ConcurrentHashMap<String, List<JSONObject>> kept = new ConcurrentHashMap<String, List<JSONObject>>();
    private static HttpServer server;

    private ApiServer() {
    }

    /** Starts the server (once) and returns its base address, "http://127.0.0.1:PORT/". */
    public static synchronized String start() {
        if (server == null) {
            // Started from a daemon thread, so the server's own thread is a daemon too and does
            // not keep the process alive.
            final IOException[] failure = new IOException[1];
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                        s.setExecutor(Executors.newCachedThreadPool(r -> {
                            Thread t = new Thread(r, "ApiServer");
                            t.setDaemon(true);
                            return t;
                        }));
                        s.createContext("/", ApiServer::serve);
                        s.start();
                        server = s;
                    } catch (IOException e) {
                        failure[0] = e;
                    }
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            if (failure[0] != null) {
                throw new IllegalStateException(failure[0]);
            }
        }
        return baseUrl();
    }

    public static String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Answers path ("area/kind") with handler, before any Api class (null: removes it). */
    public static void handle(String path, Handler handler) {
        if (handler == null) {
            handlers.remove(path);
        } else {
            handlers.put(path, handler);
        }
    }

    /** What the app has posted of a kind (comments, votes, ...), oldest first. */
    public static List<JSONObject> kept(String kind) {
        return kept.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    /** The text of the data file data/NAME. */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    /** The data file data/NAME, a JSON array. */
    public static JSONArray array(String name) throws IOException, JSONException {
        return new JSONArray(data(name));
    }

    /** The items of all from the request's "offset" (0) on, at most its "count" (20) of them. */
    public static JSONArray page(JSONArray all, Request request) throws JSONException {
        int offset = Math.max(0, request.intParam("offset", 0));
        int count = request.intParam("count", 20);
        JSONArray out = new JSONArray();
        for (int i = offset; i < all.length() && out.length() < count; i++) {
            out.put(all.get(i));
        }
        return out;
    }

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            String body = read(exchange.getRequestBody());
            Map<String, String> params = new HashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(body, params);
            }
            Request request = new Request(path, params);
            Object answer;
            try {
                answer = answer(request);
            } catch (ApiException e) {
                answer = new JSONObject().put("ErrorCode", e.code).put("ErrorText", e.getMessage()).toString();
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", ("no answer for " + path).getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(exchange, 200, "application/zip", (byte[]) answer);
            } else if (answer instanceof File) {
                send(exchange, 200, type((File) answer), Files.readAllBytes(((File) answer).toPath()));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object answer(Request request) throws Exception {
        Handler handler = handlers.get(request.path);
        if (handler != null) {
            return handler.answer(request);
        }
        if (request.path.equals("files/android.zip")) {
            return settingsZip();
        }
        if (request.path.startsWith("files/")) {
            File file = new File(new File(DATA, "files"), request.path.substring("files/".length()));
            return file.isFile() && !request.path.contains("..") ? file : null;
        }
        int slash = request.path.indexOf('/');
        if (slash <= 0 || slash == request.path.length() - 1) {
            return null;
        }
        String area = request.path.substring(0, slash);
        String kind = request.path.substring(slash + 1);
        try {
            Class<?> api = Class.forName(ApiServer.class.getPackage().getName() + "."
                    + Character.toUpperCase(area.charAt(0)) + area.substring(1) + "Api");
            Method method = api.getMethod(kind, Request.class);
            return method.invoke(null, request);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            return null;
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof Exception) {
                throw (Exception) e.getCause();
            }
            throw e;
        }
    }

    /** The debug settings zip: settings.json, the packaged settings with debug on, at this server. */
    private static byte[] settingsZip() throws IOException, JSONException {
        String text = new String(Files.readAllBytes(SETTINGS.toPath()), StandardCharsets.UTF_8);
        text = text.replace(new JSONObject(text).getJSONObject("systemset").getString("api_base"), baseUrl());
        JSONObject settings = new JSONObject(text);
        settings.getJSONObject("systemset").put("debug", "1");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("settings.json"));
            zip.write(settings.toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static void parse(String query, Map<String, String> params) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String type(File file) {
        String name = file.getName().toLowerCase();
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
