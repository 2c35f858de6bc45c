package com.quanerex.android.tokenization.core.model

import android.os.Parcel
import android.os.Parcelable

/**
 * Información del titular de una tarjeta.
 *
 * @property identification Documento del titular.
 * @property name Nombre del titular.
 */
data class CardHolder(
    val identification: Identification? = null,
    val name: String? = null
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Marca de presencia seguida del contenido de la identificación
        if (identification == null) {
            // Writing 0 marks a null identification; the creator reads this int first and skips
            // the nested read, so both sides must keep this order.
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Identification is written inline without its own marker, so its two strings follow
            // immediately after the 1.
            identification.writeToParcel(out, flags)
        }
        // The name is written last; createFromParcel reads it after the optional identification,
        // and swapping either side would corrupt the data that is read back.
        out.writeString(name)
    }

    companion object CREATOR : Parcelable.Creator<CardHolder> {
        override fun createFromParcel(parcel: Parcel): CardHolder = CardHolder(
            identification = if (parcel.readInt() == 0) null else Identification.CREATOR.createFromParcel(parcel),
            name = parcel.readString()
        )

        override fun newArray(size: Int): Array<CardHolder?> = arrayOfNulls(size)
    }
}
