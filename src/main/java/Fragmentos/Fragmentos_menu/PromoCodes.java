/*
 * Lets the user redeem a promotional or referral code typed into the screen's text field. Once the
 * activity exists, the fragment sets up the shared context, user helper and request helper, finds
 * its views and attaches the save button listener. A click with non-empty text posts the stored
 * email and the trimmed code with the user's dashboard headers. A blocking progress dialog stays
 * up until the success or error callback closes it and shows an alert.
 */
package Fragmentos.Fragmentos_menu;

import Objetos.AnalyticsEvent;
import Objetos.Requests;
import Objetos.Usuario;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.dormelor.citytaxi.R;

import java.util.HashMap;
import java.util.Map;

//Objeto para el fragmento de códigos promocionales
public class PromoCodes extends Fragment {

    public static final String ARG_PARAM1 = "param1";

    /**
     * Taken from getActivity() in initObjects, so it is null until onActivityCreated runs and is
     * used by every request, dialog and alert afterwards.
     */
    private Context contexto;
    private Usuario usuario;
    private TextInputEditText promocode;
    private Button save;
    private Requests requests;
    private ProgressDialog pd;


    public PromoCodes() {
        // Requires empty public constructor
    }

    //Creamos una nueva instacia de PromoCodes
    public static PromoCodes newInstance(String param1) {
        PromoCodes fragment = new PromoCodes();
        Bundle args = new Bundle();
        // Storing the value in the arguments bundle keeps it across fragment recreation, since
        // Android restores arguments with the fragment.
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    //Inflamos la vista
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promo_codes, container, false);
    }

    //Metodo que se ejecuta despues de crear el Fragmento
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: listenEvents uses the save button from getViews, and the click path
        // relies on usuario, contexto and requests created here.
        initObjects();
        getViews();
        listenEvents();
    }

    //Rastremos el uso del Fragmento
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsEvent
                .getInstance(contexto)
                .addEventContent("PromoCodesFragment");
    }

    //Inicializamos Objetos
    private void initObjects() {
        contexto = getActivity();
        usuario = new Usuario();
        requests = new Requests(contexto);
    }

    //Obtenemos Vistas
    private void getViews() {
        // The lookup searches the activity's hierarchy, which already contains this fragment's
        // inflated layout because onCreateView ran before onActivityCreated.
        promocode = (TextInputEditText) getActivity().findViewById(R.id.promo_code);
        save = (Button) getActivity().findViewById(R.id.save_promo);
    }

    //Escuchamos eventos
    private void listenEvents() {
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ccode = promocode.getText().toString();
                // The check runs on the untrimmed text, so input of only spaces passes here and is
                // sent trimmed to an empty code.
                if (!ccode.isEmpty()) {
                    sendCode(ccode);
                } else {
                    usuario.mostrarToast(getResources().getString(R.string.invalid_code), contexto);
                }
            }
        });
    }

    //Enviamos el código
    private void sendCode(String code) {
        // The dialog is opened before the request is queued, and both callbacks below close it.
        initPd();
        Map<String, String> body = new HashMap<>();
        body.put("user_email", usuario.obtener("email", contexto));
        body.put("referral_code", code.trim());
        Map<String, String> headers = usuario.getHeadersDashboard(usuario, contexto);
        Response.Listener<String> respListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any response that reaches this listener counts as success because the body is
                // never inspected; the field is cleared so the code is not sent twice.
                dismissPd();
                promocode.setText("");
                usuario.alerta(contexto, contexto.getResources().getString(R.string.success_code));
            }
        };
        Response.ErrorListener respErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissPd();
                usuario.alerta(contexto, contexto.getResources().getString(R.string.error_code));
            }
        };
        requests.post("https://controlpanel.example/app/referred", body, headers, respListener, respErrorListener);
    }

    //Iniciamos la barra de progreso
    public void initPd() {
        // The last two arguments make the dialog indeterminate and not cancelable, so only
        // dismissPd can remove it.
        pd = ProgressDialog.show(contexto, getResources().getString(R.string.un_segundo), getResources().getString(R.string.realizando_peticion), true, false);
    }

    //Cerramos la barra de progreso
    public void dismissPd() {
        // Exceptions are swallowed, which also covers pd still being null when no request was ever
        // sent.
        try {
            pd.dismiss();
        } catch (Exception e) {
        }
    }
}
