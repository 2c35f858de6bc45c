// Stand-in for the map side of the app's API and for Foursquare's venue search: the cities served
// (reverse geocoding on each city's street grid and its settings), the fleet of taxis near a point,
// the fare options between two points and the places near a point, all by haversine distance.
package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class Maps {

    private static final double NEAR_TAXI_M = 5000;
    private static final double VENUE_M = 10000;
    private static final double SPEED_KMH = 22;
    /** Degrees of latitude/longitude between two numbered streets (about 100 m). */
    private static final double BLOCK = 0.0009;

    /** (lat0, lng0): where street 0 crosses avenue 0; street numbers grow north, avenue numbers west. */
    private record City(String name, String iso, String currency, String symbol, String payment, String destination,
                        double lat, double lng, double radiusKm, double lat0, double lng0, double base, double perKm,
                        double perMin, double minimum, double charge, double round, int decimals) {
        String money(double v) {
            return BigDecimal.valueOf(v / round).setScale(0, RoundingMode.HALF_UP)
                    .multiply(BigDecimal.valueOf(round)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
        }
    }

    record Taxi(String id, double lat, double lng, double angle, String driver, String plate, String lateral,
                        String car, String rating) {
    }

    private record VehicleType(int id, String type, String luxury, boolean isPublic, int passengers, double factor,
                               boolean earlyPayment, String... preferences) {
    }

    private final List<City> cities = List.of(
            new City("Bogotá", "CO", "COP", "$", "PayU", "0", 4.65, -74.08, 25, 4.596, -74.052,
                    4400, 1300, 350, 6300, 700, 100, 0),
            new City("Lima", "PE", "PEN", "S/", "MercadoPago", "1", -12.06, -77.04, 30, -12.10, -76.98,
                    4, 1.5, 0.35, 8, 0.5, 0.1, 2),
            new City("Asunción", "PY", "PYG", "₲", "Bancard", "0", -25.29, -57.60, 20, -25.30, -57.55,
                    9000, 3500, 600, 20000, 0, 500, 0));

    private final List<Taxi> fleet = List.of(
            new Taxi("101", 4.6525, -74.0585, 35, "Carlos Pérez", "WMK482", "1043", "Hyundai Atos", "4.8"),
            new Taxi("102", 4.6478, -74.0631, 200, "Andrea Ruiz", "SXT915", "2210", "Kia Picanto", "4.9"),
            new Taxi("103", 4.6560, -74.0542, 90, "Jorge Díaz", "TAQ307", "0877", "Chevrolet Spark", "4.6"),
            new Taxi("104", 4.6612, -74.0660, 300, "Luis Martínez", "WGN128", "3321", "Hyundai i10", "4.7"),
            new Taxi("105", 4.6350, -74.0700, 150, "Diana Torres", "SZK764", "1590", "Kia Picanto", "5.0"),
            new Taxi("106", 4.7100, -74.0300, 10, "Mauricio León", "WFR551", "0412", "Renault Logan", "4.5"),
            new Taxi("201", -12.0610, -77.0370, 120, "Rosa Quispe", "C4K-281", "318", "Toyota Yaris", "4.9"),
            new Taxi("202", -12.1190, -77.0310, 270, "Miguel Huamán", "B7T-902", "127", "Kia Rio", "4.7"),
            new Taxi("301", -25.2880, -57.6050, 60, "Hugo Benítez", "AAB 213", "55", "Toyota Vitz", "4.8"));

    private static final List<VehicleType> TYPES = List.of(
            new VehicleType(1, "Taxi", "BASIC", true, 4, 1.0, false, null, "pet", "wheel_chairs"),
            new VehicleType(2, "Van", "LUXURY", false, 6, 1.5, true, (String) null));

    /** name, address, lat, lng, city, country code */
    private static final String[][] PLACES = {
            {"Parque de la 93", "Calle 93A # 11A-11", "4.6767", "-74.0483", "Bogotá", "CO"},
            {"Centro Andino", "Carrera 11 # 82-71", "4.6666", "-74.0529", "Bogotá", "CO"},
            {"Zona T", "Calle 82 # 12-15", "4.6670", "-74.0540", "Bogotá", "CO"},
            {"Parque El Virrey", "Calle 88 # 15-10", "4.6737", "-74.0560", "Bogotá", "CO"},
            {"Museo del Oro", "Carrera 6 # 15-88", "4.6019", "-74.0720", "Bogotá", "CO"},
            {"Plaza de Bolívar", "Carrera 7 # 11-10", "4.5981", "-74.0760", "Bogotá", "CO"},
            {"Parque Simón Bolívar", "Calle 63 # 68-95", "4.6584", "-74.0939", "Bogotá", "CO"},
            {"Parque Kennedy", "Av. José Larco 101", "-12.1211", "-77.0297", "Lima", "PE"},
            {"Plaza Mayor", "Jr. de la Unión 300", "-12.0464", "-77.0300", "Lima", "PE"},
            {"Panteón de los Héroes", "Palma y Chile", "-25.2823", "-57.6351", "Asunción", "PY"}};

    /** The fleet, for the dispatch of requested services (Trips). */
    List<Taxi> fleet() {
        return fleet;
    }

    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private City cityAt(double lat, double lng, double radiusFactor) {
        City best = null;
        double bestM = Double.MAX_VALUE;
        for (City c : cities) {
            double m = meters(lat, lng, c.lat(), c.lng());
            if (m <= c.radiusKm() * 1000 * radiusFactor && m < bestM) {
                best = c;
                bestM = m;
            }
        }
        return best;
    }

    /** "Calle 57 # 9-23": the street the point is nearest to, the last crossing one and the metres past it. */
    private static String addressOf(City c, double lat, double lng) {
        double ns = (lat - c.lat0()) / BLOCK;
        double ew = (c.lng0() - lng) / BLOCK;
        double fNs = ns - Math.floor(ns);
        double fEw = ew - Math.floor(ew);
        if (Math.min(fNs, 1 - fNs) <= Math.min(fEw, 1 - fEw)) {
            return street("Calle", Math.round(ns), " Sur") + " # " + Math.abs((long) Math.floor(ew))
                    + String.format(Locale.US, "-%02d", (int) (fEw * 100));
        }
        return street("Carrera", Math.round(ew), " Este") + " # " + Math.abs((long) Math.floor(ns))
                + String.format(Locale.US, "-%02d", (int) (fNs * 100));
    }

    private static String street(String kind, long n, String negative) {
        return kind + " " + Math.abs(n) + (n < 0 ? negative : "");
    }

    /** GET {url_api}/address/{lat}/{lng}: 404 outside every served city. */
    Resp address(String latText, String lngText) {
        double lat, lng;
        try {
            lat = Double.parseDouble(latText);
            lng = Double.parseDouble(lngText);
        } catch (NumberFormatException e) {
            return Resp.error(400, "Invalid coordinates");
        }
        City c = cityAt(lat, lng, 1);
        if (c == null) return Resp.error(404, "No service at this location");
        return Resp.json(200, Json.obj("address", addressOf(c, lat, lng), "city", c.name(),
                "settings", Json.obj("destination", c.destination(), "payment_name", c.payment(), "iso_code", c.iso())));
    }

    /** GET {city_api}/device/near/location/{lat}/{lng}: free taxis within 5 km, nearest first. */
    Resp nearTaxis(String latText, String lngText) {
        double lat, lng;
        try {
            lat = Double.parseDouble(latText);
            lng = Double.parseDouble(lngText);
        } catch (NumberFormatException e) {
            return Resp.json(400, Json.obj("state", "false", "message", "Invalid coordinates"));
        }
        List<Map<String, Object>> near = new ArrayList<>();
        for (Taxi t : fleet) {
            double m = meters(lat, lng, t.lat(), t.lng());
            if (m <= NEAR_TAXI_M) {
                near.add(Json.obj("device_id", t.id(), "latitude", t.lat(), "longitude", t.lng(),
                        "distance", (int) Math.round(m), "angle", t.angle()));
            }
        }
        near.sort(Comparator.comparingInt(o -> (Integer) o.get("distance")));
        if (near.isEmpty()) {
            return Resp.json(200, Json.obj("state", "false", "message", "No hay taxis disponibles cerca de tu ubicación"));
        }
        return Resp.json(200, Json.obj("state", "true", "locations", near,
                "message", near.size() + " taxis cerca de tu ubicación"));
    }

    /** Along the grid: north-south first, then east-west. */
    private static double routeKm(double lat, double lng, double dLat, double dLng) {
        return (meters(lat, lng, dLat, lng) + meters(dLat, lng, dLat, dLng)) / 1000;
    }

    private static int minutes(double km) {
        return Math.max(1, (int) Math.round(km / SPEED_KMH * 60));
    }

    private static String polyline(double... latLng) {
        StringBuilder sb = new StringBuilder();
        long prevLat = 0, prevLng = 0;
        for (int i = 0; i < latLng.length; i += 2) {
            long lat = Math.round(latLng[i] * 1e5), lng = Math.round(latLng[i + 1] * 1e5);
            encode(lat - prevLat, sb);
            encode(lng - prevLng, sb);
            prevLat = lat;
            prevLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static double meter(City c, double km, int min) {
        return c.base() + c.perKm() * km + c.perMin() * min;
    }

    /** GET {url_api}/route/{lat}/{lng}/{destLat}/{destLng}: one fare option per vehicle type and preference. */
    Resp route(String latText, String lngText, String dLatText, String dLngText) {
        double lat, lng, dLat, dLng;
        try {
            lat = Double.parseDouble(latText);
            lng = Double.parseDouble(lngText);
            dLat = Double.parseDouble(dLatText);
            dLng = Double.parseDouble(dLngText);
        } catch (NumberFormatException e) {
            return Resp.error(400, "Invalid coordinates");
        }
        City c = cityAt(lat, lng, 1);
        if (c == null) return Resp.error(404, "No service at this location");
        if (cityAt(dLat, dLng, 2) != c) return Resp.error(422, "The destination is out of the service area");
        double km = routeKm(lat, lng, dLat, dLng);
        int min = minutes(km);
        String route = polyline(lat, lng, dLat, lng, dLat, dLng);
        double meter = meter(c, km, min);
        List<Map<String, Object>> options = new ArrayList<>();
        for (VehicleType t : TYPES) {
            for (int p = 0; p < t.preferences().length; p++) {
                String pref = t.preferences()[p];
                double f = t.factor() * ("pet".equals(pref) ? 1.1 : 1);
                double fare = Math.max(c.minimum(), meter) * f;
                double low = t.earlyPayment() ? fare : Math.max(c.minimum(), meter * 0.9) * f;
                double high = t.earlyPayment() ? fare : Math.max(c.minimum(), meter * 1.15) * f;
                Map<String, Object> o = Json.obj(
                        "route", route,
                        "servicePriceId", String.valueOf((cities.indexOf(c) + 1) * 100 + t.id() * 10 + p),
                        "vehicleType", Json.obj("id", String.valueOf(t.id()), "type", t.type(), "luxury", t.luxury(),
                                "logo", StandIn.image("vehicle", String.valueOf(t.id())), "public", t.isPublic(),
                                "passengers", String.valueOf(t.passengers())),
                        "earlyPayment", t.earlyPayment(),
                        "fare", c.money(fare),
                        "minWithCharges", c.money(low + c.charge()),
                        "fareWithCharges", c.money(high + c.charge()),
                        "currencyCode", c.currency(),
                        "currencySymbol", c.symbol(),
                        "duration", String.valueOf(min),
                        "distance", String.format(Locale.US, "%.1f", km));
                if (pref != null) o.put("preference", Json.obj("name", pref));
                options.add(o);
            }
        }
        return Resp.json(200, options);
    }

    /** A finished service in the history schema of services/new, priced like a basic taxi; cash is a null payment_method. */
    Map<String, Object> pastService(String id, double lat, double lng, double dLat, double dLng, String hint,
                                    String paymentMethod, String date) {
        City c = cityAt(lat, lng, 1);
        Taxi taxi = fleet.stream().min(Comparator.comparingDouble(t -> meters(lat, lng, t.lat(), t.lng()))).get();
        double km = routeKm(lat, lng, dLat, dLng);
        int min = minutes(km);
        double value = Math.max(c.minimum(), meter(c, km, min));
        List<Map<String, Object>> charges = new ArrayList<>();
        if (c.charge() > 0) charges.add(Json.obj("name", "Recargo por solicitud", "value", c.money(c.charge())));
        boolean card = paymentMethod.equals("CREDIT_CARD");
        return Json.obj(
                "id", id, "polyline", polyline(lat, lng, dLat, lng, dLat, dLng),
                "lat", String.valueOf(lat), "lgt", String.valueOf(lng),
                "address", addressOf(c, lat, lng), "hint", hint, "city", c.name(),
                "payment_method", paymentMethod.equals("CASH") ? null : paymentMethod, "payment", card ? "VISA **** 4242" : "Efectivo",
                "payment_icon", card ? "1" : "8", // franchise code: 1 Visa, 8 cash (Bill reads it so)
                "time", String.valueOf(min * 60), "distance", String.valueOf(Math.round(km * 1000)), // s, m
                "value", c.money(value), "total", c.money(value + c.charge()), "charges", charges,
                "driver", taxi.driver(), "lateral", taxi.lateral(), "placa", taxi.plate(), "car", taxi.car(),
                "rating", taxi.rating(), "photo", StandIn.image("driver", taxi.id()), "date", date,
                "promotional_code", "", "promotional_code_description", "", "promotional_code_value", "0");
    }

    /** api.foursquare.com/v2/venues/search?client_id&client_secret&v&ll=lat,lng[&limit]. */
    Resp foursquare(Req r) {
        if (!r.is("GET", "/v2/venues/search")) return fsError(404, "endpoint_error", "Endpoint not found");
        // Only the presence of client_id and client_secret is checked, unlike Foursquare, which
        // also answers invalid_auth to credentials it does not know.
        if (r.query.getOrDefault("client_id", "").isEmpty() || r.query.getOrDefault("client_secret", "").isEmpty()) {
            return fsError(400, "invalid_auth", "Missing access credentials");
        }
        double lat, lng;
        int limit;
        try {
            String[] ll = r.query.getOrDefault("ll", "").split(",");
            lat = Double.parseDouble(ll[0].trim());
            lng = Double.parseDouble(ll[1].trim());
            // No upper bound is put on limit here, where Foursquare's venue search returns at most
            // 50 venues.
            limit = Integer.parseInt(r.query.getOrDefault("limit", "30"));
        } catch (RuntimeException e) {
            return fsError(400, "param_error", "Must provide parameter ll as lat,lng");
        }
        List<Map<String, Object>> venues = new ArrayList<>();
        // Venues come only from the fixed PLACES list within 10 km of ll, so a point far from the
        // three cities gets an empty list where Foursquare would search its own venue data.
        for (int i = 0; i < PLACES.length; i++) {
            String[] p = PLACES[i];
            double pLat = Double.parseDouble(p[2]), pLng = Double.parseDouble(p[3]);
            double m = meters(lat, lng, pLat, pLng);
            if (m <= VENUE_M) {
                venues.add(Json.obj("id", "v" + i, "name", p[0], "location", Json.obj("address", p[1],
                        "lat", pLat, "lng", pLng, "distance", (int) Math.round(m), "city", p[4], "cc", p[5])));
            }
        }
        venues.sort(Comparator.comparingInt(v -> (Integer) ((Map<?, ?>) v.get("location")).get("distance")));
        return Resp.json(200, Json.obj("meta", Json.obj("code", 200),
                "response", Json.obj("venues", venues.subList(0, Math.min(Math.max(limit, 0), venues.size())))));
    }

    private static Resp fsError(int code, String type, String detail) {
        return Resp.json(code, Json.obj("meta", Json.obj("code", code, "errorType", type, "errorDetail", detail),
                "response", Json.obj()));
    }
}
