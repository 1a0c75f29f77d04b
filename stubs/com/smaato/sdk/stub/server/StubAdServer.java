// Stand-in for the ad server (a server that can't be had here): answers the SDK's ad requests on this machine.
package com.smaato.sdk.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An HTTP server on 127.0.0.1 (a free port), started by tests and examples, that answers the
 * SDK's ad requests, {@code GET /ad?pub=&adspace=&format=&width=&height=...}, for the ad spaces it
 * is given: rich media HTML of the requested size ({@code X-SMT-ADTYPE:
 * Richmedia}), VAST video XML whose media file it serves too ({@code Video}), native JSON
 * ({@code Native}), or a client-side-mediation answer ({@code X-SMT-CSM: 1}, body
 * {@code {"networks":[{"name":..,"className":..,"params":{..}}]}}) that names a network-event
 * class and its parameters. Every answer carries a new {@code X-SMT-SessionId}, the creative id
 * {@code X-SMT-SCI} and
 * {@code X-SMT-Expires} (now + 5 min, epoch ms); an unknown ad space gets 204 (no ad). Media are
 * served under /media/, trackers under /track.
 */
public final class StubAdServer {

    public enum Kind { RICH_MEDIA, VIDEO, NATIVE, CSM }

    private static final long TTL_MILLIS = 5 * 60 * 1000L;
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

    private final Map<String, Kind> kinds = new ConcurrentHashMap<>();
    private final Map<String, String> csmAnswers = new ConcurrentHashMap<>();
    private final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final List<String> tracked = new CopyOnWriteArrayList<>();
    private final AtomicInteger sessions = new AtomicInteger();
    private HttpServer server;

    /** Serves ads of the kind (not CSM) for the ad space. */
    public StubAdServer serve(String adSpaceId, Kind kind) {
        kinds.put(adSpaceId, kind);
        return this;
    }

    /**
     * Serves a CSM answer for the ad space: the network-event class and its parameters. Each call
     * for the same ad space adds a network after the ones before.
     */
    public StubAdServer serveCsm(String adSpaceId, String networkName, String className, Map<String, String> params) {
        final StringBuilder json = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            json.append(json.length() == 0 ? "" : ",").append(quote(param.getKey())).append(':').append(quote(param.getValue()));
        }
        csmAnswers.merge(adSpaceId, "{\"name\":" + quote(networkName) + ",\"className\":" + quote(className)
                + ",\"params\":{" + json + "}}", (networks, network) -> networks + "," + network);
        return serve(adSpaceId, Kind.CSM);
    }

    public StubAdServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/ad", this::answerAd);
        server.createContext("/media/", exchange -> send(exchange, 200,
                exchange.getRequestURI().getPath().endsWith(".png") ? "image/png" : "video/mp4",
                exchange.getRequestURI().getPath().endsWith(".png") ? PNG : new byte[1024]));
        server.createContext("/track", exchange -> {
            tracked.add(exchange.getRequestURI().getRawQuery());
            send(exchange, 200, "text/plain", new byte[0]);
        });
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL of the ad endpoint, e.g. for the system property "smaato.sdk.ad.server.url". */
    public String adUrl() {
        return baseUrl() + "/ad";
    }

    /** The query parameters of each ad request received, in order. */
    public List<Map<String, String>> requests() {
        return requests;
    }

    /** The query of each tracker request received, in order, e.g. "s=2001-1&e=impression". */
    public List<String> tracked() {
        return tracked;
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answerAd(HttpExchange exchange) throws IOException {
        final Map<String, String> query = new LinkedHashMap<>();
        final String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            final int index = pair.indexOf('=');
            query.put(URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), "UTF-8"),
                    index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
        }
        requests.add(query);
        final Kind kind = kinds.get(String.valueOf(query.get("adspace")));
        if (kind == null) {
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            return;
        }
        final String session = query.get("adspace") + "-" + sessions.incrementAndGet();
        final String width = query.getOrDefault("width", "320");
        final String height = query.getOrDefault("height", "50");
        final String track = baseUrl() + "/track?s=" + session + "&e=";
        exchange.getResponseHeaders().add("X-SMT-SessionId", session);
        exchange.getResponseHeaders().add("X-SMT-SCI", "creative-" + query.get("adspace"));
        exchange.getResponseHeaders().add("X-SMT-Expires", String.valueOf(System.currentTimeMillis() + TTL_MILLIS));
        if (kind == Kind.CSM) {
            exchange.getResponseHeaders().add("X-SMT-CSM", "1");
        } else {
            exchange.getResponseHeaders().add("X-SMT-ADTYPE", kind == Kind.RICH_MEDIA ? "Richmedia" : kind == Kind.VIDEO ? "Video" : "Native");
        }
        switch (kind) {
            case RICH_MEDIA:
                send(exchange, 200, "text/html; charset=UTF-8", ("<html><head><script src=\"mraid.js\"></script></head>"
                        + "<body style=\"margin:0\"><a href=\"https://example.com/richmedia\"><div style=\"width:" + width
                        + "px;height:" + height + "px;background:#2a7ab0;color:#fff\">Stand-in rich media ad " + session
                        + "</div></a><img src=\"" + track + "impression\" width=\"1\" height=\"1\"></body></html>").getBytes(StandardCharsets.UTF_8));
                break;
            case VIDEO:
                send(exchange, 200, "application/xml; charset=UTF-8", ("<VAST version=\"3.0\"><Ad id=\"" + session + "\"><InLine>"
                        + "<AdSystem>stub</AdSystem><AdTitle>Stand-in video</AdTitle><Impression><![CDATA[" + track + "impression]]>"
                        + "</Impression><Creatives><Creative><Linear><Duration>00:00:10</Duration><VideoClicks><ClickThrough>"
                        + "<![CDATA[https://example.com/video]]></ClickThrough></VideoClicks><MediaFiles><MediaFile delivery=\"progressive\" "
                        + "type=\"video/mp4\" width=\"" + width + "\" height=\"" + height + "\"><![CDATA[" + baseUrl() + "/media/video.mp4]]>"
                        + "</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>").getBytes(StandardCharsets.UTF_8));
                break;
            case NATIVE:
                send(exchange, 200, "application/json; charset=UTF-8", ("{\"native\":{\"ver\":\"1.2\",\"assets\":["
                        + "{\"id\":1,\"title\":{\"text\":\"Stand-in native ad\"}},"
                        + "{\"id\":2,\"img\":{\"type\":3,\"url\":\"" + baseUrl() + "/media/image.png\",\"w\":" + width + ",\"h\":" + height + "}},"
                        + "{\"id\":3,\"img\":{\"type\":1,\"url\":\"" + baseUrl() + "/media/icon.png\",\"w\":50,\"h\":50}},"
                        + "{\"id\":4,\"data\":{\"type\":2,\"value\":\"Text of " + session + "\"}},"
                        + "{\"id\":5,\"data\":{\"type\":12,\"value\":\"Open\"}}],"
                        + "\"link\":{\"url\":\"https://example.com/native\",\"clicktrackers\":[\"" + track + "click\"]},"
                        + "\"imptrackers\":[\"" + track + "impression\"]}}").getBytes(StandardCharsets.UTF_8));
                break;
            default:
                send(exchange, 200, "application/json; charset=UTF-8", ("{\"networks\":[" + csmAnswers.get(query.get("adspace")) + "]}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String text) {
        return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
