/*
 * Part of the backend stand-in (see BackendServer): the HTTP side. A plain JDK HttpServer on a
 * loopback port; each API path is a handler that reads the request's parameters (query string,
 * urlencoded form or multipart form) and answers {result, msg, data} computed from BackendState.
 */
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class HttpApi implements Closeable {
    static final int OK = 1;

    /** One API call: its parameters, uploaded files and the signed-in member they name. */
    public static class Call {
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileTypes = new HashMap<>();

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    public interface Handler {
        /** Answers a call with the reply object; use reply()/fail() to build it. */
        JsonObject answer(Call call) throws IOException;
    }

    private final HttpServer server;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, byte[]> servedFiles = new HashMap<>();

    public HttpApi(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        server.createContext("/", this::serve);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public HttpApi on(String path, Handler handler) {
        handlers.put(path, handler);
        return this;
    }

    /** Serves bytes under files/NAME and returns the URL it answers at. */
    public synchronized String serveFile(String name, byte[] content) {
        servedFiles.put(name, content);
        return baseUrl() + "files/" + name;
    }

    public HttpApi start() {
        server.start();
        return this;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static JsonObject reply(int result, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("result", result);
        reply.addProperty("msg", msg);
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    public static JsonObject ok(JsonElement data) {
        return reply(OK, "ok", data);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        try {
            byte[] file;
            synchronized (this) {
                file = path.startsWith("files/") ? servedFiles.get(path.substring("files/".length())) : null;
            }
            if (file != null) {
                send(exchange, 200, file);
                return;
            }
            Handler handler = handlers.get(path);
            if (handler == null) {
                send(exchange, 404, reply(404, "no such api: " + path, null).toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            Call call = new Call();
            parseForm(exchange.getRequestURI().getRawQuery(), call);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, call);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), call);
            }
            JsonObject answer = handler.answer(call);
            System.out.println("[http] " + exchange.getRequestMethod() + " " + path + " " + call.params.keySet()
                    + " -> " + answer.get("result"));
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, reply(500, String.valueOf(e.getMessage()), null).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void parseForm(String form, Call call) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            call.params.put(name, value);
        }
    }

    /** Splits a multipart/form-data body into plain fields and files. */
    static void parseMultipart(byte[] body, String contentType, Call call) {
        String boundary = "--" + contentType.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] marker = boundary.getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, marker, 0);
        while (start >= 0) {
            int headersStart = start + marker.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, marker, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = headers.replaceFirst("(?s).*?[;\\s]name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                call.files.put(name, content);
                String type = headers.replaceFirst("(?si).*content-type:\\s*([^\\r\\n]+).*", "$1");
                call.fileTypes.put(name, type.equals(headers) ? "" : type.trim());
            } else {
                call.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
