// Stand-in for the CityPoints side of the app's API (miles/balance, miles/history, miles/transfer,
// benefits near a point) and for the Taxia Plus points program at the config's taxia_plus base
// (categories, domains, a category's partners, a partner's products, redemption). Each rider's
// points live in one ledger in memory: every finished service in their history earns points once
// (1 per 100 of the fare, at least 1), transfers move them between riders and redemptions spend them.
package standin;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class Points {

    private static final double BENEFIT_M = 3000;
    private static final DateTimeFormatter WHEN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private record Product(String id, String name, String value, String description, int points) {
    }

    private record Partner(String taxId, String name, String slogan, String code, String category, String domain,
                           String address, String phone, Product... products) {
    }

    /** id, name, description, requirements, category, ally, lat, lng */
    private static final String[][] BENEFITS = {
            {"1", "2x1 en capuchino", "Dos capuchinos por el precio de uno de lunes a jueves.",
                    "Presenta tu app con la sesión iniciada.", "Cafés", "Café Andino", "4.6666", "-74.0529"},
            {"2", "10 % en boletas de cine", "Descuento en boletas 2D para funciones antes de las 6 p. m.",
                    "Válido para una boleta por pasajero al día.", "Entretenimiento", "Cines Andino", "4.6672", "-74.0536"},
            {"3", "Lavado exprés gratis", "Un lavado exterior sin costo al pagar un lavado completo.",
                    "Reserva previa por teléfono.", "Vehículos", "AutoSpa Centro", "4.6020", "-74.0710"},
            {"4", "Postre de cortesía", "Un postre con cada almuerzo.", "Solo en el local.", "Restaurantes",
                    "Sanguchería Kennedy", "-12.1211", "-77.0297"}};

    private static final String[][] CATEGORIES = {{"1", "Restaurantes"}, {"2", "Cafés"}, {"3", "Bienestar"}};
    private static final String[] DOMAINS = {"Bogotá", "Lima"};

    private static final List<Partner> PARTNERS = List.of(
            new Partner("900123456-1", "Arepas La 93", "Arepas de la casa", "A93X", "1", "Bogotá",
                    "Calle 93A # 11A-11", "+5716012345",
                    new Product("11", "Arepa de choclo", "9000", "Con queso campesino", 80),
                    new Product("12", "Almuerzo ejecutivo", "25000", "Sopa, plato fuerte y jugo", 2500)),
            new Partner("20512345678", "Sanguchería Kennedy", "El sánguche de Miraflores", "SK21", "1", "Lima",
                    "Av. José Larco 101", "+5114440000",
                    new Product("21", "Sánguche de chicharrón", "18", "Con camote frito", 120)),
            new Partner("900765432-5", "Café Andino", "Café de origen", "CA77", "2", "Bogotá",
                    "Carrera 11 # 82-71", "+5716023456",
                    new Product("31", "Capuchino", "7500", "Grande, con leche de la casa", 50)));

    private static final class Ledger {
        /** Movements, newest first. */
        final List<Map<String, Object>> moves = new ArrayList<>();
        final Set<String> credited = new HashSet<>();
        int balance;
        int next = 1;

        void add(int value, String description, String when, String from, String to) {
            balance += value;
            Map<String, Object> m = Json.obj("id", String.valueOf(next++), "value", String.valueOf(value),
                    "balance", String.valueOf(balance), "description", description, "created_at", when);
            if (from != null) {
                m.put("from", from);
                m.put("to", to);
            }
            moves.add(0, m);
        }
    }

    private final Accounts accounts;
    private final Map<String, Ledger> ledgers = new ConcurrentHashMap<>();

    Points(Accounts accounts) {
        this.accounts = accounts;
    }

    /** The rider's ledger, with the points of each service not yet credited (oldest first). */
    private Ledger ledger(Accounts.Account a) {
        Ledger l = ledgers.computeIfAbsent(a.email, e -> new Ledger());
        List<Map<String, Object>> services;
        synchronized (a.services) {
            services = new ArrayList<>(a.services);
        }
        services.sort(Comparator.comparing(s -> String.valueOf(s.get("date"))));
        for (Map<String, Object> s : services) {
            String id = String.valueOf(s.get("id"));
            if (l.credited.add(id)) {
                double total;
                try {
                    total = Double.parseDouble(String.valueOf(s.get("total")));
                } catch (NumberFormatException e) {
                    continue;
                }
                l.add(Math.max(1, (int) (total / 100)), "Servicio " + id, String.valueOf(s.get("date")), null, null);
            }
        }
        return l;
    }

    private static String now() {
        return LocalDateTime.now().format(WHEN);
    }

    /** The calls of the app's API served here, or null for any other. */
    Resp handle(Accounts.Account a, Req r) {
        if (r.is("GET", "/api/benefits")) return benefits(r);
        if (!r.path.startsWith("/api/miles/")) return null;
        synchronized (this) {
            Ledger l = ledger(a);
            if (r.is("GET", "/api/miles/balance")) return Resp.json(200, Json.obj("value", String.valueOf(l.balance)));
            if (r.is("GET", "/api/miles/history")) {
                if (l.moves.isEmpty()) return Resp.error(400, "The rider has no CityPoints account yet");
                return Resp.json(200, Json.obj("data", l.moves));
            }
            if (r.is("POST", "/api/miles/transfer")) return transfer(a, l, r);
        }
        return null;
    }

    /** 400 = wrong password, unknown or own destination, or not a whole positive amount; 422 = not enough points. */
    private Resp transfer(Accounts.Account a, Ledger l, Req r) {
        if (!a.passwordIs(r.field("password"))) return Resp.error(400, "Wrong password");
        Accounts.Account to = accounts.byToken(r.field("destination_email"));
        if (to == null || to == a) return Resp.error(400, "The destination is not another rider");
        int value;
        try {
            value = Integer.parseInt(r.field("value"));
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value <= 0) return Resp.error(400, "The value must be a whole number above 0");
        if (value > l.balance) return Resp.error(422, "Not enough CityPoints");
        String when = now();
        l.add(-value, "Transferencia enviada", when, a.email, to.email);
        ledger(to).add(value, "Transferencia recibida", when, a.email, to.email);
        return Resp.json(200, Json.obj("value", String.valueOf(value), "balance", String.valueOf(l.balance)));
    }

    /** GET benefits?coordinates=lat,lng: the partners' benefits within 3 km, nearest first. */
    private Resp benefits(Req r) {
        double lat, lng;
        try {
            String[] ll = r.query.getOrDefault("coordinates", "").split(",");
            lat = Double.parseDouble(ll[0]);
            lng = Double.parseDouble(ll[1]);
        } catch (RuntimeException e) {
            return Resp.error(400, "coordinates must be lat,lng");
        }
        List<Map<String, Object>> near = new ArrayList<>();
        for (String[] b : BENEFITS) {
            double m = Maps.meters(lat, lng, Double.parseDouble(b[6]), Double.parseDouble(b[7]));
            if (m > BENEFIT_M) continue;
            near.add(Json.obj("id", b[0], "name", b[1], "description", b[2], "requirements", b[3],
                    "url", "https://share.citytaxi.example/benefits/" + b[0], "image", StandIn.image("benefit", b[0]),
                    "benefit_category", Json.obj("name", b[4], "image", StandIn.image("category", b[4])),
                    "ally", Json.obj("name", b[5], "image", StandIn.image("ally", b[5])), "distance", (int) m));
        }
        near.sort(Comparator.comparingInt(o -> (Integer) o.get("distance")));
        return Resp.json(200, near);
    }

    /** Taxia Plus ({taxia_plus}/...): every call carries its API key. */
    Resp taxiaPlus(Req r) {
        if (r.header("x-api-key").isEmpty()) return Resp.error(401, "Missing API key");
        String[] p = r.path.substring(1).split("/");
        if (r.is("GET", "/tp/categories")) {
            List<Map<String, Object>> data = new ArrayList<>();
            for (String[] c : CATEGORIES) data.add(Json.obj("id", c[0], "name", c[1], "image", StandIn.image("category", c[0])));
            return Resp.json(200, Json.obj("data", data));
        }
        if (r.is("GET", "/tp/domains")) {
            List<Map<String, Object>> data = new ArrayList<>();
            for (String d : DOMAINS) data.add(Json.obj("id", d, "name", d));
            return Resp.json(200, Json.obj("data", data));
        }
        if (r.method.equals("GET") && p.length == 4 && p[1].equals("categories") && p[3].equals("partners")) {
            List<Map<String, Object>> offices = new ArrayList<>();
            for (Partner x : PARTNERS) {
                if (!x.category().equals(p[2])) continue;
                offices.add(Json.obj("domain", x.domain(), "address", x.address(), "main_phone", x.phone(),
                        "partner", Json.obj("partner_tax_id", x.taxId(), "name", x.name(), "slogan", x.slogan(),
                                "logo", StandIn.image("partner", x.taxId()), "code", x.code())));
            }
            return offices.isEmpty() ? Resp.error(404, "The category has no partners") : Resp.json(200, offices);
        }
        if (r.method.equals("GET") && p.length == 4 && p[1].equals("partners") && p[3].equals("products")) {
            Partner x = PARTNERS.stream().filter(y -> y.taxId().equals(p[2])).findFirst().orElse(null);
            if (x == null) return Resp.error(404, "Unknown partner");
            List<Map<String, Object>> data = new ArrayList<>();
            for (Product d : x.products()) {
                data.add(Json.obj("id", d.id(), "name", d.name(), "value", d.value(), "description", d.description(),
                        "points", String.valueOf(d.points()), "image", StandIn.image("product", d.id())));
            }
            return Resp.json(200, Json.obj("data", data));
        }
        if (r.is("POST", "/tp/redemption")) return redeem(r);
        return Resp.error(404, "Not found");
    }

    /** 400 = not enough points; 422 = a missing field or points that are not the product's. */
    private synchronized Resp redeem(Req r) {
        Accounts.Account a = accounts.byToken(r.field("client_id"));
        if (a == null || !r.field("client_type").equals("2")) return Resp.error(404, "Unknown passenger");
        Product product = null;
        Partner partner = null;
        for (Partner x : PARTNERS) {
            for (Product d : x.products()) {
                if (d.id().equals(r.field("product_id"))) {
                    product = d;
                    partner = x;
                }
            }
        }
        if (product == null) return Resp.error(404, "Unknown product");
        if (r.field("invoice_number").isEmpty()) return Resp.error(422, "invoice_number is required");
        if (!r.field("points_value").equals(String.valueOf(product.points()))) {
            return Resp.error(422, "points_value is not the product's price in points");
        }
        Ledger l = ledger(a);
        if (product.points() > l.balance) return Resp.error(400, "Not enough CityPoints");
        l.add(-product.points(), "Canje: " + product.name() + " en " + partner.name() + " (factura "
                + r.field("invoice_number") + ")", now(), null, null);
        return Resp.json(201, Json.obj("product_id", product.id(), "points", String.valueOf(product.points()),
                "balance", String.valueOf(l.balance)));
    }
}
