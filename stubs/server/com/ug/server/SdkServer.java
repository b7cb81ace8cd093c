/*
 * Stand-in for the SDK's account/payment server, used by the tests and the example. All state
 * (accounts, email codes, role data, orders) lives in memory and is lost on stop(); every answer is
 * built from what was sent. Settings come from stubs/server/settings.json and the port from the
 * "http" value of src/main/assets/ug_dev.properties, both relative to the working directory (the
 * repo root). API requests are signed form POSTs answered with {code, msg, data}, code 0 = success.
 */
package com.ug.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkServer {
    private static final String SETTINGS_FILE = "stubs/server/settings.json";
    private static final String DEV_PROPERTIES = "src/main/assets/ug_dev.properties";
    private static final String VALID_RESET = "1", VALID_REGISTER = "2";
    private static final int TYPE_VISITOR = 1, TYPE_EMAIL = 2, TYPE_GOOGLE = 3, TYPE_FACEBOOK = 4;

    private static final class Account { String uid, name, loginName, token, password, platformKey; int accountType; }

    private static final class Order { String orderID; JSONObject product; boolean completed, approved; }

    private static final class Code { String value; boolean used; }

    /** A refused request: answered as {"code":1,"msg":message}. */
    @SuppressWarnings("serial")
    private static final class Fail extends Exception {
        Fail(String message) { super(message); }
    }

    private final String appId, appKey;
    private final JSONObject initConfig;
    private final JSONArray products, payChannels;
    private final Map<String, Account> accountsByUid = new HashMap<>();
    private final Map<String, Account> accountsByEmail = new HashMap<>();
    private final Map<String, Account> accountsByPlatform = new HashMap<>(); // "type:accountID"
    private final Map<String, Code> codes = new HashMap<>(); // "validType:email"
    private final Map<String, JSONObject> roles = new HashMap<>(); // uid -> last upload
    private final Map<String, Order> orders = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long lastUid = 100000, lastOrder = 0;
    private HttpServer http;
    private ExecutorService executor;

    private SdkServer(JSONObject settings) throws JSONException {
        appId = settings.getString("appID");
        appKey = settings.getString("appKey");
        initConfig = settings.getJSONObject("init");
        products = settings.getJSONArray("products");
        payChannels = settings.getJSONArray("payChannels");
    }

    /** Loads settings.json, binds the port of ug_dev.properties on all interfaces and starts. */
    public static SdkServer start() {
        try {
            SdkServer server = new SdkServer(new JSONObject(new String(Files.readAllBytes(Paths.get(SETTINGS_FILE)), UTF_8)));
            server.http = HttpServer.create(new InetSocketAddress(readPort()), 0);
            server.executor = Executors.newFixedThreadPool(4);
            server.http.setExecutor(server.executor);
            server.http.createContext("/", server::handle);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException("bad " + SETTINGS_FILE, e);
        }
    }

    /** Stops at once and releases the port. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private static int readPort() throws IOException {
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(DEV_PROPERTIES))) {
            props.load(in);
        }
        for (String key : new TreeSet<>(props.stringPropertyNames())) {
            String value = props.getProperty(key).trim();
            if (value.contains("http") && URI.create(value).getPort() > 0) {
                return URI.create(value).getPort();
            }
        }
        throw new IOException("no http value with a port in " + DEV_PROPERTIES);
    }

    public String getAppId() { return appId; }

    public String getAppKey() { return appKey; }

    /** The live settings objects: a test may change them between requests. */
    public JSONObject getInitConfig() { return initConfig; }

    public JSONArray getProducts() { return products; }

    public JSONArray getPayChannels() { return payChannels; }

    /** The last code made for that email and validType (1 reset, 2 register), or null. */
    public synchronized String getEmailCode(String email, int validType) {
        Code code = codes.get(validType + ":" + email);
        return code == null ? null : code.value;
    }

    /** All params of the last /user/role/upload for that uid, or null. */
    public synchronized JSONObject getRoleData(String uid) {
        return roles.get(uid);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/paypal/")) {
                String page = paypalPage(path, parseForm(ex.getRequestURI().getRawQuery()));
                send(ex, page == null ? 404 : 200, "text/html; charset=utf-8", page == null ? "<h1>Not found</h1>" : page);
            } else {
                Map<String, String> params = parseForm(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                send(ex, 200, "application/json; charset=utf-8", answer(path, params, ex.getRequestHeaders().getFirst("Host")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", "server error: " + e);
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new HashMap<>();
        for (String pair : form == null ? new String[0] : form.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    /** Checks the signature, runs the endpoint and returns the JSON text of the answer. */
    private synchronized String answer(String path, Map<String, String> p, String host) throws Exception {
        JSONObject answer = new JSONObject();
        try {
            checkSign(p);
            answer.put("code", 0).put("msg", "").put("data", endpoint(path, p, host));
        } catch (Fail f) {
            answer.put("code", 1).put("msg", f.getMessage());
        }
        return answer.toString(); // serialized under the lock, since data may be a live settings object
    }

    /** Sorted key=value pairs of every param but sign, joined by '&', the app key appended, MD5. */
    private void checkSign(Map<String, String> p) throws Exception {
        require(appId.equals(p.get("appID")), "unknown appID: " + p.get("appID"));
        require(p.containsKey("sign"), "missing sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(text.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        require(hex(MessageDigest.getInstance("MD5").digest((text + appKey).getBytes(UTF_8))).equals(p.get("sign")), "sign mismatch");
    }

    private Object endpoint(String path, Map<String, String> p, String host) throws Exception {
        switch (path) {
            case "/user/init": return initConfig;
            case "/user/emailCode": return emailCode(need(p, "email"), need(p, "validType"));
            case "/user/register": return register(p);
            case "/user/login": return login(p);
            case "/user/resetPassword": return resetPassword(p);
            case "/user/upgrade": return upgrade(p);
            case "/user/autoLogin": return userData(tokenAccount(p), false); // keeps the token
            case "/user/platformLogin": return platformLogin(p);
            case "/user/role/upload": return roleUpload(p);
            case "/product/all": return products;
            case "/pay/channels": return payChannels;
            case "/order/create": return createOrder(p, host);
            case "/order/complete/google": return completeGoogle(p);
            case "/order/complete/paypal": return completePaypal(p);
            default: throw new Fail("unknown path: " + path);
        }
    }

    private static void require(boolean ok, String message) throws Fail {
        if (!ok) {
            throw new Fail(message);
        }
    }

    private static String need(Map<String, String> p, String key) throws Fail {
        require(p.get(key) != null && !p.get(key).isEmpty(), "missing param: " + key);
        return p.get(key);
    }

    private static String hex(byte[] bytes) {
        return String.format("%0" + bytes.length * 2 + "x", new BigInteger(1, bytes));
    }

    // ---- accounts ----

    private JSONObject emailCode(String email, String validType) throws Fail {
        boolean known = accountsByEmail.containsKey(email);
        if (validType.equals(VALID_REGISTER)) {
            require(!known, "email already registered: " + email);
        } else {
            require(validType.equals(VALID_RESET), "unknown validType: " + validType);
            require(known, "no account for email: " + email);
        }
        Code code = new Code();
        code.value = String.format("%06d", random.nextInt(1_000_000));
        codes.put(validType + ":" + email, code);
        System.out.println("[SdkServer] email code for " + email + " (validType " + validType + "): " + code.value);
        return new JSONObject();
    }

    /** Checks and uses up a code; callers check everything else first. */
    private void useCode(String email, String validType, String value) throws Fail {
        Code code = codes.get(validType + ":" + email);
        require(code != null && !code.used && code.value.equals(value), "wrong or used code");
        code.used = true;
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        String email = need(p, "email"), password = need(p, "password"), code = need(p, "code");
        require(!accountsByEmail.containsKey(email), "email already registered: " + email);
        useCode(email, VALID_REGISTER, code);
        Account a = newAccount(TYPE_EMAIL);
        setEmail(a, email, password);
        return loginData(a, true);
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        Account a = accountsByEmail.get(need(p, "email"));
        require(a != null && a.password.equals(need(p, "password")), "wrong email or password");
        return loginData(a, false);
    }

    private JSONObject resetPassword(Map<String, String> p) throws Exception {
        String email = need(p, "email"), password = need(p, "password"), code = need(p, "code");
        Account a = accountsByEmail.get(email);
        require(a != null, "no account for email: " + email);
        useCode(email, VALID_RESET, code);
        a.password = password;
        return new JSONObject();
    }

    /** A visitor account (uid + token) becomes an email account with the same uid. */
    private JSONObject upgrade(Map<String, String> p) throws Exception {
        String email = need(p, "email"), password = need(p, "password"), code = need(p, "code");
        Account a = tokenAccount(p);
        require(a.accountType == TYPE_VISITOR, "only a visitor account can be upgraded");
        require(!accountsByEmail.containsKey(email), "email already registered: " + email);
        useCode(email, VALID_REGISTER, code);
        accountsByPlatform.remove(a.platformKey); // the device's next visitor login makes a new visitor
        a.platformKey = null;
        a.accountType = TYPE_EMAIL;
        setEmail(a, email, password);
        return loginData(a, false);
    }

    /** Finds or makes the account for accountType + accountID. */
    private JSONObject platformLogin(Map<String, String> p) throws Exception {
        String typeText = need(p, "accountType");
        require(typeText.matches("\\d{1,9}"), "bad accountType: " + typeText);
        int type = Integer.parseInt(typeText);
        require(type != TYPE_EMAIL, "email accounts log in with /user/login");
        String key = type + ":" + need(p, "accountID");
        Account a = accountsByPlatform.get(key);
        boolean isNew = a == null;
        if (isNew) {
            a = newAccount(type);
            String prefix = type == TYPE_VISITOR ? "visitor" : type == TYPE_GOOGLE ? "google" : type == TYPE_FACEBOOK ? "facebook" : "user";
            a.name = prefix + "_" + a.uid;
            a.platformKey = key;
            accountsByPlatform.put(key, a);
        }
        a.loginName = p.getOrDefault("loginName", a.loginName);
        return loginData(a, isNew);
    }

    private Account tokenAccount(Map<String, String> p) throws Fail {
        Account a = accountsByUid.get(need(p, "uid"));
        require(a != null, "unknown account: " + p.get("uid"));
        require(a.token.equals(need(p, "token")), "wrong token");
        return a;
    }

    private Account newAccount(int type) {
        Account a = new Account();
        a.uid = String.valueOf(++lastUid);
        a.accountType = type;
        a.loginName = "";
        accountsByUid.put(a.uid, a);
        return a;
    }

    private void setEmail(Account a, String email, String password) {
        a.name = a.loginName = email;
        a.password = password;
        accountsByEmail.put(email, a);
    }

    /** A login: the account gets a fresh token, which autoLogin then accepts. */
    private JSONObject loginData(Account a, boolean isNew) throws JSONException {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        a.token = hex(bytes);
        return userData(a, isNew);
    }

    private static JSONObject userData(Account a, boolean isNew) throws JSONException {
        return new JSONObject().put("uid", a.uid).put("name", a.name).put("loginName", a.loginName)
                .put("token", a.token).put("newAccount", isNew ? 1 : 0).put("accountType", a.accountType);
    }

    private JSONObject roleUpload(Map<String, String> p) throws Exception {
        require(accountsByUid.containsKey(need(p, "uid")), "unknown uid: " + p.get("uid"));
        roles.put(p.get("uid"), new JSONObject(p));
        return new JSONObject();
    }

    // ---- orders ----

    private JSONObject createOrder(Map<String, String> p, String host) throws Exception {
        String uid = need(p, "uid"), productID = need(p, "productID");
        require(accountsByUid.containsKey(uid), "unknown uid: " + uid);
        Order order = new Order();
        for (int i = 0; i < products.length(); i++) {
            if (productID.equals(products.getJSONObject(i).optString("localProductID"))) {
                order.product = products.getJSONObject(i);
            }
        }
        require(order.product != null, "unknown product: " + productID);
        order.orderID = String.valueOf(++lastOrder);
        orders.put(order.orderID, order);
        String base = "http://" + (host != null ? host : "localhost:" + http.getAddress().getPort());
        String orderResult = "paypal".equals(p.get("payChannelCode")) ? base + "/paypal/checkout?orderID=" + order.orderID : "";
        return new JSONObject().put("orderID", order.orderID).put("productID", productID)
                .put("realProductID", order.product.getString("platformProductID")).put("orderResult", orderResult);
    }

    /** checkState 1 the first time, 4 when completed before, 2 for an unknown order. */
    private JSONObject completeGoogle(Map<String, String> p) throws Exception {
        Order order = orders.get(need(p, "orderID"));
        int state = order == null ? 2 : order.completed ? 4 : 1;
        if (state == 1) {
            order.completed = true;
        }
        return new JSONObject().put("checkState", state);
    }

    /** checkState 1 once the buyer approved the order on the checkout page, else 5. */
    private JSONObject completePaypal(Map<String, String> p) throws Exception {
        Order order = orders.get(need(p, "orderID"));
        return new JSONObject().put("checkState", order != null && order.approved ? 1 : 5);
    }

    /** The checkout and approve pages (no signature), or null for an unknown page or order. */
    private synchronized String paypalPage(String path, Map<String, String> query) throws JSONException {
        Order order = orders.get(query.get("orderID"));
        String head = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Checkout</title></head><body>";
        // Unlike PayPal's own checkout, where the buyer signs in to PayPal and enters or picks a
        // way to pay before approving, this page only shows the order and one approve link.
        if (order != null && path.equals("/paypal/checkout")) {
            String name = order.product.optString("name").replace("&", "&amp;").replace("<", "&lt;");
            return head + "<h1>Checkout</h1><p>Order " + order.orderID + ": " + name + ", " + order.product.getInt("price")
                    + " cents</p><p><a id=\"approve\" href=\"/paypal/approve?orderID=" + order.orderID + "\">Approve payment</a></p></body></html>";
        } else if (order != null && path.equals("/paypal/approve")) {
            // Following the approve link is enough to approve the order. Nothing is charged or
            // captured: only the flag is set, and completePaypal later reads it.
            order.approved = true;
            return head + "<p>Payment approved.</p><script>if (window.platform) platform.payResult();</script></body></html>";
        }
        return null;
    }
}
