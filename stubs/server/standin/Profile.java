// Stand-in for the rider's profile side of the app's API (upload-photo, changepassword,
// notifications, service/hide) and for the referral endpoint of the control panel at
// controlpanel.example (app/referred). State in memory: the uploaded photos, which it serves back
// under /uploads/, each rider's notification settings and who referred whom.
package standin;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class Profile {

    private static final int MAX_PHOTO = 5 * 1024 * 1024;
    private static final String[] CHANNELS = {"push", "whatsapp", "sms", "transactional", "marketing"};

    private final Accounts accounts;
    private final Map<String, byte[]> photos = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> notifications = new ConcurrentHashMap<>();
    /** Referred rider's e-mail -> the e-mail of the rider whose code they sent. */
    private final Map<String, String> referrals = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Profile(Accounts accounts) {
        this.accounts = accounts;
    }

    /** The calls of the app's API served here, or null for any other. */
    Resp handle(Accounts.Account a, Req r) {
        if (r.is("POST", "/api/upload-photo")) return uploadPhoto(a, r);
        if (r.is("PUT", "/api/changepassword")) return changePassword(a, r);
        if (r.is("GET", "/api/notifications")) return Resp.json(200, Json.obj("notifications", settings(a)));
        if (r.is("PATCH", "/api/notifications")) return saveNotifications(a, r);
        if (r.is("POST", "/api/service/hide")) return hide(a, r);
        return null;
    }

    /** Multipart field "file": a PNG or JPEG picture, which becomes the rider's photo. */
    private Resp uploadPhoto(Accounts.Account a, Req r) {
        String type = r.header("Content-Type");
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || b < 0) return Resp.error(422, "A multipart file is required");
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 maps each byte to one char, so the part's text gives back its exact bytes.
        String body = new String(r.raw, StandardCharsets.ISO_8859_1);
        byte[] file = null;
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0 || !part.substring(0, head).matches("(?is).*content-disposition:[^\r\n]*name=\"file\".*")) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            file = content.getBytes(StandardCharsets.ISO_8859_1);
        }
        if (file == null || file.length == 0) return Resp.error(422, "The file field is required");
        if (file.length > MAX_PHOTO) return Resp.error(413, "The picture is too large");
        String ext = isPng(file) ? ".png" : isJpeg(file) ? ".jpg" : null;
        if (ext == null) return Resp.error(422, "The file is not a PNG or JPEG picture");
        byte[] id = new byte[8];
        random.nextBytes(id);
        String name = HexFormat.of().formatHex(id) + ext;
        photos.put(name, file);
        a.photo = StandIn.BASE + "/uploads/" + name;
        return Resp.json(200, Json.obj("photo", a.photo));
    }

    private static boolean isPng(byte[] f) {
        return f.length > 8 && (f[0] & 0xff) == 0x89 && f[1] == 'P' && f[2] == 'N' && f[3] == 'G';
    }

    private static boolean isJpeg(byte[] f) {
        return f.length > 3 && (f[0] & 0xff) == 0xff && (f[1] & 0xff) == 0xd8 && (f[2] & 0xff) == 0xff;
    }

    /** GET /uploads/{name}: an uploaded photo, as the app's image loader reads it. */
    Resp photo(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] file = photos.get(name);
        if (file == null) return Resp.error(404, "Not found");
        return new Resp(200, name.endsWith(".png") ? "image/png" : "image/jpeg", file);
    }

    /** 401 = the old password is wrong, 422 = the new one is too short. */
    private Resp changePassword(Accounts.Account a, Req r) {
        if (!a.passwordIs(r.field("oldpassword"))) return Resp.error(401, "The current password is wrong");
        String password = r.field("newpassword");
        if (password.length() < 6) return Resp.error(422, "The password needs at least 6 characters");
        a.setPassword(password);
        return Resp.json(200, Json.obj("message", "Password changed"));
    }

    /** "1" = on; a new rider gets the service messages and no marketing. */
    private Map<String, String> settings(Accounts.Account a) {
        return notifications.computeIfAbsent(a.email, e -> new LinkedHashMap<>(Map.of(
                "sms", "1", "push", "1", "whatsapp", "0", "marketing", "0", "transactional", "1")));
    }

    private Resp saveNotifications(Accounts.Account a, Req r) {
        Map<String, String> next = new LinkedHashMap<>(settings(a));
        for (String channel : CHANNELS) {
            String v = r.field(channel);
            if (v.isEmpty()) continue;
            if (!v.equals("0") && !v.equals("1")) return Resp.error(422, channel + " must be 0 or 1");
            next.put(channel, v);
        }
        notifications.put(a.email, next);
        return Resp.json(200, Json.obj("notifications", next));
    }

    /** Takes the service out of the rider's history; 404 when it is not one of theirs. */
    private Resp hide(Accounts.Account a, Req r) {
        String id = r.field("service_id");
        if (!a.services.removeIf(s -> id.equals(s.get("id")))) return Resp.error(404, "No such service");
        return Resp.json(200, Json.obj("message", "Service hidden", "service_id", id));
    }

    /** A rider's referral code: the first name without accents, upper case, and the phone's last 4 digits. */
    static String referralCode(Accounts.Account a) {
        String first = Normalizer.normalize(a.name.trim().split("\\s+")[0], Normalizer.Form.NFD)
                .replaceAll("[^A-Za-z]", "").toUpperCase(Locale.ROOT);
        String digits = a.phone.replaceAll("\\D", "");
        return first + digits.substring(Math.max(0, digits.length() - 4));
    }

    /** controlpanel.example POST app/referred: a rider sends another rider's code, once. */
    Resp referral(Req r) {
        if (!r.is("POST", "/app/referred")) return Resp.error(404, "Not found");
        if (r.header("x-dashboard-key").isEmpty()) return Resp.error(401, "Missing dashboard key");
        Accounts.Account user = accounts.byToken(r.field("user_email"));
        if (user == null) return Resp.error(404, "Unknown user");
        String code = r.field("referral_code").toUpperCase(Locale.ROOT);
        Accounts.Account referrer = accounts.find(x -> referralCode(x).equals(code));
        if (referrer == null) return Resp.error(422, "Unknown referral code");
        if (referrer == user) return Resp.error(422, "A rider cannot use their own code");
        if (referrals.putIfAbsent(user.email, referrer.email) != null) {
            return Resp.error(409, "The rider was already referred");
        }
        return Resp.json(201, Json.obj("message", "Referral registered", "referrer", referrer.name));
    }
}
