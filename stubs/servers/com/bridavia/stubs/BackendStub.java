// Stand-in for the billing and sign-in backend (https://service.backend.example:8082//photo/...) that
// VipModule, LoginModule and ParameterModule call. Point the app at it with the system property
// photorepair.backend.url = url(). It answers unpaid: orders are created but no payment ever reaches
// it, so updateorder fails and getvip answers status 0, unless test code calls setPaid.
package com.bridavia.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendStub {
    /** paths called, in order, e.g. "/photo/user/getvip" */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    /** orderId -> order as sent, plus status */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** photoId -> photoName of signed-in users */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, Integer> vip = new ConcurrentHashMap<>();
    private final HttpServer server;

    public BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** For tests only: records a payment for the user (status 11 lifelong, 1 time-limited). */
    public void setPaid(String photoId, boolean lifelong) {
        vip.put(photoId, lifelong ? 11 : 1);
    }

    private void handle(HttpExchange ex) throws IOException {
        // the code's paths start with "//photo", which URI.getPath() would read as a host
        String path = ex.getRequestURI().toString().replaceAll("\\?.*", "").replaceAll("/+", "/");
        calls.add(path);
        JsonElement body;
        try {
            body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            body = null;
        }
        JsonObject in = body != null && body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
        JsonObject data = new JsonObject();
        String error = null;
        switch (path) {
            case "/photo/order/unifiedorder": {
                String photoId = str(in, "photoId"), channel = str(in, "channel");
                int fee = in.has("totalFee") ? in.get("totalFee").getAsInt() : 0;
                if (photoId.isEmpty() || fee <= 0 || !("wx".equals(channel) || "ali".equals(channel))) {
                    error = "参数错误";
                    break;
                }
                String orderId = "P" + System.currentTimeMillis() + (orders.size() + 1);
                JsonObject order = in.deepCopy();
                order.addProperty("orderId", orderId);
                order.addProperty("status", 0);
                orders.put(orderId, order);
                data.addProperty("orderId", orderId);
                if ("wx".equals(channel)) {
                    String prepayId = "wx" + md5(orderId).substring(0, 28);
                    String nonce = md5(UUID.randomUUID().toString());
                    String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                    data.addProperty("prepayId", prepayId);
                    data.addProperty("nonce", nonce);
                    data.addProperty("timestamp", timestamp);
                    data.addProperty("sign", md5("noncestr=" + nonce + "&package=Sign=WXPay&prepayid=" + prepayId
                            + "&timestamp=" + timestamp).toUpperCase());
                } else {
                    String info = "biz_content={\"out_trade_no\":\"" + orderId + "\",\"total_amount\":\""
                            + String.format(java.util.Locale.ROOT, "%.2f", fee / 100.0) + "\",\"subject\":\"VIP\"}&method=alipay.trade.app.pay";
                    data.addProperty("orderInfo", info + "&sign=" + md5(info));
                }
                break;
            }
            case "/photo/order/updateorder": {
                JsonObject order = orders.get(str(in, "orderId"));
                if (order == null) {
                    error = "订单不存在";
                } else if (!vip.containsKey(str(order, "photoId"))) {
                    error = "订单未支付";
                } else {
                    order.addProperty("status", 1);
                }
                break;
            }
            case "/photo/user/getvip": {
                String photoId = body != null && body.isJsonPrimitive() ? body.getAsString() : "";
                JsonObject vipEntity = new JsonObject();
                vipEntity.addProperty("photoId", photoId);
                vipEntity.addProperty("status", vip.getOrDefault(photoId, 0));
                data.add("vipEntity", vipEntity);
                break;
            }
            case "/photo/user/bindphoto": {
                String photoId = str(in, "photoId"), localId = str(in, "localId");
                if (photoId.isEmpty() || localId.isEmpty()) {
                    error = "参数错误";
                } else if (vip.containsKey(localId)) {
                    // a membership bought on the device before sign-in moves to the user
                    vip.merge(photoId, vip.get(localId), Math::max);
                }
                break;
            }
            case "/photo/user/wxlogin": {
                String code = str(in, "code");
                if (code.isEmpty()) {
                    error = "invalid code";
                    break;
                }
                String photoId = md5("openid:" + code).substring(0, 16);
                String name = users.computeIfAbsent(photoId, id -> "微信用户" + id.substring(12));
                data.addProperty("photoId", photoId);
                data.addProperty("photoName", name);
                break;
            }
            case "/photo/user/logoff": {
                String id = str(in, "id");
                if (id.isEmpty()) {
                    error = "参数错误";
                } else {
                    users.remove(id);
                    vip.remove(id);
                }
                break;
            }
            case "/photo/param/audit":
                data.addProperty("audit", false);
                break;
            default:
                send(ex, 404, "{\"code\":404,\"msg\":\"not found\"}");
                return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("code", error == null ? 0 : 1);
        out.addProperty("msg", error == null ? "ok" : error);
        if (error == null) {
            out.add("data", data);
        }
        send(ex, 200, new Gson().toJson(out));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println(new BackendStub().url());
    }
}
