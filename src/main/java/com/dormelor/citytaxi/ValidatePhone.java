/*
 * Activity that confirms a phone number in two steps that share state. enviarCodigo turns the
 * typed number and the chosen country into an international number and stores it in phoneNumber.
 * It then asks VerifyNumber to send a code and, once the send succeeds, shows the code area.
 * validarCodigo checks the typed code against that stored number, and on success numeroVerificado
 * saves it and finishes with RESULT_OK. The spinner positions and the regions list are filled in
 * the same order, so a selected position indexes straight into regions.
 */
package com.dormelor.citytaxi;

import Objetos.AnalyticsEvent;
import Objetos.Requests;
import Objetos.Usuario;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputEditText;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import util.VerifyNumber;

/**
 * Verifica un número de teléfono con un código enviado por SMS o WhatsApp. El número verificado,
 * en formato internacional (+57...), vuelve según el extra "from": "signup" lo deja en temp_all
 * para el registro de Inicio, "profile" en temp para Perfil, y "map"/"fb" lo guardan como el
 * teléfono del usuario ("fb" sigue luego a Principal).
 */
public class ValidatePhone extends AppCompatActivity {

    private Context context;
    private Usuario usuario;
    private PhoneNumberUtil phoneUtil;
    private VerifyNumber verifyNumber;
    private Spinner countryCode;
    private TextInputEditText phone, verifyCode;
    private RadioGroup verificationMethod;
    private Button sendCode, validateCode;
    private TextView resendCode;
    private LinearLayout codeLayout;
    private ProgressDialog pd;
    /**
     * Region codes in the same order as the spinner labels, so a spinner position is also an index
     * here.
     */
    private final List<String> regions = new ArrayList<>();
    private String from;
    /**
     * International number from the last send attempt that parsed; it stays empty until then, and
     * validarCodigo refuses to run while it is. It is set before the request returns, so it keeps
     * the number even if that send fails.
     */
    private String phoneNumber = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_phone);
        // Order matters: the context and phoneUtil must exist before mostrarPaises uses them, and
        // the views must be found before listeners are attached.
        inicializarObjetos();
        obtenerElementosPorId();
        mostrarPaises();
        escucharEventos();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsEvent.getInstance(context).addEventContent("ValidatePhone");
    }

    private void inicializarObjetos() {
        context = this;
        usuario = new Usuario();
        phoneUtil = PhoneNumberUtil.createInstance(context);
        verifyNumber = new VerifyNumber(new Requests(context), context);
        from = getIntent().getStringExtra("from");
        // A missing extra becomes "" because a Java switch on a null String throws
        // NullPointerException; "" then takes the default branch in numeroVerificado.
        if (from == null) {
            from = "";
        }
    }

    private void obtenerElementosPorId() {
        countryCode = findViewById(R.id.country_code);
        phone = findViewById(R.id.phone_number);
        verificationMethod = findViewById(R.id.verification_method);
        sendCode = findViewById(R.id.send_code);
        codeLayout = findViewById(R.id.code_layout);
        verifyCode = findViewById(R.id.verify_code);
        validateCode = findViewById(R.id.validate_code);
        resendCode = findViewById(R.id.resend_code);
    }

    /**
     * Países ordenados por nombre, p. ej. "Colombia (+57)". Se preselecciona el país de la SIM o,
     * si no hay, el del idioma del dispositivo.
     */
    private void mostrarPaises() {
        regions.addAll(phoneUtil.getSupportedRegions());
        // Sorting by display name in the device language, not by region code, keeps the labels
        // alphabetical as the user reads them.
        Collections.sort(regions, (a, b) -> nombrePais(a).compareToIgnoreCase(nombrePais(b)));
        List<String> labels = new ArrayList<>();
        for (String region : regions) {
            labels.add(nombrePais(region) + " (+" + phoneUtil.getCountryCodeForRegion(region) + ")");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countryCode.setAdapter(adapter);

        String region = "";
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Upper-cased to match the form of the region codes; any failure leaves region as "",
            // which is not in the list.
            region = tm.getSimCountryIso().toUpperCase(Locale.ROOT);
        } catch (Exception e) {
        }
        // Falls back to the locale's country; if that is also unsupported, indexOf gives -1 and
        // the spinner keeps its first item.
        if (!regions.contains(region)) {
            region = Locale.getDefault().getCountry();
        }
        int index = regions.indexOf(region);
        if (index >= 0) {
            countryCode.setSelection(index);
        }
    }

    private String nombrePais(String region) {
        return new Locale("", region).getDisplayCountry();
    }

    private void escucharEventos() {
        sendCode.setOnClickListener(v -> enviarCodigo());
        resendCode.setOnClickListener(v -> enviarCodigo());
        validateCode.setOnClickListener(v -> validarCodigo());
    }

    /**
     * El número escrito se interpreta con el país elegido y solo se acepta si libphonenumber lo da
     * por válido; devuelve "" en otro caso.
     */
    private String numeroInternacional() {
        try {
            String region = regions.get(countryCode.getSelectedItemPosition());
            // The region only applies to numbers typed without a leading "+"; for example, "300
            // 123 4567" with "CO" is formatted as "+573001234567" when libphonenumber accepts it
            // as valid.
            Phonenumber.PhoneNumber number = phoneUtil.parse(phone.getText().toString().trim(), region);
            if (phoneUtil.isValidNumber(number)) {
                return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
            }
        } catch (Exception e) {
        }
        return "";
    }

    private void enviarCodigo() {
        String number = numeroInternacional();
        if (number.isEmpty()) {
            usuario.mostrarToast(getString(R.string.invalid_phone), context);
            return;
        }
        phoneNumber = number;
        // Any choice other than WhatsApp, including no choice at all, sends by SMS.
        String channel = verificationMethod.getCheckedRadioButtonId() == R.id.method_whatsapp ? "whatsapp" : "sms";
        iniciarProgressDialog();
        // Resending calls this same method, so it parses the field again and may replace
        // phoneNumber with a new number.
        verifyNumber.verifyNumber(channel, phoneNumber, response -> {
            cerrarProgressDialog();
            codeLayout.setVisibility(View.VISIBLE);
            verifyCode.requestFocus();
            return null;
        }, error -> {
            cerrarProgressDialog();
            usuario.mostrarToast(getString(R.string.hubo_un_error), context);
            return null;
        });
    }

    private void validarCodigo() {
        String code = verifyCode.getText().toString().trim();
        if (code.isEmpty() || phoneNumber.isEmpty()) {
            usuario.mostrarToast(getString(R.string.invalid_code), context);
            return;
        }
        iniciarProgressDialog();
        // The stored phoneNumber is used, not the field's text, so editing the field after sending
        // does not change which number is checked.
        verifyNumber.verifyCode(code, phoneNumber, response -> {
            cerrarProgressDialog();
            numeroVerificado();
            return null;
        }, error -> {
            cerrarProgressDialog();
            usuario.mostrarToast(getString(R.string.invalid_code), context);
            return null;
        });
    }

    private void numeroVerificado() {
        // "map" and any other value take the default branch.
        switch (from) {
            case "signup":
                usuario.guardar("temp_all", phoneNumber, context);
                break;
            case "profile":
                usuario.guardar("temp", phoneNumber, context);
                break;
            case "fb":
                usuario.guardar("telefono", phoneNumber, context);
                Intent intent = new Intent(context, Principal.class);
                // CLEAR_TOP with NEW_TASK brings Principal forward and removes the activities
                // above it when it is already in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            default:
                usuario.guardar("telefono", phoneNumber, context);
                break;
        }
        // The caller gets only RESULT_OK; the number itself goes back through what usuario.guardar
        // stored, not through a result intent.
        setResult(RESULT_OK);
        finish();
    }

    private void iniciarProgressDialog() {
        // The dialog is indeterminate and cannot be cancelled, so only cerrarProgressDialog closes
        // it.
        pd = ProgressDialog.show(context, getString(R.string.un_segundo), getString(R.string.realizando_peticion), true, false);
    }

    private void cerrarProgressDialog() {
        try {
            // Any exception from dismiss is ignored, such as when the activity's window is already
            // gone by the time the response arrives.
            pd.dismiss();
        } catch (Exception e) {
        }
    }
}
