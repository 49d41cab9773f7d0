/*
 * Stand-in for the SDK's own server, the one that TaskConfig's settings sdk_api_base and
 * sdk_api_advanced point at. A small HTTP server on the JDK's com.sun.net.httpserver, bound to
 * 127.0.0.1 only, that does the server's work in memory: config, devices and ad ids, accounts and
 * their tokens, heartbeats, orders and their verification, VIP points, gift codes and reported events.
 * Every path answers a JSON POST with {"res":{"code":..,"msg":..}, ...}; code 0 is success.
 *
 * Tests start it in-process with SdkServer.start() and stop it with SdkServer.stop(); alone it runs
 * with main() (see README). One handler per path: each Api class registers its own paths in register().
 */
package com.prinoren.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public final class SdkServer {
    public static final int PORT = 18080;
    public static final String BASE = "http://127.0.0.1:" + PORT;
    /** res codes: 0 is success, as the client's CommonStatusCode.SUCCESS; the others are the server's own. */
    public static final int OK = 0, BAD_REQUEST = 4000, NOT_LOGGED_IN = 4001, NOT_FOUND = 4004, CONFLICT = 4009;
    /** Slot in the JVM's system properties, seen by every class loader (each Robolectric sandbox has its own). */
    private static final String SLOT = "sdk-server.http";
    private static SdkServer running;

    public final Accounts accounts = new Accounts();
    public final OperateApi operate = new OperateApi(this);
    public final UserApi user = new UserApi(this);
    public final PayApi pay = new PayApi(this);
    public final VipApi vip = new VipApi(this);
    public final LoginApi login = new LoginApi(this);
    /** While true every API call answers 503, as a server that is down. */
    public volatile boolean offline;
    private final HttpServer http;

    /** One path's work: the request's JSON in, the answer's JSON out. Calls run one at a time. */
    public interface Api {
        JsonObject call(JsonObject in);
    }

    private SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "sdk-server");
            t.setDaemon(true);
            return t;
        }));
        operate.register();
        user.register();
        pay.register();
        vip.register();
        login.register();
        http.createContext("/page/", this::page);
    }

    /** Starts the server once; a server left by another class loader on the port is stopped first. */
    public static synchronized SdkServer start() {
        Object bound = System.getProperties().get(SLOT);
        if (running != null && bound == running.http) return running;
        if (bound instanceof HttpServer) ((HttpServer) bound).stop(0);
        try {
            running = new SdkServer();
        } catch (IOException e) {
            throw new IllegalStateException("port " + PORT + " is taken", e);
        }
        running.http.start();
        System.getProperties().put(SLOT, running.http);
        log("listening on " + BASE);
        return running;
    }

    public static synchronized void stop() {
        if (running == null) return;
        running.http.stop(0);
        System.getProperties().remove(SLOT, running.http);
        running = null;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        new CountDownLatch(1).await();
    }

    /** Serves a JSON POST at exactly this path. */
    public void handle(String path, Api api) {
        http.createContext(path, ex -> {
            try (ex) {
                if (!path.equals(ex.getRequestURI().getPath()) || offline) {
                    ex.sendResponseHeaders(offline ? 503 : 404, -1);
                    return;
                }
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonObject out;
                try {
                    JsonObject in = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
                    synchronized (this) {
                        out = api.call(in);
                    }
                } catch (RuntimeException e) {
                    out = fail(BAD_REQUEST, "bad request: " + e.getMessage());
                }
                log(path + " -> " + out.getAsJsonObject("res").get("code"));
                send(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /** The pages the config's addresses open: a plain HTML page, or a generated picture for *.png. */
    private void page(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring("/page/".length());
            if (name.endsWith(".png")) {
                BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
                image.getGraphics().fillRect(0, 0, 400, 40);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                send(ex, "image/png", png.toByteArray());
            } else {
                String html = "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>";
                send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    public static JsonObject ok() {
        return fail(OK, "success");
    }

    public static JsonObject fail(int code, String msg) {
        JsonObject res = new JsonObject();
        res.addProperty("code", code);
        res.addProperty("msg", msg);
        JsonObject out = new JsonObject();
        out.add("res", res);
        return out;
    }

    /** A text member of the request, or null. */
    public static String str(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    public static boolean blank(String s) {
        return s == null || s.isBlank();
    }

    public static void log(String line) {
        System.out.println("[sdk-server] " + line);
    }
}
