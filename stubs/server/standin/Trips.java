// Stand-in for the dispatch side of the app's API: a rider's service request (POST {url_api}/service/
// request) is checked, stored with its options and given to the nearest free taxi of the fleet (Maps)
// that meets the rider's filters; {city_api}/service/verify/{id or share token} answers with that
// driver; {url_api}/device/last/location/{device} drives the car from its stand towards the pickup
// (and, once the rider is on board, towards the destination) at city speed; cancel, user arrival,
// taxi different, rating and the panic alert act on the stored service. A rider has one open service:
// a new request closes the one before. For tests, GET /standin/trips/{id} shows a stored service and
// POST /standin/trips/{id}/finish does what the driver's app does at the end of a trip: the backend
// prices it (as Maps prices trips), adds it to the rider's history (and a card's charge, Cards) and
// pushes the bill to the rider through FCM (Fcm).
// POST {url_api}/service/request/to-device is the same request for the driver the rider chose.
package standin;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class Trips {

    private static final double NEAR_M = 5000;
    private static final double SPEED_MS = 22 / 3.6;
    private static final Set<String> PAYMENTS = Set.of("CASH", "CREDIT_CARD", "BANCOLOMBIA_QR", "MERCADOPAGO", "YAPE", "VOUCHER");
    private static final Set<String> MOTIVES = Set.of("2", "3", "4", "6", "7");
    private static final String[] FEATURES = {"trunk", "air", "glasses", "pet", "bike_rack", "wheel_chairs", "travel",
            "mechanic", "tourist_guide", "delivery_service", "bilingual", "designated_driver"};

    /** What the fleet in Maps does not tell: the car's model year, the driver's gender and phone, the extras. */
    record Vehicle(int year, String gender, String phone, Set<String> features) {
    }

    private static final Map<String, Vehicle> VEHICLES = Map.of(
            "101", new Vehicle(2016, "m", "+573101110101", Set.of("trunk", "air")),
            "102", new Vehicle(2021, "f", "+573101110102", Set.of("air", "pet", "bilingual")),
            "103", new Vehicle(2018, "m", "+573101110103", Set.of("trunk")),
            "104", new Vehicle(2020, "m", "+573101110104", Set.of("air", "glasses")),
            "105", new Vehicle(2022, "f", "+573101110105", Set.of("trunk", "air", "pet", "wheel_chairs")),
            "106", new Vehicle(2019, "m", "+573101110106", Set.of("trunk", "air", "bike_rack")),
            "201", new Vehicle(2020, "f", "+51987000201", Set.of("air", "pet", "wheel_chairs")),
            "202", new Vehicle(2017, "m", "+51987000202", Set.of("trunk")),
            "301", new Vehicle(2018, "m", "+595981000301", Set.of("air")));

    /** For the drivers that take bookings (Bookings). */
    static Vehicle vehicle(String deviceId) {
        return VEHICLES.get(deviceId);
    }

    /** The next service id; bookings (Bookings) take theirs from the same sequence, as their trips become services. */
    String nextId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /**
     * A booking's driver starts the booked trip (Bookings): it becomes the rider's open service under the
     * booking's id, stored as a request is, with that driver.
     */
    synchronized Service start(String id, Accounts.Account rider, Req r, String city, double lat, double lng, Maps.Taxi taxi) {
        double[] destination = r.field("destination").equals("true")
                ? new double[] {Double.parseDouble(r.field("destination_lat")), Double.parseDouble(r.field("destination_long"))} : null;
        for (Service old : services.values()) {
            if (old.email.equals(rider.email) && old.open()) old.state = "replaced";
        }
        Service s = new Service(id, rider, r, city, lat, lng, destination, taxi, String.format("%04d", RANDOM.nextInt(10000)));
        services.put(id, s);
        return s;
    }

    /** Whether the taxi serves another rider's open service (the nearest drivers list only free ones). */
    boolean busy(Maps.Taxi t, String email) {
        return services.values().stream().anyMatch(s -> s.open() && !s.email.equals(email) && s.taxi == t);
    }

    /** Promotional codes: the city where each one holds and its discount. */
    record Promo(String city, String discount, String description) {
    }

    static final Map<String, Promo> PROMOS = Map.of(
            "BIENVENIDO", new Promo("Bogotá", "3000", "Bienvenida a CityTaxi"),
            "LIMAVIAJA", new Promo("Lima", "5.00", "Viaja por Lima"));

    static final class Service {
        final String id, token = token(), changeCode, phone, push, address, hint, city, payment, promo;
        final double lat, lng;
        /** The rider's; a take-over by QR (TripEvents) hands it on, the driver may change the destination. */
        String email;
        double[] destination;
        final Map<String, String> options;
        final Maps.Taxi taxi;
        final long assignedAt = System.currentTimeMillis();
        final List<Map<String, Object>> alerts = new ArrayList<>();
        /** assigned, arrived (rider on board), finished, cancelled or replaced. */
        String state = "assigned";
        double[] boardedAt;
        long boardedTime;
        String motive, reportedTaxi;
        Map<String, Object> rating;

        Service(String id, Accounts.Account rider, Req r, String city, double lat, double lng, double[] destination,
                Maps.Taxi taxi, String changeCode) {
            this.id = id;
            this.changeCode = changeCode;
            email = rider.email;
            phone = rider.phone;
            push = r.field("push");
            address = r.field("address");
            hint = r.field("hint");
            payment = r.field("payment_method");
            promo = promo(r);
            this.city = city;
            this.lat = lat;
            this.lng = lng;
            this.destination = destination;
            this.taxi = taxi;
            options = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : r.body.entrySet()) options.put(e.getKey(), String.valueOf(e.getValue()));
        }

        boolean open() {
            return state.equals("assigned") || state.equals("arrived");
        }

        /** Where the car is now: from its stand to the pickup, then from boarding towards the destination. */
        double[] car() {
            if (boardedAt == null) {
                return along(System.currentTimeMillis() - assignedAt, taxi.lat(), taxi.lng(), lat, lng);
            }
            if (destination == null || !state.equals("arrived")) return boardedAt;
            return along(System.currentTimeMillis() - boardedTime, boardedAt[0], boardedAt[1], destination[0], destination[1]);
        }
    }

    private final Maps maps;
    private final Accounts accounts;
    private final Fcm fcm;
    private final Cards cards;
    final TripEvents events;
    final Map<String, Service> services = new ConcurrentHashMap<>();
    final Map<String, Set<String>> usedPromos = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(5000);
    private static final SecureRandom RANDOM = new SecureRandom();

    Trips(Maps maps, Accounts accounts, Fcm fcm, Cards cards) {
        this.maps = maps;
        this.accounts = accounts;
        this.fcm = fcm;
        this.cards = cards;
        events = new TripEvents(this, maps, fcm);
    }

    private static String token() {
        byte[] b = new byte[12];
        RANDOM.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Along the grid (north-south, then east-west) from a to b, after driving for the given time. */
    private static double[] along(long millis, double aLat, double aLng, double bLat, double bLng) {
        double left = millis / 1000.0 * SPEED_MS;
        double first = Maps.meters(aLat, aLng, bLat, aLng);
        if (left < first) return new double[] {aLat + (bLat - aLat) * left / first, aLng, bLat > aLat ? 0 : 180};
        double second = Maps.meters(bLat, aLng, bLat, bLng);
        left -= first;
        if (left < second) return new double[] {bLat, aLng + (bLng - aLng) * left / second, bLng > aLng ? 90 : 270};
        return new double[] {bLat, bLng, second > 0 ? (bLng > aLng ? 90 : 270) : (bLat > aLat ? 0 : 180)};
    }

    /** The API calls of the trip; null for any other path. */
    Resp handle(Req r, String[] p) {
        String path = String.join("/", p);
        Accounts.Account user = accounts.byToken(r.header("x-citytaxi-access-token"));
        if (r.method.equals("GET") && p.length == 4 && path.startsWith("ct/service/verify/")) return verify(p[3]);
        if (r.method.equals("GET") && p.length == 5 && path.startsWith("api/device/last/location/")) return location(p[4]);
        if (r.is("POST", "/api/transfer/service-business")) return events.transfer(user, r);
        if (!r.method.equals("POST") || !Set.of("api/service/request", "api/service/request/to-device", "api/rating/service", "api/alert",
                "ct/service/cancel", "ct/service/state/userarrival", "ct/service/state/taxidifferent").contains(path)) {
            return null;
        }
        if (user == null) return Resp.error(401, "Invalid access token");
        if (path.startsWith("api/service/request")) return request(user, r);
        if (path.equals("api/alert")) return alert(user, r);
        Service s = services.get(r.field("service_id"));
        if (s == null) return Resp.error(404, "No such service");
        if (!s.email.equalsIgnoreCase(user.email)) return Resp.error(403, "The service belongs to another rider");
        synchronized (s) {
            switch (path) {
                case "api/rating/service": return rate(s, r);
                case "ct/service/cancel": return cancel(s, r);
                case "ct/service/state/userarrival": return arrival(s, r);
                default: return taxiDifferent(s, r);
            }
        }
    }

    /** The pickup's coordinates from a request's form; null when they are not numbers. */
    static double[] pickup(Req r) {
        try {
            return new double[] {Double.parseDouble(r.field("latitude")), Double.parseDouble(r.field("longitude"))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private Resp request(Accounts.Account rider, Req r) {
        double[] pickup = pickup(r);
        if (pickup == null) return Resp.error(422, "La ubicación de recogida no es válida");
        double lat = pickup[0], lng = pickup[1];
        if (r.field("address").isEmpty()) return Resp.error(422, "La dirección de recogida es obligatoria");
        String payment = r.field("payment_method");
        if (!PAYMENTS.contains(payment)) return Resp.error(400, "Forma de pago desconocida: " + payment);
        if (!r.field("tip").matches("\\d{0,9}") || !r.field("hours").matches("(1[0-2]|[1-9])?")
                || !r.field("model").matches("(\\d{4})?") || !r.field("stars").matches("([0-5](\\.\\d+)?)?")) {
            return Resp.error(400, "Propina, horas, modelo o estrellas no válidos");
        }
        if (payment.equals("CREDIT_CARD") && r.field("payment_token").isEmpty()) {
            return Resp.error(422, "Elige una tarjeta para pagar con tarjeta");
        }
        Resp where = maps.address(String.valueOf(lat), String.valueOf(lng));
        if (where.status != 200) return Resp.error(422, "No hay servicio en esta ubicación");
        String city = (String) ((Map<?, ?>) Json.parse(new String(where.body, java.nio.charset.StandardCharsets.UTF_8))).get("city");
        double[] destination = null;
        if (r.field("destination").equals("true")) {
            try {
                destination = new double[] {Double.parseDouble(r.field("destination_lat")), Double.parseDouble(r.field("destination_long"))};
            } catch (NumberFormatException e) {
                return Resp.error(422, "El destino no es válido");
            }
        }
        String promo = promo(r);
        if (!promo.isEmpty()) {
            if (!PROMOS.containsKey(promo)) return Resp.error(422, "El código promocional no existe");
            if (usedPromos.getOrDefault(rider.email, Set.of()).contains(promo)) return Resp.error(412, "Código ya usado");
            if (!PROMOS.get(promo).city().equals(city)) return Resp.error(423, "El código no es válido en " + city);
        }
        synchronized (this) {
            List<Maps.Taxi> offered = candidates(rider, r, lat, lng);
            // A request to a chosen driver (NearestPreferences) goes to that driver only.
            if (r.path.endsWith("/to-device")) offered.removeIf(t -> !t.id().equals(r.field("device_id")));
            if (offered.isEmpty() && r.path.endsWith("/to-device")) return Resp.error(422, "El conductor elegido ya no está disponible");
            if (offered.isEmpty()) {
                boolean filtered = !(r.field("model") + r.field("stars") + gender(r)).isEmpty()
                        || List.of(FEATURES).stream().anyMatch(f -> r.field(f).equals("true"));
                return Resp.error(422, filtered ? "No hay taxis disponibles cerca que cumplan tus preferencias"
                        : "No hay taxis disponibles cerca de tu ubicación");
            }
            for (Service old : services.values()) {
                if (old.email.equals(rider.email) && old.open()) old.state = "replaced";
            }
            String id = nextId();
            Service s = new Service(id, rider, r, city, lat, lng, destination, offered.get(0),
                    String.format("%04d", RANDOM.nextInt(10000)));
            services.put(id, s);
            if (!promo.isEmpty()) usedPromos.computeIfAbsent(rider.email, k -> ConcurrentHashMap.newKeySet()).add(promo);
            List<Map<String, Object>> devices = new ArrayList<>();
            for (Maps.Taxi t : offered) devices.add(Json.obj("device_id", t.id(), "latitude", t.lat(), "longitude", t.lng()));
            return Resp.json(201, Json.obj("id", id, "devices", devices));
        }
    }

    /** The app writes "null" for no code and "false" for no gender (the stored service options). */
    private static String promo(Req r) {
        String code = r.field("promotional_code").toUpperCase();
        return code.equals("NULL") ? "" : code;
    }

    private static String gender(Req r) {
        return r.field("gender").matches("[mf]") ? r.field("gender") : "";
    }

    /**
     * Taxis within reach, free or serving this rider's open service (which the new one replaces), that
     * meet the model year, stars, gender and extras asked for; nearest first.
     */
    private List<Maps.Taxi> candidates(Accounts.Account rider, Req r, double lat, double lng) {
        int year = r.field("model").isEmpty() ? 0 : Integer.parseInt(r.field("model"));
        double stars = r.field("stars").isEmpty() ? 0 : Double.parseDouble(r.field("stars"));
        List<Maps.Taxi> out = new ArrayList<>();
        for (Maps.Taxi t : maps.fleet()) {
            Vehicle v = VEHICLES.get(t.id());
            boolean busy = services.values().stream().anyMatch(s -> s.open() && !s.email.equals(rider.email) && s.taxi == t)
                    || events.excluded(rider, r, t);
            boolean extras = true;
            for (String f : FEATURES) extras &= !r.field(f).equals("true") || v.features().contains(f);
            if (!busy && extras && Maps.meters(lat, lng, t.lat(), t.lng()) <= NEAR_M && v.year() >= year
                    && Double.parseDouble(t.rating()) >= stars
                    && (gender(r).isEmpty() || gender(r).equals(v.gender()))) {
                out.add(t);
            }
        }
        out.sort(Comparator.comparingDouble(t -> Maps.meters(lat, lng, t.lat(), t.lng())));
        return out;
    }

    /** By the service id or by the token of its share link (DeepLink follows the link's last segment). */
    Resp verify(String idOrToken) {
        Service s = services.get(idOrToken);
        if (s == null) s = services.values().stream().filter(x -> x.token.equals(idOrToken)).findFirst().orElse(null);
        if (s == null) return Resp.error(404, "No such service");
        if (!s.open()) return Resp.json(200, Json.obj("state", "false", "message", "El servicio terminó (" + s.state + ")"));
        double[] car = s.car();
        int minutes = (int) Math.ceil(Maps.meters(car[0], car[1], s.lat, s.lng) / SPEED_MS / 60);
        Map<String, Object> assigned = Json.obj("id", s.id, "address", s.address, "hint", s.hint,
                "latitude", String.valueOf(s.lat), "longitude", String.valueOf(s.lng), "service_options", s.options,
                "assinged_service", Json.obj("time", String.valueOf(minutes), "phone", s.phone, "token", s.token,
                        "destination_change_code", s.changeCode, "device", device(s.taxi, s.city)));
        return Resp.json(200, Json.obj("state", "true", "assigned", assigned));
    }

    /** The taxi that serves a service or a booking in the city: its driver, car and company, as the app reads them. */
    static Map<String, Object> device(Maps.Taxi t, String city) {
        Vehicle v = VEHICLES.get(t.id());
        int space = t.car().indexOf(' ');
        return Json.obj("id", t.id(),
                "driver", Json.obj("fullname", t.driver(), "push", "fcm-driver-" + t.id(), "phone", v.phone(),
                        "qualification", t.rating(), "photo", StandIn.image("driver", t.id())),
                "taxi", Json.obj("id", t.lateral(), "placa", t.plate(), "model", String.valueOf(v.year()),
                        "reference", Json.obj("name", t.car().substring(space + 1), "make", Json.obj("name", t.car().substring(0, space))),
                        "communication_package", Json.obj("enterprise", Json.obj("name", "CityTaxi " + city,
                                "photo", StandIn.image("enterprise", t.id().substring(0, 1)), "phone", "+57601" + t.id() + "0000"))));
    }

    private Resp location(String deviceId) {
        Maps.Taxi taxi = maps.fleet().stream().filter(t -> t.id().equals(deviceId)).findFirst().orElse(null);
        if (taxi == null) return Resp.error(404, "No such device");
        double[] at = {taxi.lat(), taxi.lng(), taxi.angle()};
        Service latest = null; // the car serves its latest open service
        for (Service s : services.values()) {
            if (s.open() && s.taxi == taxi && (latest == null || s.assignedAt >= latest.assignedAt)) latest = s;
        }
        if (latest != null) at = latest.car();
        return Resp.json(200, Json.obj("latitude", String.valueOf(at[0]), "longitude", String.valueOf(at[1]),
                "angle", String.valueOf(at[2])));
    }

    private Resp cancel(Service s, Req r) {
        if (!MOTIVES.contains(r.field("motive"))) return Resp.error(422, "Motivo de cancelación desconocido");
        if (!s.state.equals("assigned")) return Resp.error(422, "El servicio ya no se puede cancelar (" + s.state + ")");
        s.state = "cancelled";
        s.motive = r.field("motive");
        return Resp.json(200, Json.obj("message", "Servicio cancelado"));
    }

    private Resp arrival(Service s, Req r) {
        if (!s.state.equals("assigned")) return Resp.error(422, "El servicio no espera al taxi (" + s.state + ")");
        if (!s.taxi.id().equals(r.field("device_id"))) return Resp.error(422, "Ese taxi no presta este servicio");
        board(s);
        return Resp.json(200, Json.obj("message", "Buen viaje"));
    }

    private Resp taxiDifferent(Service s, Req r) {
        if (r.field("taxi_id").isEmpty()) return Resp.error(422, "Escribe la placa o el lateral del taxi que llegó");
        if (!s.state.equals("assigned")) return Resp.error(422, "El servicio no espera al taxi (" + s.state + ")");
        s.reportedTaxi = r.field("taxi_id");
        board(s);
        return Resp.json(200, Json.obj("message", "Reporte recibido"));
    }

    private static void board(Service s) {
        s.boardedAt = s.car();
        s.boardedTime = System.currentTimeMillis();
        s.state = "arrived";
    }

    /** From the trip screen (which ends an open service) or from the bill. */
    private Resp rate(Service s, Req r) {
        double value;
        try {
            value = Double.parseDouble(r.field("value"));
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value < 1 || value > 5) return Resp.error(422, "La calificación va de 1 a 5");
        if (s.rating != null) return Resp.error(422, "El servicio ya fue calificado");
        if (!s.open() && !s.state.equals("finished")) return Resp.error(422, "No se puede calificar un servicio " + s.state);
        List<String> items = new ArrayList<>();
        for (int i = 0; !r.field("items[" + i + "]").isEmpty(); i++) items.add(r.field("items[" + i + "]"));
        if (value <= 3 && items.isEmpty()) return Resp.error(422, "Dinos qué salió mal");
        s.rating = Json.obj("value", value, "comments", r.field("comments"), "items", items);
        if (s.open()) s.state = "finished";
        return Resp.json(200, Json.obj("message", "Gracias"));
    }

    /** The panic alert is recorded as Accounts does, and on the rider's open service. */
    private Resp alert(Accounts.Account user, Req r) {
        Resp resp = accounts.alert(user, r);
        if (resp.status == 201) {
            for (Service s : services.values()) {
                if (s.open() && s.email.equals(user.email)) {
                    synchronized (s) {
                        s.alerts.add(Json.obj("latitude", r.field("latitude"), "longitude", r.field("longitude"),
                                "car", s.car()[0] + "," + s.car()[1]));
                    }
                }
            }
        }
        return resp;
    }

    /** GET /standin/trips/{id}: the stored service; POST /standin/trips/{id}/finish: the driver ends the trip. */
    Resp standIn(Req r) {
        String[] p = r.path.substring(1).split("/");
        Service s = p.length >= 3 ? services.get(p[2]) : null;
        if (s == null) return Resp.error(404, "No such service");
        synchronized (s) {
            if (r.method.equals("GET") && p.length == 3) {
                return Resp.json(200, Json.obj("id", s.id, "rider", s.email, "state", s.state, "device_id", s.taxi.id(), "payment", s.payment,
                        "options", s.options, "motive", s.motive, "reported_taxi", s.reportedTaxi, "rating", s.rating,
                        "alerts", s.alerts, "token", s.token));
            }
            if (r.method.equals("POST") && p.length == 4 && p[3].equals("finish")) return finish(s);
            if (r.method.equals("POST") && p.length == 4) return events.handle(s, p[3], r);
        }
        return Resp.error(404, "Not found");
    }

    /** A driver ends a trip that the rider did not mark as boarded where the car is now. */
    private Resp finish(Service s) {
        if (!s.open()) return Resp.error(422, "El servicio no está en curso (" + s.state + ")");
        if (s.boardedAt == null) board(s);
        double[] end = s.car();
        s.state = "finished";
        Map<String, Object> trip = maps.pastService(s.id, s.lat, s.lng, end[0], end[1], s.hint, s.payment,
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        if (s.payment.equals("CREDIT_CARD")) cards.charge(s.email, s.options.get("payment_token"), trip);
        accounts.byToken(s.email).services.add(0, trip); // the rider's history, newest first
        Maps.Taxi t = s.taxi;
        int space = t.car().indexOf(' ');
        Map<String, Object> bill = new LinkedHashMap<>(Json.obj("view", "bill", "id", s.id, "polyline", trip.get("polyline"),
                "lat", String.valueOf(s.lat), "lng", String.valueOf(s.lng), "address", s.address, "hint", s.hint,
                "payment", s.payment.equals("CASH") ? "Efectivo" : s.payment, "payment_icon", s.payment.equals("CASH") ? "8" : "0",
                "time", String.valueOf((System.currentTimeMillis() - s.boardedTime) / 1000),
                "distance", trip.get("distance"),
                "value_no_charges", trip.get("value"), "driver_value", trip.get("value"), "value_with_charges", trip.get("total"),
                "charges", Json.write(trip.get("charges")), "driver_name", t.driver(), "lateral", t.lateral(),
                "plaque", t.plate(), "make", t.car().substring(0, space), "reference", t.car().substring(space + 1),
                "rating", t.rating(), "photo", StandIn.image("driver", t.id()), "service_rating", String.valueOf(s.rating != null),
                "promotional_code", s.promo));
        if (!s.promo.isEmpty()) {
            bill.put("promotional_code_description", PROMOS.get(s.promo).description());
            bill.put("promotional_code_value", PROMOS.get(s.promo).discount());
        }
        if (!s.push.isEmpty()) fcm.send(s.push, "high", bill);
        return Resp.json(200, bill);
    }
}
