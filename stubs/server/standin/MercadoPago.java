// Stand-in for Mercado Pago at api.mercadopago.com: the card token API (POST /v1/card_tokens, which
// the tokenization files call with the data of a new card, or with the id of a saved card and its
// security code) and the checkout page of a payment preference, where the rider pays with Yape
// (phone number and the approval code of the Yape app). The backend (Cards, Payments) keeps its
// customers' cards and its preferences here: it turns a token into a saved card, checks a fresh
// token of a saved card, and creates, reads and refunds preferences. State is in memory.
package standin;

import java.time.OffsetDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class MercadoPago {

    static final String BASE = "https://api.mercadopago.com";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    /** A card as Mercado Pago keeps it: a token's card data, or a customer's saved card. */
    record Card(String id, String number, int month, int year, String holder, String docType, String docNumber) {
        String lastFour() {
            return number.substring(number.length() - 4);
        }
    }

    private static final class Token {
        final String id;
        final Card card;
        /** For a token of a saved card: that card's id. */
        final String savedCardId;
        boolean used;

        Token(String id, Card card, String savedCardId) {
            this.id = id;
            this.card = card;
            this.savedCardId = savedCardId;
        }
    }

    /** A payment preference of the checkout; refunds are added by the backend. */
    static final class Preference {
        final String id, email, amount;
        String status = "PENDING", phone;
        final List<Map<String, Object>> refunds = new ArrayList<>();

        Preference(String id, String email, String amount) {
            this.id = id;
            this.email = email;
            this.amount = amount;
        }
    }

    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<String, Card> cards = new HashMap<>();
    private final Map<String, Preference> preferences = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(8_100_000_000L);

    synchronized Resp handle(Req r) {
        if (r.is("POST", "/v1/card_tokens")) return cardToken(r);
        if (r.path.equals("/checkout/v1/redirect")) return checkout(r);
        return Resp.json(404, Json.obj("message", "resource not found", "error", "not_found", "status", 404));
    }

    private static Resp bad(String code, String description) {
        return Resp.json(400, Json.obj("message", description, "error", "bad_request", "status", 400,
                "cause", List.of(Json.obj("code", code, "description", description))));
    }

    private static int number(Object v) {
        return v instanceof Double ? ((Double) v).intValue() : Integer.parseInt(String.valueOf(v).trim());
    }

    /** A new card's number, expiry and holder, or a saved card's id, each with the security code. */
    private Resp cardToken(Req r) {
        // Any bearer value or any non-empty public_key passes here. Mercado Pago itself checks the
        // key or access token against an account.
        if (r.header("Authorization").replace("Bearer", "").isBlank() && r.query.getOrDefault("public_key", "").isEmpty()) {
            return Resp.json(401, Json.obj("message", "unauthorized", "error", "unauthorized", "status", 401));
        }
        String code = r.field("security_code");
        String savedId = r.field("card_id");
        Card card;
        if (!savedId.isEmpty()) {
            card = cards.get(savedId);
            if (card == null) return bad("E205", "card_id not found");
        } else {
            String pan = r.field("card_number");
            if (!Cards.luhn(pan)) return bad("E205", "invalid card_number");
            int month, year;
            try {
                month = number(r.body.get("expiration_month"));
                year = number(r.body.get("expiration_year"));
            } catch (RuntimeException e) {
                return bad("E301", "invalid expiration_month or expiration_year");
            }
            if (month < 1 || month > 12 || YearMonth.of(year, month).isBefore(YearMonth.now())) {
                return bad("E301", "the card is expired");
            }
            Map<?, ?> holder = r.body.get("cardholder") instanceof Map ? (Map<?, ?>) r.body.get("cardholder") : Map.of();
            Map<?, ?> doc = holder.get("identification") instanceof Map ? (Map<?, ?>) holder.get("identification") : Map.of();
            String name = String.valueOf(holder.get("name")), docType = String.valueOf(doc.get("type")),
                    docNumber = String.valueOf(doc.get("number"));
            if (holder.get("name") == null || name.isBlank()) return bad("E221", "cardholder.name is required");
            if (doc.get("number") == null || docNumber.isBlank() || doc.get("type") == null) {
                return bad("E212", "cardholder.identification is required");
            }
            card = new Card(null, pan, month, year, name, docType, docNumber);
        }
        int codeLength = Cards.franchise(card.number()) == 3 ? 4 : 3;
        if (!code.matches("\\d{" + codeLength + "}")) return bad("E302", "invalid security_code");
        Token t = new Token(Long.toHexString(ids.incrementAndGet() * 7919), card, savedId.isEmpty() ? null : savedId);
        tokens.put(t.id, t);
        String now = OffsetDateTime.now().format(DATE);
        return Resp.json(201, Json.obj("id", t.id, "public_key", r.query.get("public_key"), "card_id", t.savedCardId,
                "luhn_validation", true, "status", "active", "date_used", null,
                "card_number_length", card.number().length(), "date_created", now, "date_last_updated", now,
                "date_due", OffsetDateTime.now().plusDays(7).format(DATE), "security_code_length", codeLength,
                "expiration_month", card.month(), "expiration_year", card.year(),
                "first_six_digits", card.number().substring(0, 6), "last_four_digits", card.lastFour(),
                "live_mode", false, "cardholder", Json.obj("name", card.holder(),
                        "identification", Json.obj("number", card.docNumber(), "type", card.docType())),
                "esc", null));
    }

    /** The backend saves the card of an unused token of a new card to its customer; null if it cannot. */
    synchronized Card saveCard(String tokenId) {
        Token t = tokens.get(tokenId);
        if (t == null || t.used || t.savedCardId != null) return null;
        t.used = true;
        Card c = t.card;
        Card saved = new Card(String.valueOf(ids.incrementAndGet()), c.number(), c.month(), c.year(), c.holder(),
                c.docType(), c.docNumber());
        cards.put(saved.id(), saved);
        return saved;
    }

    /** The backend takes a fresh token of a saved card (its security code again) for the next charge. */
    synchronized boolean useToken(String tokenId, String cardId) {
        Token t = tokens.get(tokenId);
        if (t == null || t.used || !cardId.equals(t.savedCardId)) return false;
        t.used = true;
        return true;
    }

    synchronized Card seedCard(String number, String holder) {
        Card c = new Card(String.valueOf(ids.incrementAndGet()), number, 12, YearMonth.now(java.time.ZoneOffset.UTC).getYear() + 3, holder,
                "DNI", "40000001");
        cards.put(c.id(), c);
        return c;
    }

    synchronized Preference createPreference(String email, String amount) {
        Preference p = new Preference(String.valueOf(ids.incrementAndGet()), email, amount);
        preferences.put(p.id, p);
        return p;
    }

    synchronized Preference preference(String id) {
        return preferences.get(id);
    }

    static String checkoutUrl(Preference p) {
        return BASE + "/checkout/v1/redirect?pref_id=" + p.id;
    }

    /** GET: the page where the rider pays with Yape; POST pref_id, phone and otp: pays the preference. */
    private Resp checkout(Req r) {
        String id = r.method.equals("GET") ? r.query.getOrDefault("pref_id", "") : r.field("pref_id");
        Preference p = preferences.get(id);
        if (p == null) return page(404, "Preferencia no encontrada");
        if (r.method.equals("GET")) {
            return page(200, "<p>Paga S/ " + p.amount + " con Yape</p><form method=\"post\" action=\"/checkout/v1/redirect\">"
                    + "<input type=\"hidden\" name=\"pref_id\" value=\"" + p.id + "\">"
                    + "<input name=\"phone\" placeholder=\"Celular\"><input name=\"otp\" placeholder=\"Código de aprobación\">"
                    + "<button>Yapear</button></form>");
        }
        if (!r.method.equals("POST")) return page(405, "Método no permitido");
        if (!p.status.equals("PENDING")) return page(409, "Esta preferencia ya fue pagada");
        if (!r.field("phone").matches("9\\d{8}") || !r.field("otp").matches("\\d{6}")) {
            return page(422, "Celular o código de aprobación no válidos");
        }
        p.phone = r.field("phone");
        p.status = "APPROVED";
        return page(200, "<p>Pago aprobado. Vuelve a la app para continuar.</p>");
    }

    private static Resp page(int status, String body) {
        return new Resp(status, "text/html; charset=utf-8",
                ("<!doctype html><html><body>" + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    synchronized Map<String, Object> refund(Preference p, String reason) {
        Map<String, Object> refund = Json.obj("amount", p.amount, "reason", reason,
                "date_created", OffsetDateTime.now().format(DATE));
        p.refunds.add(refund);
        return refund;
    }
}
