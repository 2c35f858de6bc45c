/*
 * Carries the fields of a card token request and turns them into a Parcel and back. writeToParcel
 * and the Parcel constructor must walk all nine fields in the same order. Strings go through
 * writeString and readString, which carry null themselves, and requireEsc is stored as 1 or 0.
 * Each nullable Int and the CardHolder is preceded by a 1 or 0 presence flag.
 */
package com.quanerex.android.tokenization.core.model.internal

import android.os.Parcel
import android.os.Parcelable
import com.quanerex.android.tokenization.core.model.CardHolder

internal data class CardTokenBody(
    val cardId: String? = null,
    val securityCode: String? = null,
    val esc: String? = null,
    val requireEsc: Boolean = true,
    val device: Device? = null,
    val cardNumber: String? = null,
    val expirationMonth: Int? = null,
    val expirationYear: Int? = null,
    val cardholder: CardHolder? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readValue(CardTokenBody::class.java.classLoader) as Device?,
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else CardHolder.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cardId)
        parcel.writeString(securityCode)
        parcel.writeString(esc)
        parcel.writeInt(if (requireEsc) 1 else 0)
        // Device is written with writeValue as a Serializable, and read back the same way.
        parcel.writeValue(device)
        parcel.writeString(cardNumber)

        // The presence flag is written first: a month of 7 writes 1 then 7, while a null month
        // writes only 0. The constructor reads the flag before it decides whether to read a value.
        expirationMonth?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        expirationYear?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        // CardHolder writes its own fields inline here, so it must be read back with
        // CardHolder.CREATOR at this same position.
        cardholder?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, flags)
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CardTokenBody> {
        override fun createFromParcel(parcel: Parcel): CardTokenBody {
            return CardTokenBody(parcel)
        }

        override fun newArray(size: Int): Array<CardTokenBody?> {
            return arrayOfNulls(size)
        }
    }
}
