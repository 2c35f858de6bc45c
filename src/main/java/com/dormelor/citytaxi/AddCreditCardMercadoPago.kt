/*
 * Collects a cardholder's identity, billing address and card fields. It turns the card into a
 * token through SecureInputs and posts that token with the payer data to the backend's /creditcard
 * endpoint. onCreate runs its steps in a fixed order: toolbar, shared objects, an asynchronous
 * fetch of identification types that fills the spinner, view lookup, then listeners. The secure
 * card views report their state through the three onEvent callbacks, which set flags that the save
 * checks read. A save that passes its checks tokenizes the card on an IO coroutine and hands a
 * successful token to an OkHttp request, with one progress dialog spanning both steps.
 */
package com.dormelor.citytaxi

import Objetos.Requests
import Objetos.Usuario

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.material.textfield.TextInputEditText
import com.quanerex.android.secureinputs.presentation.components.cardnumber.CardNumberEvent
import com.quanerex.android.secureinputs.presentation.components.cardnumber.CardNumberInputSimple
import com.quanerex.android.secureinputs.presentation.components.cardnumber.EventNumber
import com.quanerex.android.secureinputs.presentation.components.expirationdate.EventExpirationDate
import com.quanerex.android.secureinputs.presentation.components.expirationdate.ExpirationDateEvent
import com.quanerex.android.secureinputs.presentation.components.expirationdate.ExpirationDateInputSimple
import com.quanerex.android.secureinputs.presentation.components.securitycode.EventSecurityCode
import com.quanerex.android.secureinputs.presentation.components.securitycode.SecurityCodeEvent
import com.quanerex.android.secureinputs.presentation.components.securitycode.SecurityCodeInputSimple
import com.quanerex.android.tokenization.core.SecureInputs
import com.quanerex.android.tokenization.core.model.CardHolder
import com.quanerex.android.tokenization.core.model.CardToken
import com.quanerex.android.tokenization.core.model.CardTokenContext
import com.quanerex.android.tokenization.core.model.Identification
import com.quanerex.android.tokenization.core.model.NonPCIData
import com.quanerex.android.tokenization.core.model.PCIData

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.michaelrocks.libphonenumber.android.Phonenumber

import java.util.UUID
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Headers
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

import java.io.IOException

/**
 * The activity implements all three event interfaces so it can pass itself as the listener to each
 * secure input; overload resolution picks the onEvent that matches each event type.
 */
class AddCreditCardMercadoPago: AppCompatActivity(), CardNumberEvent, ExpirationDateEvent, SecurityCodeEvent {

    private lateinit var context: Context
    private lateinit var requests : Requests
    private lateinit var user : Usuario
    /**
     * Assigned only from the spinner's selection listener, so it stays uninitialized until the
     * identification types have loaded and the spinner reports a selection; the save check tests
     * this with isInitialized.
     */
    private lateinit var selectedType : String

    private lateinit var dni : TextInputEditText
    private lateinit var email : TextInputEditText
    private lateinit var name : TextInputEditText
    private lateinit var lastName : TextInputEditText
    private lateinit var address : TextInputEditText
    private lateinit var streetNumber : TextInputEditText
    private lateinit var city : TextInputEditText
    private lateinit var cardNumberInput : CardNumberInputSimple
    private lateinit var expirationDateInput : ExpirationDateInputSimple
    private lateinit var securityCodeInput : SecurityCodeInputSimple
    private lateinit var save : Button
    /**
     * Written only by the onEvent callbacks; each callback replaces its flag on every event rather
     * than accumulating it.
     */
    private var isValidNumber : Boolean = false
    private var isDateFilled : Boolean = false
    private var isCVVFilled : Boolean = false
    /**
     * Created once per activity instance in initObjects and sent twice: inside the token context
     * and again in the backend request body, so both carry the same value.
     */
    private lateinit var sessionId: String
    private lateinit var phoneNumberUtil : PhoneNumberUtil
    /**
     * Nullable so dismissPd can run from any failure path even if the dialog was never shown.
     */
    private var pd : ProgressDialog? = null

    /**
     * initObjects must run before getIdentificationTypes and findViews, because both use user and
     * context, and requests must exist before the fetch is issued.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_credit_card_mp)
        //Configure toolbar
        setToolbar()
        //Init objects
        initObjects()
        //Get identificacion Types
        getIdentificationTypes()
        //Get Views
        findViews()
        //listen events
        listenEvents()
    }

    private fun findViews(){
        dni = findViewById(R.id.dni_number)
        email = findViewById(R.id.email)
        name = findViewById(R.id.firstname)
        lastName = findViewById(R.id.lastname)
        address = findViewById(R.id.street_name)
        streetNumber = findViewById(R.id.street_number)
        city = findViewById(R.id.city)
        // Prefills the email field with the value user.obtener returns for the "email" key; the
        // user can still edit it before saving.
        email.setText(user.obtener("email",context))
        cardNumberInput = findViewById(R.id.card_number)
        expirationDateInput = findViewById(R.id.expiration_date)
        securityCodeInput = findViewById(R.id.security_code)
        save = findViewById(R.id.save)
    }

    override fun onResume() {
        super.onResume()
        //Verify if user have the phone verified
        validateVerifiedPhone()
    }

    private fun listenEvents(){
        cardNumberInput.setEventListener(this)
        expirationDateInput.setEventListener(this)
        securityCodeInput.setEventListener(this)
        save.setOnClickListener {
            // All three card checks and every text field must pass, and an identification type must
            // be selected. Text fields are only checked for being non-empty, except the street
            // number, which must parse as an integer.
            if(validateCardNumber() && validateExpirationDate() && validateSecurityCode() && ::selectedType.isInitialized && email.text.toString().isNotEmpty() && name.text.toString().isNotEmpty() && dni.text.toString().isNotEmpty() && lastName.text.toString().isNotEmpty() && address.text.toString().isNotEmpty() && streetNumber.text.toString().toIntOrNull() != null && city.text.toString().isNotEmpty()){
                closeKeyboard()
                getCardToken()
            }else{
                user.mostrarToast(getString(R.string.tarjeta_invalida),context)
            }
        }
    }

    /**
     * Counts the child views of the card number input and passes when there is at least one; the
     * isValidNumber flag is not consulted here.
     */
    private fun validateCardNumber() : Boolean{
        val childs = (cardNumberInput as ViewGroup).childCount
        return childs != 0
    }

    /**
     * Passes as soon as a Filled event reported true; otherwise it falls back to checking whether
     * the input view group has any children.
     */
    private fun validateExpirationDate() : Boolean{
        return if(isDateFilled){
            true
        }else{
            val childs = (expirationDateInput as ViewGroup).childCount
            childs != 0
        }
    }

    private fun validateSecurityCode() : Boolean{
        return if(isCVVFilled){
            true
        }else{
            val childs = (securityCodeInput as ViewGroup).childCount
            childs != 0
        }
    }

    /**
     * The keyboard is hidden only when some view holds focus, since the window token comes from
     * that view.
     */
    private fun closeKeyboard(){
        val view = currentFocus
        if(view != null){
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * requests needs context, so context is assigned first.
     */
    private fun initObjects(){
        context = this
        user = Usuario()
        requests = Requests(context)
        sessionId = generateSessionId()
        phoneNumberUtil = PhoneNumberUtil.createInstance(context)
    }

    private fun setToolbar(){
        val toolbar : Toolbar = findViewById(R.id.toolbar_mp)
        toolbar.title = getString(R.string.save_card)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Any exception thrown by finish is swallowed, so the navigation tap never crashes the
        // screen.
        toolbar.setNavigationOnClickListener {
            try {
                finish()
            }catch (_: Exception) {}
        }
    }

    /**
     * Items appear in the order the server returned them, and the adapter uses the stock Android
     * spinner layouts.
     */
    private fun setupIdentificationType(identificationType: List<String>){
        val spinner = findViewById<Spinner>(R.id.identification_type)
        val arrayAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, identificationType)
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner.adapter = arrayAdapter
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Stores the item text, which is the "id" string taken from the server's JSON.
                selectedType = parent.getItemAtPosition(position).toString()
            }
            override fun onNothingSelected(parent: AdapterView<*>){
            }
        }
    }

    /**
     * Only an InputValid event carries validity; every other number event resets the flag to
     * false.
     */
    override fun onEvent(event: EventNumber) {
       isValidNumber = if (event is EventNumber.InputValid){
            event.isInputValid
        }else{
            false
        }
    }

    override fun onEvent(event: EventExpirationDate) {
        isDateFilled = if(event is EventExpirationDate.Filled){
            event.isFilled
        }else{
            false
        }
    }

    /**
     * A CVV counts as filled either from an explicit Filled event or from a Length event above 2.
     * For example, length 3 sets true, while length 2 sets false.
     */
    override fun onEvent(event: EventSecurityCode) {
        isCVVFilled = if(event is EventSecurityCode.Filled){
            event.isFilled
        }else{
            if(event is EventSecurityCode.Length){
                event.length > 2
            }else{
                false
            }
        }
    }

    /**
     * The card data goes in as the secure views themselves, not as strings. The cardholder is
     * built from the DNI field, the selected identification type and the first-name field; the
     * flow name "ADD_NEW_CARD" matches the flowId sent later in addCreditCard.
     */
    private suspend fun generateToken() : Result<CardToken> {
        return SecureInputs.createCardToken(
            PCIData(cardNumberInput,securityCodeInput,expirationDateInput),
            NonPCIData(null, null, true, CardHolder(Identification(dni.text.toString(),selectedType),name.text.toString())),
            CardTokenContext(context,sessionId,"ADD_NEW_CARD",getString(R.string.mercado_pago))
        )
    }

    /**
     * The progress dialog opens on the calling (main) thread before the coroutine starts. It is
     * dismissed either here on tokenization failure or in the OkHttp callbacks after the backend
     * call.
     */
    private fun getCardToken(){
        initPd()
        CoroutineScope(Dispatchers.IO).launch {
            val cardToken = generateToken()
            // The isFailure and isSuccess branches are mutually exclusive on a Result, so exactly
            // one of them runs per attempt.
            if(cardToken.isFailure){
                dismissPd()
                runOnUiThread {
                    user.alerta(context,getString(R.string.failed_saving_card))
                }
            }
            if(cardToken.isSuccess){
                // Called from the IO coroutine; addCreditCard only builds data and enqueues the
                // request, so it does not block that thread.
                addCreditCard(cardToken.getOrThrow())
            }
        }
    }

    private fun addCreditCard(cardToken: CardToken){
        // The request body has three top-level keys: country_iso_code fixed to "PE", payer with
        // phone and address, and response_from_sdk with the token and flow data.
        val URL = user.getApiUrl(context) + "/creditcard"
        // The stored phone is split into country code and national number so they can be sent
        // separately.
        val phone = separatePhoneNumber(user.obtener("telefono",context))
        val address = JSONObject()
        address.put("street_name",this.address.text.toString())
        // The save check already ensured the street number parses as an integer.
        address.put("street_number",Integer.parseInt(streetNumber.text.toString()))
        address.put("city",this.city.text.toString())
        val payer = JSONObject()
        payer.put("phone",phone?.nationalNumber.toString())
        // For example, country code 51 becomes "+51".
        payer.put("area_code","+"+phone?.countryCode.toString())
        payer.put("first_name",name.text.toString())
        payer.put("last_name",lastName.text.toString())
        payer.put("address",address)
        val responseFromSDK = JSONObject()
        responseFromSDK.put("token",cardToken.id)
        responseFromSDK.put("email",email.text.toString())
        responseFromSDK.put("amount",1)
        // The identification is read back from the token's cardholder, not from the form fields,
        // with an empty string when the token carries none.
        responseFromSDK.put("identification_number",cardToken.cardholder?.identification?.number ?: "")
        responseFromSDK.put("identification_type",cardToken.cardholder?.identification?.type ?: "")
        responseFromSDK.put("description","Add Credit Card")
        responseFromSDK.put("flowId","ADD_NEW_CARD")
        responseFromSDK.put("sessionId",sessionId)
        responseFromSDK.put("installments",1)
        responseFromSDK.put("esc",cardToken.esc)
        val request = JSONObject()
        request.put("country_iso_code","PE")
        request.put("payer",payer)
        request.put("response_from_sdk",responseFromSDK)
        val headers = Headers.Builder()
            .add("Content-Type","application/json")
            .add("Accept-Encoding","application/json")
            .add("Accept","application/json")
            .add("x-citytaxi-application-id", "APPLICATION_ID_PLACEHOLDER")
            .add("x-citytaxi-master-key", "MASTER_KEY_PLACEHOLDER")
            .add("x-citytaxi-access-token", user.obtener("email", context))
            .build()
        val timeout = 30L
        val JSON = "application/json; charset=utf-8".toMediaType()
        val body = request.toString().toRequestBody(JSON)
        val requestBuilder = Request.Builder().url(URL).headers(headers).post(body).build()
        // A new client is built for each save. callTimeout bounds the whole call, from connecting
        // to reading the body, at 30 seconds.
        val client = OkHttpClient.Builder().callTimeout(timeout, TimeUnit.SECONDS).build()
        client.newCall(requestBuilder).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                // OkHttp runs these callbacks on a background thread, so the alerts are posted to
                // the UI thread with runOnUiThread.
                dismissPd()
                runOnUiThread {
                    user.alerta(context, getString(R.string.failed_saving_card))
                }
            }
            override fun onResponse(call: Call, response: Response) {
                dismissPd()
                // use closes the response body whether or not the status was successful.
                response.use {
                    if (!response.isSuccessful) {
                        runOnUiThread {
                            user.alerta(context, getString(R.string.failed_saving_card))
                        }
                    } else {
                        runOnUiThread {
                            // The activity closes only after the user acknowledges the success
                            // alert, through the listener passed to alertaListener.
                            user.alertaListener(context, getString(R.string.tarjeta_adicionada_correctamente)){
                               finish()
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * The request is asynchronous through requests.get. The response must be a JSON array of
     * objects, and each object's "id" string becomes one spinner entry.
     */
    private fun getIdentificationTypes(){
        var URL = user.getApiUrl(context) + "/creditcards/mercadopago/identification_types?country_iso_code=PE"
        val identificationTypes = ArrayList<String>()
        val response = com.android.volley.Response.Listener<String>{ response ->
            val json = JSONArray(response)
            for (index in 0 until json.length()){
                identificationTypes.add(json.getJSONObject(index).getString("id"))
            }
            setupIdentificationType(identificationTypes)
        }
        // Errors are ignored. The spinner then stays empty and selectedType stays uninitialized,
        // so every save attempt shows the invalid-card toast.
        val error = com.android.volley.Response.ErrorListener { _ ->

        }
        requests.get(URL,user.getHeadersAPI(user,context), response, error)
    }

    private fun generateSessionId(): String{
        return UUID.randomUUID().toString()
    }

    private fun initPd(){
        // The dialog is indeterminate and not cancelable, so it blocks the screen until dismissPd
        // runs.
        pd = ProgressDialog.show(context,
            resources.getString(R.string.un_segundo), resources.getString(R.string.realizando_peticion),true,false)
    }

    private fun dismissPd(){
        pd?.dismiss()
    }

    /**
     * A "+" is prepended when missing, because parsing with a null default region needs the
     * international form; any parse exception yields null instead.
     */
    private fun separatePhoneNumber(phone: String): Phonenumber.PhoneNumber? {
        return try {
            val finalPhone = if (!phone.startsWith("+")) {
                "+$phone"
            } else {
                phone
            }
            phoneNumberUtil.parse(finalPhone, null)
        }catch (_: Exception){
            null
        }
    }

    /*
    Validate if the stored phone is verified
     */
    private fun validateVerifiedPhone(){
        // Only the presence of a "+" anywhere in the stored phone is checked.
        val phone = user.obtener("telefono",context)
        if(!phone.contains("+")){
            updatePhoneAlert()
        }
    }

    /**
     * The dialog cannot be cancelled and its cancel button is hidden, so the user's only way out
     * is the verify button.
     */
    private fun updatePhoneAlert(){
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.alerta_confirmacion)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.texto_alerta_confirmacion).text = resources.getString(R.string.must_verify_panic)
        dialog.show()

        // The button texts are changed after show, which works because setContentView has already
        // inflated the layout.
        dialog.findViewById<Button>(R.id.aceptar_confirmacion).setText(getString(R.string.verify))
        dialog.findViewById<Button>(R.id.aceptar_confirmacion).setOnClickListener {
            dialog.dismiss()
            loginPhone()
        }

        dialog.findViewById<Button>(R.id.cancelar_confirmacion).visibility = View.GONE
    }

    private fun loginPhone(){
        val mintent = Intent(context, ValidatePhone::class.java)
        // Passes "from" = "map" to ValidatePhone under that key.
        mintent.putExtra("from","map")
        startActivity(mintent)
    }
}
