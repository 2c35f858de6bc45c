// Stand-in for two calls of the app's API around the rider's position: the drivers near a point
// (GET {url_api}/devices/near/{lat}/{lng}: the free taxis of the fleet in Maps within 5 km, nearest
// first, with their driver and car) and the bank correspondent, a taxi that carries cash for a
// bank transaction (GET {url_api}/correspondents/{lat}/{lng}: the partner bank's fee where the city
// has one). A service request that asks for a correspondent (bancolombia_bank_partner=true) is
// checked here (city, amount, transaction type and the fee the app computed) and then dispatched
// as any other request by Trips.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class Nearest {

    private static final double NEAR_M = 5000;
    private static final List<String> TRANSACTIONS = List.of("Retiro", "Depósito", "Pago de servicios", "Transferencia");

    /** The partner bank of each city that has one: its fixed fee and its percentage of the amount. */
    private record Partner(String bank, int fee, int percentage) {
    }

    private static final Map<String, Partner> PARTNERS = Map.of("Bogotá", new Partner("Bancolombia", 3000, 2));

    /** What the fleet does not tell: the colour of each car. */
    private static final Map<String, String> COLORS = Map.of("101", "Amarillo", "102", "Amarillo", "103", "Amarillo",
            "104", "Amarillo", "105", "Amarillo", "106", "Blanco", "201", "Blanco", "202", "Rojo", "301", "Blanco");

    private final Maps maps;
    private final Accounts accounts;
    private final Trips trips;

    Nearest(Maps maps, Accounts accounts, Trips trips) {
        this.maps = maps;
        this.accounts = accounts;
        this.trips = trips;
    }

    /** Its calls of the API (p = the path's segments); null for any other. */
    Resp handle(Req r, String[] p) {
        boolean near = r.method.equals("GET") && p.length == 5 && p[0].equals("api") && p[1].equals("devices") && p[2].equals("near");
        boolean partner = r.method.equals("GET") && p.length == 4 && p[0].equals("api") && p[1].equals("correspondents");
        boolean request = r.is("POST", "/api/service/request") && r.field("bancolombia_bank_partner").equals("true");
        if (!near && !partner && !request) return null;
        Accounts.Account user = accounts.byToken(r.header("x-citytaxi-access-token"));
        if (user == null) return Resp.error(401, "Invalid access token");
        if (request) return check(r);
        double lat, lng;
        try {
            lat = Double.parseDouble(p[p.length - 2]);
            lng = Double.parseDouble(p[p.length - 1]);
        } catch (NumberFormatException e) {
            return Resp.error(400, "Invalid coordinates");
        }
        if (partner) {
            Partner bank = PARTNERS.get(city(lat, lng));
            return Resp.json(200, bank == null ? List.of() : List.of(Json.obj("bank", bank.bank(),
                    "transaction_value", String.valueOf(bank.fee()), "transaction_percentage", String.valueOf(bank.percentage()))));
        }
        return Resp.json(200, near(user, lat, lng));
    }

    private String city(double lat, double lng) {
        Resp where = maps.address(String.valueOf(lat), String.valueOf(lng));
        if (where.status != 200) return "";
        return (String) ((Map<?, ?>) Json.parse(new String(where.body, StandardCharsets.UTF_8))).get("city");
    }

    private List<Map<String, Object>> near(Accounts.Account user, double lat, double lng) {
        List<Maps.Taxi> free = new ArrayList<>();
        for (Maps.Taxi t : maps.fleet()) {
            if (Maps.meters(lat, lng, t.lat(), t.lng()) <= NEAR_M && !trips.busy(t, user.email)) free.add(t);
        }
        free.sort(Comparator.comparingDouble(t -> Maps.meters(lat, lng, t.lat(), t.lng())));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Maps.Taxi t : free) {
            int name = t.driver().indexOf(' '), make = t.car().indexOf(' ');
            out.add(Json.obj("device_id", t.id(), "distance", (int) Math.round(Maps.meters(lat, lng, t.lat(), t.lng())),
                    "driver", Json.obj("name", t.driver().substring(0, name), "lastname", t.driver().substring(name + 1),
                            "photo", StandIn.image("driver", t.id()), "driver_rating", Json.obj("average", t.rating())),
                    "taxi", Json.obj("color", COLORS.get(t.id()), "lateral", t.lateral(), "placa", t.plate(),
                            "vehicle_type", Json.obj("id", "1"), "reference", Json.obj("name", t.car().substring(make + 1),
                                    "make", Json.obj("name", t.car().substring(0, make))))));
        }
        return out;
    }

    /** A correspondent request: null when it holds (Trips then dispatches it), else the error. */
    private Resp check(Req r) {
        Partner bank;
        try {
            bank = PARTNERS.get(city(Double.parseDouble(r.field("latitude")), Double.parseDouble(r.field("longitude"))));
        } catch (NumberFormatException e) {
            return Resp.error(422, "La ubicación de recogida no es válida");
        }
        if (bank == null) return Resp.error(422, "No hay corresponsal bancario en esta ciudad");
        if (!r.field("payment_method").equals("CASH")) return Resp.error(422, "El corresponsal se paga en efectivo");
        if (!TRANSACTIONS.contains(r.field("transaction_type"))) return Resp.error(422, "Tipo de transacción desconocido");
        int value;
        try {
            value = Integer.parseInt(r.field("correspondent_value"));
        } catch (NumberFormatException e) {
            value = 0;
        }
        if (value < 1 || value > 1000000) return Resp.error(422, "El valor de la transacción va de $1 a $1.000.000");
        if (!r.field("earnings").equals(String.valueOf(bank.fee() + value * bank.percentage() / 100))) {
            return Resp.error(422, "La tarifa del corresponsal no corresponde al valor");
        }
        return null;
    }
}
