package pushNotification;

import Objetos.Message;
import Objetos.Requests;

import android.content.Context;

import com.dormelor.citytaxi.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Envía un mensaje del chat al conductor por la API HTTP heredada de FCM. El destino es el token
 * push del conductor (receiver del mensaje) y los datos usan las claves que lee el manejador
 * "chat" de FirebaseMessaging (view, message).
 */
public class FCMBuilder {
    private static final String FCM_URL = "https://fcm.googleapis.com/fcm/send";

    private Context context;
    private Requests requests;
    private JSONObject body;

    public FCMBuilder(Context context) {
        this.context = context;
        this.requests = new Requests(context);
    }

    public void setChat(Message message, String deviceId) {
        // Each call replaces the previous body, so only the last chat set is sent.
        body = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("view", "chat");
            data.put("message", message.getMessage());
            data.put("service_id", message.getServiceId());
            data.put("device_id", deviceId);
            data.put("time", message.getDate());
            body.put("to", message.getReceiver());
            body.put("priority", "high");
            // Data-only message with no notification block, so the receiving app's handler decides
            // what to show.
            body.put("data", data);
        } catch (JSONException e) {
            // A null body makes sendMessage skip sending instead of posting a partial payload.
            body = null;
        }
    }

    /**
     * Sin setChat previo no hay nada que enviar. El resultado no se muestra: el mensaje ya quedó
     * guardado en el historial del chat.
     */
    public void sendMessage() {
        if (body == null) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The legacy API takes the server key in the form "key=<value>".
        headers.put("Authorization", "key=" + context.getString(R.string.fcm_server_key));
        // Both listeners are empty, so a failed send goes unnoticed.
        requests.postJSON(FCM_URL, body, headers, response -> { }, error -> { });
    }
}
