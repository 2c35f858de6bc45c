// Stand-in for the servers that the app talks to (its remote config at app-config.example, its own
// API whose bases that config names, and the outside services whose host names the code writes):
// one HTTPS server on port 443 that the test JVM's hosts file points every such name at. It holds
// its state in memory and dispatches by the Host header and the path.
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIn {

    /** Base of the app's own API, as the served config names it. */
    static final String BASE = "https://localhost";
    static final String SHARE = "https://share.citytaxi.example/trip";

    private static final String STARTED = "standin.started";
    private static final String VERSION = "standin.version";

    private final Accounts accounts = new Accounts();
    private final Maps maps = new Maps();
    private final Verify verify = new Verify();
    private final Places places = new Places();
    private final Fcm fcm = new Fcm();
    private final MercadoPago mercadoPago = new MercadoPago();
    private final Cards cards = new Cards(accounts, mercadoPago);
    private final Trips trips = new Trips(maps, accounts, fcm, cards);
    private final Profile profile = new Profile(accounts);
    private final Points points = new Points(accounts);
    private final Nearest nearest = new Nearest(maps, accounts, trips);
    private final Bookings bookings = new Bookings(maps, accounts, trips, fcm);
    private final Payments payments = new Payments(maps, trips, mercadoPago);

    private StandIn() {
        accounts.seed(maps);
        cards.seed();
    }

    /**
     * Starts the server once per JVM. Robolectric loads this class again in each sandbox, so the
     * flag is a system property; later sandboxes reach the running server over HTTPS only.
     */
    public static void start() throws Exception {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            Exception[] failure = new Exception[1];
            // Threads inherit the daemon flag: the server's threads must not keep the JVM alive.
            Thread starter = new Thread(() -> {
                try {
                    new StandIn().listen();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }, "stand-in-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            if (failure[0] != null) throw failure[0];
            System.setProperty(STARTED, "true");
        }
    }

    /** The version the config announces; a newer one makes the app ask for an update. */
    public static void setVersion(String version) {
        if (version == null) System.clearProperty(VERSION);
        else System.setProperty(VERSION, version);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in listening on https://127.0.0.1:443");
        new CountDownLatch(1).await();
    }

    private void listen() throws Exception {
        char[] password = "stand-in".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(
                System.getProperty("standin.keystore", "target/stand-in/keystore.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, password);
        // Under Robolectric, Conscrypt is the first provider and the JDK's own TLS stops working.
        SSLContext tls = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) {
        Resp resp;
        try {
            resp = dispatch(new Req(exchange));
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            resp = Resp.error(400, "Malformed request: " + e.getMessage());
        } catch (Exception e) {
            resp = Resp.error(500, String.valueOf(e));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", resp.type);
            byte[] body = resp.body;
            exchange.sendResponseHeaders(resp.status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) exchange.getResponseBody().write(body);
        } catch (Exception ignored) {
        } finally {
            exchange.close();
        }
    }

    private Resp dispatch(Req r) throws Exception {
        switch (r.host) {
            case "app-config.example":
                if (r.is("GET", "/user_production.json")) return config();
                return Resp.error(404, "Not found");
            case "verify.service.example":
                return verify.handle(r);
            case "api.foursquare.com":
                return maps.foursquare(r);
            case "maps.googleapis.com":
                if (r.path.equals("/maps/api/timezone/json")) return bookings.timeZone(r);
                return places.handle(r);
            case "fcm.googleapis.com":
                return fcm.handle(r);
            case "api.mapbox.com":
                return new Directions().handle(r);
            case "controlpanel.example":
                return profile.referral(r);
            case "api.mercadopago.com":
                return mercadoPago.handle(r);
            case "userpayment.apismobility.example":
                return cards.bancard.handle(r);
            case "localhost":
            case "127.0.0.1":
                if (r.path.startsWith("/img/") && r.method.equals("GET")) return image(r.path);
                if (r.path.startsWith("/standin/trips/")) return trips.standIn(r);
                if (r.path.startsWith("/uploads/") && r.method.equals("GET")) return profile.photo(r.path);
                if (r.path.startsWith("/tp/")) return points.taxiaPlus(r);
                if (r.path.startsWith("/standin/bookings/")) return bookings.standIn(r);
                if (r.is("POST", "/standin/campaign")) return trips.events.campaign(r);
                if (r.path.equals("/api") || r.path.startsWith("/api/") || r.path.startsWith("/ct/")) {
                    return api(r);
                }
                return Resp.error(404, "Not found");
            default:
                return Resp.error(404, "Unknown host " + r.host);
        }
    }

    private static Resp config() {
        return Resp.json(200, Json.obj(
                "url", BASE,
                "version", System.getProperty(VERSION, com.dormelor.citytaxi.BuildConfig.VERSION_NAME),
                "url_api", BASE + "/api",
                "city_api", BASE + "/ct",
                "taxia_plus", BASE + "/tp",
                "share", SHARE));
    }

    /** The app's API: every call carries the application id and master key headers. */
    private Resp api(Req r) {
        if (r.header("x-citytaxi-application-id").isEmpty() || r.header("x-citytaxi-master-key").isEmpty()) {
            return Resp.error(401, "Missing application credentials");
        }
        String[] p = r.path.substring(1).split("/");
        Resp mine = nearest.handle(r, p);
        if (mine == null) mine = bookings.handle(r);
        if (mine != null) return mine;
        Resp trip = trips.handle(r, p);
        if (trip != null) return trip;
        if (p[0].equals("ct")) {
            if (r.method.equals("GET") && p.length == 6 && p[1].equals("device") && p[2].equals("near")
                    && p[3].equals("location")) {
                return maps.nearTaxis(p[4], p[5]);
            }
            return Resp.error(404, "Not found");
        }
        if (p.length == 1 && r.method.equals("POST")) return accounts.signUp(r);
        if (r.is("POST", "/api/login")) return accounts.login(r);
        if (r.is("POST", "/api/rememberpassword")) return accounts.rememberPassword(r);
        if (r.method.equals("GET") && p.length == 4 && p[1].equals("address")) return maps.address(p[2], p[3]);
        if (r.method.equals("GET") && p.length == 6 && p[1].equals("route")) {
            return maps.route(p[2], p[3], p[4], p[5]);
        }
        Accounts.Account user = accounts.byToken(r.header("x-citytaxi-access-token"));
        if (user == null) return Resp.error(401, "Invalid access token");
        Resp pay = cards.handle(user, r, p);
        if (pay == null) pay = payments.handle(user, r, p);
        if (pay != null) return pay;
        if (r.is("POST", "/api/alert")) return accounts.alert(user, r);
        if (r.is("GET", "/api/services/new")) return accounts.services(user, r);
        Resp own = profile.handle(user, r);
        if (own == null) own = points.handle(user, r);
        if (own != null) return own;
        return Resp.error(404, "Not found");
    }

    /** Pictures the served data points at (vehicle logos, driver photos, card brands). */
    private static Resp image(String path) throws Exception {
        String name = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\.png$", "");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.85f));
        g.fillOval(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.drawString(name.isEmpty() ? "?" : name.substring(0, 1).toUpperCase(), 28, 38);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Resp(200, "image/png", out.toByteArray());
    }

    static String image(String kind, String id) {
        return BASE + "/img/" + kind + "/" + id + ".png";
    }

    /** One request: host without port, path, query and form or JSON body fields. */
    static final class Req {
        final String method;
        final String host;
        final String path;
        final Headers headers;
        final Map<String, String> query;
        final Map<String, Object> body = new LinkedHashMap<>();
        final byte[] raw;

        @SuppressWarnings("unchecked")
        Req(HttpExchange exchange) throws Exception {
            method = exchange.getRequestMethod();
            headers = exchange.getRequestHeaders();
            String h = header("Host").toLowerCase();
            host = h.startsWith("[") ? h.substring(0, h.indexOf(']') + 1) : h.replaceAll(":\\d+$", "");
            String p = exchange.getRequestURI().getRawPath();
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            query = form(exchange.getRequestURI().getRawQuery());
            raw = exchange.getRequestBody().readAllBytes();
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            if (header("Content-Type").startsWith("multipart/")) return; // read from raw by its handler
            if (text.startsWith("{")) body.putAll((Map<String, Object>) Json.parse(text));
            else body.putAll(form(text));
        }

        private static Map<String, String> form(String raw) {
            Map<String, String> m = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return m;
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return m;
        }

        boolean is(String m, String p) {
            return method.equals(m) && path.equals(p);
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v.trim();
        }

        /** A body field as text ("" when absent). */
        String field(String name) {
            Object v = body.get(name);
            return v == null ? "" : v.toString().trim();
        }
    }

    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(int status, Object body) {
            return new Resp(status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
        }

        static Resp error(int status, String message) {
            return json(status, Json.obj("message", message));
        }
    }
}
