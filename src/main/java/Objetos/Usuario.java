/*
 * Keeps the app's local state in two private SharedPreferences files and gathers helpers used by
 * the screens. Most reads and writes go through obtener and guardar on the "usuario" file, where a
 * missing key reads as ""; the running service id lives in the "preferencias" file. Messages,
 * favourites and cards are stored as JSON array text that leerLista parses and each writer
 * rewrites whole. The assigned Servicio is stored as Base64 of its Java serialization. The other
 * methods build API headers, show dialogs, check input and versions, and handle dates, distances
 * and device features.
 */
package Objetos;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.dormelor.citytaxi.BuildConfig;
import com.dormelor.citytaxi.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/* FUNCIÓN: DATOS GUARDADOS DEL USUARIO Y DEL SERVICIO, URLS, HEADERS Y AYUDAS DE INTERFAZ */
public class Usuario {

    /**
     * Name of the main preferences file, which holds user data, URLs, the JSON lists and the saved
     * service.
     */
    private static final String ARCHIVO = "usuario";
    /**
     * Second file; only its "id" key, the running service id, is read here.
     */
    private static final String PREFERENCIAS = "preferencias";
    /**
     * Minimum password length for validarPass: six characters pass, five fail.
     */
    private static final int PASS_MINIMO = 6;
    // Distancia máxima (m) para reconocer un favorito en un punto del mapa
    private static final float RADIO_FAVORITO = 30f;
    // Velocidad media en ciudad para estimar la llegada: 400 m por minuto (24 km/h)
    private static final int METROS_POR_MINUTO = 400;

    /**
     * The class holds no state; every method works through the Context it is given, so any
     * instance behaves the same.
     */
    public Usuario() {
    }

    // ------------------------------------------------------------------------
    // Almacenamiento
    // ------------------------------------------------------------------------

    public String obtener(String key, Context context) {
        // Never returns null for a missing key; the default is "", which the list and service
        // readers treat as empty.
        return context.getSharedPreferences(ARCHIVO, Context.MODE_PRIVATE).getString(key, "");
    }

    public void guardar(String key, String value, Context context) {
        // apply writes to disk in the background, but a later obtener in the same process already
        // sees the new value.
        context.getSharedPreferences(ARCHIVO, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /* Segundo almacén, donde vive el id del servicio en curso */
    public void guardarEnPreferencias(Context context, String key, String value) {
        // Writes to the second file, so obtener cannot read these keys; read "id" with
        // obtenerIdServicio.
        context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public String obtenerIdServicio(Context context) {
        // Returns "" when no service id is saved; updateJsonServiceInformation then records stages
        // under an empty service_id.
        return context.getSharedPreferences(PREFERENCIAS, Context.MODE_PRIVATE).getString("id", "");
    }

    // ------------------------------------------------------------------------
    // URLs y headers
    // ------------------------------------------------------------------------

    public String getApiUrl(Context context) {
        // Each base URL reads as "" until something saves it under its key.
        return obtener("url_api", context);
    }

    public String getCityTaxiApiUrl(Context context) {
        return obtener("url_citytaxiapi", context);
    }

    public String getUrlTaxiaPlus(Context context) {
        return obtener("taxia_plus", context);
    }

    /* El token de acceso es el correo con el que el usuario inició sesión o se registró */
    public Map<String, String> getHeadersAPI(Usuario usuario, Context context) {
        // Builds a new map per call, so the caller can add or override entries.
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("x-citytaxi-application-id", "YOUR_APPLICATION_ID");
        headers.put("x-citytaxi-master-key", "YOUR_MASTER_KEY");
        // The token is whatever is stored under "email", and "" until that key is saved.
        headers.put("x-citytaxi-access-token", usuario.obtener("email", context));
        return headers;
    }

    /**
     * Same shape as getHeadersAPI, but with the dashboard key in place of the application pair.
     */
    public Map<String, String> getHeadersDashboard(Usuario usuario, Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("x-dashboard-key", "YOUR_DASHBOARD_KEY");
        headers.put("x-citytaxi-access-token", usuario.obtener("email", context));
        return headers;
    }

    public Map<String, String> getHeadersTaxiaPlus() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        headers.put("x-api-key", "YOUR_TAXIA_PLUS_API_KEY");
        return headers;
    }

    /* Lanza NullPointerException si el error no trae respuesta del servidor */
    public int getStatusCode(VolleyError error) {
        return error.networkResponse.statusCode;
    }

    public String getMensajeError(VolleyError error) {
        try {
            // Any failure, whether no networkResponse, a non-JSON body or no "message" key, falls
            // back to error.toString(), so this method never throws.
            String body = new String(error.networkResponse.data, StandardCharsets.UTF_8);
            return new JSONObject(body).getString("message");
        } catch (Exception e) {
            return error.toString();
        }
    }

    // ------------------------------------------------------------------------
    // Mensajes y diálogos
    // ------------------------------------------------------------------------

    public void mostrarToast(String mensaje, Context context) {
        Toast.makeText(context, mensaje, Toast.LENGTH_LONG).show();
    }

    public void alerta(Context context, String mensaje) {
        new AlertDialog.Builder(context)
                .setMessage(mensaje)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /* El diálogo se cierra al aceptar y luego se llama al listener */
    public Dialog alertaListener(Context context, String mensaje, View.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(mensaje)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        // The listener is attached after show() because getButton returns null until the dialog is
        // built. It replaces the default dismiss, so it dismisses the dialog itself first and then
        // calls the listener.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onClick(v);
        });
        return dialog;
    }

    /* Términos y condiciones: no se puede descartar; rechazarlos cierra la actividad */
    public Dialog termsAlert(Context context, Activity activity, View.OnClickListener onAccept) {
        // The alert_terms layout must contain show_terms, aceptar and cancelar, otherwise
        // findViewById returns null and setting a listener throws.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_terms);
        dialog.setCancelable(false);
        TextView verTerminos = dialog.findViewById(R.id.show_terms);
        verTerminos.setOnClickListener(v -> {
            try {
                // Opens the stored "url" plus "/terms"; if no app can open it, the catch shows a
                // generic error toast.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(obtener("url", context) + "/terms")));
            } catch (Exception e) {
                mostrarToast(context.getString(R.string.hubo_un_error), context);
            }
        });
        Button aceptar = dialog.findViewById(R.id.aceptar);
        // onAccept runs as given, so the dialog stays open unless that listener dismisses it.
        aceptar.setOnClickListener(onAccept);
        Button cancelar = dialog.findViewById(R.id.cancelar);
        cancelar.setOnClickListener(v -> {
            mostrarToast(context.getString(R.string.must_accept), context);
            dialog.dismiss();
            // Declining closes the dialog and finishes the activity, so the user cannot go on
            // without accepting.
            activity.finish();
        });
        dialog.show();
        return dialog;
    }

    public void confirmacionActualizacion(Context context) {
        // The store page is chosen by the app's own package name, so it stays correct for any
        // build id.
        new AlertDialog.Builder(context)
                .setMessage(R.string.existe_nueva_version)
                .setPositiveButton(R.string.descargar, (d, which) -> context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()))))
                .setNegativeButton(R.string.despues, null)
                .show();
    }

    /* Si el GPS y la red están apagados, ofrece abrir los ajustes de ubicación */
    public void verificarServiciosUbicacion(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Asks only when both providers are off; either one being on is enough.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.habilita_servicios_ubicacion)
                    .setPositiveButton(R.string.habilitar, (d, which) ->
                            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    // ------------------------------------------------------------------------
    // Validaciones
    // ------------------------------------------------------------------------

    public boolean validarCampo(String campo) {
        // null, "" and strings of only whitespace are all invalid.
        return campo != null && !campo.trim().isEmpty();
    }

    public boolean validarEmail(String email) {
        // Surrounding spaces are ignored; null throws NullPointerException.
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    public boolean validarPass(String pass) {
        // Counts every character, spaces included; null throws.
        return pass.length() >= PASS_MINIMO;
    }

    /* true si la app está al día: versión remota con punto contra VERSION_NAME, entera contra VERSION_CODE */
    public boolean verificarVersion(String version) {
        // Example: remote "1.10.2" against local "1.9" is equal at part 0, then local 9 is below
        // remote 10, so it returns false (out of date). Local "1.2" against remote "1.2.0" counts
        // the missing part as 0 and returns true.
        try {
            String remota = version.trim();
            if (!remota.contains(".")) {
                // A remote value without a dot, such as "57", is compared with the version code,
                // so any code of 57 or higher counts as current.
                return BuildConfig.VERSION_CODE >= Integer.parseInt(remota);
            }
            String[] partesRemota = remota.split("\\.");
            String[] partesLocal = BuildConfig.VERSION_NAME.split("\\.");
            // Parts are compared as integers, so "1.10" is newer than "1.9", which a string
            // comparison would get wrong.
            for (int i = 0; i < Math.max(partesRemota.length, partesLocal.length); i++) {
                int r = i < partesRemota.length ? Integer.parseInt(partesRemota[i]) : 0;
                int l = i < partesLocal.length ? Integer.parseInt(partesLocal[i]) : 0;
                if (l != r) {
                    return l > r;
                }
            }
            return true;
        } catch (NumberFormatException e) {
            // A non-numeric part in either version counts as current, so no update prompt is
            // shown.
            return true;
        }
    }

    public String obtenerTextoEditText(EditText editText) {
        // Trims the text, unlike obtenerTextoTextView, which returns it as it is.
        return editText.getText().toString().trim();
    }

    public String obtenerTextoTextView(TextView textView) {
        return textView.getText().toString();
    }

    // ------------------------------------------------------------------------
    // Dispositivo
    // ------------------------------------------------------------------------

    public String getDeviceEmail(Context context) {
        // Returns the name of the first Google account, or "" when the lookup returns none.
        Account[] cuentas = AccountManager.get(context).getAccountsByType("com.google");
        return cuentas.length > 0 ? cuentas[0].name : "";
    }

    /* Reúne los datos del equipo y de la app, y los guarda en "device_information" */
    public String getDeviceInformation(Context context) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("so", "Android");
        info.put("so_version", Build.VERSION.RELEASE);
        info.put("sdk", Build.VERSION.SDK_INT);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("model", Build.MODEL);
        info.put("app_version", BuildConfig.VERSION_NAME);
        info.put("app_code", BuildConfig.VERSION_CODE);
        // Also saves the JSON, so later reads of "device_information" get the most recent
        // snapshot.
        guardar("device_information", info.toString(), context);
        return info.toString();
    }

    public void vibrar(int milisegundos, Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // API 26 and later need a VibrationEffect; older versions use the plain millisecond call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(milisegundos, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(milisegundos);
        }
    }

    public void reproducirSonido(Context context, int sonido, boolean vibrar, int milisegundos) {
        // create returns null when the sound cannot be prepared; then only the vibration, if
        // requested, happens.
        MediaPlayer player = MediaPlayer.create(context, sonido);
        if (player != null) {
            // Releases the player when playback ends, so repeated calls do not keep players alive.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
        if (vibrar) {
            vibrar(milisegundos, context);
        }
    }

    public void cambiarColorBoton(int colorFondo, int colorTexto, Button boton, Context context) {
        // colorFondo and colorTexto are color resource ids, resolved here to color values.
        boton.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, colorFondo)));
        boton.setTextColor(ContextCompat.getColor(context, colorTexto));
    }

    /* Ruta de archivo de una imagen; el contenido de una Uri content:// se copia a la caché */
    public String getRealPathFromURI(Uri uri, Context context) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Fixed name: each call overwrites the previous copy, so a path returned earlier now
        // points to the newest image.
        File archivo = new File(context.getCacheDir(), "foto_perfil.jpg");
        // Both streams are closed even if copying fails; an IOException reaches the caller.
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(archivo)) {
            byte[] buffer = new byte[8192];
            int leidos;
            while ((leidos = in.read(buffer)) != -1) {
                out.write(buffer, 0, leidos);
            }
        }
        return archivo.getAbsolutePath();
    }

    // ------------------------------------------------------------------------
    // Servicio en curso
    // ------------------------------------------------------------------------

    public void saveAssigned(Context context) {
        // "assigned" is "true" while a service is assigned and "" after removeAssigned;
        // verifyAssigned checks for exactly "true".
        guardar("assigned", "true", context);
    }

    public void removeAssigned(Context context) {
        guardar("assigned", "", context);
    }

    public boolean verifyAssigned(Context context) {
        return obtener("assigned", context).equals("true");
    }

    public void guardarServicio(Servicio servicio, Context context) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(servicio);
        }
        // NO_WRAP keeps the Base64 on one line, and obtenerServicio decodes it with the same flag.
        guardar("servicio", Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP), context);
    }

    /* null si no hay un servicio guardado */
    public Servicio obtenerServicio(Context context) {
        String guardado = obtener("servicio", context);
        if (guardado.isEmpty()) {
            return null;
        }
        // A corrupt or incompatible stored value is caught and returned as null, the same as
        // having no saved service.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(guardado, Base64.NO_WRAP)))) {
            return (Servicio) in.readObject();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Registra la etapa del servicio en curso en "service_information": 1 asignado (consulta),
     * 2 asignado (push), 3 llegada, 4 factura, 6 sin vehículos; guarda la hora de cada etapa.
     */
    public void updateJsonServiceInformation(int etapa, Context context) throws JSONException {
        // Example: stage 3 for the saved id adds key "3" with the current time to stages and sets
        // stage to 3. Stored info that belongs to another service id is discarded and started
        // again.
        String id = obtenerIdServicio(context);
        String guardado = obtener("service_information", context);
        JSONObject info = guardado.isEmpty() ? new JSONObject() : new JSONObject(guardado);
        // optString gives "" for a missing service_id, so old data without an id is replaced
        // unless the current id is also "".
        if (!id.equals(info.optString("service_id"))) {
            info = new JSONObject();
            info.put("service_id", id);
        }
        JSONObject etapas = info.optJSONObject("stages");
        if (etapas == null) {
            etapas = new JSONObject();
        }
        // Repeating a stage overwrites its earlier time; the time is in the device's time zone.
        etapas.put("" + etapa, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        info.put("stage", etapa);
        info.put("stages", etapas);
        guardar("service_information", info.toString(), context);
    }

    /* Código de seguridad que el usuario muestra al conductor: últimos cuatro dígitos de su teléfono */
    public String getCode(Context context) {
        // Keeps digits only, e.g. "(01) 555-1234" becomes "015551234" and then "1234"; fewer than
        // four digits are returned whole, and none gives "".
        String telefono = obtener("telefono", context).replaceAll("\\D", "");
        return telefono.substring(Math.max(0, telefono.length() - 4));
    }

    /* Destino guardado: {destino, dirección, latitud, longitud, tiempo, distancia} */
    public String[] getDestination(Context context) {
        // Only "si" under "destino" counts as set; otherwise every slot after the first holds the
        // text "NULL".
        if (!obtener("destino", context).equals("si")) {
            return new String[]{"false", "NULL", "NULL", "NULL", "NULL", "NULL"};
        }
        return new String[]{"true",
                obtener("direccion_destino", context),
                obtener("latitud_destino", context),
                obtener("longitud_destino", context),
                obtener("time_route", context),
                obtener("distance_route", context)};
    }

    /* Metros entre la posición guardada del usuario y el punto dado */
    public int obtenerDistancia(Context context, double latitud, double longitud) {
        float[] resultado = new float[1];
        // Throws NumberFormatException when the position is not stored, because "" cannot be
        // parsed.
        Location.distanceBetween(Double.parseDouble(obtener("latitud", context)),
                Double.parseDouble(obtener("longitud", context)), latitud, longitud, resultado);
        // distanceBetween writes meters into resultado[0], rounded here to the nearest meter.
        return Math.round(resultado[0]);
    }

    /* Minutos estimados para recorrer la distancia, como mínimo 1 */
    public int getTime(int distancia) {
        // Rounds up: 401 m gives 1.0025 and then 2 minutes; 0 m gives 0, which is raised to 1.
        return Math.max(1, (int) Math.ceil(distancia / (double) METROS_POR_MINUTO));
    }

    // ------------------------------------------------------------------------
    // Chat
    // ------------------------------------------------------------------------

    public void addMessage(Context context, Message message) {
        try {
            // Appends to one list shared by all services; getMessages filters it by service id.
            JSONArray mensajes = leerLista("mensajes", context);
            JSONObject json = new JSONObject();
            json.put("service_id", message.getServiceId());
            json.put("message", message.getMessage());
            json.put("date", message.getDate());
            json.put("sender", message.getSender());
            json.put("receiver", message.getReceiver());
            mensajes.put(json);
            guardar("mensajes", mensajes.toString(), context);
        } catch (JSONException e) {
        }
    }

    public List<Message> getMessages(Context context, String serviceId) {
        List<Message> lista = new ArrayList<>();
        JSONArray mensajes = leerLista("mensajes", context);
        for (int i = 0; i < mensajes.length(); i++) {
            JSONObject json = mensajes.optJSONObject(i);
            // Entries that are not objects are skipped; messages keep the order they were added
            // in.
            if (json != null && json.optString("service_id").equals(serviceId)) {
                lista.add(new Message(json.optString("service_id"), json.optString("message"),
                        json.optString("date"), json.optString("sender"), json.optString("receiver")));
            }
        }
        return lista;
    }

    public void deleteMessages(Context context) {
        // Clears the messages of every service, not just the current one.
        guardar("mensajes", "", context);
    }

    // ------------------------------------------------------------------------
    // Favoritos
    // ------------------------------------------------------------------------

    /* Agrega el lugar al final; si ya estaba (misma dirección y referencia) lo mueve al final */
    public void adicionarFavorito(Context context, Favorito favorito) {
        try {
            JSONArray favoritos = leerLista("favoritos", context);
            JSONArray nuevos = new JSONArray();
            for (int i = 0; i < favoritos.length(); i++) {
                // getJSONObject throws on an entry that is not an object, which ends the whole add
                // with nothing saved.
                JSONObject json = favoritos.getJSONObject(i);
                // Match is exact equality on both fields, so the same address with another
                // reference stays as a separate favourite.
                if (!(json.optString("direccion").equals(favorito.getDireccion())
                        && json.optString("referencia").equals(favorito.getReferencia()))) {
                    nuevos.put(json);
                }
            }
            JSONObject json = new JSONObject();
            json.put("direccion", favorito.getDireccion());
            json.put("referencia", favorito.getReferencia());
            json.put("latitud", favorito.getLatitud());
            json.put("ciudad", favorito.getCiudad());
            json.put("longitud", favorito.getLongitud());
            nuevos.put(json);
            // The rebuilt list replaces the stored one, which is how a place added again moves to
            // the end.
            guardar("favoritos", nuevos.toString(), context);
        } catch (JSONException e) {
        }
    }

    public List<Favorito> obtenerFavoritos(Context context) {
        List<Favorito> lista = new ArrayList<>();
        JSONArray favoritos = leerLista("favoritos", context);
        for (int i = 0; i < favoritos.length(); i++) {
            JSONObject json = favoritos.optJSONObject(i);
            if (json != null) {
                // Arguments are passed in the order direccion, referencia, latitud, ciudad,
                // longitud, the same order adicionarFavorito writes them.
                lista.add(new Favorito(json.optString("direccion"), json.optString("referencia"),
                        json.optString("latitud"), json.optString("ciudad"), json.optString("longitud")));
            }
        }
        return lista;
    }

    public void removeFavs(Context context) {
        guardar("favoritos", "", context);
    }

    /* Favorito en el punto de recogida guardado ("latitud"/"longitud"), o null */
    public Favorito verificarFavorito(Context context) {
        // Throws NumberFormatException when no position is stored under "latitud" or "longitud".
        return verifyFabDestination(context, Double.parseDouble(obtener("latitud", context)),
                Double.parseDouble(obtener("longitud", context)));
    }

    /* Favorito más cercano a menos de RADIO_FAVORITO metros del punto, o null */
    public Favorito verifyFabDestination(Context context, double latitud, double longitud) {
        Favorito cercano = null;
        // Starting at the radius means only favourites within 30 m qualify, and each closer match
        // narrows the limit; favourites at 25 m and 12 m give the 12 m one.
        float menor = RADIO_FAVORITO;
        float[] distancia = new float[1];
        for (Favorito favorito : obtenerFavoritos(context)) {
            try {
                Location.distanceBetween(latitud, longitud, Double.parseDouble(favorito.getLatitud()),
                        Double.parseDouble(favorito.getLongitud()), distancia);
            } catch (NumberFormatException e) {
                // A favourite whose coordinates do not parse is skipped instead of failing the
                // search.
                continue;
            }
            // <= lets a favourite exactly 30 m away count; when two are equally close, the later
            // one in the list wins.
            if (distancia[0] <= menor) {
                menor = distancia[0];
                cercano = favorito;
            }
        }
        return cercano;
    }

    // ------------------------------------------------------------------------
    // Tarjetas
    // ------------------------------------------------------------------------

    /* El ícono no se guarda: se rehace con la franquicia al leer */
    public List<Tarjeta> getCards(Context context) {
        List<Tarjeta> lista = new ArrayList<>();
        JSONArray tarjetas = leerLista("tarjetas", context);
        for (int i = 0; i < tarjetas.length(); i++) {
            JSONObject json = tarjetas.optJSONObject(i);
            if (json != null) {
                // The franchise id stays a string on the card; a missing or non-numeric value
                // becomes 0 for the icon lookup only.
                String franquicia = json.optString("franchise_id");
                int idFranquicia;
                try {
                    idFranquicia = Integer.parseInt(franquicia);
                } catch (NumberFormatException e) {
                    idFranquicia = 0;
                }
                // Payment.franchiseIcon is called on every read, since the bitmap is never stored.
                lista.add(new Tarjeta(json.optString("numero"), Payment.franchiseIcon(idFranquicia, context),
                        json.optString("token"), franquicia, json.optString("mercadopago_id")));
            }
        }
        return lista;
    }

    /**
     * Does no duplicate check; validateCard reports whether the masked number is already stored.
     */
    public void addCard(Context context, Tarjeta tarjeta) {
        try {
            JSONArray tarjetas = leerLista("tarjetas", context);
            JSONObject json = new JSONObject();
            json.put("numero", tarjeta.getNumero());
            json.put("token", tarjeta.getToken());
            json.put("franchise_id", tarjeta.getFranchiseId());
            json.put("mercadopago_id", tarjeta.getMercadoPagoId());
            tarjetas.put(json);
            guardar("tarjetas", tarjetas.toString(), context);
        } catch (JSONException e) {
        }
    }

    public void deleteCards(Context context) {
        guardar("tarjetas", "", context);
    }

    /* Borra la primera tarjeta con ese número enmascarado */
    public void deleteCard(Context context, String numero) {
        JSONArray tarjetas = leerLista("tarjetas", context);
        for (int i = 0; i < tarjetas.length(); i++) {
            JSONObject json = tarjetas.optJSONObject(i);
            if (json != null && json.optString("numero").equals(numero)) {
                // Breaking right after the removal keeps the index loop valid and removes only the
                // first match.
                tarjetas.remove(i);
                break;
            }
        }
        // Saves even when nothing matched, rewriting the same list.
        guardar("tarjetas", tarjetas.toString(), context);
    }

    /* true si no hay una tarjeta guardada con ese número enmascarado */
    public boolean validateCard(Context context, String numero) {
        for (Tarjeta tarjeta : getCards(context)) {
            // Compares masked numbers as stored, so two cards with the same mask count as the same
            // card.
            if (tarjeta.getNumero().equals(numero)) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------------
    // Fechas
    // ------------------------------------------------------------------------

    public String getYear() {
        // Values come from the default time zone as plain numbers without padding, e.g. day 5
        // gives "5".
        return "" + Calendar.getInstance().get(Calendar.YEAR);
    }

    public String getDay() {
        return "" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public String getHour() {
        return "" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public String getHoraActual() {
        // 24-hour hours and minutes in the device's locale.
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /* "yyyy-MM-dd:HH:mm:ss" en la hora local -> "yyyy-MM-dd HH:mm:ss" en UTC */
    public String dateToUTC(String fecha) throws ParseException {
        // The input has a colon between date and time; e.g. 14:30:00 local time in a zone five
        // hours behind UTC becomes 19:30:00.
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss", Locale.US);
        // Parses in the default time zone and throws ParseException when the text does not match
        // the pattern.
        Date date = local.parse(fecha);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(date);
    }

    // ------------------------------------------------------------------------
    // Pagos con Yape y códigos promocionales
    // ------------------------------------------------------------------------

    public String getOrderId(Context context) {
        // The order, promo and previous-service keys store plain strings and read as "" until
        // saved.
        return obtener("order_id", context);
    }

    public void saveOrderId(Context context, String orderId) {
        guardar("order_id", orderId, context);
    }

    public String getPreviousOrderId(Context context) {
        return obtener("previous_order_id", context);
    }

    public void savePreviousOrderId(Context context, String orderId) {
        guardar("previous_order_id", orderId, context);
    }

    public String getPreviousPromoCode(Context context) {
        return obtener("previous_promo_code", context);
    }

    public void savePreviousPromoCode(Context context, String code) {
        guardar("previous_promo_code", code, context);
    }

    public String getPreviousYapeService(Context context) {
        return obtener("previous_yape_service", context);
    }

    public void savePreviousYapeService(Context context, String yape) {
        guardar("previous_yape_service", yape, context);
    }

    /**
     * Missing or corrupt stored text gives an empty array, so the list readers never throw and the
     * next write replaces the bad value.
     */
    private JSONArray leerLista(String key, Context context) {
        String guardado = obtener(key, context);
        try {
            return guardado.isEmpty() ? new JSONArray() : new JSONArray(guardado);
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
