package Objetos;

import android.content.Context;
import android.net.Uri;

/* FUNCIÓN: URLS DE LOS SERVICIOS, ARMADAS SOBRE LAS BASES DE LA CONFIGURACIÓN REMOTA */
public class Parametros {

    private static final String GOOGLE_MAPS = "https://maps.googleapis.com/maps/api";
    private static final String GOOGLE_KEY = "YOUR_GOOGLE_MAPS_API_KEY";

    /* Enlace público para seguir el servicio: base "share" de la configuración + token del servicio */
    public static String getShareUrl(Context context) {
        Usuario usuario = new Usuario();
        // Joined with a single slash, so a trailing slash in the base gives a double one.
        return usuario.obtener("share", context) + "/" + usuario.obtener("share_token", context);
    }

    /* Países donde el taxi se identifica por su color (no por el lateral) y usa el ícono blanco */
    public static boolean specialDomains(String isoCode) {
        // Putting the constant first means a null code gives false. The comparison is
        // case-sensitive, so "pe" does not match.
        return "PE".equals(isoCode) || "PY".equals(isoCode);
    }

    /* Zona horaria de unas coordenadas; la respuesta trae "timeZoneId" */
    public static String getTimeZone(String lat, String lng) {
        // The timestamp is in seconds, as the Time Zone API expects. lat and lng are inserted
        // without encoding.
        return GOOGLE_MAPS + "/timezone/json?location=" + lat + "," + lng
                + "&timestamp=" + (System.currentTimeMillis() / 1000) + "&key=" + GOOGLE_KEY;
    }

    /* Rutas relativas a la API de Taxia Plus */
    public static String getOffices(String partnerId) {
        return "/partners/" + partnerId + "/offices";
    }

    public static String getPartners(String categoryId) {
        return "/categories/" + categoryId + "/partners";
    }

    public static String getProducts(String partnerId) {
        return "/partners/" + partnerId + "/products";
    }

    /* Ruta relativa a la API: valores de la carrera entre el origen y el destino */
    public static String getRoute(String lat, String lng, String destLat, String destLng) {
        // Example: (4.6, -74.08, 4.7, -74.05) gives /route/4.6/-74.08/4.7/-74.05.
        return "/route/" + lat + "/" + lng + "/" + destLat + "/" + destLng;
    }

    public static String getRefreshCardToken(Context context, String cardId) {
        return new Usuario().getApiUrl(context) + "/creditcard/" + cardId + "/token";
    }

    public static String getPaymentMethods(Context context, String lat, String lng) {
        return new Usuario().getApiUrl(context) + "/payment_methods/" + lat + "/" + lng;
    }

    public static String verifyYapePayment(Context context, String orderId) {
        return new Usuario().getApiUrl(context) + "/yape/payment/" + orderId;
    }

    /* Dirección, ciudad y ajustes de la ciudad de unas coordenadas */
    public static String getAddressUrl(double lat, double lng, Context context) {
        // The doubles go through Double.toString, so 0.0001 becomes 1.0E-4 in the path.
        return new Usuario().getApiUrl(context) + "/address/" + lat + "/" + lng;
    }

    public static String getCorresponsals(Context context, String lat, String lng) {
        return new Usuario().getApiUrl(context) + "/correspondents/" + lat + "/" + lng;
    }

    /* Mapa estático con la ruta codificada, centrado en lat,lng; marker marca el punto central */
    public static String getUrlStaticPolyline(String polyline, String lat, String lng, String zoom, boolean marker) {
        String url = GOOGLE_MAPS + "/staticmap?size=600x300&center=" + lat + "," + lng + "&zoom=" + zoom;
        // Without a polyline, the map shows only the centre and the optional marker.
        if (polyline != null && !polyline.isEmpty()) {
            // Encoded polylines can contain ?, \ and `, which must be escaped inside a query.
            url += "&path=enc:" + Uri.encode(polyline);
        }
        if (marker) {
            url += "&markers=" + lat + "," + lng;
        }
        return url + "&key=" + GOOGLE_KEY;
    }
}
