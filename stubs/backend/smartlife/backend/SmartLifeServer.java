/*
 * Stand-in of the SmartLife backend for tests and local runs: serves the paths of the app's
 * SmartLifeApi on 127.0.0.1 with the JDK's HTTP server, answers from Backend's in-memory state,
 * draws placeholder PNGs for /img/<name>.png and QR codes of user ids for /qr/<id>.png, and keeps
 * every SMS it "sends" in an outbox (also printed on the console).
 *
 * Run alone: java smartlife.backend.SmartLifeServer [port]   (default 8080; 0 = any free port)
 *
 * Seeded logins (phone / password / security code):
 *   +7(701)123-45-67 / smart2024 / 1234  Айгерим Садыкова: activated, fully registered (has a qr),
 *                                        500 points, two cards, favourites, history, messages
 *   +7(701)765-43-21 / partial1  / 4321  activated but not fully registered (no qr), 100 points
 * Unbound cards (number / PIN): 4000111122223333 / 1234, 4000444455556666 / 4321,
 *   4000777788889999 / 0000, 4000555566667777 / 5555.
 */
package smartlife.backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;

public final class SmartLifeServer {

    private final Backend backend = new Backend();
    private final HttpServer http;
    private final String baseUrl;

    private SmartLifeServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "smartlife-backend");
                t.setDaemon(true);
                return t;
            }
        }));
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        backend.base = baseUrl + "/";
    }

    /** Starts a server with freshly seeded state on the port (0 = any free port). */
    public static SmartLifeServer start(int port) {
        try {
            return new SmartLifeServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        SmartLifeServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SmartLife backend stand-in at " + server.baseUrl());
    }

    /** For example http://127.0.0.1:41234 (no trailing slash). */
    public String baseUrl() {
        return baseUrl;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last SMS text sent to the phone (any format; digits are compared), or null. */
    public String lastSms(String phone) {
        return backend.lastSms(phone);
    }

    /** The code or password of the last SMS to the phone: the text after its last ": ". */
    public String lastCode(String phone) {
        String text = lastSms(phone);
        return text == null ? null : text.substring(text.lastIndexOf(": ") + 2);
    }

    /**
     * An operator's correction of the user's points (negative takes points): writes a type "2"
     * history event and a message. Returns the new balance.
     */
    public int correction(String phone, int points, String message) {
        return backend.correction(phone, points, message);
    }

    /**
     * An operator's notice to the user: a message of the type ("brand", "promoaction", "message"...)
     * about the entry, with an image name ("@img/x") or "".
     */
    public void message(String phone, String title, String text, String type, String entryId, String img) {
        backend.notice(phone, title, text, type, entryId, img);
    }

    /** The insurance orders kept so far, each as JSON text, oldest first. */
    public List<String> insuranceOrders() {
        return backend.insuranceOrders();
    }

    /** Runs the stand-in's clock the given days ahead (0 = real time): promotions ended by then are over. */
    public void daysAhead(int days) {
        backend.daysAhead(days);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            // Form first, then query: Retrofit puts the interceptor's token after the call's own
            // one in the query, so a call's own token always comes first and wins.
            Backend.Params params = new Backend.Params();
            if ("POST".equals(method)) parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            parse(exchange.getRequestURI().getRawQuery(), params);
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", placeholder(path.substring(5, path.length() - 4)));
            } else if (path.startsWith("/qr/") && path.endsWith(".png") && backend.hasQr(path.substring(4, path.length() - 4))) {
                send(exchange, 200, "image/png", qr(path.substring(4, path.length() - 4)));
            } else {
                String json = backend.call(method, path, params);
                int status = json == null ? 404 : 200;
                if (json == null) json = "{\"status\":\"error\",\"status_code\":\"NOT_FOUND\"}";
                send(exchange, status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException | WriterException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void parse(String encoded, Backend.Params params) throws IOException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A solid rectangle whose colour comes from the name. */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage image = new BufferedImage(320, 200, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        return png(image);
    }

    /** A QR code holding the user's id. */
    private static byte[] qr(String userId) throws IOException, WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(userId, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
