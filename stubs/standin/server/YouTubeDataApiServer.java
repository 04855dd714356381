// Stand-in for the YouTube Data API v3 (https://www.googleapis.com/youtube/v3/): search, channels and
// commentThreads over the catalogue file named by System property "youtube.catalogue", on this machine.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class YouTubeDataApiServer {
    private static final String API = "/youtube/v3/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** Catalogue file: channels with their videos [id, publishedAt, title, description], comments by video id [author, text]. */
    static class Catalogue {
        List<Channel> channels;
        Map<String, List<String[]>> comments;
    }

    static class Channel {
        String id, title, username;
        List<String[]> videos;
    }

    private final HttpServer server;
    private final Catalogue cat;
    private final Map<String, Channel> owner = new HashMap<>();
    private final byte[] png;

    private YouTubeDataApiServer(int port) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("youtube.catalogue",
                "stubs/standin/server/youtube-catalogue.json")), StandardCharsets.UTF_8)) {
            cat = GSON.fromJson(r, Catalogue.class);
        }
        for (Channel c : cat.channels) for (String[] v : c.videos) owner.put(v[0], c);
        BufferedImage img = new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), 0x607D8B);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        png = out.toByteArray();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static YouTubeDataApiServer start(int port) {
        try {
            return new YouTubeDataApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + port() + API;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        System.out.println("youtube-api " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
        System.out.flush();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
                if (!v.isEmpty()) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), v);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            String img = host != null ? "http://" + host + "/img/" : baseUrl().replace(API, "/img/");
            // Any key value that is not empty passes and part is never required, whereas the real
            // API rejects keys that are not valid and answers 400 when the required part parameter
            // is missing; /img/ serves the same 120x90 PNG for every thumbnail and avatar URL,
            // though YouTube's medium and high thumbnails are 320x180 and 480x360.
            if (path.startsWith("/img/")) send(ex, 200, "image/png", png);
            else if (!"GET".equals(ex.getRequestMethod())) error(ex, 405, "Method not allowed.");
            else if (!path.startsWith(API)) error(ex, 404, "Not Found");
            else if (!p.containsKey("key")) error(ex, 400, "API key not valid. Please pass a valid API key.");
            else if (path.equals(API + "search")) search(ex, p, img);
            else if (path.equals(API + "channels")) channels(ex, p);
            else if (path.equals(API + "commentThreads")) comments(ex, p, img);
            else error(ex, 404, "Not Found");
        } catch (IllegalArgumentException e) {
            error(ex, 400, String.valueOf(e.getMessage()));
        } finally {
            ex.close();
        }
    }

    private void search(HttpExchange ex, Map<String, String> p, String img) throws IOException {
        String q = p.getOrDefault("q", "").toLowerCase(Locale.ROOT), ch = p.get("channelId"), type = p.get("type");
        List<Object> hits = new ArrayList<>();
        List<String[]> videos = new ArrayList<>();
        for (Channel c : cat.channels) {
            if (ch != null && !ch.equals(c.id)) continue;
            if ((type == null || type.contains("channel")) && matches(c.title, q))
                hits.add(map("kind", "youtube#searchResult", "id", map("kind", "youtube#channel", "channelId", c.id),
                        "snippet", map("channelId", c.id, "title", c.title, "channelTitle", c.title)));
            if (type == null || type.contains("video"))
                for (String[] v : c.videos) if (matches(v[2] + " " + v[3], q)) videos.add(v);
        }
        // Results stay in catalogue order unless order=date, unlike the real search, whose default
        // order is relevance.
        if ("date".equals(p.get("order"))) videos.sort((a, b) -> b[1].compareTo(a[1]));
        for (String[] v : videos) {
            Channel c = owner.get(v[0]);
            hits.add(map("kind", "youtube#searchResult", "id", map("kind", "youtube#video", "videoId", v[0]),
                    "snippet", map("publishedAt", v[1], "channelId", c.id, "title", v[2], "description", v[3],
                            "channelTitle", c.title, "thumbnails", thumbs(img + v[0]))));
        }
        json(ex, 200, page("youtube#searchListResponse", hits, p, 5, 50));
    }

    private void channels(HttpExchange ex, Map<String, String> p) throws IOException {
        String ids = p.get("id"), user = p.get("forUsername");
        if (ids == null && user == null) {
            error(ex, 400, "No filter selected. Expected one of: forUsername, id.");
            return;
        }
        List<String> idList = ids == null ? Collections.emptyList() : Arrays.asList(ids.split(","));
        List<Object> items = new ArrayList<>();
        for (Channel c : cat.channels)
            if (idList.contains(c.id) || c.username.equalsIgnoreCase(user))
                items.add(map("kind", "youtube#channel", "id", c.id, "snippet", map("title", c.title)));
        json(ex, 200, page("youtube#channelListResponse", items, p, 5, 50));
    }

    private void comments(HttpExchange ex, Map<String, String> p, String img) throws IOException {
        String vid = p.get("videoId");
        // A request with no videoId also ends here as 404 videoNotFound, while the real API
        // answers 400 when none of its filters (videoId, allThreadsRelatedToChannelId, id) is
        // given.
        if (!owner.containsKey(vid)) {
            error(ex, 404, "videoNotFound: The video identified by the videoId parameter could not be found.");
            return;
        }
        List<Object> items = new ArrayList<>();
        List<String[]> list = cat.comments.getOrDefault(vid, Collections.emptyList());
        for (int i = 0; i < list.size(); i++) {
            String id = "Ugx" + vid + i, text = list.get(i)[1];
            String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    .replace("\"", "&quot;").replaceAll("\\*([^*\\n]+)\\*", "<b>$1</b>").replace("\n", "<br>");
            // totalReplyCount is always 0 and no replies are ever listed, whatever the real thread
            // would hold.
            items.add(map("kind", "youtube#commentThread", "id", id, "snippet", map("videoId", vid,
                    "channelId", owner.get(vid).id, "topLevelComment", map("kind", "youtube#comment", "id", id,
                            "snippet", map("videoId", vid, "textDisplay", html, "textOriginal", text,
                                    "authorDisplayName", list.get(i)[0], "authorProfileImageUrl", img + id + ".png")),
                    "totalReplyCount", 0)));
        }
        json(ex, 200, page("youtube#commentThreadListResponse", items, p, 20, 100));
    }

    /** One page of results; the page token is the offset, base64 encoded. */
    private static Map<String, Object> page(String kind, List<Object> all, Map<String, String> p, int def, int max) {
        int n = p.containsKey("maxResults") ? Integer.parseInt(p.get("maxResults")) : def, from = 0;
        if (n < 0 || n > max) throw new IllegalArgumentException("Invalid value '" + n + "'. Values must be within the range: [0, " + max + "]");
        if (p.containsKey("pageToken")) {
            String t = new String(Base64.getUrlDecoder().decode(p.get("pageToken")), StandardCharsets.UTF_8);
            if (!t.startsWith("p") || (from = Integer.parseInt(t.substring(1))) < 0)
                throw new IllegalArgumentException("The request specifies an invalid page token.");
        }
        int to = Math.min(all.size(), Math.min(from, all.size()) + n);
        // items copied: Gson 2.8 cannot build the JDK's private list classes (subList) on newer JDKs
        return map("kind", kind, "nextPageToken", to < all.size()
                        ? Base64.getUrlEncoder().withoutPadding().encodeToString(("p" + to).getBytes(StandardCharsets.UTF_8)) : null,
                "pageInfo", map("totalResults", all.size(), "resultsPerPage", n),
                "items", new ArrayList<>(all.subList(Math.min(from, to), to)));
    }

    private static boolean matches(String text, String q) {
        for (String w : q.trim().split("\\s+")) if (!text.toLowerCase(Locale.ROOT).contains(w)) return false;
        return true;
    }

    private static Map<String, Object> thumbs(String url) {
        return map("default", map("url", url + "-default.png"), "medium", map("url", url + "-medium.png"), "high", map("url", url + "-high.png", "width", 480, "height", 360));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        json(ex, code, map("error", map("code", code, "message", message)));
    }

    private static void json(HttpExchange ex, int code, Object body) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
