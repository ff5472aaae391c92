// Replacement for the SDK's push server (push.vendor.example), which can't be had here; served by
// ReplacementServer. It keeps the devices' registrations and the states of their messages.
package com.syvitia.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushServer {
    /** Registrations by push token: the form's fields and the IGG-UIID, IGG-UDID and User-Agent headers. */
    private final Map<String, Map<String, String>> registrations = new HashMap<>();
    /** Message states by "<udid>/<message id>". */
    private final Map<String, String> messageStates = new HashMap<>();

    /** The registration of a push token, null if none. */
    public synchronized Map<String, String> registration(String pushToken) {
        Map<String, String> registration = registrations.get(pushToken);
        return registration == null ? null : new LinkedHashMap<>(registration);
    }

    /** The state recorded for a device's message, null if none. */
    public synchronized String messageState(String udid, String messageId) {
        return messageStates.get(udid + "/" + messageId);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!exchange.getRequestMethod().equals("POST")) {
            ReplacementServer.respond(exchange, 405, "POST only");
        } else if (path.equals("/api/register_device.php")) {
            register(exchange, ReplacementServer.fields(ReplacementServer.body(exchange)));
        } else if (path.equals("/api/set_msg_opened.php")) {
            markMessage(exchange, ReplacementServer.fields(ReplacementServer.body(exchange)));
        } else {
            ReplacementServer.respond(exchange, 404, "no such endpoint: " + path);
        }
    }

    /** Keeps the registration under its push token, in place of the one of d_old_regid. */
    private void register(HttpExchange exchange, Map<String, String> form) throws IOException {
        String pushToken = form.get("d_regid");
        if (pushToken == null || pushToken.isEmpty() || !form.containsKey("g_id")) {
            ReplacementServer.respond(exchange, 400, "d_regid and g_id are needed");
            return;
        }
        String oldToken = form.get("d_old_regid");
        if (oldToken != null) {
            registrations.remove(oldToken);
        }
        Map<String, String> registration = new LinkedHashMap<>(form);
        registration.put("IGG-UIID", String.valueOf(exchange.getRequestHeaders().getFirst("IGG-UIID")));
        registration.put("IGG-UDID", String.valueOf(exchange.getRequestHeaders().getFirst("IGG-UDID")));
        registration.put("User-Agent", String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
        registrations.put(pushToken, registration);
        ReplacementServer.respond(exchange, 200, answer("0", true));
    }

    /**
     * Records a message's state for the asking device (its IGG-UDID header). errCode 1 when the
     * message or state is missing; success 0 when the device never registered.
     */
    private void markMessage(HttpExchange exchange, Map<String, String> form) throws IOException {
        String messageId = form.get("qid");
        String state = form.get("q_status");
        if (messageId == null || messageId.isEmpty() || state == null || state.isEmpty()) {
            ReplacementServer.respond(exchange, 200, answer("1", false));
            return;
        }
        String udid = exchange.getRequestHeaders().getFirst("IGG-UDID");
        boolean registered = false;
        for (Map<String, String> registration : registrations.values()) {
            registered |= registration.get("IGG-UDID").equals(udid);
        }
        if (registered) {
            messageStates.put(udid + "/" + messageId, state);
        }
        ReplacementServer.respond(exchange, 200, answer("0", registered));
    }

    private static String answer(String errCode, boolean success) {
        return "{\"errCode\":\"" + errCode + "\",\"result\":{\"return\":{\"success\":\"" + (success ? 1 : 0) + "\"}}}";
    }
}
