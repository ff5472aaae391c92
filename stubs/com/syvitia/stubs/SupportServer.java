// Replacement for the help centre's support server (support.example), which can't be had here;
// served by ReplacementServer. It keeps the players' unread messages and the ticket images that
// the panel uploads.
package com.syvitia.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SupportServer {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern SESSION = Pattern.compile("(?:^|;\\s*)TSH_SESSION=([^;]+)");

    /** Unread messages by game and player ("<game>/<sso token>"). */
    private final Map<String, Integer> unread = new HashMap<>();
    /** Images by ticket item, each by its file name. */
    private final Map<String, Map<String, byte[]>> images = new HashMap<>();

    /** A new message for the player: one more unread. */
    public synchronized int addMessage(String game, String ssoToken) {
        return unread.merge(game + "/" + ssoToken, 1, Integer::sum);
    }

    /** The images stored for a ticket item, by file name. */
    public synchronized Map<String, byte[]> images(String itemId) {
        return new LinkedHashMap<>(images.getOrDefault(itemId, Map.of()));
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (method.equals("GET") && path.equals("/messages/unread")) {
            Map<String, String> query = ReplacementServer.fields(exchange.getRequestURI().getRawQuery());
            if (!query.containsKey("game") || !query.containsKey("sso_token")) {
                ReplacementServer.respond(exchange, 400, "game and sso_token are needed");
                return;
            }
            int count = unread.getOrDefault(query.get("game") + "/" + query.get("sso_token"), 0);
            ReplacementServer.respond(exchange, 200, "{\"count\":" + count + "}");
        } else if (method.equals("POST") && path.equals("/messages")) {
            Map<String, String> form = ReplacementServer.fields(ReplacementServer.body(exchange));
            int count = addMessage(form.get("game"), form.get("sso_token"));
            ReplacementServer.respond(exchange, 200, "{\"count\":" + count + "}");
        } else if (method.equals("POST") && path.equals("/upload/addTshImg")) {
            upload(exchange);
        } else {
            ReplacementServer.respond(exchange, 404, "no such endpoint: " + method + " " + path);
        }
    }

    /**
     * Stores the image parts of a multipart POST under the item of its itemId field; refuses one
     * without the panel's session cookie or without an item.
     */
    private void upload(HttpExchange exchange) throws IOException {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookie == null || !SESSION.matcher(cookie).find()) {
            ReplacementServer.respond(exchange, 403, "no session");
            return;
        }
        Matcher boundary = BOUNDARY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
        if (!boundary.find()) {
            ReplacementServer.respond(exchange, 400, "not multipart");
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        String itemId = null;
        Map<String, byte[]> files = new LinkedHashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2; // past the delimiter and its CRLF
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break; // the closing delimiter
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headersEnd + 4, next - 2); // less the CRLF before the delimiter
            Matcher fileName = FILE_NAME.matcher(headers);
            Matcher name = NAME.matcher(headers);
            if (fileName.find()) {
                files.put(fileName.group(1), content);
            } else if (name.find() && name.group(1).equals("itemId")) {
                itemId = new String(content, StandardCharsets.UTF_8);
            }
            start = next;
        }
        if (itemId == null || itemId.isEmpty()) {
            ReplacementServer.respond(exchange, 400, "no itemId");
            return;
        }
        images.computeIfAbsent(itemId, k -> new LinkedHashMap<>()).putAll(files);
        StringBuilder stored = new StringBuilder();
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            stored.append(stored.length() == 0 ? "" : ",").append("{\"name\":").append(ReplacementServer.quote(file.getKey()))
                    .append(",\"size\":").append(file.getValue().length).append('}');
        }
        ReplacementServer.respond(exchange, 200, "{\"itemId\":" + ReplacementServer.quote(itemId) + ",\"images\":[" + stored + "]}");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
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
