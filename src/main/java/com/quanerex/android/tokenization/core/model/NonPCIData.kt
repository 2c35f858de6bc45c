package com.quanerex.android.tokenization.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Información poco sensible de la tarjeta y titular de tarjeta.
 *
 * @property cardId Identificador de una tarjeta guardada por el comprador asociado a su ID de comprador.
 * @property esc Código de seguridad guardado de la tarjeta.
 * @property requireEsc Indica si se requiere el código de seguridad guardado.
 * @property cardHolder Detalle del titular de la tarjeta.
 */
data class NonPCIData(
    val cardId: String? = null,
    val esc: String? = null,
    val requireEsc: Boolean = true,
    val cardHolder: CardHolder? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The field order cardId, esc, requireEsc, marker, holder must match createFromParcel
        // exactly, since Parcel stores no field names.
        out.writeString(cardId)
        out.writeString(esc)
        // The boolean is stored as an int; reading treats any nonzero as true, so the default true
        // round-trips as 1.
        out.writeInt(if (requireEsc) 1 else 0)
        // Marca de presencia seguida del contenido del titular
        if (cardHolder == null) {
            out.writeInt(0)
        } else {
            // A marker of 1 means a CardHolder follows inline; for example a holder with no
            // identification writes 1, 0, then the name.
            out.writeInt(1)
            cardHolder.writeToParcel(out, flags)
        }
    }

    companion object CREATOR : Parcelable.Creator<NonPCIData> {
        override fun createFromParcel(parcel: Parcel): NonPCIData = NonPCIData(
            cardId = parcel.readString(),
            esc = parcel.readString(),
            requireEsc = parcel.readInt() != 0,
            cardHolder = if (parcel.readInt() == 0) null else CardHolder.CREATOR.createFromParcel(parcel)
        )

        override fun newArray(size: Int): Array<NonPCIData?> = arrayOfNulls(size)
    }
}
