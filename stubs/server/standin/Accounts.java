// Stand-in for the riders' side of the app's own API: sign-up (POST {url_api}), login, password
// reminder, the panic alert and the rider's past services. The access token the app sends is the
// e-mail of the account it logged in with.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class Accounts {

    static final String SEED_EMAIL = "pasajero@citytaxi.example";
    static final String SEED_PASSWORD = "secreto1";
    private static final int PAGE = 20;
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    static final class Account {
        final String email;
        final String name;
        final String phone;
        final byte[] salt = new byte[16];
        byte[] passwordHash;
        boolean verifiedPhone;
        String photo;
        double latitude;
        double longitude;
        String resetCode;
        /** Past services, newest first. */
        final List<Map<String, Object>> services = Collections.synchronizedList(new ArrayList<>());

        Account(String email, String name, String phone) {
            this.email = email;
            this.name = name;
            this.phone = phone;
        }

        boolean passwordIs(String password) {
            return MessageDigest.isEqual(passwordHash, hash(salt, password));
        }

        void setPassword(String password) {
            passwordHash = hash(salt, password);
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> alerts = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** The accounts tests log in with: the first two have two past services in Bogotá each; the first a verified phone. */
    void seed(Maps maps) {
        Account a = create(SEED_EMAIL, "Laura Gómez", "+573001234567", SEED_PASSWORD);
        a.verifiedPhone = true;
        a.latitude = 4.65;
        a.longitude = -74.06;
        a.services.add(maps.pastService("1002", 4.6584, -74.0551, 4.6097, -74.0817, "Portería principal",
                "CREDIT_CARD", "2024-05-03 18:40:00"));
        a.services.add(maps.pastService("1001", 4.6097, -74.0817, 4.6584, -74.0551, "",
                "CASH", "2024-04-28 08:15:00"));
        Account b = create("viajero@citytaxi.example", "Mateo Rojas", "+573109876543", "secreto2");
        b.services.add(maps.pastService("2002", 4.6767, -74.0483, 4.6019, -74.0720, "", "CASH", "2024-06-11 07:05:00"));
        b.services.add(maps.pastService("2001", 4.6666, -74.0529, 4.6584, -74.0939, "Torre B", "CASH", "2024-06-02 21:30:00"));
        create("clave@citytaxi.example", "Sara Díaz", "+573205550000", "vieja123"); // changes her password
    }

    private Account create(String email, String name, String phone, String password) {
        Account a = new Account(email, name, phone);
        random.nextBytes(a.salt);
        a.passwordHash = hash(a.salt, password);
        accounts.put(email.toLowerCase(), a);
        return a;
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(salt);
            return md.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Account find(java.util.function.Predicate<Account> test) {
        return accounts.values().stream().filter(test).findFirst().orElse(null);
    }

    Account byToken(String token) {
        return token.isEmpty() ? null : accounts.get(token.toLowerCase());
    }

    private static Map<String, Object> profile(Account a) {
        Map<String, Object> m = Json.obj("name", a.name, "email", a.email, "phone", a.phone,
                "verified_phone", String.valueOf(a.verifiedPhone));
        if (a.photo != null) m.put("photo", a.photo);
        return m;
    }

    /** 401 = no such user, 422 = wrong password or missing fields (as Inicio reads them). */
    Resp login(Req r) {
        String email = r.field("email");
        String password = r.field("password");
        if (email.isEmpty() || password.isEmpty()) return Resp.error(422, "email and password are required");
        Account a = accounts.get(email.toLowerCase());
        if (a == null) return Resp.error(401, "Unknown user");
        if (!a.passwordIs(password)) return Resp.error(422, "Wrong password");
        return Resp.json(200, profile(a));
    }

    /** 400 = e-mail already registered, 422 = a missing or invalid field. */
    Resp signUp(Req r) {
        String email = r.field("email");
        String name = r.field("name");
        String phone = r.field("phone");
        String password = r.field("password");
        if (email.isEmpty() || name.isEmpty() || phone.isEmpty() || password.isEmpty()) {
            return Resp.error(422, "email, name, phone and password are required");
        }
        if (!EMAIL.matcher(email).matches()) return Resp.error(422, "Invalid email");
        if (password.length() < 6) return Resp.error(422, "The password needs at least 6 characters");
        double lat;
        double lng;
        try {
            lat = r.field("latitude").isEmpty() ? 0 : Double.parseDouble(r.field("latitude"));
            lng = r.field("longitude").isEmpty() ? 0 : Double.parseDouble(r.field("longitude"));
        } catch (NumberFormatException e) {
            return Resp.error(422, "Invalid coordinates");
        }
        synchronized (accounts) {
            if (accounts.containsKey(email.toLowerCase())) return Resp.error(400, "The email is already registered");
            Account a = create(email, name, phone, password);
            a.verifiedPhone = Boolean.parseBoolean(r.field("verified_phone"));
            a.latitude = lat;
            a.longitude = lng;
            return Resp.json(201, profile(a));
        }
    }

    /** Issues a reset code for a known e-mail (the mail itself goes nowhere); 422 when unknown. */
    Resp rememberPassword(Req r) {
        Account a = accounts.get(r.field("email").toLowerCase());
        if (a == null) return Resp.error(422, "The email is not registered");
        byte[] code = new byte[6];
        random.nextBytes(code);
        a.resetCode = Base64.getUrlEncoder().withoutPadding().encodeToString(code);
        return Resp.json(200, Json.obj("message", "Password reset instructions sent to " + a.email));
    }

    Resp alert(Account a, Req r) {
        double lat;
        double lng;
        try {
            lat = Double.parseDouble(r.field("latitude"));
            lng = Double.parseDouble(r.field("longitude"));
        } catch (NumberFormatException e) {
            return Resp.error(422, "latitude and longitude are required");
        }
        String id;
        synchronized (alerts) {
            id = String.valueOf(alerts.size() + 1);
            alerts.add(Json.obj("id", id, "email", a.email, "latitude", lat, "longitude", lng,
                    "created_at", System.currentTimeMillis()));
        }
        return Resp.json(201, Json.obj("id", id, "message", "Alert received"));
    }

    /** GET services/new?page=N: the rider's services, newest first, 20 a page. */
    Resp services(Account a, Req r) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(r.query.getOrDefault("page", "1")));
        } catch (NumberFormatException e) {
            page = 1;
        }
        List<Map<String, Object>> all;
        synchronized (a.services) {
            all = new ArrayList<>(a.services);
        }
        int from = Math.min(all.size(), (page - 1) * PAGE);
        return Resp.json(200, Json.obj(
                "pag", Json.obj("total", String.valueOf(all.size()), "page", String.valueOf(page),
                        "per_page", String.valueOf(PAGE), "last_page", String.valueOf(Math.max(1, (all.size() + PAGE - 1) / PAGE))),
                "data", all.subList(from, Math.min(all.size(), from + PAGE))));
    }
}
