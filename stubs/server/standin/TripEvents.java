// Stand-in for what the backend does with a service after Trips has given it to a taxi: the driver's
// app confirms it, reports its arrival or a problem, changes the destination (with the rider's change
// code) and chats; the dispatch lets an unconfirmed offer lapse (a booked trip that its driver starts,
// Bookings, is confirmed here too). For each, the backend sends the rider's app the push that its
// pushNotification.FirebaseMessaging reads, to the push token that the request carried, through FCM
// (Fcm keeps them). Marketing messages go to the topic that every rider's app subscribes to. Also
// {url_api}/transfer/service-business: a rider takes over, by the QR code the requester shows, a
// service that another account requested. Tests raise the events with POST /standin/trips/{id}/{event}
// (confirm, arrive, problem, lapse, destination, chat) and POST /standin/campaign.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class TripEvents {

    static final String ALL_RIDERS = "/topics/ALL_TAXIA_USERS";

    private final Trips trips;
    private final Maps maps;
    private final Fcm fcm;
    /** Services whose driver confirmed the offer. */
    private final Set<String> confirmed = ConcurrentHashMap.newKeySet();

    TripEvents(Trips trips, Maps maps, Fcm fcm) {
        this.trips = trips;
        this.maps = maps;
        this.fcm = fcm;
    }

    /** The rider's retry after a driver's problem (their latest service) is not offered to that driver again. */
    boolean excluded(Accounts.Account rider, Req r, Maps.Taxi taxi) {
        if (!r.field("isRetryRequest").equals("true")) return false;
        Trips.Service last = trips.services.values().stream().filter(s -> s.email.equals(rider.email))
                .max(Comparator.comparingInt(s -> Integer.parseInt(s.id))).orElse(null);
        return last != null && last.state.equals("problem") && last.taxi == taxi;
    }

    /** One event on a stored service (the caller holds its lock). */
    Resp handle(Trips.Service s, String event, Req r) {
        if (!s.open()) return Resp.error(422, "El servicio no está en curso (" + s.state + ")");
        boolean taken = confirmed.contains(s.id);
        switch (event) {
            case "confirm":
                if (taken) return Resp.error(422, "El conductor ya confirmó el servicio");
                return push(s, confirm(s, "assigned"));
            case "lapse":
                if (taken) return Resp.error(422, "El conductor ya confirmó el servicio");
                s.state = "expired";
                return push(s, Json.obj("view", "expiration", "service_id", s.id));
            case "arrive":
                if (!taken || !s.state.equals("assigned")) return Resp.error(422, "El taxi no va hacia el pasajero");
                return push(s, assignment(s, "arrival"));
            case "problem":
                if (!taken) return Resp.error(422, "El conductor no ha confirmado el servicio");
                s.state = "problem";
                return push(s, Json.obj("view", "problem", "service_id", s.id));
            case "chat":
                if (!taken) return Resp.error(422, "El conductor no ha confirmado el servicio");
                if (r.field("message").isEmpty()) return Resp.error(422, "El mensaje está vacío");
                return push(s, Json.obj("view", "chat", "service_id", s.id, "message", r.field("message")));
            case "destination":
                return destination(s, r);
            default:
                return Resp.error(404, "Not found");
        }
    }

    /** The driver types the rider's change code and the new destination; the backend prices the new trip. */
    private Resp destination(Trips.Service s, Req r) {
        if (!r.field("code").equals(s.changeCode)) return Resp.error(422, "El código de cambio de destino no es válido");
        if (r.field("address").isEmpty()) return Resp.error(422, "La dirección de destino es obligatoria");
        Resp route = maps.route(String.valueOf(s.lat), String.valueOf(s.lng), r.field("latitude"), r.field("longitude"));
        if (route.status != 200) return route;
        List<?> options = (List<?>) Json.parse(new String(route.body, StandardCharsets.UTF_8));
        Map<?, ?> fare = (Map<?, ?>) options.get(0);
        for (Object o : options) {
            if (((Map<?, ?>) o).get("servicePriceId").equals(s.options.get("service_price_id"))) fare = (Map<?, ?>) o;
        }
        s.destination = new double[] {Double.parseDouble(r.field("latitude")), Double.parseDouble(r.field("longitude"))};
        s.options.put("destination_address", r.field("address"));
        return push(s, Json.obj("view", "change_destination", "service_id", s.id, "new_fare_value", fare.get("fare"),
                "destination_address", r.field("address"), "destination_latitude", r.field("latitude"),
                "destination_longitude", r.field("longitude")));
    }

    /** The driver confirms the service (the caller holds its lock): the push of the given view that tells of it. */
    Map<String, Object> confirm(Trips.Service s, String view) {
        confirmed.add(s.id);
        return assignment(s, view);
    }

    /** The driver, the car and the company as the service's verification tells them. */
    private Map<String, Object> assignment(Trips.Service s, String view) {
        Map<?, ?> assigned = (Map<?, ?>) ((Map<?, ?>) Json.parse(new String(trips.verify(s.id).body, StandardCharsets.UTF_8))).get("assigned");
        Map<?, ?> service = (Map<?, ?>) assigned.get("assinged_service");
        Map<?, ?> device = (Map<?, ?>) service.get("device");
        Map<?, ?> driver = (Map<?, ?>) device.get("driver");
        Map<?, ?> taxi = (Map<?, ?>) device.get("taxi");
        Map<?, ?> reference = (Map<?, ?>) taxi.get("reference");
        Map<?, ?> company = (Map<?, ?>) ((Map<?, ?>) taxi.get("communication_package")).get("enterprise");
        return Json.obj("view", view, "service_id", s.id, "taxi", taxi.get("id"), "time", service.get("time"),
                "driver_name", driver.get("fullname"), "plaque", taxi.get("placa"), "driver_phone", driver.get("phone"),
                "device_id", device.get("id"), "model", taxi.get("model"), "make", ((Map<?, ?>) reference.get("make")).get("name"),
                "reference", reference.get("name"), "enterprise_name", company.get("name"),
                "enterprise_photo", company.get("photo"), "enterprise_phone", company.get("phone"),
                "qualification", driver.get("qualification"), "driver_photo", driver.get("photo"),
                "driver_push", driver.get("push"), "phone", service.get("phone"), "token", service.get("token"),
                "destination_change_code", service.get("destination_change_code"), "payment_method", s.payment,
                "address", s.address, "hint", s.hint);
    }

    private Resp push(Trips.Service s, Map<String, Object> data) {
        if (s.push.isEmpty()) return Resp.error(422, "La solicitud no trajo token de push");
        fcm.send(s.push, "high", data);
        return Resp.json(200, data);
    }

    /** A marketing message to every rider: a title, the text, an optional picture and link. */
    Resp campaign(Req r) {
        if (r.field("title").isEmpty() || r.field("message").isEmpty()) return Resp.error(422, "Título y mensaje son obligatorios");
        Map<String, Object> data = Json.obj("view", "message", "title", r.field("title"), "message", r.field("message"),
                "url", r.field("url"), "link", r.field("link"));
        fcm.send(ALL_RIDERS, "normal", data);
        return Resp.json(200, data);
    }

    /** POST {url_api}/transfer/service-business: the scanning rider takes over another account's open service. */
    Resp transfer(Accounts.Account user, Req r) {
        if (user == null) return Resp.error(401, "Invalid access token");
        Trips.Service s = trips.services.get(r.field("service_id"));
        if (s == null) return Resp.error(404, "No such service");
        synchronized (s) {
            if (!s.open()) return Resp.error(422, "El servicio no está en curso (" + s.state + ")");
            if (s.email.equalsIgnoreCase(user.email)) return Resp.error(422, "El servicio ya es tuyo");
            s.email = user.email;
        }
        return Resp.json(200, Json.obj("message", "Servicio transferido", "service_id", s.id));
    }
}
