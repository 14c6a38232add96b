// Stand-in for the game's server (not rebuilt): one HTTPS server on 127.0.0.1:443 that answers
// every path CheckUrl builds, computed from the request and a small state, in the JSON shapes the
// SDK reads. Settings come from stubs/server.properties; the JVM reaches it through
// -Djdk.net.hosts.file and the trust store (see pom.xml), with no change to the code.
package com.ixsazo.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameServer {
    private static final String STUBS = System.getProperty("stubs.dir", "stubs");
    private static final String TOKEN_URL = "https://accounts.gamestudio.example/client/gettoken";

    private HttpsServer server;
    private final Properties settings = new Properties();
    private final Map<String, String[]> accounts = new HashMap<>();          // account -> {password, type, username}
    private final Map<String, String> tokens = new HashMap<>();              // token -> account
    private final Map<String, JSONObject> codes = new HashMap<>();           // one-time code -> gettoken answer
    private final Set<String> activated = new HashSet<>();
    private final Set<String> giftsTaken = new HashSet<>();                  // account|code
    private final Set<String> notifiedPurchases = new HashSet<>();
    private final AtomicInteger orderSeq = new AtomicInteger();
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    public final Map<String, List<JSONObject>> myServers = new HashMap<>();
    public final List<Map<String, String>> logs = new ArrayList<>();

    public GameServer() {
        reset();
    }

    /** Back to the settings file and an empty state. */
    public synchronized void reset() {
        settings.clear();
        try (InputStream in = new FileInputStream(STUBS + "/server.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        accounts.clear();
        for (String pair : list("accounts")) {
            String[] p = pair.split(":", 2);
            accounts.put(p[0], new String[]{p[1], "1", p[0]});
        }
        tokens.clear();
        codes.clear();
        activated.clear();
        giftsTaken.clear();
        notifiedPurchases.clear();
        orders.clear();
        myServers.clear();
        logs.clear();
    }

    public synchronized void set(String key, String value) {
        if (key.equals("revoke")) {
            tokens.values().removeIf(value::equals);
        } else {
            settings.setProperty(key, value);
        }
    }

    public void start() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        try (InputStream in = new FileInputStream(STUBS + "/gamestudio.p12")) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "game-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private List<String> list(String key) {
        String value = settings.getProperty(key, "").trim();
        return value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(","));
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = parse(ex.getRequestURI().getRawQuery());
        // A page's form fields come on top of its signed query; the sign covers the query.
        Map<String, String> s = p.isEmpty() ? p : new HashMap<>(p);
        if ("POST".equals(ex.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(body);
            p.putAll(parse(body.toString("UTF-8")));
        }
        String answer;
        try {
            synchronized (this) {
                answer = answer(ex, ex.getRequestURI().getPath(), p, s);
            }
        } catch (Exception e) {
            answer = "{\"code\":500,\"msg\":\"server error\"}";
        }
        if (answer.startsWith("redirect:")) {
            ex.getResponseHeaders().set("Location", answer.substring(9));
            ex.sendResponseHeaders(302, -1);
        } else {
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", answer.startsWith("<") ? "text/html" : "application/json");
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return map;
    }

    private static String ok(Object data) throws Exception {
        JSONObject json = new JSONObject();
        json.put("code", 0);
        json.put("msg", "ok");
        if (data != null) {
            json.put("data", data);
        }
        return json.toString();
    }

    private static String error(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg).toString();
    }

    /** Same rule as the SDK's EMAUtil.getSign, with the client secret. */
    private boolean signed(Map<String, String> p) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign")) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        sb.append(settings.getProperty("secret"));
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString().equals(p.get("sign"));
    }

    private boolean validToken(Map<String, String> p) {
        return p.get("token") != null && p.get("account") != null && p.get("account").equals(tokens.get(p.get("token")));
    }

    /** A one-time code for the token endpoint, which then gives this answer. */
    private String redirectWith(String redirect, String answer) throws Exception {
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, new JSONObject(answer));
        return "redirect:" + redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code;
    }

    private String userAnswer(String account) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, account);
        String[] user = accounts.get(account);
        return ok(new JSONObject().put("account", account).put("token", token).put("type", user[1]).put("username", user[2]));
    }

    private JSONObject server(String id) throws Exception {
        for (String entry : list("servers")) {
            String[] s = entry.split(":", 2);
            if (s[0].equals(id)) {
                return new JSONObject().put("server_id", s[0]).put("server_name", s[1]).put("status", "1");
            }
        }
        return null;
    }

    private static JSONObject columns(JSONObject item, String columns) throws Exception {
        if (columns == null || columns.isEmpty() || columns.equals("0")) {
            return item;
        }
        JSONObject kept = new JSONObject();
        for (String key : columns.split(",")) {
            if (item.has(key.trim())) {
                kept.put(key.trim(), item.get(key.trim()));
            }
        }
        return kept;
    }

    private String answer(HttpExchange ex, String path, Map<String, String> p, Map<String, String> s) throws Exception {
        boolean post = "POST".equals(ex.getRequestMethod());
        switch (path) {
            case "/server-info":
                return ok(new JSONObject().put("time", String.valueOf(System.currentTimeMillis() / 1000))
                        .put("ip", ex.getRemoteAddress().getAddress().getHostAddress()));
            case "/client/check-update": {
                int version = Integer.parseInt(p.getOrDefault("version", "0"));
                boolean old = version < Integer.parseInt(settings.getProperty("min_version"));
                return ok(new JSONObject().put("status", old ? 1 : 0).put("url", old ? settings.getProperty("update_url") : ""));
            }
            case "/client/sdk-init":
                if (!signed(s)) {
                    return error(101, "sign error");
                }
                return ok(new JSONObject().put("client_id", settings.getProperty("client_id")).put("init", new JSONObject()
                        .put("version", settings.getProperty("version")).put("version_num", settings.getProperty("version_num"))
                        .put("cdn", settings.getProperty("cdn")).put("resource_version", settings.getProperty("resource_version"))
                        .put("status", settings.getProperty("status")).put("open_notice", settings.getProperty("open_notice"))
                        .put("notice_url", settings.getProperty("notice_url")).put("is_activte", settings.getProperty("activation"))));
            case "/client/index":
                if (!signed(s)) {
                    return "<html><body>sign error</body></html>";
                }
                if (!post) {
                    return "<html><body><form method=\"post\"><input name=\"account\"><input name=\"password\" type=\"password\">"
                            + "<button>Login</button><button name=\"guest\">Play as guest</button></form></body></html>";
                }
                String account = p.get("account");
                if (p.get("password") == null) {
                    // A guest: the device id is the account.
                    account = p.get("device_id");
                    accounts.putIfAbsent(account, new String[]{"", "5", account});
                } else if (!accounts.containsKey(account) || !accounts.get(account)[0].equals(p.get("password"))) {
                    return redirectWith(p.get("redirect"), error(21, "wrong account or password"));
                }
                return redirectWith(p.get("redirect"), userAnswer(account));
            case "/client/gettoken": {
                JSONObject answer = codes.remove(p.getOrDefault("code", ""));
                return answer == null ? error(22, "invalid code") : answer.toString();
            }
            case "/client/check-token":
                if (!signed(s)) {
                    return error(101, "sign error");
                }
                return validToken(p) ? ok(null) : error(23, "token expired");
            case "/server/upgrade":
                if (!signed(s) || !validToken(p)) {
                    return "<html><body>please login again</body></html>";
                }
                if (!post) {
                    return "<html><body><form method=\"post\"><input name=\"email\"><input name=\"password\" type=\"password\">"
                            + "<button>Bind</button></form></body></html>";
                }
                String[] user = accounts.get(p.get("account"));
                if (!"5".equals(user[1])) {
                    return redirectWith(TOKEN_URL, error(24, "account is not a guest"));
                }
                if (p.getOrDefault("email", "").isEmpty()) {
                    return redirectWith(TOKEN_URL, error(25, "email is required"));
                }
                accounts.put(p.get("account"), new String[]{p.getOrDefault("password", ""), "1", p.get("email")});
                return redirectWith(TOKEN_URL, userAnswer(p.get("account")));
            case "/default/verify":
                return signed(s) ? "<html><body>Support for " + p.get("role_name") + "</body></html>" : "<html><body>sign error</body></html>";
            case "/site/check-activity":
                if (!signed(s)) {
                    return error(101, "sign error");
                }
                return activated.contains(p.get("accounts")) ? ok(null) : error(31, "account is not activated");
            case "/activation-code":
                if (!signed(s)) {
                    return error(101, "sign error");
                }
                if (p.containsKey("accounts")) {
                    if (!list("activation_codes").contains(p.get("code"))) {
                        return error(302, "invalid activation code");
                    }
                    activated.add(p.get("accounts"));
                    return error(0, "activated");
                }
                if (!list("gift_codes").contains(p.get("code"))) {
                    return error(302, "unknown gift code");
                }
                if (!giftsTaken.add(p.get("account") + "|" + p.get("code"))) {
                    return error(303, "gift code already used");
                }
                return error(0, "gift received");
            case "/logs":
                if (!signed(s)) {
                    return error(101, "sign error");
                }
                logs.add(p);
                return error(Integer.parseInt(settings.getProperty("log_code")), "received");
            case "/sdk/default/get-products":
                if (!signed(s)) {
                    return error(101, "sign error");
                }
                return "1".equals(settings.getProperty("topup")) ? ok(new JSONArray(list("products"))) : error(147, "top up is off");
            case "/sdk/default/create-order": {
                if (!signed(s) || !validToken(p)) {
                    return error(102, "sign or token error");
                }
                if (!list("products").contains(p.get("product_id"))) {
                    return error(41, "unknown product");
                }
                String id = "O" + orderSeq.incrementAndGet();
                orders.put(id, new JSONObject(p).put("order_id", id).put("status", "created"));
                return ok(new JSONObject().put("order_id", id).put("product_id", p.get("product_id")));
            }
            case "/sdk/default/cancel-order": {
                JSONObject order = orders.get(p.get("order_id"));
                if (!signed(s) || !validToken(p) || order == null) {
                    return error(42, "no such order");
                }
                order.put("status", "cancelled");
                return ok(null);
            }
            case "/sdk/default/google-notify": {
                JSONObject order = orders.get(p.get("order_id"));
                if (!validToken(p) || order == null) {
                    return error(43, "no such order");
                }
                String purchaseToken = new JSONObject(p.get("purchase_data")).getString("purchaseToken");
                order.put("notifies", order.optInt("notifies") + 1).put("purchase_data", p.get("purchase_data"));
                if (!notifiedPurchases.add(purchaseToken)) {
                    return error(44, "purchase already notified");
                }
                order.put("status", "paid");
                return ok(null);
            }
            case "/servers": {
                List<JSONObject> found = new ArrayList<>();
                for (String entry : list("servers")) {
                    String id = entry.split(":", 2)[0];
                    if (!p.containsKey("server_id") || p.get("server_id").equals(id)) {
                        found.add(columns(server(id), p.get("columns")));
                    }
                }
                int limit = Integer.parseInt(p.getOrDefault("limit", "10"));
                String pageNum = p.getOrDefault("page_num", "");
                int page = pageNum.isEmpty() ? 1 : Integer.parseInt(pageNum);
                int from = Math.min(found.size(), (page - 1) * limit);
                return ok(new JSONObject().put("total", found.size()).put("page_num", page)
                        .put("list", new JSONArray(found.subList(from, Math.min(found.size(), from + limit)))));
            }
            case "/recommendServers": {
                JSONArray data = new JSONArray();
                for (String id : list("new_servers")) {
                    data.put(columns(server(id), p.get("columns")));
                }
                return ok(data);
            }
            case "/my-servers": {
                if (!signed(s)) {
                    return error(101, "sign error");
                }
                JSONArray data = new JSONArray();
                for (JSONObject mine : myServers.getOrDefault(p.get("account"), new ArrayList<>())) {
                    data.put(columns(mine, p.get("columns")));
                }
                return ok(data);
            }
            case "/add-my-server": {
                JSONObject srv = server(p.get("server_id"));
                if (!signed(s) || srv == null || !accounts.containsKey(p.get("account"))) {
                    return error(61, "unknown server or account");
                }
                List<JSONObject> mine = myServers.computeIfAbsent(p.get("account"), k -> new ArrayList<>());
                mine.removeIf(m -> m.optString("server_id").equals(p.get("server_id")));
                mine.add(0, srv.put("role_id", p.get("role_id")).put("role_name", p.get("role_name")));
                return ok(null);
            }
            default:
                return error(404, "no such path " + path);
        }
    }
}
