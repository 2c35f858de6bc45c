// Stand-in for the card side of the app's API: the rider's saved cards of a country ({url_api}/
// creditcards), a card added in Colombia from its data (checked as the card processor does), in
// Paraguay through Bancard's hosted registration page (Bancard) and in Peru from a Mercado Pago card
// token (MercadoPago), deleting a card, a fresh Mercado Pago token of a saved card (PATCH creditcard/
// {id}/token, from the security code asked again), the identification types that Mercado Pago takes in
// Peru, and the rider's card payments. The seed rider has a Visa in Colombia, a Mastercard in Peru and
// the card charge of her past card-paid service. State is in memory.
package standin;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class Cards {

    static final Map<String, String> CURRENCY = Map.of("Bogotá", "COP", "Lima", "PEN", "Asunción", "PYG");
    private static final String[] BRANDS = {"", "Visa", "Mastercard", "American Express", "Diners", "Discover", "JCB"};

    private record Card(String id, String email, String country, String lastFour, int franchise, String fingerprint,
                        String mercadoPagoId) {
    }

    private final Accounts accounts;
    private final MercadoPago mercadoPago;
    final Bancard bancard = new Bancard(this);
    private final List<Card> cards = new ArrayList<>();
    private final List<Map<String, Object>> charges = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger(300);

    Cards(Accounts accounts, MercadoPago mercadoPago) {
        this.accounts = accounts;
        this.mercadoPago = mercadoPago;
    }

    /** After Accounts.seed: the seed rider's cards, and a charge on her Visa for each past card-paid service. */
    synchronized void seed() {
        Accounts.Account a = accounts.byToken(Accounts.SEED_EMAIL);
        Card visa = add(a.email, "CO", "4242424242424242", null);
        MercadoPago.Card mp = mercadoPago.seedCard("5555555555554444", "LAURA GOMEZ");
        add(a.email, "PE", mp.number(), mp.id());
        synchronized (a.services) {
            for (Map<String, Object> s : a.services) {
                if ("CREDIT_CARD".equals(s.get("payment_method"))) charge(a.email, visa.id(), s);
            }
        }
    }

    /** A finished card-paid service (history schema): its charge on the rider's card, which the service then names. */
    synchronized void charge(String email, String cardId, Map<String, Object> service) {
        Card card = cards.stream().filter(c -> c.id().equals(cardId) && c.email().equals(email)).findFirst().orElse(null);
        if (card == null) return;
        service.put("payment", BRANDS[card.franchise()].toUpperCase() + " **** " + card.lastFour());
        service.put("payment_icon", String.valueOf(card.franchise()));
        charges.add(Json.obj("email", email, "order_id", service.get("id"), "value", service.get("total"), "status", "APPROVED",
                "created_at", service.get("date"), "currency", CURRENCY.get((String) service.get("city")),
                "franchise_id", String.valueOf(card.franchise()), "number", card.lastFour(),
                "description", "Servicio " + service.get("id") + " - " + service.get("address")));
    }

    static boolean luhn(String number) {
        if (number == null || !number.matches("\\d{13,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    /** The brand by the card's first digits, with the app's ids: 1 Visa ... 6 JCB, 0 unknown. */
    static int franchise(String n) {
        if (n.matches("3[47].*")) return 3;
        if (n.matches("(36|38|30[0-5]).*")) return 4;
        if (n.matches("(6011|65|64[4-9]).*")) return 5;
        if (n.matches("35(2[89]|[3-8]\\d).*")) return 6;
        if (n.matches("(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d\\d|27[01]\\d|2720).*")) return 2;
        return n.startsWith("4") ? 1 : 0;
    }

    private Card add(String email, String country, String number, String mercadoPagoId) {
        Card c = new Card(String.valueOf(ids.incrementAndGet()), email, country, number.substring(number.length() - 4),
                franchise(number), Integer.toHexString(number.hashCode()), mercadoPagoId);
        cards.add(c);
        return c;
    }

    private boolean registered(String email, String country, String number) {
        String fingerprint = Integer.toHexString(number.hashCode());
        return cards.stream().anyMatch(c -> c.email().equals(email) && c.country().equals(country)
                && c.fingerprint().equals(fingerprint) && c.lastFour().equals(number.substring(number.length() - 4)));
    }

    /** A card that Bancard registered; false if the rider already has it. */
    synchronized boolean addFromBancard(String email, String number) {
        if (registered(email, "PY", number)) return false;
        add(email, "PY", number, null);
        return true;
    }

    /** The card calls of the API; null for any other path. */
    synchronized Resp handle(Accounts.Account user, Req r, String[] p) {
        String path = String.join("/", p);
        if (r.is("GET", "/api/creditcards")) return list(user, r.query.getOrDefault("country_iso_code", ""));
        if (r.is("GET", "/api/creditcards/payments")) return payments(user);
        if (r.is("GET", "/api/creditcards/mercadopago/identification_types")) {
            if (!"PE".equals(r.query.get("country_iso_code"))) return Resp.error(404, "Sin tipos de identificación para ese país");
            return Resp.json(200, List.of(Json.obj("id", "DNI", "name", "DNI", "type", "number", "min_length", 8, "max_length", 8),
                    Json.obj("id", "C.E", "name", "C.E", "type", "number", "min_length", 9, "max_length", 9),
                    Json.obj("id", "RUC", "name", "RUC", "type", "number", "min_length", 11, "max_length", 11),
                    Json.obj("id", "Otro", "name", "Otro", "type", "number", "min_length", 5, "max_length", 20)));
        }
        if (r.is("POST", "/api/creditcard")) {
            switch (r.field("country_iso_code")) {
                case "CO": return addColombia(user, r);
                case "PY": return bancard.registration(user, r);
                case "PE": return addPeru(user, r);
                default: return Resp.error(422, "No se registran tarjetas en ese país");
            }
        }
        if (p.length < 3 || !p[1].equals("creditcard")) return null;
        Card card = cards.stream().filter(c -> c.id().equals(p[2]) && c.email().equals(user.email)).findFirst().orElse(null);
        if (r.method.equals("DELETE") && p.length == 3) {
            if (card == null) return Resp.error(404, "No tienes esa tarjeta");
            cards.remove(card);
            return Resp.json(200, Json.obj("message", "Tarjeta eliminada"));
        }
        if (r.method.equals("PATCH") && p.length == 4 && p[3].equals("token")) {
            if (card == null) return Resp.error(404, "No tienes esa tarjeta");
            if (card.mercadoPagoId() == null || !mercadoPago.useToken(r.field("new_token"), card.mercadoPagoId())) {
                return Resp.error(422, "El token no es de esta tarjeta o ya se usó");
            }
            return Resp.json(200, Json.obj("message", "Token actualizado", "id", card.id()));
        }
        return path.startsWith("api/creditcard") ? Resp.error(404, "Not found") : null;
    }

    private Resp list(Accounts.Account user, String country) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Card c : cards) {
            if (!c.email().equals(user.email) || !c.country().equals(country)) continue;
            Map<String, Object> m = Json.obj("id", c.id(), "number", c.lastFour(), "franchise_id", String.valueOf(c.franchise()),
                    "brand", BRANDS[c.franchise()]);
            if (c.mercadoPagoId() != null) m.put("mercadopago_card_id", c.mercadoPagoId());
            out.add(m);
        }
        return Resp.json(200, out);
    }

    private Resp payments(Accounts.Account user) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> c : charges) {
            if (user.email.equals(c.get("email"))) out.add(0, c);
        }
        return Resp.json(200, Json.obj("data", out));
    }

    private static Map<?, ?> object(Req r, String name) {
        Object v = r.body.get(name);
        return v instanceof Map ? (Map<?, ?>) v : Map.of();
    }

    private static String text(Map<?, ?> m, String key) {
        Object v = m.get(key);
        if (v instanceof Double && ((Double) v) == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v == null ? "" : v.toString().trim();
    }

    /** CO: the card's data; 204 when added, 400 for missing data, 422 for a card the processor refuses. */
    private Resp addColombia(Accounts.Account user, Req r) {
        Map<?, ?> card = object(r, "credit_card"), payer = object(r, "payer");
        String number = text(card, "number"), expiration = text(card, "expiration"), cvv = text(card, "cvv");
        if (number.isEmpty() || expiration.isEmpty() || cvv.isEmpty() || text(payer, "name").isEmpty()
                || text(payer, "identification").isEmpty() || text(payer, "phone").isEmpty()) {
            return Resp.error(400, "Faltan datos de la tarjeta o del pagador");
        }
        if (!luhn(number)) return Resp.error(422, "Número de tarjeta inválido");
        int brand = franchise(number);
        if (!String.valueOf(brand).equals(text(card, "franchise_id"))) return Resp.error(422, "La franquicia no corresponde al número");
        String[] ym = expiration.split("/");
        try {
            if (ym.length != 2 || YearMonth.of(Integer.parseInt(ym[0]), Integer.parseInt(ym[1])).isBefore(YearMonth.now())) {
                return Resp.error(422, "Tarjeta vencida");
            }
        } catch (RuntimeException e) {
            return Resp.error(400, "Fecha de vencimiento inválida");
        }
        if (!cvv.matches(brand == 3 ? "\\d{4}" : "\\d{3}")) return Resp.error(422, "Código de seguridad inválido");
        if (registered(user.email, "CO", number)) return Resp.error(422, "La tarjeta ya está registrada");
        add(user.email, "CO", number, null);
        return new Resp(204, "application/json", new byte[0]);
    }

    /** PE: a card token of the card, which Mercado Pago turns into a saved card of the rider. */
    private Resp addPeru(Accounts.Account user, Req r) {
        Map<?, ?> payer = object(r, "payer"), sdk = object(r, "response_from_sdk");
        if (text(payer, "first_name").isEmpty() || text(payer, "last_name").isEmpty() || !(payer.get("address") instanceof Map)) {
            return Resp.error(400, "Faltan datos del pagador");
        }
        MercadoPago.Card card = mercadoPago.saveCard(text(sdk, "token"));
        if (card == null) return Resp.error(422, "El token de la tarjeta no es válido");
        if (registered(user.email, "PE", card.number())) return Resp.error(422, "La tarjeta ya está registrada");
        Card c = add(user.email, "PE", card.number(), card.id());
        return Resp.json(201, Json.obj("id", c.id(), "number", c.lastFour(), "franchise_id", String.valueOf(c.franchise()),
                "mercadopago_card_id", c.mercadoPagoId()));
    }
}
