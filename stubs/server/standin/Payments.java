// Stand-in for the payment side of the app's API that is not about saved cards: the payment methods
// of a point ({url_api}/payment_methods/{lat}/{lng}, by its city; vouchers only for riders whose
// company gives them), promotional codes (the ones Trips applies to a request), the rider's company
// vouchers and their check, Yape prepayments (a Mercado Pago preference that the rider pays on its
// checkout page: create, verify, refund), the identification types of a country and the rider's
// document and birth date. State is in memory.
package standin;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class Payments {

    private record Voucher(String code, String company, LocalDate expiration, String start, String end) {
    }

    /** Identification types by country id (as the app names Peru: 5), with the form of their numbers. */
    private static final Map<String, List<String[]>> DOCUMENTS = Map.of(
            "1", List.of(new String[] {"11", "Cédula de ciudadanía", "\\d{6,10}"}, new String[] {"12", "Cédula de extranjería", "\\d{6,10}"}),
            "5", List.of(new String[] {"51", "DNI", "\\d{8}"}, new String[] {"52", "Carné de extranjería", "\\d{9}"},
                    new String[] {"53", "Pasaporte", "[A-Za-z0-9]{6,12}"}),
            "7", List.<String[]>of(new String[] {"71", "Cédula de identidad", "\\d{5,8}"}));

    private final Maps maps;
    private final Trips trips;
    private final MercadoPago mercadoPago;
    private final Map<String, List<Voucher>> vouchers = new ConcurrentHashMap<>();
    /** email -> {document_type_id, identification_number, birth_date}. */
    private final Map<String, Map<String, Object>> documents = new ConcurrentHashMap<>();

    Payments(Maps maps, Trips trips, MercadoPago mercadoPago) {
        this.maps = maps;
        this.trips = trips;
        this.mercadoPago = mercadoPago;
        LocalDate today = LocalDate.now(java.time.ZoneOffset.UTC); // not the default zone: its first use sets a property that StandIn.start holds
        vouchers.put(Accounts.SEED_EMAIL, List.of(
                new Voucher("AND-2231", "Andina de Seguros", today.plusMonths(3), "00:00", "23:59"),
                new Voucher("AND-1987", "Andina de Seguros", today.minusDays(1), "06:00", "20:00")));
    }

    /** The payment calls of the API; null for any other path. */
    Resp handle(Accounts.Account user, Req r, String[] p) {
        String path = String.join("/", p);
        if (r.method.equals("GET") && p.length == 4 && p[1].equals("payment_methods")) return methods(user, p[2], p[3]);
        if (r.method.equals("GET") && p.length == 3 && p[1].equals("promotional_code")) return promo(user, p[2].toUpperCase());
        if (r.is("GET", "/api/vouchers")) return vouchers(user);
        if (r.method.equals("GET") && p.length == 4 && path.startsWith("api/vouchers/verification/")) return verify(user, p[3]);
        if (r.is("POST", "/api/yape/preference")) return yapePreference(user, r.field("amount"));
        if (r.method.equals("GET") && p.length == 4 && path.startsWith("api/yape/payment/")) return yapePayment(user, p[3]);
        if (r.is("POST", "/api/yape/refund")) return yapeRefund(user, r);
        if (r.is("GET", "/api/document_types")) {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String[] d : DOCUMENTS.getOrDefault(r.query.getOrDefault("country_id", ""), List.of())) {
                out.add(Json.obj("id", d[0], "name", d[1]));
            }
            return out.isEmpty() ? Resp.error(404, "País desconocido") : Resp.json(200, out);
        }
        if (r.is("GET", "/api/users/document_and_birthdate")) {
            return Resp.json(200, documents.getOrDefault(user.email,
                    Json.obj("document_type_id", null, "identification_number", null, "birth_date", null)));
        }
        if (r.is("PATCH", "/api/users")) return saveDocument(user, r);
        return null;
    }

    private Resp methods(Accounts.Account user, String lat, String lng) {
        Resp where = maps.address(lat, lng);
        if (where.status != 200) return where;
        String city = (String) ((Map<?, ?>) Json.parse(new String(where.body, java.nio.charset.StandardCharsets.UTF_8))).get("city");
        List<Map<String, Object>> out = new ArrayList<>(List.of(Json.obj("name", "Efectivo", "method", "CASH"),
                Json.obj("name", "Tarjeta de crédito", "method", "CREDIT_CARD")));
        if (city.equals("Bogotá")) out.add(Json.obj("name", "QR Bancolombia", "method", "BANCOLOMBIA_QR"));
        if (city.equals("Lima")) out.add(Json.obj("name", "Yape", "method", "YAPE"));
        if (vouchers.containsKey(user.email)) out.add(Json.obj("name", "Vale corporativo", "method", "VOUCHER"));
        return Resp.json(200, out);
    }

    /** 400 for a code that does not exist, 412 for one this rider already used in a request. */
    private Resp promo(Accounts.Account user, String code) {
        Trips.Promo promo = Trips.PROMOS.get(code);
        if (promo == null) return Resp.error(400, "El código promocional no existe");
        if (trips.usedPromos.getOrDefault(user.email, Set.of()).contains(code)) return Resp.error(412, "Código ya usado");
        return Resp.json(200, Json.obj("code", code, "value", promo.discount(), "currency", Cards.CURRENCY.get(promo.city()),
                "description", promo.description(), "city", promo.city()));
    }

    private Resp vouchers(Accounts.Account user) {
        Map<String, List<Map<String, Object>>> byCompany = new java.util.LinkedHashMap<>();
        for (Voucher v : vouchers.getOrDefault(user.email, List.of())) {
            byCompany.computeIfAbsent(v.company(), k -> new ArrayList<>()).add(Json.obj("code", v.code(),
                    "expiration_date", v.expiration().toString(), "start_time", v.start(), "end_time", v.end()));
        }
        List<Map<String, Object>> out = new ArrayList<>();
        byCompany.forEach((company, list) -> out.add(Json.obj("company", company, "vouchers", list)));
        return Resp.json(200, out);
    }

    /** 400 for a code that is not the rider's; status "false" for one that is expired or out of its hours. */
    private Resp verify(Accounts.Account user, String code) {
        Voucher v = vouchers.getOrDefault(user.email, List.of()).stream().filter(x -> x.code().equals(code)).findFirst().orElse(null);
        if (v == null) return Resp.error(400, "El vale no existe");
        String now = java.time.LocalTime.now().toString().substring(0, 5);
        boolean valid = !v.expiration().isBefore(LocalDate.now()) && now.compareTo(v.start()) >= 0 && now.compareTo(v.end()) <= 0;
        return Resp.json(200, Json.obj("status", String.valueOf(valid), "code", code, "company", v.company(),
                "message", valid ? "Vale válido" : "El vale está vencido o fuera de su horario"));
    }

    private Resp yapePreference(Accounts.Account user, String amount) {
        if (!amount.matches("\\d{1,6}(\\.\\d{1,2})?") || Double.parseDouble(amount) <= 0) {
            return Resp.error(422, "El valor a pagar no es válido");
        }
        MercadoPago.Preference p = mercadoPago.createPreference(user.email, amount);
        return Resp.json(201, Json.obj("order_id", p.id, "url_preference", MercadoPago.checkoutUrl(p)));
    }

    private MercadoPago.Preference order(Accounts.Account user, String id) {
        MercadoPago.Preference p = mercadoPago.preference(id);
        return p != null && p.email.equals(user.email) ? p : null;
    }

    private Resp yapePayment(Accounts.Account user, String id) {
        MercadoPago.Preference p = order(user, id);
        if (p == null) return Resp.error(404, "No tienes esa orden");
        synchronized (mercadoPago) {
            Map<String, Object> out = Json.obj("order_id", p.id, "status", p.status, "amount", p.amount);
            if (!p.refunds.isEmpty()) out.put("preference_refunds", p.refunds.get(0));
            return Resp.json(200, out);
        }
    }

    /** Only an approved order that was not refunded yet. */
    private Resp yapeRefund(Accounts.Account user, Req r) {
        MercadoPago.Preference p = order(user, r.field("order_id"));
        if (p == null) return Resp.error(404, "No tienes esa orden");
        synchronized (mercadoPago) {
            if (!p.status.equals("APPROVED") || !p.refunds.isEmpty()) {
                return Resp.error(422, "La orden no está pagada o ya fue devuelta");
            }
            return Resp.json(200, Json.obj("order_id", p.id, "refund", mercadoPago.refund(p, r.field("reason"))));
        }
    }

    private Resp saveDocument(Accounts.Account user, Req r) {
        String type = r.field("document_type_id"), number = r.field("identification_number");
        String[] doc = DOCUMENTS.values().stream().flatMap(List::stream).filter(d -> d[0].equals(type)).findFirst().orElse(null);
        if (doc == null) return Resp.error(422, "Tipo de documento desconocido");
        if (!number.matches(doc[2])) return Resp.error(422, "Número de " + doc[1] + " inválido");
        LocalDate birth;
        try {
            birth = LocalDate.parse(r.field("birth_date"));
        } catch (DateTimeParseException e) {
            return Resp.error(422, "Fecha de nacimiento inválida");
        }
        if (birth.isAfter(LocalDate.now().minusYears(18))) return Resp.error(422, "Debes ser mayor de edad");
        documents.put(user.email, Json.obj("document_type_id", type, "identification_number", number,
                "birth_date", birth.toString()));
        return Resp.json(200, Json.obj("message", "Datos guardados"));
    }
}
