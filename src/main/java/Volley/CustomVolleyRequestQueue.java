/*
 * Keeps one Volley RequestQueue for the whole process, with no cache, and sends its requests
 * through an OkHttp client instead of the platform stack. getInstance builds and starts the queue
 * on the first call and returns the same object afterwards; being synchronized, it stops two
 * threads from building two queues. OkHttpStack turns each Volley request into an OkHttp call,
 * runs it synchronously on Volley's network thread, and hands the status, headers and body stream
 * back to BasicNetwork.
 */
package Volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.NoCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/* Cola única de Volley para toda la aplicación */
public class CustomVolleyRequestQueue {

    private static CustomVolleyRequestQueue instance;
    private final RequestQueue requestQueue;

    private CustomVolleyRequestQueue() {
        // With NoCache, every request goes to the network. The queue is started here, so requests
        // added later are dispatched without any further call.
        requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new OkHttpStack()));
        requestQueue.start();
    }

    public static synchronized CustomVolleyRequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new CustomVolleyRequestQueue();
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * Transporte de Volley sobre OkHttp: HttpURLConnection del JDK no acepta PATCH, que la API usa
     * (notificaciones, token de tarjeta, datos del usuario).
     */
    private static class OkHttpStack extends BaseHttpStack {

        private final OkHttpClient client = new OkHttpClient();

        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            // Volley's per-request timeout is used for connect, read and write alike. newBuilder
            // derives a client from the shared one, so the connection pool is reused and only the
            // timeouts differ.
            int timeout = request.getTimeoutMs();
            OkHttpClient cliente = client.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();

            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
            // The extra headers go in first and the request's own headers go on top, so on a
            // duplicate name the request's value wins. builder.header also replaces a value rather
            // than appending one.
            Map<String, String> headers = new HashMap<>(additionalHeaders);
            headers.putAll(request.getHeaders());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }

            byte[] body = request.getBody();
            // A null body becomes an empty array so that a body object can always be built.
            // Methods that send no body, such as GET, HEAD, OPTIONS and TRACE, simply ignore it.
            RequestBody requestBody = RequestBody.create(body != null ? body : new byte[0],
                    MediaType.parse(request.getBodyContentType()));
            switch (request.getMethod()) {
                case Request.Method.GET:
                    builder.get();
                    break;
                // In this legacy mode, a request with a body is sent as POST and one without a
                // body as GET. DELETE below likewise carries a body only when one was given.
                case Request.Method.DEPRECATED_GET_OR_POST:
                    if (body != null) {
                        builder.post(requestBody);
                    } else {
                        builder.get();
                    }
                    break;
                case Request.Method.POST:
                    builder.post(requestBody);
                    break;
                case Request.Method.PUT:
                    builder.put(requestBody);
                    break;
                case Request.Method.PATCH:
                    builder.patch(requestBody);
                    break;
                case Request.Method.DELETE:
                    builder.delete(body != null ? requestBody : null);
                    break;
                case Request.Method.HEAD:
                    builder.head();
                    break;
                case Request.Method.OPTIONS:
                    builder.method("OPTIONS", null);
                    break;
                case Request.Method.TRACE:
                    builder.method("TRACE", null);
                    break;
                default:
                    throw new IllegalStateException("Unknown method type.");
            }

            Response response = cliente.newCall(builder.build()).execute();
            // Response headers are copied pair by pair in order, so a repeated name keeps one
            // entry per value.
            List<Header> responseHeaders = new ArrayList<>();
            for (int i = 0; i < response.headers().size(); i++) {
                responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
            }
            // The open body stream is handed to Volley, which reads it. The length is OkHttp's
            // reported content length narrowed to int.
            return new HttpResponse(response.code(), responseHeaders,
                    (int) response.body().contentLength(), response.body().byteStream());
        }
    }
}
