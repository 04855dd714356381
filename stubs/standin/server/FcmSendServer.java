// Stand-in for the FCM legacy HTTP send API (https://fcm.googleapis.com/fcm/send), on this machine:
// takes POST fcm/send, keeps each delivered message for readers and prints it.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class FcmSendServer {
    private static final Gson GSON = new Gson();

    public static class Message {
        public final String to;
        public final Map<String, String> data;
        public final String authorization;

        Message(String to, Map<String, String> data, String authorization) {
            this.to = to;
            this.data = data;
            this.authorization = authorization;
        }
    }

    private static class Body {
        String to;
        Map<String, String> data;
    }

    private final HttpServer server;
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final AtomicLong ids = new AtomicLong(System.nanoTime() & 0xFFFFFFFFL);

    private FcmSendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fcm/send", this::handle);
        server.start();
    }

    public static FcmSendServer start(int port) {
        try {
            return new FcmSendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Messages delivered so far, oldest first. */
    public List<Message> messages() {
        return messages;
    }

    public static void main(String[] args) {
        System.out.println("fcm-send " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
        System.out.flush();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            // Any key after "key=" that is not blank is accepted here, whereas FCM answers 401
            // when the server key is not valid.
            if (!"POST".equals(ex.getRequestMethod())) send(ex, 405, "text/plain", "Method Not Allowed");
            else if (auth == null || !auth.startsWith("key=") || auth.substring(4).trim().isEmpty())
                send(ex, 401, "text/plain", "The request was missing an Authentication Key (FCM Token).");
            else {
                Body b;
                try {
                    // Only to and data are read; registration_ids, notification and the other
                    // request fields FCM acts on are dropped silently.
                    b = GSON.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), Body.class);
                } catch (JsonParseException e) {
                    send(ex, 400, "text/plain", "JSON_PARSING_ERROR: " + e.getMessage());
                    return;
                }
                long id = ids.incrementAndGet();
                // Any non-blank to counts as delivered, unlike FCM, which reports an unknown or
                // malformed token in results with an error such as InvalidRegistration or
                // NotRegistered.
                boolean ok = b != null && b.to != null && !b.to.trim().isEmpty();
                if (ok) {
                    messages.add(new Message(b.to, b.data == null ? Collections.emptyMap() : b.data, auth));
                    System.out.println("fcm-send to=" + b.to + " data=" + b.data);
                    System.out.flush();
                }
                JsonObject result = new JsonObject(), answer = new JsonObject();
                result.addProperty(ok ? "message_id" : "error", ok ? "0:" + System.currentTimeMillis() + "%" + Long.toHexString(id) : "MissingRegistration");
                answer.addProperty("multicast_id", id);
                answer.addProperty("success", ok ? 1 : 0);
                answer.addProperty("failure", ok ? 0 : 1);
                answer.addProperty("canonical_ids", 0);
                answer.add("results", new JsonArray());
                answer.getAsJsonArray("results").add(result);
                send(ex, 200, "application/json; charset=UTF-8", answer.toString());
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
