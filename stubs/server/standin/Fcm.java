// Stand-in for Firebase Cloud Messaging's legacy HTTP API at fcm.googleapis.com (POST /fcm/send),
// through which the app sends chat messages to the driver (pushNotification/FCMBuilder) and the
// backend sends its pushes to the rider. It delivers nothing: it records every message it accepts,
// per registration token, and GET /standin/sent?to=TOKEN returns them to tests, which play the
// device that would receive them.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class Fcm {

    private final List<Map<String, Object>> sent = new ArrayList<>();
    private final AtomicLong ids = new AtomicLong(7000);

    Resp handle(Req r) {
        if (r.is("GET", "/standin/sent")) {
            String to = r.query.getOrDefault("to", "");
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (sent) {
                for (Map<String, Object> m : sent) if (to.equals(m.get("to"))) out.add(m);
            }
            return Resp.json(200, out);
        }
        if (!r.is("POST", "/fcm/send")) return Resp.error(404, "Not found");
        // The legacy API answers 401 without a server key and 400 for a body that is no JSON object.
        if (!r.header("Authorization").matches("key=\\S+")) return Resp.error(401, "Unauthorized");
        if (!r.header("Content-Type").startsWith("application/json")) return Resp.error(400, "JSON body expected");
        Object data = r.body.get("data");
        if (data != null && !(data instanceof Map)) return Resp.error(400, "Field \"data\" must be a JSON object");
        // Any token is taken and recorded here; FCM answers InvalidRegistration or NotRegistered
        // for a token it does not know.
        String to = r.field("to");
        if (to.isEmpty()) return result("MissingRegistration");
        @SuppressWarnings("unchecked")
        Map<String, Object> d = data == null ? Json.obj() : (Map<String, Object>) data;
        send(to, r.field("priority"), d);
        return result(null);
    }

    /** Records one message for the token; the backend's own pushes come this way too. */
    void send(String to, String priority, Map<String, Object> data) {
        synchronized (sent) {
            sent.add(Json.obj("to", to, "priority", priority.isEmpty() ? "normal" : priority, "data", data,
                    "received_at", System.currentTimeMillis()));
        }
    }

    private Resp result(String error) {
        Map<String, Object> one = error == null ? Json.obj("message_id", "0:" + ids.incrementAndGet())
                : Json.obj("error", error);
        return Resp.json(200, Json.obj("multicast_id", ids.incrementAndGet(), "success", error == null ? 1 : 0,
                "failure", error == null ? 0 : 1, "canonical_ids", 0, "results", List.of(one)));
    }
}
