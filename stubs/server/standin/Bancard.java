// Stand-in for Bancard's card registration in Paraguay, at userpayment.apismobility.example: for a
// rider's buyer data the backend (Cards) opens a registration process and hands the app the URL of
// its hosted page; the page's form takes the card (number, expiry MM/YY, security code), checks it
// as the processor does, saves it to the rider (Cards) and sends the browser on to the result page
// (status=add_new_card_success or add_new_card_fail), which the app watches for. State is in memory.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class Bancard {

    static final String HOST = "https://userpayment.apismobility.example";
    private static final SecureRandom RANDOM = new SecureRandom();

    private record Process(String email, String name, String document, String phone) {
    }

    private final Cards cards;
    private final Map<String, Process> processes = new HashMap<>();

    Bancard(Cards cards) {
        this.cards = cards;
    }

    /** POST {url_api}/creditcard for PY (buyer and payer): a process and the URL of its page. */
    synchronized Resp registration(Accounts.Account user, Req r) {
        Object payer = r.body.get("payer");
        Map<?, ?> m = payer instanceof Map ? (Map<?, ?>) payer : Map.of();
        String name = String.valueOf(m.get("name")), document = String.valueOf(m.get("identification")),
                phone = String.valueOf(m.get("phone"));
        if (m.get("name") == null || name.isBlank() || m.get("identification") == null || document.isBlank()
                || !phone.matches("\\d{9,15}")) {
            return Resp.error(400, "Nombre, documento y teléfono (solo números) son obligatorios");
        }
        byte[] b = new byte[10];
        RANDOM.nextBytes(b);
        String id = HexFormat.of().formatHex(b);
        processes.put(id, new Process(user.email, name, document, phone));
        return Resp.json(200, Json.obj("process_id", id, "url", HOST + "/cards/new?process_id=" + id));
    }

    synchronized Resp handle(Req r) {
        if (r.is("GET", "/cards/status")) {
            boolean ok = "add_new_card_success".equals(r.query.get("status"));
            return page(200, ok ? "Tarjeta registrada" : "No se pudo registrar la tarjeta");
        }
        if (!r.path.equals("/cards/new")) return page(404, "Página no encontrada");
        String id = r.method.equals("GET") ? r.query.getOrDefault("process_id", "") : r.field("process_id");
        Process p = processes.get(id);
        if (p == null) return page(404, "Proceso de registro no encontrado");
        if (r.method.equals("GET")) {
            return page(200, "<p>" + p.name() + ", registra tu tarjeta</p><form method=\"post\" action=\"/cards/new\">"
                    + "<input type=\"hidden\" name=\"process_id\" value=\"" + id + "\">"
                    + "<input name=\"number\" placeholder=\"Número de tarjeta\"><input name=\"expiry\" placeholder=\"MM/AA\">"
                    + "<input name=\"cvv\" placeholder=\"CVV\"><button>Registrar</button></form>");
        }
        if (!r.method.equals("POST")) return page(405, "Método no permitido");
        processes.remove(id);
        String number = r.field("number").replace(" ", "");
        String status = valid(number, r.field("expiry"), r.field("cvv")) && cards.addFromBancard(p.email(), number)
                ? "add_new_card_success" : "add_new_card_fail";
        String result = HOST + "/cards/status?status=" + status;
        return page(200, "<meta http-equiv=\"refresh\" content=\"0;url=" + result + "\">");
    }

    private static boolean valid(String number, String expiry, String cvv) {
        if (!Cards.luhn(number) || !expiry.matches("(0[1-9]|1[0-2])/\\d{2}")) return false;
        YearMonth until = YearMonth.of(2000 + Integer.parseInt(expiry.substring(3)), Integer.parseInt(expiry.substring(0, 2)));
        return !until.isBefore(YearMonth.now()) && cvv.matches(Cards.franchise(number) == 3 ? "\\d{4}" : "\\d{3}");
    }

    private static Resp page(int status, String body) {
        return new Resp(status, "text/html; charset=utf-8",
                ("<!doctype html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }
}
