// Stand-in for the bookings side of the app's API and for Google's Time Zone API: a service request
// with reserve=true (POST {url_api}/service/request, from BookService) books a taxi for its
// reservation_date (UTC) in its timezone; {url_api}/reservations lists the rider's bookings, newest
// first, with the date in the booking's zone and the driver once one took it; POST
// {url_api}/reservation/cancel cancels one. maps.googleapis.com/maps/api/timezone/json gives the
// zone of a point in a served city. A booking still pending when its hour has passed is WITHOUT_TAXIS.
// Bookings take their ids from Trips' sequence of service ids. For tests, what the drivers' side and
// the dispatch do: POST /standin/bookings/{id}/accept (the nearest free taxi takes it: ACCEPTED),
// /confirm (its driver confirms it: CONFIRMED), /start (its driver starts the booked trip: STARTED, and
// Trips holds it as the rider's open service under the booking's id, confirmed as TripEvents confirms
// one) and /lapse (the dispatch gives up on a pending one: WITHOUT_TAXIS), each pushed to the rider
// through FCM (Fcm) as the app's messaging service reads it; GET /standin/bookings/{id} shows one.
package standin;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class Bookings {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Duration EARLIEST = Duration.ofHours(1);
    private static final Duration LATEST = Duration.ofDays(15);
    private static final double NEAR_M = 5000;
    private static final Map<String, String> ZONES = Map.of("Bogotá", "America/Bogota", "Lima", "America/Lima",
            "Asunción", "America/Asuncion");
    private static final Set<String> CANCELLABLE = Set.of("PENDING", "ACCEPTED", "CONFIRMED");

    private static final class Booking {
        final String id, email, push, address, hint, city;
        final Accounts.Account rider;
        /** The booking's request, from which its trip is stored when it starts. */
        final Req request;
        final double lat, lng;
        final Instant at;
        final ZoneId zone;
        /** PENDING, ACCEPTED, CONFIRMED, STARTED, CANCELED_BY_USER or WITHOUT_TAXIS (also read from the hour). */
        String state = "PENDING";
        Maps.Taxi taxi;

        Booking(String id, Accounts.Account rider, Req r, String city, double lat, double lng, Instant at, ZoneId zone) {
            this.id = id;
            this.rider = rider;
            request = r;
            email = rider.email;
            push = r.field("push");
            address = r.field("address");
            hint = r.field("hint");
            this.city = city;
            this.lat = lat;
            this.lng = lng;
            this.at = at;
            this.zone = zone;
        }

        String state() {
            return state.equals("PENDING") && Instant.now().isAfter(at) ? "WITHOUT_TAXIS" : state;
        }

        String localDate() {
            return DATE.format(at.atZone(zone));
        }
    }

    private final Maps maps;
    private final Accounts accounts;
    private final Trips trips;
    private final Fcm fcm;
    private final Map<String, Booking> bookings = new ConcurrentHashMap<>();

    Bookings(Maps maps, Accounts accounts, Trips trips, Fcm fcm) {
        this.maps = maps;
        this.accounts = accounts;
        this.trips = trips;
        this.fcm = fcm;
    }

    /** Its calls of the API; null for any other. */
    Resp handle(Req r) {
        boolean reserve = r.is("POST", "/api/service/request") && r.field("reserve").equals("true");
        if (!reserve && !r.is("GET", "/api/reservations") && !r.is("POST", "/api/reservation/cancel")) return null;
        Accounts.Account user = accounts.byToken(r.header("x-citytaxi-access-token"));
        if (user == null) return Resp.error(401, "Invalid access token");
        if (reserve) return reserve(user, r);
        if (r.method.equals("GET")) return list(user);
        Booking b = bookings.get(r.field("service_id"));
        if (b == null) return Resp.error(404, "No such booking");
        if (!b.email.equals(user.email)) return Resp.error(403, "The booking belongs to another rider");
        synchronized (b) {
            if (!CANCELLABLE.contains(b.state())) return Resp.error(422, "La reserva ya no se puede cancelar (" + b.state() + ")");
            b.state = "CANCELED_BY_USER";
        }
        return Resp.json(200, Json.obj("message", "Reserva cancelada"));
    }

    private String city(double lat, double lng) {
        Resp where = maps.address(String.valueOf(lat), String.valueOf(lng));
        if (where.status != 200) return null;
        return (String) ((Map<?, ?>) Json.parse(new String(where.body, StandardCharsets.UTF_8))).get("city");
    }

    /** 422 for a place, date or zone that cannot be booked; the app reads 422 as a wrong hour. */
    private Resp reserve(Accounts.Account rider, Req r) {
        double[] pickup = Trips.pickup(r);
        if (pickup == null) return Resp.error(422, "La ubicación de recogida no es válida");
        double lat = pickup[0], lng = pickup[1];
        if (r.field("address").isEmpty()) return Resp.error(422, "La dirección de recogida es obligatoria");
        String city = city(lat, lng);
        if (city == null) return Resp.error(422, "No hay servicio en esta ubicación");
        Instant at;
        ZoneId zone;
        try {
            at = LocalDateTime.parse(r.field("reservation_date"), DATE).toInstant(ZoneOffset.UTC);
            zone = ZoneId.of(r.field("timezone"));
        } catch (DateTimeException e) {
            return Resp.error(422, "Fecha o zona horaria no válidas");
        }
        Instant now = Instant.now();
        if (at.isBefore(now.plus(EARLIEST)) || at.isAfter(now.plus(LATEST))) {
            return Resp.error(422, "Reserva con al menos una hora y a lo sumo 15 días de anticipación");
        }
        Booking b = new Booking(trips.nextId(), rider, r, city, lat, lng, at, zone);
        bookings.put(b.id, b);
        return Resp.json(201, Json.obj("id", b.id, "state", b.state, "reservation_date", b.localDate()));
    }

    private Resp list(Accounts.Account rider) {
        List<Booking> mine = new ArrayList<>();
        for (Booking b : bookings.values()) if (b.email.equals(rider.email)) mine.add(b);
        mine.sort(Comparator.comparingInt((Booking b) -> Integer.parseInt(b.id)).reversed());
        List<Map<String, Object>> data = new ArrayList<>();
        for (Booking b : mine) {
            synchronized (b) {
                data.add(Json.obj("id", b.id, "state", b.state(), "address", b.address, "hint", b.hint, "city", b.city,
                        "latitude", String.valueOf(b.lat), "longitude", String.valueOf(b.lng),
                        "reservation_date", b.localDate(), "assinged_service", b.taxi == null ? null : Json.obj("device", Trips.device(b.taxi, b.city))));
            }
        }
        return Resp.json(200, Json.obj("data", data));
    }

    /** GET /standin/bookings/{id}; POST /standin/bookings/{id}/accept, /confirm, /start or /lapse: the drivers' side. */
    Resp standIn(Req r) {
        String[] p = r.path.substring(1).split("/");
        Booking b = p.length >= 3 ? bookings.get(p[2]) : null;
        if (b == null) return Resp.error(404, "No such booking");
        synchronized (b) {
            if (r.method.equals("GET") && p.length == 3) {
                return Resp.json(200, Json.obj("id", b.id, "state", b.state(), "reservation_utc", b.at.toString(),
                        "timezone", b.zone.getId(), "device_id", b.taxi == null ? null : b.taxi.id()));
            }
            if (!r.method.equals("POST") || p.length != 4) return Resp.error(404, "Not found");
            if (p[3].equals("accept")) {
                if (!b.state().equals("PENDING")) return Resp.error(422, "La reserva no está pendiente (" + b.state() + ")");
                b.taxi = maps.fleet().stream()
                        .filter(t -> Maps.meters(b.lat, b.lng, t.lat(), t.lng()) <= NEAR_M && !trips.busy(t, b.email))
                        .min(Comparator.comparingDouble(t -> Maps.meters(b.lat, b.lng, t.lat(), t.lng()))).orElse(null);
                if (b.taxi == null) return Resp.error(422, "Ningún conductor cerca puede tomar la reserva");
                b.state = "ACCEPTED";
                push(b, "accepted_booking");
            } else if (p[3].equals("confirm")) {
                if (!b.state().equals("ACCEPTED")) return Resp.error(422, "La reserva no está aceptada (" + b.state() + ")");
                b.state = "CONFIRMED";
                push(b, "confirmed_booking");
            } else if (p[3].equals("start")) {
                if (!b.state().equals("ACCEPTED") && !b.state().equals("CONFIRMED")) {
                    return Resp.error(422, "La reserva no tiene conductor que la inicie (" + b.state() + ")");
                }
                b.state = "STARTED";
                Trips.Service s = trips.start(b.id, b.rider, b.request, b.city, b.lat, b.lng, b.taxi);
                synchronized (s) {
                    send(b, trips.events.confirm(s, "init_booking"));
                }
            } else if (p[3].equals("lapse")) {
                if (!b.state().equals("PENDING")) return Resp.error(422, "La reserva no está pendiente (" + b.state() + ")");
                b.state = "WITHOUT_TAXIS";
                send(b, Json.obj("view", "no_booking", "service_id", b.id));
            } else {
                return Resp.error(404, "Not found");
            }
            return Resp.json(200, Json.obj("id", b.id, "state", b.state, "device_id", b.taxi == null ? null : b.taxi.id()));
        }
    }

    /** The fields FirebaseMessaging.bookingAccepted reads. */
    private void push(Booking b, String view) {
        Maps.Taxi t = b.taxi;
        Trips.Vehicle v = Trips.vehicle(t.id());
        int space = t.car().indexOf(' ');
        send(b, Json.obj("view", view, "service_id", b.id, "taxi", t.lateral(), "driver_name", t.driver(),
                "plaque", t.plate(), "driver_phone", v.phone(), "device_id", t.id(), "model", String.valueOf(v.year()),
                "make", t.car().substring(0, space), "reference", t.car().substring(space + 1),
                "enterprise_name", "CityTaxi " + b.city, "enterprise_photo", StandIn.image("enterprise", t.id().substring(0, 1)),
                "enterprise_phone", "+57601" + t.id() + "0000", "qualification", t.rating(),
                "driver_photo", StandIn.image("driver", t.id()), "driver_push", "fcm-driver-" + t.id(),
                "reservation_date", b.localDate(), "address", b.address, "hint", b.hint));
    }

    /** To the push token that the booking's request carried (BookService sends the one onNewToken stored). */
    private void send(Booking b, Map<String, Object> data) {
        if (!b.push.isEmpty()) fcm.send(b.push, "high", data);
    }

    /** maps.googleapis.com/maps/api/timezone/json?location=lat,lng&timestamp=s&key: Google's fields and statuses. */
    Resp timeZone(Req r) {
        if (!r.method.equals("GET")) return Resp.error(404, "Not found");
        // Any non-empty key passes in this stub; Google checks the key and answers REQUEST_DENIED
        // for one it does not accept.
        if (r.query.getOrDefault("key", "").isEmpty()) {
            return Resp.json(200, Json.obj("status", "REQUEST_DENIED", "errorMessage", "You must use an API key."));
        }
        double lat, lng;
        long seconds;
        try {
            String[] ll = r.query.getOrDefault("location", "").split(",");
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
            seconds = Long.parseLong(r.query.getOrDefault("timestamp", ""));
        } catch (RuntimeException e) {
            return Resp.json(200, Json.obj("status", "INVALID_REQUEST", "errorMessage", "Invalid location or timestamp"));
        }
        String city = city(lat, lng);
        // Only a point in one of the three served cities gets a zone here, so any other point
        // gives ZERO_RESULTS, where Google would answer OK with that point's zone.
        if (city == null) return Resp.json(200, Json.obj("status", "ZERO_RESULTS"));
        ZoneId zone = ZoneId.of(ZONES.get(city));
        Instant at = Instant.ofEpochSecond(seconds);
        var rules = zone.getRules();
        long raw = rules.getStandardOffset(at).getTotalSeconds();
        long dst = rules.getDaylightSavings(at).getSeconds();
        return Resp.json(200, Json.obj("dstOffset", dst, "rawOffset", raw, "status", "OK", "timeZoneId", zone.getId(),
                "timeZoneName", TimeZone.getTimeZone(zone).getDisplayName(dst != 0, TimeZone.LONG, Locale.US)));
    }
}
