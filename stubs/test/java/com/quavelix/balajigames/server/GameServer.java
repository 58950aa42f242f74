/*
 * Runs a JDK HttpServer on the host, port and path of the given URL. It decodes each form body,
 * records the call name and answers with HTTP 200 and {status, message} as JSON. Users, OTPs and
 * accepted bids are kept per instance, and every change happens under the instance lock. An OTP is
 * six random digits printed to stdout and is removed once it matches. registerOED falls through to
 * registerED after its check, and sendGames requires the stored session id and 1 to 9 digits above
 * zero.
 */
package com.quavelix.balajigames.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game server, which can't be had here: a small HTTP server at UrlFile.BASE_URL on this
 * machine that answers the app's calls with {"status": "true"|"false", "message": ...}, state in memory.
 * An OTP's "SMS" is a line it prints; tests read it with otp(mobile).
 */
public class GameServer {
    public static class User {
        public String deviceId, token, sessionId;
    }

    public final Map<String, User> users = new HashMap<>();
    /** Accepted bids: mobile, game id, choice (1 Andar, 2 Bahar), type, points. */
    public final List<List<String>> bids = new ArrayList<>();
    /** The calls received, by name. */
    public final List<String> calls = new ArrayList<>();
    private final Map<String, String> otps = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;

    public GameServer(String baseUrl) throws IOException {
        URI uri = URI.create(baseUrl);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext(uri.getPath(), this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized String otp(String mobile) {
        return otps.get(mobile);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        }
        String call = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        Map<String, String> answer;
        synchronized (this) {
            calls.add(call);
            answer = answer(call, form);
        }
        byte[] json = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    private Map<String, String> answer(String call, Map<String, String> form) {
        String mobile = form.getOrDefault("mobile", "");
        User user = users.get(mobile);
        switch (call) {
            case "tempOTP":
                String otp = String.format("%06d", random.nextInt(1_000_000));
                otps.put(mobile, otp);
                System.out.println("SMS to " + mobile + ": your OTP is " + otp);
                return answer(true, "OTP sent to " + mobile);
            case "dcreateKey":
                return otpMatches(mobile, form.get("key")) ? answer(true, "Key verified") : answer(false, "Invalid key");
            case "registerNewUser":
                if (user != null) return answer(false, "Mobile already registered");
                if (!otpMatches(mobile, form.get("otp"))) return answer(false, "Invalid OTP");
                user = new User();
                users.put(mobile, user);
                return device(user, form);
            case "registerOED":
                if (!otpMatches(mobile, form.get("otp"))) return answer(false, "Invalid OTP");
                // a verified known phone moves to this device, as registerED does
            case "registerED":
                return user == null ? answer(false, "Mobile not registered") : device(user, form);
            case "sendGames":
                if (user == null || !form.getOrDefault("session_id", "").equals(user.sessionId)) {
                    return answer(false, "Session expired, sign in again");
                }
                String points = form.getOrDefault("points", "");
                if (!points.matches("\\d{1,9}") || Integer.parseInt(points) == 0) {
                    return answer(false, "Points must be a whole number above 0");
                }
                bids.add(List.of(mobile, form.get("game_id"), form.get("choice"), form.get("type"), points));
                return answer(true, "Bid of " + points + " points placed");
            default:
                return answer(false, "No such call");
        }
    }

    private boolean otpMatches(String mobile, String otp) {
        boolean matches = otp != null && otp.equals(otps.get(mobile));
        if (matches) otps.remove(mobile);
        return matches;
    }

    private Map<String, String> device(User user, Map<String, String> form) {
        user.deviceId = form.get("device_id");
        user.token = form.get("token");
        user.sessionId = form.get("session_id");
        return answer(true, "Registered on this device");
    }

    private static Map<String, String> answer(boolean ok, String message) {
        return Map.of("status", String.valueOf(ok), "message", message);
    }
}
