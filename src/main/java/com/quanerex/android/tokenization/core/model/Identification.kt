package com.quanerex.android.tokenization.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Documento de identificación del usuario.
 *
 * @property number Número de identificación con o sin separadores.
 * @property type Tipo de documento.
 */
data class Identification(
    val number: String? = null,
    val type: String? = null
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Number then type; createFromParcel reads them in the same order, and writeString keeps
        // null as null.
        out.writeString(number)
        out.writeString(type)
    }

    companion object CREATOR : Parcelable.Creator<Identification> {
        /**
         * Reads exactly two strings, which CardHolder relies on when it reads this object inline
         * within a larger parcel.
         */
        override fun createFromParcel(parcel: Parcel): Identification =
            Identification(
                number = parcel.readString(),
                type = parcel.readString()
            )

        override fun newArray(size: Int): Array<Identification?> = arrayOfNulls(size)
    }
}
