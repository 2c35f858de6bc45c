/*
 * Sends HTTP calls to the server APIs in two ways. Asynchronous calls go through the shared Volley
 * queue as Peticion objects. get, post, put, patch, delete and postJSON only pick the method and
 * whether the body is form params or JSON; enviar then attaches a no-retry policy and enqueues the
 * call. The blocking card and photo uploads build an OkHttp request and hand it to ejecutar, which
 * runs it on one lazily created client and returns [status code, body text]. Their callers turn
 * exceptions into null, and they must run off the main thread because execute blocks.
 */
package Objetos;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import Volley.CustomVolleyRequestQueue;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

/* FUNCIÓN: PETICIONES HTTP A LAS APIS (VOLLEY, Y OKHTTP PARA LAS BLOQUEANTES) */
public class Requests {

    /**
     * Content type used for the JSON request body in addCard, and by Peticion whenever a JSON body
     * is set.
     */
    private static final String JSON = "application/json; charset=utf-8";
    // Sin reintentos: un POST repetido duplicaría la solicitud de servicio.
    private static final int TIMEOUT = 30000;
    /**
     * Shared by every instance and created on first use in getCliente, under the class lock.
     */
    private static OkHttpClient cliente;

    private final Context context;
    private final RequestQueue queue;

    /**
     * The stored context is used by upload to build headers, while addCard uses the context passed
     * to it.
     */
    public Requests(Context context) {
        this.context = context;
        // The queue comes from the app-wide CustomVolleyRequestQueue instance, so every Requests
        // object feeds the same queue.
        this.queue = CustomVolleyRequestQueue.getInstance(context).getRequestQueue();
    }

    /**
     * Headers may be null; Peticion then sends an empty header map.
     */
    public void get(String url, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        enviar(new Peticion(Request.Method.GET, url, null, null, headers, listener, errorListener));
    }

    /**
     * params become a URL-encoded form body through StringRequest's default getBody.
     */
    public void post(String url, Map<String, String> params, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        enviar(new Peticion(Request.Method.POST, url, params, null, headers, listener, errorListener));
    }

    public void put(String url, Map<String, String> params, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        enviar(new Peticion(Request.Method.PUT, url, params, null, headers, listener, errorListener));
    }

    public void patch(String url, Map<String, String> params, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        enviar(new Peticion(Request.Method.PATCH, url, params, null, headers, listener, errorListener));
    }

    public void delete(String url, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        enviar(new Peticion(Request.Method.DELETE, url, null, null, headers, listener, errorListener));
    }

    /**
     * params are null here, so Peticion sends the JSON text with the application/json content type
     * instead of a form.
     */
    public void postJSON(String url, JSONObject body, Map<String, String> headers, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        enviar(new Peticion(Request.Method.POST, url, null, body, headers, listener, errorListener));
    }

    /**
     * POST bloqueante del JSON de una tarjeta; se llama desde un hilo de trabajo. Devuelve
     * [Integer estado, String cuerpo], o null si no hubo respuesta.
     */
    public ArrayList<Object> addCard(JSONObject body, String url, Usuario usuario, Context context) {
        // Any exception, from building the request or from the network, is caught and returned as
        // null; an HTTP error status is not an exception and comes back inside the list.
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                    .url(url)
                    .post(RequestBody.create(body.toString(), MediaType.parse(JSON)));
            // ejecutar copies the getHeadersAPI entries onto the builder, replacing any header of
            // the same name.
            return ejecutar(builder, usuario.getHeadersAPI(usuario, context));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sube la foto en multipart (campo "file"); bloqueante. Devuelve {Integer estado, String cuerpo},
     * o null si no hubo respuesta.
     */
    public Object[] upload(String url, String filePath, Usuario usuario) {
        try {
            File archivo = new File(filePath);
            // Guesses the MIME type from the file extension, e.g. "foto.png" gives image/png; an
            // unknown extension gives null, and image/jpeg is used below.
            String tipo = URLConnection.guessContentTypeFromName(archivo.getName());
            RequestBody body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", archivo.getName(),
                            RequestBody.create(archivo, MediaType.parse(tipo != null ? tipo : "image/jpeg")))
                    .build();
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url).post(body);
            // toArray turns the [status, body] list into a two-element array; a missing or
            // unreadable file raises during execution and the method returns null.
            return ejecutar(builder, usuario.getHeadersAPI(usuario, context)).toArray();
        } catch (Exception e) {
            return null;
        }
    }

    /* Mensaje del servidor en una respuesta 422: {"message": "..."} */
    public String getRequestError(VolleyError error) throws JSONException {
        // Requires error.networkResponse; Volley leaves it null for timeouts and connection
        // failures, and then this throws NullPointerException, not JSONException.
        String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
        // Throws JSONException when the body is not JSON or has no "message" key.
        return new JSONObject(body).getString("message");
    }

    /**
     * Builds a new map on each call, so a caller can add entries without affecting other requests.
     */
    public Map<String, String> getDefaultHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        return headers;
    }

    private void enviar(Peticion peticion) {
        // DefaultRetryPolicy(timeout, maxRetries 0, backoff 1f) gives one attempt of TIMEOUT ms
        // and never resends.
        peticion.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1f));
        queue.add(peticion);
    }

    /**
     * synchronized keeps two threads from building two clients on the first call.
     */
    private static synchronized OkHttpClient getCliente() {
        if (cliente == null) {
            cliente = new OkHttpClient();
        }
        return cliente;
    }

    private static ArrayList<Object> ejecutar(okhttp3.Request.Builder builder, Map<String, String> headers) throws Exception {
        // header() replaces, rather than appends to, any value already set under the same name.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        // try-with-resources closes the response and frees its connection, so the body must be
        // read inside this block.
        try (okhttp3.Response response = getCliente().newCall(builder.build()).execute()) {
            ArrayList<Object> resultado = new ArrayList<>();
            // The status code goes first and the body text second; callers read them by position.
            resultado.add(response.code());
            // string() reads the whole body into memory and decodes it with the response charset;
            // a missing body becomes "".
            resultado.add(response.body() != null ? response.body().string() : "");
            return resultado;
        }
    }

    /* StringRequest con parámetros de formulario o cuerpo JSON, y UTF-8 por defecto en la respuesta */
    private static class Peticion extends StringRequest {
        /**
         * null for GET, DELETE and JSON posts; StringRequest then sends no form body.
         */
        private final Map<String, String> params;
        /**
         * When set, the JSON body takes priority over params in both getBody and
         * getBodyContentType.
         */
        private final JSONObject json;
        private final Map<String, String> headers;

        Peticion(int method, String url, Map<String, String> params, JSONObject json, Map<String, String> headers,
                 Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            this.json = json;
            this.headers = headers;
        }

        @Override
        public Map<String, String> getHeaders() {
            // Volley needs a non-null map, so null headers become an empty one.
            return headers != null ? headers : new HashMap<>();
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        public String getBodyContentType() {
            // Without JSON, the parent's form content type is used.
            return json != null ? JSON : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws com.android.volley.AuthFailureError {
            // super.getBody encodes params as a URL-encoded form, and returns null, meaning no
            // body, when params is null.
            return json != null ? json.toString().getBytes(StandardCharsets.UTF_8) : super.getBody();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            // Takes the charset from the Content-Type header and falls back to UTF-8 instead of
            // Volley's ISO-8859-1 default, so accented text decodes correctly when the server
            // names no charset.
            String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
            String texto = new String(response.data, Charset.forName(charset));
            // parseCacheHeaders lets the queue cache the response as its HTTP cache headers allow.
            return Response.success(texto, HttpHeaderParser.parseCacheHeaders(response));
        }
    }
}
