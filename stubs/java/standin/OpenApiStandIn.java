/*
 * Keeps every client, token, user, grade, notice and share in memory for the life of the process,
 * and answers each request under the object's lock after any stall set by stallUntil. The refresh
 * path is checked only against the client id, the secret and the refresh token. Every other path
 * must pass the MD5 sign check and carry an unexpired bearer token before serve dispatches on the
 * path. Only a bad sign (403) and an unknown path (404) change the HTTP status. Every other
 * failure is answered with 200 and a JSON body whose success is false.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Open API stand-in (part of {@link StandInServer}): plays the social service and the server side
 * of its app. It issues tokens to users (issueToken, whose JSON the app hands back in its result
 * intent), refreshes them over https, checks each call's sign and answers every path that the SDK's
 * services call from what it has been sent: uploaded images, shares, grades, notices and the users
 * it issued tokens to.
 */
public class OpenApiStandIn {
    private static final long TOKEN_SECONDS = 7200;

    private final Map<String, String> clients = new HashMap<String, String>();
    private final Map<String, Token> byAccess = new HashMap<String, Token>();
    private final Map<String, Token> byRefresh = new HashMap<String, Token>();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final List<JSONObject> notices = new ArrayList<JSONObject>();
    private final List<String> shares = new ArrayList<String>();
    private int imageUploads = 0;
    private volatile long stalledUntil = 0;

    private static class Token {
        String access;
        String refresh;
        String clientId;
        User user;
        long expiresAt;
    }

    private static class User {
        String id;
        String nick;
        String userData = "";
        boolean playing;
        Map<String, List<Long>> grades = new LinkedHashMap<String, List<Long>>();
    }

    synchronized void addClient(String clientId, String clientSecret) {
        clients.put(clientId, clientSecret);
    }

    synchronized String secretOf(String clientId) {
        return clients.get(clientId);
    }

    /** Issues a token to the user for the client: the token JSON that the app hands back. */
    public synchronized String issueToken(String clientId, String userId, String nick) {
        User user = users.get(userId);
        if (user == null) {
            user = new User();
            user.id = userId;
            user.nick = nick;
            users.put(userId, user);
        }
        return newToken(clientId, user).toString();
    }

    /** Makes the server treat this access token as expired, as time would. */
    public synchronized void expire(String accessToken) {
        byAccess.get(accessToken).expiresAt = 0;
    }

    /** Holds each request that arrives before this time (milliseconds) unanswered until then, as a stalled network would. */
    public void stallUntil(long time) {
        stalledUntil = time;
    }

    public synchronized int imageUploads() {
        return imageUploads;
    }

    /** Each share the server accepted: "path message". */
    public synchronized List<String> shares() {
        return new ArrayList<String>(shares);
    }

    private JSONObject newToken(String clientId, User user) {
        Token token = new Token();
        token.access = UUID.randomUUID().toString();
        token.refresh = UUID.randomUUID().toString();
        token.clientId = clientId;
        token.user = user;
        token.expiresAt = System.currentTimeMillis() + TOKEN_SECONDS * 1000;
        byAccess.put(token.access, token);
        byRefresh.put(token.refresh, token);
        try {
            return new JSONObject().put("access_token", token.access).put("refresh_token", token.refresh)
                    .put("expires_in", String.valueOf(TOKEN_SECONDS)).put("scope", "game");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        long stall = stalledUntil - System.currentTimeMillis();
        if (stall > 0) {
            try {
                Thread.sleep(stall);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        byte[] body = StandInServer.body(exchange);
        Map<String, String> params = StandInServer.params(exchange, body);
        String path = exchange.getRequestURI().getPath();
        String accessToken = bearer(exchange);
        String answer;
        int status = 200;
        try {
            synchronized (this) {
                if (path.equals("/oauth/access_token")) {
                    answer = refresh(params);
                } else if (!signed(path, params, accessToken, exchange, body)) {
                    status = 403;
                    answer = error("invalid_signature", "the sign does not match the request");
                } else {
                    Token token = byAccess.get(accessToken);
                    if (token == null || token.expiresAt < System.currentTimeMillis()) {
                        answer = error("expired_token", "the access token is unknown or expired");
                    } else {
                        answer = serve(path, params, token.user, exchange, body);
                        if (answer == null) {
                            status = 404;
                            answer = error("not_found", path);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            answer = error("invalid_request", e.getMessage());
        }
        StandInServer.answer(exchange, status, answer);
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    /**
     * Checks the SDK's sign: the MD5 of the client id, the MD5 of its secret, the access token, the
     * path, the version, the time and the sorted values of the other parameters, joined by "&".
     * An upload sends the system parameters as parts and signs no other values.
     */
    private boolean signed(String path, Map<String, String> params, String accessToken, HttpExchange exchange, byte[] body) {
        List<String> system = Arrays.asList("sign", "client_id", "v", "t");
        Map<String, String> sent = new HashMap<String, String>(params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        for (String name : system) {
            byte[] part = Multipart.part(contentType, body, name);
            if (part != null) {
                sent.put(name, new String(part, StandardCharsets.UTF_8));
            }
        }
        String secret = clients.get(sent.get("client_id"));
        if (secret == null || !"1.1".equals(sent.get("v"))) {
            return false;
        }
        List<String> values = new ArrayList<String>();
        for (Map.Entry<String, String> param : sent.entrySet()) {
            if (!system.contains(param.getKey())) {
                values.add(param.getValue());
            }
        }
        Collections.sort(values);
        StringBuilder origin = new StringBuilder(sent.get("client_id")).append('&').append(md5(secret)).append('&')
                .append(accessToken).append('&').append(path).append("&1.1&").append(sent.get("t"));
        for (String value : values) {
            origin.append('&').append(value);
        }
        return md5(origin.toString()).equals(sent.get("sign"));
    }

    private static String md5(String text) {
        return String.format("%032x", md5(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static BigInteger md5(byte[] data) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String refresh(Map<String, String> params) {
        Token old = byRefresh.get(params.get("refresh_token"));
        String secret = clients.get(params.get("client_id"));
        if (!"refresh_token".equals(params.get("grant_type")) || old == null || secret == null
                || !secret.equals(params.get("client_secret")) || !old.clientId.equals(params.get("client_id"))) {
            return error("invalid_grant", "the refresh token or client is not valid");
        }
        byRefresh.remove(old.refresh);
        byAccess.remove(old.access);
        return newToken(old.clientId, old.user).toString();
    }

    private String serve(String path, Map<String, String> params, User me, HttpExchange exchange, byte[] body)
            throws JSONException {
        switch (path) {
            case "/upload/image/send":
                return uploadImage(exchange, body);
            case "/share/post":
            case "/share/message":
            case "/share/conversation":
                new JSONObject(params.get("message"));
                shares.add(path + " " + params.get("message"));
                return success(null);
            case "/gamecenter/grade/add":
                JSONArray added = new JSONArray(params.get("ranks"));
                for (int i = 0; i < added.length(); i++) {
                    JSONObject rank = added.getJSONObject(i);
                    List<Long> values = me.grades.get(rank.getString("key"));
                    if (values == null) {
                        values = new ArrayList<Long>();
                        me.grades.put(rank.getString("key"), values);
                    }
                    values.add(rank.getLong("value"));
                }
                me.userData = params.get("user_data") == null ? "" : params.get("user_data");
                me.playing = true;
                return success(gameRank(me, added, "MAX"));
            case "/gamecenter/grade/get":
                return success(gameRank(me, new JSONArray(params.get("ranks")), "MAX"));
            case "/gamecenter/friend_rank/list":
                return rankList(params);
            case "/gamecenter/notice/send":
                if (!users.containsKey(params.get("receiver_id"))) {
                    return error("invalid_receiver", "no such user: " + params.get("receiver_id"));
                }
                notices.add(new JSONObject().put("senderId", me.id).put("receiverId", params.get("receiver_id"))
                        .put("gameInfo", params.get("game_info")).put("time", System.currentTimeMillis()).put("read", false));
                return success(null);
            case "/gamecenter/notice/list":
                JSONArray unread = new JSONArray();
                for (JSONObject notice : notices) {
                    if (notice.getString("receiverId").equals(me.id) && !notice.getBoolean("read")) {
                        notice.put("read", true);
                        unread.put(notice);
                    }
                }
                return success(unread);
            case "/gamecenter/notice_history/list":
                String type = params.get("type");
                if (!"send".equals(type) && !"receive".equals(type)) {
                    return error("invalid_type", "type is send or receive");
                }
                JSONArray history = new JSONArray();
                for (JSONObject notice : notices) {
                    if (notice.getString("send".equals(type) ? "senderId" : "receiverId").equals(me.id)) {
                        history.put(notice);
                    }
                }
                return success(page(history, params));
            case "/gamecenter/game/start":
                me.playing = true;
                return success(null);
            case "/relation/recently/list":
            case "/relation/friend/list":
            case "/gamecenter/non_game/list":
                JSONArray others = new JSONArray();
                for (User user : users.values()) {
                    boolean wanted = path.equals("/relation/friend/list")
                            || user.playing == path.equals("/relation/recently/list");
                    if (user != me && wanted) {
                        others.put(userJson(user));
                    }
                }
                return success(path.equals("/relation/recently/list") ? others : page(others, params));
            case "/user/self/get":
                return success(userJson(me));
            default:
                return null;
        }
    }

    private String uploadImage(HttpExchange exchange, byte[] body) throws JSONException {
        byte[] image = Multipart.part(exchange.getRequestHeaders().getFirst("Content-Type"), body, "file");
        if (image == null || image.length == 0) {
            return error("empty_image", "no image data");
        }
        imageUploads++;
        String name = md5(image).toString(16);
        return success(new JSONObject().put("picture", "http://oapi.selrovel.com/image/" + name + ".jpg")
                .put("thumbnail", "http://oapi.selrovel.com/image/" + name + "_thumb.jpg"));
    }

    private String rankList(Map<String, String> params) throws JSONException {
        String key = params.get("key");
        String rollUp = params.get("rollUp");
        if (!Arrays.asList("MAX", "SUM", "LAST").contains(rollUp)) {
            return error("invalid_roll_up", "rollUp is MAX, SUM or LAST");
        }
        List<JSONObject> entries = new ArrayList<JSONObject>();
        for (User user : users.values()) {
            if (user.grades.containsKey(key)) {
                entries.add(gameRank(user, new JSONArray().put(new JSONObject().put("key", key)), rollUp));
            }
        }
        entries.sort((a, b) -> Long.compare(value(b), value(a)));
        return success(new JSONObject().put("key", key).put("ranks", page(new JSONArray(entries), params)));
    }

    private static long value(JSONObject gameRank) {
        return gameRank.optJSONArray("ranks").optJSONObject(0).optLong("value");
    }

    /** The user's value for each asked key, rolled up over all the values uploaded for it. */
    private static JSONObject gameRank(User user, JSONArray asked, String rollUp) throws JSONException {
        JSONArray ranks = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            String key = asked.getJSONObject(i).getString("key");
            List<Long> values = user.grades.get(key);
            if (values != null) {
                long rolled = rollUp.equals("LAST") ? values.get(values.size() - 1) : rollUp.equals("MAX") ? Long.MIN_VALUE : 0;
                for (long value : values) {
                    rolled = rollUp.equals("MAX") ? Math.max(rolled, value) : rollUp.equals("SUM") ? rolled + value : rolled;
                }
                ranks.put(new JSONObject().put("key", key).put("value", rolled));
            }
        }
        return userJson(user).put("ranks", ranks);
    }

    private static JSONObject userJson(User user) throws JSONException {
        return new JSONObject().put("userId", user.id).put("nick", user.nick).put("userData", user.userData);
    }

    private static JSONArray page(JSONArray all, Map<String, String> params) throws JSONException {
        int offset = Integer.parseInt(params.get("offset"));
        int size = Integer.parseInt(params.get("size"));
        JSONArray page = new JSONArray();
        for (int i = offset; i < Math.min(all.length(), offset + size); i++) {
            page.put(all.get(i));
        }
        return page;
    }

    private static String success(Object value) throws JSONException {
        JSONObject answer = new JSONObject().put("success", true);
        return (value == null ? answer : answer.put("value", value)).toString();
    }

    static String error(String code, String description) {
        try {
            return new JSONObject().put("success", false).put("error", code).put("error_description", description).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads one part of a multipart/form-data body. */
    private static class Multipart {
        static byte[] part(String contentType, byte[] body, String name) {
            if (contentType == null || !contentType.contains("boundary=")) {
                return null;
            }
            String after = contentType.substring(contentType.indexOf("boundary=") + 9);
            byte[] boundary = ("--" + after.split(";")[0].trim()).getBytes(StandardCharsets.US_ASCII);
            byte[] wanted = ("name=\"" + name + "\"").getBytes(StandardCharsets.US_ASCII);
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
            int start = indexOf(body, boundary, 0);
            while (start >= 0) {
                int next = indexOf(body, boundary, start + boundary.length);
                if (next < 0) {
                    return null;
                }
                int headersEnd = indexOf(body, blank, start);
                int named = indexOf(body, wanted, start);
                if (named >= 0 && named < headersEnd) {
                    return Arrays.copyOfRange(body, headersEnd + blank.length, next - 2);
                }
                start = next;
            }
            return null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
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
}
