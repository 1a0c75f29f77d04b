/*
 * Builds a DNS query for TXT records by hand, sends it as one UDP datagram, waits up to two
 * seconds for the reply and turns its TXT answers into TXT objects. server picks the address from
 * the system property or from the active network, and parse walks the reply with skipName.
 * Timeouts, short replies, bad ports and error codes all surface as DnsException.
 */
package com.smaato.sdk.ub.config.dns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;

import androidx.annotation.NonNull;

import com.smaato.sdk.core.util.Objects;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Asks a DNS server over UDP for TXT records. The server is the system property
 * {@value #DNS_SERVER_PROPERTY} ("host" or "host:port"; "off" skips every lookup), otherwise the
 * first DNS server of the device's active network.
 */
public final class DnsResolver {

    public static final String DNS_SERVER_PROPERTY = "smaato.sdk.ub.dns.server";
    /**
     * The TXT record type code in the DNS wire format.
     */
    private static final int TYPE_TXT = 16;

    @NonNull
    private final Context context;
    @NonNull
    private final Random random = new Random();

    DnsResolver(@NonNull Context context) {
        this.context = Objects.requireNonNull(context);
    }

    /**
     * @throws DnsException when the lookup is off, no server is known or it gives no answer
     */
    @NonNull
    public <T> ResolverResult<T> resolve(@NonNull String name, @NonNull Class<T> type) throws DnsException {
        if (type != TXT.class) {
            throw new DnsException("Only TXT records are supported");
        }
        // A random 16-bit query id from 0 to 65535, written high byte first, e.g. 0x1234 goes out
        // as 0x12, 0x34; parse rejects a reply whose id differs.
        final int id = random.nextInt(0x10000);
        final ByteArrayOutputStream query = new ByteArrayOutputStream();
        query.write(id >> 8);
        query.write(id);
        // recursion desired, one question
        query.write(1);
        query.write(0);
        query.write(0);
        query.write(1);
        query.write(new byte[6], 0, 6);
        // Each dot-separated label goes out as its length byte followed by its ASCII bytes, e.g.
        // "a.example" becomes 1, 'a', 7, 'example'.
        for (String label : name.split("\\.")) {
            final byte[] bytes = label.getBytes(StandardCharsets.US_ASCII);
            query.write(bytes.length);
            query.write(bytes, 0, bytes.length);
        }
        // A zero byte ends the name, then type TXT and class 1 (Internet) follow, each as two
        // bytes.
        query.write(new byte[]{0, 0, TYPE_TXT, 0, 1}, 0, 5);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(2000);
            final byte[] request = query.toByteArray();
            socket.send(new DatagramPacket(request, request.length, server()));
            final DatagramPacket response = new DatagramPacket(new byte[4096], 4096);
            socket.receive(response);
            return new ResolverResult<>(parse(ByteBuffer.wrap(response.getData(), 0, response.getLength()), id, type));
        } catch (IOException | RuntimeException e) {
            throw new DnsException("DNS query for " + name + " failed: " + e);
        }
    }

    @NonNull
    private <T> List<T> parse(@NonNull ByteBuffer message, int id, @NonNull Class<T> type) throws DnsException {
        // Checks the id echoed in the first two bytes and the response code in the low four bits
        // of the flags; any nonzero code counts as a failed answer.
        if ((message.getShort() & 0xFFFF) != id || (message.getShort() & 0xF) != 0) {
            throw new DnsException("Bad DNS answer");
        }
        final int questions = message.getShort() & 0xFFFF;
        final int answers = message.getShort() & 0xFFFF;
        // Skips the authority and additional counts; only the question and answer sections are
        // walked.
        message.position(12);
        for (int i = 0; i < questions; i++) {
            skipName(message);
            message.position(message.position() + 4);
        }
        final List<T> records = new ArrayList<>();
        for (int i = 0; i < answers; i++) {
            skipName(message);
            final int recordType = message.getShort() & 0xFFFF;
            // Skips the class and the TTL, then reads the data length; end marks where this
            // record's data stops.
            message.position(message.position() + 6);
            final int end = (message.getShort() & 0xFFFF) + message.position();
            final StringBuilder text = new StringBuilder();
            // TXT data is a run of length-prefixed strings, joined here without separators.
            while (recordType == TYPE_TXT && message.position() < end) {
                final byte[] string = new byte[message.get() & 0xFF];
                message.get(string);
                text.append(new String(string, StandardCharsets.UTF_8));
            }
            // Jumps to end, so records of other types are passed over unread.
            message.position(end);
            if (recordType == TYPE_TXT) {
                records.add(type.cast(new TXT(text.toString())));
            }
        }
        return records;
    }

    private static void skipName(@NonNull ByteBuffer message) {
        int length;
        while ((length = message.get() & 0xFF) != 0) {
            // A length byte with its top two bits set starts a two-byte pointer to an earlier
            // name; its second byte is consumed and the name ends there.
            if ((length & 0xC0) == 0xC0) {
                message.get();
                return;
            }
            message.position(message.position() + length);
        }
    }

    @NonNull
    private SocketAddress server() throws DnsException {
        final String setting = System.getProperty(DNS_SERVER_PROPERTY);
        if ("off".equals(setting)) {
            throw new DnsException("DNS lookups are off");
        }
        if (setting != null) {
            final int colon = setting.lastIndexOf(':');
            return colon < 0 ? new InetSocketAddress(setting, 53)
                    : new InetSocketAddress(setting.substring(0, colon), Integer.parseInt(setting.substring(colon + 1)));
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final LinkProperties linkProperties = connectivityManager == null ? null
                : connectivityManager.getLinkProperties(connectivityManager.getActiveNetwork());
        final List<InetAddress> servers = linkProperties == null ? null : linkProperties.getDnsServers();
        if (servers == null || servers.isEmpty()) {
            throw new DnsException("No DNS server known");
        }
        // Only the first DNS server of the active network is asked.
        return new InetSocketAddress(servers.get(0), 53);
    }
}
