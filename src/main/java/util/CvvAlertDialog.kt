/*
 * Shows a dialog holding a security code field; Accept hands the field itself to
 * SecureInputs.createCardToken together with the saved card id, while a progress dialog covers the
 * wait. The token id, or an empty string, is passed to the callback on the main thread. A short
 * code keeps the dialog open and does not call back; Cancel and a finished tokenization each call
 * back once.
 */
package util

import Objetos.Usuario
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.Button
import com.dormelor.citytaxi.R
import com.quanerex.android.secureinputs.presentation.components.securitycode.SecurityCodeInputSimple
import com.quanerex.android.tokenization.core.SecureInputs
import com.quanerex.android.tokenization.core.model.CardTokenContext
import com.quanerex.android.tokenization.core.model.NonPCIData
import com.quanerex.android.tokenization.core.model.PCIData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Pide el CVV de una tarjeta guardada en Mercado Pago y crea con él un token nuevo de esa tarjeta.
 * El callback recibe el id del token nuevo, o "" si el usuario cancela o la tokenización falla.
 */
class CvvAlertDialog(private val context: Context, private val user: Usuario) {

    fun cvvAlert(cardId: String, callback: (String) -> Unit) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.alert_cvv)
        // With back and outside taps disabled, the dialog closes only through its two buttons,
        // both of which lead to the callback.
        dialog.setCancelable(false)
        dialog.show()

        val securityCode = dialog.findViewById<SecurityCodeInputSimple>(R.id.security_code)
        dialog.findViewById<Button>(R.id.accept).setOnClickListener {
            // Only a lower bound is checked: with 2 digits a toast appears and the dialog stays
            // open.
            if (securityCode.value.length < 3) {
                user.mostrarToast(context.getString(R.string.invalid_cvv), context)
            } else {
                // Dismissed first so the progress dialog of createToken takes its place.
                dialog.dismiss()
                createToken(cardId, securityCode, callback)
            }
        }
        dialog.findViewById<Button>(R.id.cancel).setOnClickListener {
            dialog.dismiss()
            callback("")
        }
    }

    private fun createToken(cardId: String, securityCode: SecurityCodeInputSimple, callback: (String) -> Unit) {
        // The last two arguments make it indeterminate and not cancellable, so it stays until the
        // token step ends.
        val pd = ProgressDialog.show(context, context.getString(R.string.un_segundo),
            context.getString(R.string.realizando_peticion), true, false)
        // Runs on Main because the progress dialog and the callback both touch the UI.
        CoroutineScope(Dispatchers.Main).launch {
            val token = try {
                // A failed result gives null from getOrNull and a thrown exception is caught, so
                // both end as an empty string; each attempt gets a fresh random UUID.
                SecureInputs.createCardToken(
                    PCIData(securityCodeInput = securityCode),
                    NonPCIData(cardId = cardId),
                    CardTokenContext(context, UUID.randomUUID().toString(), "CVV_VALIDATION", context.getString(R.string.mercado_pago))
                ).getOrNull()?.id ?: ""
            } catch (e: Exception) {
                ""
            }
            // Closed before the callback so the caller can show its own UI straight away.
            pd.dismiss()
            callback(token)
        }
    }
}
