// Stand-in for the app's server: the endpoints behind URL_DOMAIN over the JDK's HTTP server, on localhost, with test hooks.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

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
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static StubServer current;
    private final Shop shop;

    private StubServer(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        shop = new Shop("http://localhost:" + http.getAddress().getPort() + "/");
        http.createContext("/", this);
        http.start();
    }

    /** Starts the server on localhost (port 0 picks a free one), or returns the one already running. */
    public static synchronized StubServer start(int port) {
        if (current == null) {
            try {
                current = new StubServer(port);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    public String baseUrl() {
        return shop.base;
    }

    public static void main(String[] args) {
        System.out.println("[stubserver] listening on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).baseUrl());
    }

    private static synchronized Shop shop() {
        if (current == null) throw new IllegalStateException("StubServer not started");
        return current.shop;
    }

    /** The SMS code last sent to this phone (the gateway is a device: the code also goes to the log). */
    public static String lastSmsCode(String phone) {
        Shop s = shop();
        synchronized (s) {
            return s.texted.get(phone);
        }
    }

    /** Billing stand-in: only a test's own call marks an order paid. False if unknown or not awaiting payment. */
    public static boolean markOrderPaid(String orderCode) {
        Shop s = shop();
        synchronized (s) {
            Shop.Order o = s.orders.get(orderCode);
            if (o == null || o.status != -1) return false;
            s.paid(o);
            return true;
        }
    }

    /** Billing stand-in: marks the VIP purchases this phone's user has started paid. False if there is none. */
    public static boolean markVipPaid(String phone) {
        Shop s = shop();
        synchronized (s) {
            Shop.User u = s.users.get(phone);
            if (u == null || u.pending.isEmpty()) return false;
            s.applyVip(u);
            return true;
        }
    }

    /** Test clock: moves this order's times back as if seconds had passed since it was placed. False if unknown. */
    public static boolean ageOrder(String orderCode, long seconds) {
        Shop s = shop();
        synchronized (s) {
            Shop.Order o = s.orders.get(orderCode);
            if (o == null) return false;
            o.create_time -= seconds;
            o.operation_time -= seconds;
            if (o.paid > 0) o.paid -= seconds;
            for (Map<String, Object> e : o.flow) e.put("time", (Long) e.get("time") - seconds);
            return true;
        }
    }

    /** Codes of this phone's orders, oldest first. */
    public static java.util.List<String> orderCodes(String phone) {
        Shop s = shop();
        synchronized (s) {
            java.util.List<String> codes = new java.util.ArrayList<>();
            for (Shop.Order o : s.orders.values()) if (o.user.phone.equals(phone)) codes.add(o.order_code);
            return codes;
        }
    }

    /** The push client id bound to this phone's user (upload_getui_cid), or null. */
    public static String boundCid(String phone) {
        Shop s = shop();
        synchronized (s) {
            Shop.User u = s.users.get(phone);
            return u == null ? null : u.cid;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Object out;
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            byte[] body = read(ex.getRequestBody()), file = null;
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/")) file = multipart(body, type, p);
            else parse(new String(body, StandardCharsets.UTF_8), p);
            synchronized (shop) {
                out = shop.call(ex.getRequestURI().getPath().replaceAll("^/+|/+$", ""), p, file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = e;
        }
        String text = out instanceof String ? (String) out : out instanceof Map ? Shop.GSON.toJson(out) : "" + out;
        byte[] bytes = out instanceof byte[] ? (byte[]) out : text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "image/png" : out instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(out == null ? 404 : out instanceof Exception ? 500 : 200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void parse(String query, Map<String, String> p) throws IOException {
        if (query == null || query.isEmpty()) return;
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** Puts the text parts into p and returns the bytes of the file part, if any. */
    private static byte[] multipart(byte[] body, String type, Map<String, String> p) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : all.split(Pattern.quote("--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (h < 0 || !name.find() || name.start() > h) continue;
            String head = part.substring(0, h).toLowerCase(), value = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
            if (head.contains("filename=") || (head.contains("content-type:") && !head.contains("content-type: text/")))
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            else p.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return file;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A plain 64x64 PNG of one colour (images the server hands out: covers, icons, the default avatar). */
    static byte[] png(int rgb) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
