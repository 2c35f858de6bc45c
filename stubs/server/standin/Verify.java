// Stand-in for the phone verification service at verify.service.example (util/VerifyNumber.kt):
// generate_and_send_code makes a random code per phone and "sends" it (kept as the last code sent
// to that phone, which GET last_code?phone=... returns to tests); validate_code checks it.
package standin;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import standin.StandIn.Req;
import standin.StandIn.Resp;

final class Verify {

    private static final long VALIDITY_MS = 10 * 60 * 1000;
    private static final int MAX_ATTEMPTS = 5;
    private static final Pattern E164 = Pattern.compile("\\+[1-9]\\d{6,14}");

    private static final class Code {
        final String code;
        final String channel;
        final long expires;
        int attempts;

        Code(String code, String channel) {
            this.code = code;
            this.channel = channel;
            this.expires = System.currentTimeMillis() + VALIDITY_MS;
        }
    }

    /** The pending code per phone; a validated, expired or exhausted code is removed. */
    private final Map<String, Code> pending = new ConcurrentHashMap<>();
    /** Every code sent, last one per phone, whatever became of it. */
    private final Map<String, Code> sent = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    Resp handle(Req r) {
        if (r.is("GET", "/last_code")) {
            Code c = sent.get(r.query.getOrDefault("phone", ""));
            return c == null ? Resp.error(404, "No code sent to this phone")
                    : Resp.json(200, Json.obj("phone", r.query.get("phone"), "code", c.code, "channel", c.channel));
        }
        if (r.header("X-Api-Key").isEmpty()) return Resp.error(401, "Missing API key");
        String phone = r.field("phone");
        if (r.is("POST", "/generate_and_send_code")) {
            String channel = r.field("channel");
            if (!channel.equals("sms") && !channel.equals("whatsapp")) return Resp.error(400, "Unknown channel");
            if (!E164.matcher(phone).matches()) return Resp.error(400, "The phone must be in E.164 format");
            Code c = new Code(String.format("%06d", random.nextInt(1_000_000)), channel);
            pending.put(phone, c);
            sent.put(phone, c);
            return Resp.json(200, Json.obj("status", "pending", "channel", channel, "phone", phone));
        }
        if (r.is("POST", "/validate_code")) {
            Code c = pending.get(phone);
            if (c == null || c.expires < System.currentTimeMillis()) {
                pending.remove(phone);
                return Resp.error(404, "No pending code for this phone");
            }
            if (!c.code.equals(r.field("code"))) {
                if (++c.attempts >= MAX_ATTEMPTS) pending.remove(phone);
                return Resp.error(400, "Wrong code");
            }
            pending.remove(phone);
            return Resp.json(200, Json.obj("status", "approved", "phone", phone));
        }
        return Resp.error(404, "Not found");
    }
}
