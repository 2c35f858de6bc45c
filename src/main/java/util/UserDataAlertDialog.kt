/*
 * Asks the server for the user's document type, identification number and birth date, and opens a
 * form to collect them only when one is missing. getUserData is the entry point. Its response
 * either stores the three values locally or calls userDataAlert, which loads the document types
 * into a spinner and, on accept, sends the entered data with a PATCH. The spinner keeps the
 * selected name in identificationType, and identificationTypeList maps that name back to its id,
 * so both must come from the same types response before sending.
 */
package util

import Objetos.Requests
import Objetos.Usuario
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.Spinner
import com.android.volley.Response
import com.google.android.material.textfield.TextInputEditText
import com.dormelor.citytaxi.R
import org.json.JSONArray
import org.json.JSONObject

class UserDataAlertDialog(private val context: Activity) {

    private var requests = Requests(context)
    /**
     * Holds the most recent progress dialog; each initPd call replaces it, so dismissPd closes
     * only the latest one.
     */
    private var pd: ProgressDialog? = null
    /**
     * Name of the chosen document type, not its id; it stays null until the types load, and a null
     * value makes the accept check reject the input.
     */
    private var identificationType: String? = null
    /**
     * Id and name pairs from the last types response, used to turn the selected name back into the
     * id the server expects.
     */
    private val identificationTypeList = mutableListOf<DniTypes>()
    private val user = Usuario()

    private fun userDataAlert() {
        val userDataAlertDialog = Dialog(context)
        userDataAlertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        userDataAlertDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        userDataAlertDialog.setContentView(R.layout.alert_user_data)
        // Not cancelable, so the form closes only through an accept that passes the check.
        userDataAlertDialog.setCancelable(false)

        val spinnerIdentificationType: Spinner = userDataAlertDialog.findViewById(R.id.identification_type)
        val inputNumber: TextInputEditText = userDataAlertDialog.findViewById(R.id.dni_number)
        val datepickerBirthDate: DatePicker = userDataAlertDialog.findViewById(R.id.datepicker_birthdate)

        // The request is asynchronous, so the dialog appears with an empty spinner that fills in
        // when the response arrives.
        getIdentificationTypes(spinnerIdentificationType)


        userDataAlertDialog.show()

        val accept = userDataAlertDialog.findViewById<Button>(R.id.accept)
        accept.setOnClickListener {
            val identificationNumber = inputNumber.text.toString()
            // Birth date is not checked because the DatePicker always holds some date.
            if (identificationType.isNullOrEmpty() || identificationNumber.isBlank()) {
                val message = context.getString(R.string.invalid_data)
                showToast(message)
                return@setOnClickListener
            } else {
                // Obtener fecha de nacimiento del DatePicker
                val day = datepickerBirthDate.dayOfMonth
                // For 7 May 2000 the picker reports month 4, so the line below yields
                // "2000-05-07".
                val month = datepickerBirthDate.month + 1  // Enero es 0, por eso se suma 1
                val year = datepickerBirthDate.year
                val birthDateString = String.format("%04d-%02d-%02d", year, month, day) // Formato "yyyy-MM-dd"

                sendData(identificationNumber, birthDateString)
                // Dismissed as soon as the request is queued; the result is reported later through
                // showAlert, not in this dialog.
                userDataAlertDialog.dismiss()
            }
        }

    }

    private fun getIdentificationTypes(spinnerIdentificationType: Spinner) {
        initPd()

        // Define API
        val countryId = 5
        val url = user.getApiUrl(context) + "/document_types?country_id=$countryId"

        // Cleared so that a repeated load does not leave duplicate pairs; the names list below is
        // new on each call.
        identificationTypeList.clear()  // Limpiar la lista antes de agregar nuevos elementos

        val identificationTypes = ArrayList<String>()

        val responseListener: Response.Listener<String> = Response.Listener { response ->
            dismissPd()

            // Procesa el arreglo JSON
            val jsonArray = try { JSONArray(response) } catch (e: Exception) { return@Listener }

            for (i in 0 until jsonArray.length()) {
                // Obtiene los datos de cada elemento
                val jsonObject = jsonArray.getJSONObject(i)
                val id = jsonObject.getString("id")
                val name = jsonObject.getString("name")

                // Agrega el nombre de tipo de documento a la lista
                identificationTypes.add(name)

                identificationTypeList.add(DniTypes(id, name))
            }

            // Selecciona el primer tipo de documento
            identificationType = identificationTypes.firstOrNull()

            setupIdentificationType(identificationTypes, spinnerIdentificationType)
        }

        val errorListener = Response.ErrorListener {
            dismissPd()
        }

        requests.get(url, user.getHeadersAPI(user, context), responseListener, errorListener)
    }

    private fun setupIdentificationType(identificationTypes: List<String>, spinnerIdentificationType: Spinner) {
        // Configuración del tipo de documento
        val identificationTypeAdapter = ArrayAdapter(
            context, android.R.layout.simple_spinner_item, identificationTypes
        )
        identificationTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerIdentificationType.adapter = identificationTypeAdapter

        spinnerIdentificationType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                // Stores the displayed name; the id is looked up only when sending.
                identificationType = parent.getItemAtPosition(position).toString()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }
    }


    fun getUserData() {
        val url = user.getApiUrl(context) + "/users/document_and_birthdate"

        // Respuesta del servidor
        val responseListener: Response.Listener<String> = Response.Listener { response ->
            try {
                // Any parse failure or missing key below falls into the catch and shows the
                // generic error alert.
                val jsonObject = JSONObject(response)

                val documentTypeId = jsonObject.getString("document_type_id")
                val identificationNumber = jsonObject.getString("identification_number")
                val birthdate = jsonObject.getString("birth_date")

                // Verifica si alguno de los datos está vacío
                if (documentTypeId.isEmpty() || documentTypeId == "null" ||
                    identificationNumber.isEmpty() || identificationNumber == "null" ||
                    birthdate.isEmpty() || birthdate == "null") {
                    // Si falta alguno, muestra el diálogo para que el usuario lo llene
                    userDataAlert()
                    return@Listener
                }

                // Reached only when all three values are present; the missing-data path returns
                // before this point.
                user.guardar("document_type_id", documentTypeId, context)
                user.guardar("identification_number", identificationNumber, context)
                user.guardar("birthdate", birthdate, context)

            } catch (e: Exception) {
                val message = context.getString(R.string.hubo_un_error)
                showAlert(message)
            }
        }

        // Error del servidor
        val errorListener = Response.ErrorListener {
            val message = context.getString(R.string.hubo_un_error)
            showAlert(message)
        }

        requests.get(url, user.getHeadersAPI(user, context), responseListener, errorListener)

    }

    private fun sendData(identificationNumber: String, birthdate: String) {
        initPd()

        // Define API
        val url = user.getApiUrl(context) + "/users"

        // Se definen los parámetros de acuerdo al API
        val params: HashMap<String, String> = HashMap()
        params["birth_date"] = birthdate
        params["identification_number"] = identificationNumber
        // Resolves the id for the selected name at send time; if no pair matches, an empty id is
        // sent.
        params["document_type_id"] = getIdentificationTypeId()

        val responseListener: Response.Listener<String> = Response.Listener { response ->
            dismissPd()

            val message = context.getString(R.string.success_user_data_saved)
            showAlert(message)
        }

        val errorListener = Response.ErrorListener {
            dismissPd()
            val message = context.getString(R.string.hubo_un_error)
            showAlert(message)
        }

        requests.patch(url, params, user.getHeadersAPI(user, context), responseListener, errorListener)
    }

    /**
     * Linear search by name; if two pairs share a name, the first pair's id is used.
     */
    private fun getIdentificationTypeId(): String {
        // Buscar el tipo de identificación en la lista y devolver el id
        return identificationTypeList.find { it.name == identificationType }?.id ?: ""
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread.
     */
    private fun showToast(message: String) {
        // Lanzar la acción en el hilo principal (UI Thread)
        context.runOnUiThread {
            user.mostrarToast(message, context)
        }
    }

    private fun showAlert(message: String) {
        context.runOnUiThread {
            user.alerta(context, message)
        }
    }

    private fun initPd() {
        //Crea ProgressDialog
        pd = ProgressDialog.show(
            context,
            context.resources.getString(R.string.un_segundo),
            context.resources.getString(R.string.realizando_peticion),
            true,
            false
        )
    }

    /**
     * Closes only the dialog stored in pd; a call made before any initPd does nothing.
     */
    private fun dismissPd() {
        //Cierra el ProgressDialog si se ha inicializado
        if (pd != null) {
            pd!!.dismiss()
        }
    }
}
