/*
 * Asks a verification service to generate a code for a phone number and send it over the given
 * channel, then checks a code the user enters for that phone. Both calls post a JSON body with an
 * API key header read from string resources. Each passes the raw response text or the Volley error
 * straight to the caller's callbacks, so any parsing is left to the caller.
 */
package util

import Objetos.Requests
import android.content.Context
import com.android.volley.Response
import com.android.volley.VolleyError
import com.dormelor.citytaxi.R
import org.json.JSONObject

class VerifyNumber(private val requests: Requests, private val context: Context) {

    fun verifyNumber(
        channel: String,
        phone: String,
        onSuccess: (String) -> Unit,
        onError: (VolleyError) -> Unit
    ) {
        val responseListener = Response.Listener<String> { response ->
            onSuccess(response)
        }

        val errorListener = Response.ErrorListener { error ->
            onError(error)
        }

        // Configura los headers
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/json"
        // The key comes from string resources, not from the caller; verifyCode builds the same
        // header pair.
        headers["X-Api-Key"] = context.getString(R.string.verify_phone)

        // Configura los parámetros en un JSONObject
        val params = JSONObject().apply {
            // The channel and phone are sent exactly as given, with no check here.
            put("channel", channel)
            put("phone", phone)
        }

        // Llama al API
        requests.postJSON(
            "https://verify.service.example/generate_and_send_code",
            params,
            headers,
            responseListener,
            errorListener
        )
    }

    fun verifyCode(code: String, phone: String, onSuccess: (String) -> Unit, onError: (VolleyError) -> Unit) {
        val responseListener = Response.Listener<String> { response ->
            onSuccess(response)
        }

        val errorListener = Response.ErrorListener { error ->
            onError(error)
        }

        // Configura los headers
        val headers = HashMap<String, String>()
        headers["Content-Type"] = "application/json"
        headers["X-Api-Key"] = context.getString(R.string.verify_phone)

        // Configura los parámetros en un JSONObject
        val params = JSONObject().apply {
            // Only the code and phone are sent; the channel used for delivery is not part of this
            // request.
            put("code", code)
            put("phone", phone)
        }

        // Llama al API
        requests.postJSON(
            "https://verify.service.example/validate_code",
            params,
            headers,
            responseListener,
            errorListener
        )
    }

}
