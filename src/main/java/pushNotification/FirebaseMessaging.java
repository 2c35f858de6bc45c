/*
 * Receives data-only push messages from the messaging service and turns each into a screen change,
 * driven by the payload's "view" entry. onMessageReceived dispatches to a handler that copies
 * fields out of the payload map, updates stored service state through the shared Usuario instance,
 * and packs the fields into a positional String array. A matching notify method then starts an
 * activity with that array as an extra, so each array's index order must stay in step with the
 * activity that reads it. Handlers for an ongoing trip first compare the payload's service id with
 * the stored one, so pushes about any other service are dropped.
 */
package pushNotification;

import Objetos.AnalyticsEvent;
import Objetos.Message;
import Objetos.Servicio;
import Objetos.Usuario;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dormelor.citytaxi.AsignacionServicio;
import com.dormelor.citytaxi.Bill;
import com.dormelor.citytaxi.BookConfirmation;
import com.dormelor.citytaxi.Chat;
import com.dormelor.citytaxi.DriverProblem;
import com.dormelor.citytaxi.EsperandoAsignacion;
import com.dormelor.citytaxi.R;
import com.dormelor.citytaxi.SinMoviles;
import com.dormelor.citytaxi.WithoutBooking;

import java.util.Map;

import org.json.JSONObject;

import servicios.WaitingService;

/**
 * Runs once per incoming message on the messaging service's worker thread, so each handler starts
 * activities from a background context and needs FLAG_ACTIVITY_NEW_TASK.
 */
public class FirebaseMessaging extends FirebaseMessagingService {
    /**
     * One Usuario shared by every handler for reading and writing stored values such as the
     * current service id, view_state and the sharing token.
     */
    private Usuario usuario = new Usuario();
    /**
     * Starts at "1" and is refreshed from the stored "send_push" value on each message; message()
     * only shows promotional messages while it equals "1".
     */
    public String receivedPush = "1";

    @Override
    public void onNewToken(String push) {
        super.onNewToken(push);
        // Stores the refreshed registration token under "push" so it is kept across app restarts.
        usuario.guardar("push", push, getApplicationContext());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {
            // If reading the setting throws, the value from the previous message (or the initial
            // "1") is kept.
            receivedPush = usuario.obtener("send_push", this);
        } catch (Exception e) {

        }

        try {
            Map<String, String> data = remoteMessage.getData();
            // A payload without "view" makes option null, so the first equals throws and the outer
            // catch drops the whole message, sound included. An unknown view matches no branch but
            // still plays the sound below.
            String option = data.get("view");

            if (option.equals("bill")) {
                bill(data, getApplicationContext());
            } else if (option.equals("chat")) {
                chat(data, getApplicationContext());
            } else if (option.equals("assigned")) {
                assigned(data, getApplicationContext(), "assigned");
            } else if (option.equals("arrival")) {
                arrival(data, getApplicationContext());
            } else if (option.equals("expiration")) {
                notifyExpiration(getApplicationContext());
            } else if (option.equals("problem")) {
                problem(data, getApplicationContext());
            } else if (option.equals("message")) {
                message(data, getApplicationContext());
            } else if (option.equals("accepted_booking")) {
                // Accepted and confirmed bookings share one handler; the action string becomes
                // element 0 of the booking array so BookConfirmation can tell them apart.
                bookingAccepted(data, getApplicationContext(), "ACCEPTED");
            }else if (option.equals("confirmed_booking")){
                bookingAccepted(data, getApplicationContext(), "CONFIRMED");
            } else if (option.equals("init_booking")) {
                // A booking that starts is shown like an assignment, but the "booking" type skips
                // the service id check and stores the id instead.
                assigned(data, getApplicationContext(), "booking");
            } else if (option.equals("no_booking")) {
                notifyExpirationBooking(getApplicationContext());
            } else if (option.equals("change_destination")) {
                changeDestination(data, getApplicationContext());
            }

            // Promotional messages play their own vibration and tone inside message(), so the
            // shared sound is skipped for them. Chat messages play a tone in chat() and this one
            // as well.
            if(!option.equals("message")){
                playSound(getApplicationContext());
            }

        } catch (Exception e) {

        }

    }

    /**
     * Builds the 22-entry invoice array for the Bill screen from the payload and hands it to
     * notifyBill, which decides whether it is shown.
     */
    public void bill(Map<String, String> data, Context context) {
        try {
            // The numeric code passed here differs per handler (4 here, 2 in assigned, 3 in
            // arrival, 6 in notifyExpiration); failures are ignored so the invoice still opens.
            usuario.updateJsonServiceInformation(4,context);
        }catch (Exception e){

        }

        String id = data.get("id");
        String ruta = data.get("polyline");
        String lat = data.get("lat");
        String lng = data.get("lng");
        String subtitulo = data.get("address");
        String indicacion = data.get("hint");
        String metodo_pago = context.getResources().getString(R.string.efectivo);
        try{
            metodo_pago = data.get("payment");
            // An empty payment entry falls back to the localized cash label from resources.
            if(metodo_pago.isEmpty()){
                metodo_pago = context.getResources().getString(R.string.efectivo);
            }
        }catch (Exception e){

        }

        String payment_icon = "8";
        try{
            payment_icon = data.get("payment_icon");
            // An empty icon entry falls back to "8", the same value used as the starting default.
            if(payment_icon.isEmpty()){
                payment_icon = "8";
            }
        }catch (Exception e){

        }
        String tiempo = data.get("time");
        String distancia = data.get("distance");
        String valor_sin_cobros = data.get("value_no_charges");
        String valor_conductor = data.get("driver_value");
        String valor_con_cobros = data.get("value_with_charges");
        String valor_cobros = data.get("charges");
        String nombre_conductor = data.get("driver_name");
        String radio = data.get("lateral");
        String placa = data.get("plaque");
        // Make and reference are joined with a space; if either key is absent the text "null"
        // appears in the result.
        String vehiculo = data.get("make") + " " + data.get("reference");
        String calificacion = data.get("rating");
        String foto_taxista = data.get("photo");

        String service_rating = "true";

        try{
            // service_rating starts as "true" and is overwritten by the payload entry.
            service_rating = data.get("service_rating");
        }catch (Exception e){

        }

        String codigo_promocional_factura = context.getResources().getString(R.string.not_apply);
        String valor_codigo_promocional = "0";
        try {
            // Only a non-empty promotional_code replaces the defaults; a missing key throws here,
            // the catch keeps the "not apply" label and "0" value.
            if(!data.get("promotional_code").isEmpty()){
                // Three lines: code, description and the value prefixed with "$", e.g.
                // "WELCOME\nFirst ride\n$5000".
                codigo_promocional_factura = data.get("promotional_code") + "\n" + data.get("promotional_code_description") + "\n$" + data.get("promotional_code_value");

                valor_codigo_promocional = data.get("promotional_code_value");
            }
        } catch (Exception es) {
        }

        // Indices 10 and 11 choose fares: index 10 uses value_no_charges unless it is empty or the
        // literal "null", then driver_value; index 11 uses value_with_charges under the same test.
        // With value_no_charges "null", value_with_charges "15000" and driver_value "12000", index
        // 10 is "12000" and index 11 is "15000". A missing fare key throws and the caller's catch
        // abandons the invoice.
        String[] factura = {id, ruta, lat, lng, subtitulo, indicacion, metodo_pago, payment_icon,tiempo, distancia,
                (valor_sin_cobros.equals("null") || valor_sin_cobros.isEmpty() ? valor_conductor : valor_sin_cobros),
                (!valor_con_cobros.equals("null") && !valor_con_cobros.isEmpty() ? valor_con_cobros : valor_conductor),
                valor_cobros, nombre_conductor, radio, placa, vehiculo , calificacion, foto_taxista, service_rating,
                codigo_promocional_factura, valor_codigo_promocional};

        notifyBill(context, factura);
    }

    /**
     * Handles both a live assignment and the start of a booked trip, building one 19-entry array
     * whose layout matches arrival().
     */
    public void assigned(Map<String, String> data, Context context, String type) {
        // Stops the WaitingService that runs while the rider waits for a driver before any state
        // is changed.
        stopService();

        try {
            usuario.updateJsonServiceInformation(2, context);
        } catch (Exception e) {

        }

        String id_servicio = data.get("service_id");
        String taxi = data.get("taxi");
        String tiempo = data.get("time");
        String nombre_conductor = data.get("driver_name");
        String placa = data.get("plaque");
        String telefono = data.get("driver_phone");
        String id_dispositivo = data.get("device_id");
        String payment_method = "CASH";
        String modelo = data.get("model");
        String marca = data.get("make");
        String referencia = data.get("reference");
        String nombre_empresa = data.get("enterprise_name");
        String logo_empresa = data.get("enterprise_photo");
        String calificacion = data.get("qualification");
        String foto_taxista = data.get("driver_photo");
        String push_conductor = "";

        try {
            push_conductor = data.get("driver_push");
        } catch (Exception e) {

        }

        String telefonoEmpresa = "";
        try {
            telefonoEmpresa = data.get("enterprise_phone");
        } catch (Exception e) {

        }

        try {
            String telefono_empresa = data.get("phone");
            // The general "phone" entry is saved under "telefono" only when present and non-empty,
            // so an older stored number survives a push without it.
            if (!telefono_empresa.isEmpty()) {
                usuario.guardar("telefono", telefono_empresa, context);
            }

        } catch (Exception e) {

        }

        String token = "";
        try {
            token = data.get("token");
        } catch (Exception e) {

        }

        String changeCode = "";
        try {
            // The server can send the literal string "null"; that value leaves changeCode empty
            // instead of storing the word.
            if(!data.get("destination_change_code").equals("null")){
                changeCode = data.get("destination_change_code");
            }
        } catch (Exception e) {

        }

        try {
            // Keeps "CASH" when the payload sends the literal "null"; a missing key throws and the
            // catch also keeps "CASH".
            if (!data.get("payment_method").equals("null")) {
                payment_method = data.get("payment_method");
            }
        } catch (Exception e) {

        }

        String voucher_confirmation_code = "";
        try{
            voucher_confirmation_code = data.get("voucher_confirmation_code");
        }catch (Exception e){

        }

        // The sharing token and view_state are saved before the id check, so they change even for
        // a push about a different service.
        usuario.guardar("share_token",token,context);

        usuario.guardar("view_state", "assigned", context);

        // Index 9 "Asignacion" and index 15 "push" mark the array as a fresh assignment delivered
        // by push; changeDestination puts "changed" and "save" in the same slots.
        String[] arreglo = {taxi, tiempo, nombre_conductor, push_conductor, placa, telefono, id_dispositivo, marca + " " + referencia, modelo, "Asignacion",
                calificacion, nombre_empresa, logo_empresa, foto_taxista, telefonoEmpresa, "push", changeCode, payment_method,voucher_confirmation_code};

        if (type.equals("assigned")) {

            // An assignment is shown only when it belongs to the stored current service; stale or
            // foreign pushes are ignored.
            if (id_servicio.equals(usuario.obtenerIdServicio(context))) {
                notifyAssigned(context, arreglo, type);
            }

        } else if (type.equals("booking")) {
            // A started booking becomes the current service, so its id is written both through
            // Usuario and into preferences before the screen opens.
            usuario.guardar("id", id_servicio, context);
            usuario.guardarEnPreferencias(context, "id", id_servicio);
            notifyAssigned(context, arreglo, type);
        }


    }

    /**
     * Opens the driver-arrived screen with the same 19-entry layout as assigned(), with "Llegada"
     * at index 9.
     */
    public void arrival(Map<String, String> data, Context context) {

        String id_servicio = data.get("service_id");

        try {
            // This update runs before the id check, so it happens even when the push concerns
            // another service.
            usuario.updateJsonServiceInformation(3, context);
        } catch (Exception e) {
        }

        if (id_servicio.equals(usuario.obtenerIdServicio(context))) {
            String taxi = data.get("taxi");
            String tiempo = data.get("time");
            String nombre_conductor = data.get("driver_name");
            String placa = data.get("plaque");
            String telefono = data.get("driver_phone");
            String id_dispositivo = data.get("device_id");
            String modelo = data.get("model");
            String marca = data.get("make");
            String referencia = data.get("reference");
            String nombre_empresa = data.get("enterprise_name");
            String logo_empresa = data.get("enterprise_photo");
            String calificacion = data.get("qualification");
            String foto_taxista = data.get("driver_photo");
            String push_conductor = "";
            String telefonoEmpresa = "";
            try {
                push_conductor = data.get("driver_push");
            } catch (Exception e) {

            }

            try {
                telefonoEmpresa = data.get("enterprise_phone");
            } catch (Exception e) {

            }

            // Unlike assigned(), the change code is taken as sent, including a literal "null".
            String change_code = data.get("destination_change_code");
            String payment_method = "CASH";

            try {
                payment_method = data.get("payment_method");
            } catch (Exception e) {

            }

            String voucher_confirmation_code = "";

            try{
                voucher_confirmation_code = data.get("voucher_confirmation_code");
            }catch (Exception e){

            }

            usuario.guardar("view_state", "arrival", context);

            notifyArrival(context, new String[]{taxi, tiempo, nombre_conductor, push_conductor, placa, telefono, id_dispositivo, marca + " " + referencia, modelo,
                    "Llegada", calificacion, nombre_empresa, logo_empresa, foto_taxista, telefonoEmpresa, "push", change_code, payment_method,voucher_confirmation_code});

        }

    }

    /**
     * Applies a destination change to the current service by rebuilding the assignment array from
     * stored data plus the new fare and address.
     */
    public void changeDestination(Map<String, String> data, Context context) {
        String change_service = data.get("service_id");

        // Pushes for any service other than the stored one are ignored.
        if(change_service.equals(usuario.obtenerIdServicio(context))){
            String new_value = data.get("new_fare_value");
            String address = data.get("destination_address");

            String voucher_confirmation_code = "";
            try{
                voucher_confirmation_code = data.get("voucher_confirmation_code");
            }catch (Exception e){

            }

            String lat = "";

            try{
                lat = data.get("destination_latitude");
            }catch (Exception e){

            }

            String lng= "";

            try{
                lng = data.get("destination_longitude");
            }catch (Exception e){

            }

            try {

                // Any failure reading the stored service or filling the array lands in the outer
                // catch, and no screen is opened.
                Servicio servicio = usuario.obtenerServicio(context);

                // 20 entries: indices 0 to 16 mirror the assignment layout from the stored
                // service, 17 is the new fare, 18 the voucher code and 19 the new destination
                // address.
                String[] arreglo = new String[20];
                arreglo[0] = servicio.getTaxi();
                arreglo[1] = servicio.getTiempo();
                arreglo[2] = servicio.getConductor();
                arreglo[3] = servicio.getPush();
                arreglo[4] = servicio.getPlaca();
                arreglo[5] = servicio.getTelefono();
                arreglo[6] = servicio.getId_dispositivo();
                arreglo[7] = servicio.getMarca();
                arreglo[8] = servicio.getModelo();
                // "changed" and "save" (index 15) tell AsignacionServicio the data comes from
                // storage after a change, not from a fresh assignment push.
                arreglo[9] = "changed";
                arreglo[10] = servicio.getCalificacion();
                arreglo[11] = servicio.getNombre_empresa();
                arreglo[12] = servicio.getLogo_empresa();
                try{
                    arreglo[13] = servicio.getFoto_taxista();
                }catch (Exception e){
                    arreglo[13] = "";
                }
                try{
                    arreglo[14] = servicio.getTelefonoEmpresa();
                }catch (Exception e){
                    arreglo[14] = "";
                }
                arreglo[15] = "save";
                arreglo[16] = servicio.getChangeCode();
                arreglo[17] = new_value;
                arreglo[18] = voucher_confirmation_code;
                arreglo[19] = address;

                try{
                    // Stored destination coordinates are updated only when both values are
                    // non-empty; the rest of service_options is preserved because the stored JSON
                    // is read, modified and written back.
                    if(!lat.isEmpty() && !lng.isEmpty()){
                        JSONObject jsonOptions = new JSONObject(usuario.obtener("service_options", context));

                        jsonOptions.put("destination_lat",lat);
                        jsonOptions.put("destination_long", lng);

                        usuario.guardar("service_options", jsonOptions.toString(), context);
                    }
                }catch (Exception e){

                }

                usuario.guardar("view_state", "changed", context);

                notifyChangeDestination(context,arreglo);
            }catch (Exception e){

            }
        }


    }

    /**
     * Booking acceptance needs no current-service match: the 18-entry array starts with the
     * action, followed by the service id, driver, vehicle, company, reservation date, address and
     * hint.
     */
    public void bookingAccepted(Map<String, String> data, Context context, String action){

        String id_servicio = data.get("service_id");
        String taxi = data.get("taxi");
        String nombre_conductor = data.get("driver_name");
        String placa = data.get("plaque");
        String telefono = data.get("driver_phone");
        String id_dispositivo = data.get("device_id");
        String modelo = data.get("model");
        String marca = data.get("make");
        String referencia = data.get("reference");
        String nombre_empresa = data.get("enterprise_name");
        String logo_empresa = data.get("enterprise_photo");
        String calificacion = data.get("qualification");
        String foto_taxista = data.get("driver_photo");
        String reservation_date = data.get("reservation_date");

        String address = "";
        address = data.get("address");
        String indicacion = data.get("hint");

        String push_conductor = "";
        try {
            push_conductor = data.get("driver_push");
        } catch (Exception e) {

        }

        String telefonoEmpresa = "";
        try {
            telefonoEmpresa = data.get("enterprise_phone");
        } catch (Exception e) {

        }

        notifyAcceptedBooking(context,new String[]{action, id_servicio, taxi, nombre_conductor, push_conductor, placa, telefono, id_dispositivo, marca + " " + referencia, modelo,
                calificacion, nombre_empresa, logo_empresa, foto_taxista, telefonoEmpresa, reservation_date, address, indicacion});
    }

    public void problem(Map<String, String> data, Context context) {

        // A missing service_id throws here and the caller's catch drops the message.
        if (data.get("service_id").equals(usuario.obtenerIdServicio(context))) {
            notifyProblem(context);
        }

    }

    public void message(Map<String, String> data, Context context) {

        // Promotional messages are shown only while the stored send_push setting is "1".
        if (receivedPush.equals("1")) {

            AnalyticsEvent.getInstance(context).addEventAction("ReceivedPush");

            String url = "";
            try {
                url = data.get("url");
            } catch (Exception e) {

            }

            String link = "";
            try {
                link = data.get("link");
            } catch (Exception e) {

            }

            String message = data.get("message");
            // The default title is replaced by the payload's "title" entry.
            String title = "Taxia Life";

            try {
                title = data.get("title");
            } catch (Exception e) {

            }

            try {
                // A 300 ms vibration and the device's default notification tone; any failure, such
                // as a missing vibrator, is ignored so the message is still shown.
                Vibrator rr = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                rr.vibrate(300);
                final Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone quickStringAlert = RingtoneManager.getRingtone(getApplicationContext(), notification);
                quickStringAlert.play();
            } catch (Exception e) {

            }


            notificationMessage(title, message, url, link, context, fromMain);

        }

    }

    /**
     * Declared here but initialized when the service is constructed, so it is already true when
     * any handler runs. While true, screens are opened directly; when false, system notifications
     * are posted as well.
     */
    private boolean fromMain = true;

    /**
     * Opens AsignacionServicio with the array; the extra key "asignacion" is shared by arrival and
     * destination change.
     */
    public void notifyAssigned(Context context, String[] arreglo, String type) {

        Context appContext = context.getApplicationContext();
        evento("Asignación");

        Intent intent = new Intent(appContext, AsignacionServicio.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("asignacion", arreglo);

        if (type.equals("assigned")) {

            if (!fromMain) {
                // Text is built from the plate at index 4 and the minutes at index 1, e.g. plate
                // "ABC123" and time "5" give "<on its way> ABC123, 5 <minutes>".
                showNotification(context, intent, getResources().getString(R.string.vehicle_on_its_way) + " " + arreglo[4] + ", " + arreglo[1] + " " + getResources().getString(R.string.minutos));
            }

            // The assignment screen opens when fromMain is true, or when no assignment is stored
            // yet and the stored WAIT_ACTIVITY flag is "true"; opening it also closes the waiting
            // activity.
            if ((!usuario.verifyAssigned(context) && usuario.obtener("WAIT_ACTIVITY", context).equals("true")) || fromMain) {
                context.startActivity(intent);
                finishService();
            }
        } else if (type.equals("booking")) {
            // A started booking always opens the screen.
            context.startActivity(intent);
            finishService();
        }
    }

    /**
     * Closes the waiting activity through its static reference; when that reference is absent the
     * exception is ignored.
     */
    private void finishService(){
        try{
            EsperandoAsignacion.waitService.finish();
        }catch (Exception e){

        }
    }

    public void notifyArrival(Context context, String[] arreglo) {
        // Skips the arrival screen when the stored assignment state is already "llego", so a
        // repeated arrival push does not reopen it.
        if (!usuario.obtener("estado_asignacion", context).equals("llego")) {

            Context appContext = context.getApplicationContext();
            evento("El taxi llegó");

            Intent intent = new Intent(appContext, AsignacionServicio.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("asignacion", arreglo);

            if (!fromMain) {
                showNotification(context, intent, context.getResources().getString(R.string.tu_taxi_ha_llegado));
            }

            context.startActivity(intent);

        }
    }

    public void notifyChangeDestination(Context context, String[] arreglo) {
        Context appContext = context.getApplicationContext();
        evento("Cambio de destino");

        Intent intent = new Intent(appContext, AsignacionServicio.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("asignacion", arreglo);

        context.startActivity(intent);
    }

    /**
     * A 300 ms vibration precedes opening the confirmation screen; a failure to vibrate does not
     * block it.
     */
    public void notifyAcceptedBooking(Context context, String[] booking) {

        try{
            Vibrator rr = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            rr.vibrate(300);
        }catch (Exception e){

        }

        Context appContext = context.getApplicationContext();
        evento("Reserva Aceptada");

        Intent intent = new Intent(appContext, BookConfirmation.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("booking", booking);
        context.startActivity(intent);
    }

    public void notifyProblem(Context context) {
        Context appContext = context.getApplicationContext();
        evento("Problema");

        Intent intent = new Intent(appContext, DriverProblem.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // DriverProblem receives no extras, only the flags.
        context.startActivity(intent);
    }

    public void notifyExpiration(Context context) {

        // Stops the waiting service before recording the no-taxi outcome and opening SinMoviles.
        stopService();

        try {
            // Uses a fresh Usuario rather than the shared field for this update.
            Usuario localUser = new Usuario();
            localUser.updateJsonServiceInformation(6, context);
        } catch (Exception e) {

        }

        evento("Sin taxis");

        Intent intent = new Intent(context, SinMoviles.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void notifyExpirationBooking(Context context) {
        stopService();
        evento("Sin taxis Reserva");

        Intent intent = new Intent(context, WithoutBooking.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public void evento(String evento) {
    }

    /**
     * Stores an incoming chat line for the current service with the current time, then alerts and
     * opens the chat screen.
     */
    public void chat(Map<String, String> data, Context context) {
        String hora = usuario.getHoraActual();
        String message = data.get("message");

        // An empty message is ignored entirely; a missing one throws and the caller's catch drops
        // it.
        if (!message.isEmpty()) {
            Usuario localUser = new Usuario();
            String idServicio = usuario.obtenerIdServicio(context);
            localUser.addMessage(context, new Message(idServicio, message, hora, "0", ""));

            try {
                Vibrator rr = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                rr.vibrate(300);
                final Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone quickStringAlert = RingtoneManager.getRingtone(getApplicationContext(), notification);
                quickStringAlert.play();
            } catch (Exception e) {

            }

            Intent intent = new Intent(context, Chat.class);
            // Only NEW_TASK is set here, without CLEAR_TOP, unlike the other screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }

    /**
     * Clears every notification this app has posted so showNotification leaves only its own one
     * visible.
     */
    private void removeNotifications() {
        try {
            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();
        } catch (Exception e) {

        }
    }

    public void showNotification(Context context, Intent intent, String message) {

        removeNotifications();

        // The channel id comes from a string resource; this method does not create the channel,
        // unlike notificationMessage.
        String channel = getResources().getString(R.string.citytaxi);
        int notificationId = 1;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with FLAG_IMMUTABLE, so the extras in the intent are fixed when the
        // notification is posted.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("Taxia")
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        Notification notification = notificationBuilder.build();

        // Uses id 1, the same id as notificationMessage, so a newer notification replaces an older
        // one.
        notificationManager.notify(notificationId, notification);

    }

    /**
     * Clears the finished service from local storage and opens the invoice, unless the stored
     * service is paid by one of the two methods checked below.
     */
    public void notifyBill(Context context, String[] factura) {

        try {
            Servicio servicio = usuario.obtenerServicio(context);

            // For BANCOLOMBIA_QR or MERCADOPAGO the method returns early, leaving stored state
            // untouched and no invoice shown. If reading the stored service throws, the invoice is
            // shown.
            if (servicio.getPaymentMethod().equals("BANCOLOMBIA_QR") == false && servicio.getPaymentMethod().equals("MERCADOPAGO") == false) {

            } else {
                return;
            }

        } catch (Exception e) {

        }

        // The id is cleared both through Usuario and in preferences, matching how assigned()
        // stores it for bookings; the state, assignment state and rating flag are cleared next.
        usuario.guardar("id", "", context);
        usuario.guardarEnPreferencias(context, "id", "");
        usuario.guardar("estado", "", context);
        usuario.guardar("estado_asignacion", "", context);
        usuario.guardar("calificar", "", context);

        usuario.removeAssigned(context);

        // Chat history is deleted once the service ends so the next service starts with an empty
        // chat.
        usuario.deleteMessages(context);

        Intent intent = new Intent(context, Bill.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bill", factura);
        // "PUSH" lets Bill tell that the invoice came from a push rather than from another screen.
        intent.putExtra("from", "PUSH");
        context.startActivity(intent);

        if (!fromMain) {
            showNotification(context, intent, context.getResources().getString(R.string.finished_service));
        }

    }

    /**
     * Either opens the message screen directly or, when main is false, posts a high-importance
     * notification that opens it on tap.
     */
    private void notificationMessage(String title, String message, String url, String link, Context context, boolean main) {

        Intent intent = new Intent(context, com.dormelor.citytaxi.Message.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("url", url);
        intent.putExtra("link", link);
        // CLEAR_TASK replaces the whole task with the message screen, unlike the CLEAR_TOP used
        // elsewhere.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (!main) {
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            String channelId = "Taxia"; // The id of the channel.
            CharSequence charName = "Taxia"; // The user-visible name of the channel.
            String description = "Taxia";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel whose id already exists does not change its importance, so
            // repeated calls are harmless; channels need Android 8.0 or later.
            NotificationChannel notifyChannel = new NotificationChannel(channelId, charName, importance);
            notifyChannel.setDescription(description);
            notificationManager.createNotificationChannel(notifyChannel);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setTicker(title)
                    .setContentText(message)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setOngoing(false)
                    .setAutoCancel(true);

            Notification notification = notificationBuilder.build();

            notificationManager.notify(1, notification);

        } else {
            context.startActivity(intent);
        }

    }

    /**
     * Wraps Service.stopService for the WaitingService; a failure is ignored so the handlers that
     * call it continue.
     */
    private void stopService() {
        try {
            stopService(new Intent(this, WaitingService.class));
        } catch (Exception e) {

        }
    }

    public void playSound(Context context) {
        try {
            // Plays the app's own raw sound resource through Usuario for every view except
            // "message"; errors are ignored.
            usuario.reproducirSonido(context, R.raw.citytaxi_no, true, 300);
        } catch (Exception e) {

        }
    }


}
