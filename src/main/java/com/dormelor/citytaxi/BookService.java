/*
 * Screen that collects a pickup address, reference, day and hour and posts a reservation request.
 * onCreate finds the views, prefills the address and reference from values stored through Usuario,
 * and starts a background timezone lookup that updates the shared timezone field. Picking a date
 * sets selectedDay, and picking an hour sets selectedHour once validateHour accepts it. The book
 * button checks every input again before requestService builds the form fields and posts them,
 * then opens WaitingBooking on success or shows an alert chosen by HTTP status on failure.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Parametros;
import Objetos.Requests;
import Objetos.Usuario;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookService extends AppCompatActivity{
    private Context context;
    private ProgressDialog pd;
    private Usuario user;
    private Requests requests;
    private boolean lollipop = false;
    /**
     * Day of month of the picked date, 0 until a date is chosen; validateHour treats 0 as no date
     * yet.
     */
    private int selectedDay = 0;
    /**
     * Hour (0-23) of the last accepted time pick; written only when validateHour passes.
     */
    private int selectedHour = 0;
    private TextView selectDate,selectHour;
    private TextInputEditText addressText,referenceText;
    private Button book;
    /**
     * Timezone id sent with the request: empty at first, set to the device default by getTimeZone,
     * then replaced by the lookup result if it arrives.
     */
    private String timezone ="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_service);
        setToolbar();
        // initObjects must run before getViews, because showData reads stored values through user
        // and context; listeners are attached only after the views exist.
        initObjects();
        getViews();
        listenEvents();
        // Runs last because it needs requests from initObjects; its answer arrives asynchronously.
        getTimeZone();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged each time the screen returns to the foreground, not only on creation.
        AnalyticsEvent.getInstance(context).addEventContent("BookingService");
    }

    private void setToolbar() {
        final Toolbar toolbar = findViewById(R.id.toolbar_book);
        toolbar.setTitle(getResources().getString(R.string.book_citytaxi));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The up arrow closes the screen, and any exception from finish is ignored.
                    finish();
                }catch (Exception e){

                }
            }
        });
    }


    private void getViews(){
        addressText = findViewById(R.id.direccion);
        referenceText = findViewById(R.id.referencia_solicitud);
        selectDate = findViewById(R.id.select_date);
        selectHour = findViewById(R.id.select_hour);
        book = findViewById(R.id.book);
        showData();
    }

    private void initObjects(){
        user = new Usuario();
        context = this;
        requests = new Requests(context);
    }

    private void showData(){
        // Prefills from the values stored under these keys, so a saved address does not have to be
        // retyped.
        addressText.setText(user.obtener("direccion",context));
        referenceText.setText(user.obtener("referencia",context));
    }

    private void listenEvents(){
        selectDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDate();
            }
        });

        selectHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectHour();
            }
        });

        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookService();
            }
        });
    }

    private void bookService(){
        String address = addressText.getText().toString();
        String hint = referenceText.getText().toString();
        String date = selectDate.getText().toString();
        String hour = selectHour.getText().toString();

        // Checks run in this order and each failure shows its own toast: empty address or
        // reference first, then unpicked labels, then the day and hour rule.
        if(!address.isEmpty() && !hint.isEmpty()){
            // A label still holding its select_date or select_hour prompt text counts as not
            // picked.
            if(!date.equals(getResources().getString(R.string.select_date)) &&
                    !hour.equals(getResources().getString(R.string.select_hour))) {

                // Checked again here because the date can change after the hour was accepted. For
                // example, hour 16 is accepted for a later day, then the day is switched to today
                // while the current hour is 15.
                if(validateHour(selectedHour, selectedDay)){
                    requestService(address,hint,date,hour);
                }else{
                    user.mostrarToast(getResources().getString(R.string.invalid_hour),context);
                }

            }else{
                user.mostrarToast(getResources().getString(R.string.invalid_date),context);
            }
        }else{
            user.mostrarToast(getResources().getString(R.string.referencia_direccion_necesarios),context);
        }
    };

    public void selectDate(){
        final Dialog dialog = new Dialog(context);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.date_alert);
        dialog.setTitle(getResources().getString(R.string.select_date));
        final DatePicker datePicker = dialog.findViewById(R.id.date);
        // Range runs from one second before now to now plus 1,296,000,000 ms (15 days), so past
        // days cannot be picked.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        datePicker.setMaxDate(System.currentTimeMillis()+1296000000L);

        final DatePicker datePickerApi = dialog.findViewById(R.id.date_api);
        datePickerApi.setMinDate(System.currentTimeMillis() - 1000);
        datePickerApi.setMaxDate(System.currentTimeMillis()+1296000000L);
        // The second picker gets the same range but stays hidden.
        datePickerApi.setVisibility(View.GONE);

        lollipop = true;

        dialog.setCancelable(false);
        dialog.show();

        Button aceptar = dialog.findViewById(R.id.accept);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                String day,month,year;

                if(lollipop){
                    // DatePicker months are 0-based, so 1 is added; month and day are zero-padded,
                    // so month index 2 and day 5 become 03 and 05.
                    month = ((datePicker.getMonth() + 1 >= 10)?"":"0")+(datePicker.getMonth() + 1);
                    day = ((datePicker.getDayOfMonth() >= 10)?"":"0")+datePicker.getDayOfMonth();
                    year = datePicker.getYear()+"";
                }else{
                    month = ((datePickerApi.getMonth() + 1 >= 10)?"":"0")+(datePickerApi.getMonth() + 1);
                    day = ((datePickerApi.getDayOfMonth() >= 10)?"":"0")+datePickerApi.getDayOfMonth();
                    year = datePickerApi.getYear()+"";
                }

                // Parsing the padded text gives back the plain day number ("05" becomes 5), which
                // validateHour compares with today.
                selectedDay = Integer.valueOf(day);
                // Label in yyyy-MM-dd form; requestService later appends the hour to this exact
                // text.
                String date = year+"-"+month+"-"+day;

                selectDate.setText(date);
            }
        });

        Button cancelar = dialog.findViewById(R.id.cancel_alert);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    public void selectHour(){
        final Dialog dialog = new Dialog(context);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.time_alert);
        dialog.setTitle(getResources().getString(R.string.select_hour));
        final TimePicker timePicker = dialog.findViewById(R.id.time);

        dialog.setCancelable(false);
        dialog.show();
        Button aceptar = dialog.findViewById(R.id.accept);
        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // getHour returns 0-23, so the label is in 24-hour form.
                int hour = timePicker.getHour();
                int minutes = timePicker.getMinute();

                // Zero-pads both parts and appends seconds, so 9 h 5 min gives 09:05:00.
                String hmformat = (hour<10)?"0"+hour:hour+"";
                hmformat +=":"+((minutes<10)?"0"+minutes:minutes);
                String hmsformat = hmformat+":00";

                // Checked against whatever day is already picked, and with no day yet (0) any hour
                // passes. A rejected hour leaves the previous label and selectedHour unchanged.
                if(validateHour(hour, selectedDay)){
                    selectedHour = hour;
                    selectHour.setText(hmsformat);
                }else{
                    user.mostrarToast(getResources().getString(R.string.invalid_hour),context);
                }
            }
        });

        Button cancelar = dialog.findViewById(R.id.cancel_alert);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Accepts when no day has been picked yet (day 0), so an hour can be chosen before a date.
     * Compares day-of-month only. Because bookings reach about two weeks ahead, a smaller day
     * number is taken as next month (the 2nd while today is the 28th), except yesterday's number,
     * which is a date already past.
     */
    private boolean validateHour(int hour, int day){
        if(day > 0){
            int currentDay = Integer.valueOf(user.getDay());
            int currentHour = Integer.valueOf(user.getHour());

            // With today the 10th at hour 14: the 10th needs hour 16 or later (14 + 1 < 16), so 15
            // fails. The 11th passes at any hour, the 9th fails as yesterday, and the 2nd passes
            // because it is below 9.
            if((currentDay == day && currentHour + 1 < hour) || (currentDay < day) || (day < currentDay - 1)){
                return true;
            }else{
                return false;
            }
        }else{
            return true;
        }
    }

    public void requestService(String address, String hint, String date, String hour){
        try{
            // Joins date and hour as yyyy-MM-dd:HH:mm:ss for dateToUTC. A ParseException from it
            // skips the whole request before the progress dialog opens.
            String full_date = user.dateToUTC(date +":"+ hour);

            initPd();
            String url = user.getApiUrl(context)+"/service/request";

            Map<String, String> parametros = new HashMap<>();
            // An empty stored city is sent as a single space rather than an empty value.
            parametros.put("city", (!user.obtener("ciudad",context).isEmpty())? user.obtener("ciudad",context):" ");
            parametros.put("address",address);
            parametros.put("hint",hint);
            parametros.put("so","Android");
            parametros.put("appversion", "6.99990");
            parametros.put("user_email",user.obtener("email",context));
            parametros.put("latitude",user.obtener("latitud",context));
            parametros.put("longitude",user.obtener("longitud",context));
            parametros.put("push",user.obtener("push",context));
            parametros.put("tip","0");
            parametros.put("type", "app");
            parametros.put("payment_method", "CASH");
            parametros.put("payment_token","");
            parametros.put("model","");
            parametros.put("stars","");
            parametros.put("hours","");
            parametros.put("trunk","false");
            parametros.put("air","false");
            parametros.put("glasses","false");
            parametros.put("pet","false");
            parametros.put("bike_rack","false");
            // getDestination is read six times, and indices 0 to 5 of its array fill the
            // destination fields, trip time and distance.
            parametros.put("destination",user.getDestination(context)[0]);
            parametros.put("destination_address",user.getDestination(context)[1]);
            parametros.put("destination_lat",user.getDestination(context)[2]);
            parametros.put("destination_long",user.getDestination(context)[3]);
            parametros.put("time",user.getDestination(context)[4]);
            parametros.put("distance",user.getDestination(context)[5]);
            parametros.put("reserve","true");
            parametros.put("reservation_date",full_date);
            // Uses whatever value the timezone lookup has left so far; if it has not answered yet,
            // this is the default set in getTimeZone.
            parametros.put("timezone",timezone);


            Map<String, String> parametrosMap = user.getHeadersAPI(user,context);

            Response.Listener<String> correcto = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    AnalyticsEvent.getInstance(context).addEventAction("BookingServiceOk");
                    // The dialog closes before moving on; this screen is not finished, so back
                    // returns here.
                    dismissPd();
                    Intent waitingIntent = new Intent(context, WaitingBooking.class);
                    startActivity(waitingIntent);
                }
            };

            Response.ErrorListener error = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissPd();
                    try{
                        // Status 422 is shown as an invalid hour; any other status, or an
                        // exception while reading it, gives the generic error.
                        if(user.getStatusCode(error) == 422){
                            user.alerta(context,getResources().getString(R.string.invalid_hour));
                        }else{
                            user.alerta(context,getResources().getString(R.string.hubo_un_error_solicitando));
                        }
                    }catch(Exception e){
                        user.alerta(context,getResources().getString(R.string.hubo_un_error_solicitando));
                    }
                }
            };

            requests.post(url,parametros, parametrosMap,correcto,error);
        }catch (ParseException pe){
            user.alerta(context,getResources().getString(R.string.hubo_un_error_solicitando));
        }

    }

    public void initPd(){
        // Indeterminate and not cancelable, so the user waits until a listener calls dismissPd.
        pd = ProgressDialog.show(context,getResources().getString(R.string.un_segundo),getResources().getString(R.string.realizando_peticion),true,false);
    }

    public void dismissPd(){
        try {
            // Exceptions are ignored, for example a NullPointerException when pd is still null
            // because initPd never ran.
            pd.dismiss();
        }catch(Exception e){

        }
    }

    private void getTimeZone(){
        // The device default is set first, so the field holds a value while the lookup is pending
        // or after it fails.
        timezone = user.getTimeZone();
        // Lookup URL built from the stored latitude and longitude.
        final String url = Parametros.getTimeZone(user.obtener("latitud",context),user.obtener("longitud",context));

        Response.Listener<String> stringListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject data = new JSONObject(response);
                    // Only the timeZoneId key is used; a missing key or malformed body falls back
                    // to the default.
                    timezone = data.getString("timeZoneId");
                }catch (Exception e){
                    timezone = user.getTimeZone();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                timezone = user.getTimeZone();
            }
        };

        requests.get(url,user.getHeadersAPI(user,context),stringListener,errorListener);
    }
}
