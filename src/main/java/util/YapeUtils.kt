package util

import Objetos.Usuario
import android.content.Context
import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Pagos anticipados con Yape en el API propio (formulario, cabeceras getHeadersAPI): crear la
 * preferencia de pago (responde {url_preference, order_id}) y reembolsar una orden. Las
 * respuestas se leen completas fuera del hilo principal y los callbacks llegan en el hilo
 * principal, así quien llama puede tocar la UI y leer el cuerpo.
 */
class YapeUtils(private val context: Context, private val user: Usuario) {

    /**
     * The 30 s cover the whole call, including reading the body.
     */
    private val client = OkHttpClient.Builder().callTimeout(30L, TimeUnit.SECONDS).build()
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getYapePreferences(amount: String, onResponse: (Response) -> Unit, onFailure: (Call) -> Unit) {
        val body = FormBody.Builder().add("amount", amount).build()
        post(user.getApiUrl(context) + "/yape/preference", body, onResponse, onFailure)
    }

    fun refundYapePayment(orderId: String, reason: String, onResponse: (Response) -> Unit, onFailure: (Call) -> Unit) {
        val body = FormBody.Builder().add("order_id", orderId).add("reason", reason).build()
        post(user.getApiUrl(context) + "/yape/refund", body, onResponse, onFailure)
    }

    private fun post(url: String, body: FormBody, success: (Response) -> Unit, failure: (Call) -> Unit) {
        val builder = Request.Builder().url(url)
        // header() replaces a name already set, so a repeated name keeps its last value.
        for ((name, value) in user.getHeadersAPI(user, context)) {
            builder.header(name, value)
        }
        val request = builder.post(body).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // Failure receives only the call; the exception is dropped.
                mainHandler.post { failure(call) }
            }

            override fun onResponse(call: Call, response: Response) {
                val buffered = try {
                    // use closes the network response once its bytes are read. The copy holds them
                    // in memory, so the main thread can read it without I/O.
                    response.use {
                        // A missing body becomes an empty one, so callers never get a null body.
                        val bytes = it.body?.bytes() ?: ByteArray(0)
                        it.newBuilder().body(bytes.toResponseBody(it.body?.contentType())).build()
                    }
                } catch (e: IOException) {
                    // A read error is reported like a network error, and success is not called.
                    mainHandler.post { failure(call) }
                    return
                }
                mainHandler.post { success(buffered) }
            }
        })
    }
}
