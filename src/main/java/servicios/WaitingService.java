/*
 * Runs as a foreground service that waits for a taxi to be assigned to the user's pending request.
 * Each start command posts a poll to a Handler; every 8 seconds verify checks a stored wait flag,
 * asks the API for the service's state and schedules itself again through requestVerify until a
 * driver is assigned. When the response reports an assignment, the driver, taxi, company and
 * payment details are packed into a positional string array. That array is broadcast only inside
 * this app under MY_ACTION, and the service stops itself. The shared verify flag ends the loop,
 * whether it is set on success, on an empty service id or in onDestroy.
 */
package servicios;

import Objetos.Requests;
import Objetos.Usuario;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dormelor.citytaxi.EsperandoAsignacion;
import com.dormelor.citytaxi.R;

import org.json.JSONObject;

public class WaitingService extends Service{
    /**
     * Action string that a receiver must filter on to get the assignment broadcast.
     */
    public static final String MY_ACTION = "MY_ACTION";
    private Context context;

    private String serviceId;
    /**
     * Shared stop flag: once it is false, every scheduled or in-flight poll returns without making
     * a request or scheduling another.
     */
    private boolean verify = true;
    private Requests requests;
    private Usuario user;
    /**
     * Created when the service object is built, so the polls run on that thread's looper, and
     * onDestroy can cancel them all at once.
     */
    private Handler handler = new Handler();
    private Runnable runnable;

    public WaitingService(){
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        // A fresh Requests and Usuario are built on every start command, and each start schedules
        // its own poll chain; chains started earlier are not cancelled here.
        requests = new Requests(context);
        user = new Usuario();
            requestVerify(8000);
            // A failure to post the notification is swallowed, so polling goes on even without
            // foreground status.
            try { showNotification(context, intent); } catch (Exception e){}
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Intent serviceIntent = new Intent(context, EsperandoAsignacion.class);
        serviceIntent.putExtra("taxis", new String[]{});
        serviceIntent.putExtra("from", "request");
    }

    // Polls the API until a driver has been assigned to the pending service
    private void verify(){
        if(verify){
            // Only a stored value of exactly "true" triggers a request; any other value just waits
            // another 8 seconds and checks again.
            String state = user.obtener("WAIT_ACTIVITY", context);
            if(state.equals("true")){
                // Stored in the field so the response callback reads the id in effect when it
                // runs; an empty id there stops polling for good.
                serviceId = user.obtenerIdServicio(context);
                String urlVerify = user.getCityTaxiApiUrl(context)+"/service/verify/"+serviceId;

                Response.Listener<String> onSuccess = new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(!serviceId.isEmpty()){
                            try {
                                JSONObject obj = new JSONObject(response);
                                // Boolean.valueOf ignores case, so "TRUE" or "True" counts as
                                // assigned, while "false" or any other text falls to the retry
                                // branch.
                                boolean stateReq = Boolean.valueOf(obj.getString("state"));
                                if(stateReq || obj.getString("state").equals("true")){
                                    // Each getJSONObject and getString call in this block is
                                    // required: a missing key throws JSONException, which lands in
                                    // the catch below and retries in 8 seconds without
                                    // broadcasting.
                                    JSONObject assigned = obj.getJSONObject("assigned");
                                    JSONObject assingedService = assigned.getJSONObject("assinged_service");
                                    JSONObject device = assingedService.getJSONObject("device");
                                    JSONObject driver = device.getJSONObject("driver");

                                    JSONObject taxi = device.getJSONObject("taxi");

                                    JSONObject reference = taxi.getJSONObject("reference");
                                    String nameReference = reference.getString("name");

                                    JSONObject make = reference.getJSONObject("make");
                                    String nameMake = make.getString("name");

                                    String model = taxi.getString("model");
                                    String id = device.getString("id");

                                    String idTaxi = taxi.getString("id");
                                    String time = assingedService.getString("time");
                                    String name = driver.getString("fullname");
                                    String fcm = driver.getString("push");
                                    String placa = taxi.getString("placa");
                                    String phone = driver.getString("phone");
                                    String rating = driver.getString("qualification");
                                    JSONObject communication_package = taxi.getJSONObject("communication_package");
                                    JSONObject enterprise = communication_package.getJSONObject("enterprise");
                                    String nameEnterprise = enterprise.getString("name");
                                    String photoEnterprise = enterprise.getString("photo");
                                    String phoneEnterprise = enterprise.getString("phone");
                                    String photo = driver.getString("photo");
                                    // Phone, share token, the stored-service update, payment
                                    // method and voucher code are optional, each in its own try so
                                    // that a gap in one leaves the others and the broadcast
                                    // intact.
                                    try {
                                        String servicePhone = assingedService.getString("phone");
                                        if(!servicePhone.isEmpty()){
                                            user.guardar("telefono", servicePhone, context);
                                        }
                                    }catch (Exception e){}

                                    try {
                                        String shareToken = assingedService.getString("token");
                                        user.guardar("share_token", shareToken, context);
                                    } catch (Exception e){}

                                    try {
                                        user.updateJsonServiceInformation(1, context);
                                    } catch (Exception e){}

                                    String destinationChangeCode = assingedService.getString("destination_change_code");
                                    // Default kept when service_options or its payment_method key
                                    // is absent.
                                    String paymentType = "CASH";
                                    try {
                                        JSONObject service_options = assigned.getJSONObject("service_options");
                                        paymentType = service_options.getString("payment_method");
                                    } catch (Exception e){}

                                    String voucherConfirmationCode = "";
                                    try {
                                        voucherConfirmationCode = assigned.getString("voucher_confirmation_code");
                                    } catch (Exception e){}


                                    // For example, make "A" and reference "B" become "A B".
                                    String taxiDisplay = nameMake +" "+ nameReference;
                                    // The receiver reads the 19 values by position, so their order
                                    // must not change; "Asignacion" and "verify" are fixed markers
                                    // at indexes 9 and 15.
                                    String[] params = {idTaxi, time, name, fcm, placa, phone, id, taxiDisplay, model, "Asignacion", rating, nameEnterprise,  photoEnterprise, photo, phoneEnterprise, "verify", destinationChangeCode, paymentType, voucherConfirmationCode};
                                    sendBroadcast(params);
                                } else 
                                requestVerify(8000);
                            }catch (Exception e){
                                requestVerify(8000);
                            }
                        } else verify = false;
                    }
                };

                // Any network or HTTP error is retried after the same 8 second delay, with no
                // limit on attempts.
                final Response.ErrorListener onError = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        requestVerify(8000);
                    }
                };
                // The request is asynchronous, so verify returns at once and the next poll is
                // scheduled only from one of the two callbacks.
                requests.get(urlVerify, user.getHeadersAPI(user, context), onSuccess, onError);

            } else requestVerify(8000);
        }
    }

    private void sendBroadcast(String[] params){
        try {
            // Cleared first so that a poll already posted to the handler does nothing if it runs
            // before the service is torn down.
            verify = false;
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(MY_ACTION);
            // Setting the package limits delivery to receivers in this app.
            broadcastIntent.setPackage(getPackageName());
            broadcastIntent.putExtra("data", params);
            sendBroadcast(broadcastIntent);
            // stopForeground(true) also removes the ongoing notification; any exception in this
            // sequence is swallowed.
            stopSelf();
            stopForeground(true);
        } catch (Exception e){}
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Each call replaces the stored runnable; onDestroy clears every pending poll and sets verify
     * to false, so a poll still in flight that schedules another makes no further request.
     */
    private void requestVerify(int time){
        runnable = new Runnable() {
            @Override
            public void run() {
                verify();
            }
        };
        handler.postDelayed(runnable, time);
    }

    public void showNotification(Context context, Intent notificationIntent){
        // FLAG_MUTABLE is passed so the PendingIntent can be built on Android versions that
        // require an explicit mutability flag; tapping the notification reopens the activity from
        // the start intent.
        PendingIntent intent = PendingIntent.getActivity(context,0, notificationIntent, PendingIntent.FLAG_MUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder notificationBuilder;
        String canal = "Taxia";
        String canalDescription = "Taxia";
        // Creating a channel whose id already exists changes nothing besides its name and
        // description, so repeated start commands can run this again.
        NotificationChannel notificationChannel = new NotificationChannel(canal, canalDescription, NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription(canalDescription);
        notificationManager.createNotificationChannel(notificationChannel);
        notificationBuilder = new NotificationCompat.Builder(context, canal)
                .setContentIntent(intent)
                .setContentTitle(context.getString(R.string.citytaxi))
                .setTicker(context.getString(R.string.citytaxi))
                .setContentText(context.getString(R.string.title_activity_esperando_asignacion))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(intent)
                .setOngoing(true);
        Notification notification = notificationBuilder.build();
        // The same notification id is used on every start, so the existing notification is
        // replaced rather than a second one added.
        startForeground(823, notification);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        verify = false;
        // A null token removes every callback and message posted to this handler, which cancels
        // all pending polls from every start command.
        try { handler.removeCallbacksAndMessages(null); } catch (Exception e){}
    }
}
