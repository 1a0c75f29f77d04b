// Stand-in for the unified-bidding servers (servers that can't be had here): the configuration server, the prebid server, the two error-log endpoints and the DNS server of the publishers' TXT records, on this machine.
package com.smaato.sdk.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An HTTP server on 127.0.0.1 (a free port), started by tests and examples, that answers:
 * <ul>
 * <li>the configuration fetch {@code GET /config/<publisherId>.cfg1?tv=}: for a publisher it was
 * given, {@code {"priceGranularity":..,"timeout":3000,"bidsSent":"WINNER","meta":{"ttl":1},
 * "partners":[{"name":"SMAATO","bidAdjustment":..}],"errorLoggingRates":{..all 100}}}; for
 * another, 404;</li>
 * <li>the prebid request {@code POST /prebid} (OpenRTB JSON): for an ad space ({@code imp.tagid})
 * it was given, one bid at the ad space's price whose creative fits the impression (rich media
 * HTML of the banner's size when the banner allows MRAID ({@code api} 6), else an image of that
 * size, or VAST video when the impression has only a video, its media file served under
 * {@code /media/}), with
 * {@code X-SMT-ADTYPE}, a new {@code X-SMT-SessionId} and {@code X-SMT-Expires} (now + 5 min);
 * for another ad space, 204 (no bid);</li>
 * <li>the error reports {@code GET /log/config?..} and {@code GET /log/event?..}: 200, kept.</li>
 * </ul>
 * and a DNS server over UDP on 127.0.0.1 (another free port) that answers a TXT query for
 * {@code <publisherId>.sdk-hb.smaato.net} of a publisher it was given with one record
 * {@code cfg=1&ts=<now, epoch ms>} ({@code cfg=0} when told the publisher has no configuration),
 * and any other name with NXDOMAIN.
 */
public final class StubUbServer {

    private static final long TTL_MILLIS = 5 * 60 * 1000L;
    private static final String DNS_SUFFIX = ".sdk-hb.smaato.net";

    private final Map<String, double[]> publishers = new ConcurrentHashMap<>();
    private final Set<String> withoutConfig = ConcurrentHashMap.newKeySet();
    private final Map<String, Double> prices = new ConcurrentHashMap<>();
    private final List<String> configRequests = new CopyOnWriteArrayList<>();
    private final List<JSONObject> bidRequests = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private DatagramSocket dns;

    /** Has a configuration for the publisher: the price step and the percentage of bids that counts. */
    public StubUbServer publisher(String publisherId, double priceGranularity, double bidAdjustment) {
        publishers.put(publisherId, new double[]{priceGranularity, bidAdjustment});
        return this;
    }

    /** The publisher's DNS record says there is no configuration to fetch (cfg=0). */
    public StubUbServer withoutConfig(String publisherId) {
        withoutConfig.add(publisherId);
        return this;
    }

    /** Bids for the ad space at the price (CPM, USD). */
    public StubUbServer bid(String adSpaceId, double price) {
        prices.put(adSpaceId, price);
        return this;
    }

    public StubUbServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config/", this::answerConfig);
        server.createContext("/prebid", this::answerPrebid);
        server.createContext("/media/", exchange -> send(exchange, 200, "video/mp4", new byte[1024]));
        server.createContext("/log/", exchange -> {
            final Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            query.put("log", exchange.getRequestURI().getPath().substring("/log/".length()));
            reports.add(query);
            send(exchange, 200, "text/plain", new byte[0]);
        });
        server.start();
        dns = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        final Thread dnsThread = new Thread(this::answerDns, "StubUbServer-dns");
        dnsThread.setDaemon(true);
        dnsThread.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        dns.close();
    }

    /** For the system property "smaato.sdk.ub.config.url". */
    public String configUrl() {
        return baseUrl() + "/config";
    }

    /** For the system property "smaato.sdk.ub.prebid.url". */
    public String prebidUrl() {
        return baseUrl() + "/prebid";
    }

    /** For the system property "smaato.sdk.ub.config.log.url". */
    public String configLogUrl() {
        return baseUrl() + "/log/config";
    }

    /** For the system property "smaato.sdk.ub.event.log.url". */
    public String eventLogUrl() {
        return baseUrl() + "/log/event";
    }

    /** For the system property "smaato.sdk.ub.dns.server". */
    public String dnsServer() {
        return "127.0.0.1:" + dns.getLocalPort();
    }

    /** The publisher ids whose configuration was fetched, in order. */
    public List<String> configRequests() {
        return configRequests;
    }

    /** The bodies of the prebid requests received, in order. */
    public List<JSONObject> bidRequests() {
        return bidRequests;
    }

    /** The query of each error report received, with "log" = "config" or "event". */
    public List<Map<String, String>> reports() {
        return reports;
    }

    private String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void answerConfig(HttpExchange exchange) throws IOException {
        final String file = exchange.getRequestURI().getPath().substring("/config/".length());
        final String publisherId = file.endsWith(".cfg1") ? file.substring(0, file.length() - ".cfg1".length()) : file;
        configRequests.add(publisherId);
        final double[] config = publishers.get(publisherId);
        if (config == null) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/json; charset=UTF-8", String.format(Locale.US,
                "{\"priceGranularity\":%s,\"timeout\":3000,\"bidsSent\":\"WINNER\",\"meta\":{\"ttl\":1},"
                        + "\"partners\":[{\"name\":\"SMAATO\",\"bidAdjustment\":%s}],\"errorLoggingRates\":{\"requestTimeout\":100,"
                        + "\"adResponse\":100,\"configurationApi\":100,\"configurationSdk\":100,\"creative\":100}}",
                config[0], config[1]).getBytes(StandardCharsets.UTF_8));
    }

    private void answerPrebid(HttpExchange exchange) throws IOException {
        final JSONObject request;
        final JSONObject imp;
        try (InputStream in = exchange.getRequestBody()) {
            request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            imp = request.getJSONArray("imp").getJSONObject(0);
        } catch (JSONException e) {
            send(exchange, 400, "text/plain", new byte[0]);
            return;
        }
        bidRequests.add(request);
        final Double price = prices.get(imp.optString("tagid"));
        if (price == null) {
            send(exchange, 204, "text/plain", new byte[0]);
            return;
        }
        final JSONObject banner = imp.optJSONObject("banner");
        final boolean richMedia = banner != null && String.valueOf(banner.optJSONArray("api")).contains("6");
        final String session = imp.optString("tagid") + "-" + UUID.randomUUID();
        final JSONObject shape = banner != null ? banner : imp.optJSONObject("video");
        final String size = shape == null ? "" : " width=\"" + shape.optInt("w") + "\" height=\"" + shape.optInt("h") + "\"";
        final String adm = banner == null
                ? "<VAST version=\"3.0\"><Ad id=\"" + session + "\"><InLine><AdSystem>stub</AdSystem><Creatives><Creative><Linear>"
                + "<Duration>00:00:10</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\"" + size + "><![CDATA["
                + baseUrl() + "/media/video.mp4]]></MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"
                : richMedia ? "<html><body style=\"margin:0\"><div" + size + ">Stand-in prebid ad " + session + "</div></body></html>"
                : "<a href=\"https://example.com/prebid\"><img src=\"https://example.com/" + session + ".png\"" + size
                + " alt=\"Stand-in prebid ad " + session + "\"></a>";
        exchange.getResponseHeaders().add("X-SMT-ADTYPE", banner == null ? "Video" : richMedia ? "Richmedia" : "Img");
        exchange.getResponseHeaders().add("X-SMT-SessionId", session);
        exchange.getResponseHeaders().add("X-SMT-Expires", String.valueOf(System.currentTimeMillis() + TTL_MILLIS));
        try {
            final JSONObject bid = new JSONObject().put("id", UUID.randomUUID().toString()).put("impid", imp.optString("id"))
                    .put("price", price).put("adm", adm);
            send(exchange, 200, "application/json; charset=UTF-8", new JSONObject().put("id", request.optString("id"))
                    .put("seatbid", new JSONArray().put(new JSONObject().put("seat", "smaato").put("bid", new JSONArray().put(bid))))
                    .put("cur", "USD").put("bidid", session).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /**
     * Answers each DNS query (RFC 1035 message) until stop() closes the socket; a malformed query
     * gets no answer.
     */
    private void answerDns() {
        final byte[] buffer = new byte[512];
        while (!dns.isClosed()) {
            try {
                final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                dns.receive(packet);
                final byte[] answer = answerTxt(Arrays.copyOf(buffer, packet.getLength()));
                dns.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException | RuntimeException e) {
                // closed by stop(), or a malformed query
            }
        }
    }

    private byte[] answerTxt(byte[] query) {
        final StringBuilder name = new StringBuilder();
        int position = 12;
        for (int length; (length = query[position] & 0xFF) != 0; position += 1 + length) {
            name.append(name.length() == 0 ? "" : ".").append(new String(query, position + 1, length, StandardCharsets.US_ASCII));
        }
        final String publisherId = name.toString().endsWith(DNS_SUFFIX) ? name.substring(0, name.length() - DNS_SUFFIX.length()) : "";
        final byte[] text = publishers.containsKey(publisherId) || withoutConfig.contains(publisherId)
                ? ("cfg=" + (withoutConfig.contains(publisherId) ? 0 : 1) + "&ts=" + System.currentTimeMillis())
                .getBytes(StandardCharsets.US_ASCII) : null;
        final ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // the query's id; a response, recursion desired as asked, recursion available, NXDOMAIN without a record
        answer.write(query, 0, 2);
        answer.write(0x80 | query[2] & 0x01);
        answer.write(text == null ? 0x83 : 0x80);
        answer.write(new byte[]{0, 1, 0, (byte) (text == null ? 0 : 1), 0, 0, 0, 0}, 0, 8);
        // the question (name, type, class), then the TXT record: its name points at the question's
        answer.write(query, 12, position + 5 - 12);
        if (text != null) {
            answer.write(new byte[]{(byte) 0xC0, 12, 0, 16, 0, 1, 0, 0, 0, 0, 0, (byte) (text.length + 1), (byte) text.length}, 0, 13);
            answer.write(text, 0, text.length);
        }
        return answer.toByteArray();
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        final Map<String, String> query = new LinkedHashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            final int index = pair.indexOf('=');
            query.put(URLDecoder.decode(index < 0 ? pair : pair.substring(0, index), "UTF-8"),
                    index < 0 ? "" : URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
