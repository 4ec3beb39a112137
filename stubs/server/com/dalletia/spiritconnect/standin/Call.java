// Stand-in for the Spirit Connect backend, for tests and the start class; not the real server.
package com.dalletia.spiritconnect.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import static com.dalletia.spiritconnect.standin.StandInServer.fail;

/** One request: query, JSON body (gzip or plain), multipart parts, and the caller once authenticated. */
final class Call {
    record Part(String name, String filename, byte[] data) {}

    final String authorization;
    final Map<String, String> query = new HashMap<>();
    final JsonObject body;
    final boolean nullBody;
    final Map<String, Part> parts = new LinkedHashMap<>();
    Store.User user;
    String token;

    Call(HttpExchange ex, byte[] raw) {
        authorization = ex.getRequestHeaders().getFirst("Authorization");
        String rq = ex.getRequestURI().getRawQuery();
        if (rq != null) for (String kv : rq.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            query.put(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            multipart(type, raw);
            body = new JsonObject(); nullBody = false;
            return;
        }
        if (raw.length > 1 && (raw[0] & 0xff) == 0x1f && (raw[1] & 0xff) == 0x8b) {
            try { raw = new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes(); }
            catch (IOException e) { throw new UncheckedIOException(e); }
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        JsonElement e = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        nullBody = e.isJsonNull();
        if (!nullBody && !e.isJsonObject()) throw fail(400, "Body must be a JSON object");
        body = nullBody ? new JsonObject() : e.getAsJsonObject();
    }

    /** Percent-decoding that tolerates raw characters (the app does not URL-encode queries; raw bytes arrive as Latin-1 chars); '+' stays '+'. */
    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (ch < 0x100) out.write(ch);
            else out.writeBytes(String.valueOf(ch).getBytes(StandardCharsets.UTF_8));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?<![a-z])name\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]+))");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]+))");

    private void multipart(String type, byte[] b) {
        int bi = type.toLowerCase().indexOf("boundary=");
        if (bi < 0 || b.length == 0) return;
        String boundary = type.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        if (boundary.isEmpty()) return;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
            int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            int end = indexOf(b, next, headEnd + 4);
            while (end >= 0 && !delimiterEnd(b, end + next.length)) end = indexOf(b, next, end + 1);
            if (end < 0) break;
            String name = group(NAME.matcher(head));
            if (name != null) parts.put(name, new Part(name, group(FILENAME.matcher(head)), Arrays.copyOfRange(b, headEnd + 4, end)));
            pos = end + 2;
        }
    }

    /** A boundary only counts when "--" or the line end follows it (RFC 2046), so file bytes cannot end a part early. */
    private static boolean delimiterEnd(byte[] b, int i) {
        while (i < b.length && (b[i] == ' ' || b[i] == '\t')) i++;
        return i >= b.length || b[i] == '\r' || b[i] == '\n' || (b[i] == '-' && i + 1 < b.length && b[i + 1] == '-');
    }

    private static String group(Matcher m) { return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null; }

    private static int indexOf(byte[] h, byte[] n, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= h.length - n.length; i++) {
            for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
            return i;
        }
        return -1;
    }

    private JsonElement el(String k) { JsonElement e = body.get(k); return e == null || e.isJsonNull() ? null : e; }

    boolean has(String k) { return el(k) != null; }

    String s(String k) { JsonElement e = el(k); return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString(); }

    /** Body string, trimmed; null when absent or blank. */
    String str(String k) { String v = s(k); return v == null || v.isBlank() ? null : v.trim(); }

    /** Required body or query value. */
    String need(String k) {
        String v = str(k);
        if (v == null) v = q(k);
        if (v == null) throw fail(400, k + " is required");
        return v;
    }

    int i(String k, int def) { JsonElement e = el(k); return e == null ? def : e.getAsInt(); }

    double d(String k, double def) { JsonElement e = el(k); return e == null ? def : e.getAsDouble(); }

    List<String> strs(String k) {
        JsonElement e = el(k);
        if (e == null) return null;
        List<String> out = new ArrayList<>();
        for (JsonElement x : e.getAsJsonArray()) if (!x.isJsonNull()) out.add(x.getAsString());
        return out;
    }

    List<Integer> ints(String k) {
        JsonElement e = el(k);
        if (e == null) return null;
        List<Integer> out = new ArrayList<>();
        for (JsonElement x : (JsonArray) e) if (!x.isJsonNull()) out.add(x.getAsInt());
        return out;
    }

    /** Query value; null when absent, empty or the text "null". */
    String q(String k) { String v = query.get(k); return v == null || v.isBlank() || v.equals("null") ? null : v.trim(); }

    int qi(String k, int def) { String v = q(k); return v == null ? def : Integer.parseInt(v); }

    Integer qInt(String k) { String v = q(k); return v == null ? null : Integer.valueOf(v); }

    boolean qb(String k) { return Boolean.parseBoolean(q(k)); }

    boolean desc() { return "DESC".equalsIgnoreCase(q("sort")); }
}
