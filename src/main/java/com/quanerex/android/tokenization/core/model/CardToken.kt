/*
 * Holds a card token's fields, almost all nullable, and moves them across an Android Parcel.
 * writeToParcel writes the fields in a fixed order, and Creator.createFromParcel reads them back
 * in that same order. Adding, removing or reordering a field must therefore change both sides
 * together. Nullable Ints and the nested cardholder are preceded by an int flag, 0 for null and 1
 * for present, while Strings and Dates rely on Parcel's own null handling.
 */
package com.quanerex.android.tokenization.core.model

import android.os.Parcel
import android.os.Parcelable
import java.util.Date

data class CardToken(
    val id: String? = null,
    val publicKey: String? = null,
    val cardId: String? = null,
    val luhnValidation: String? = null,
    val status: String? = null,
    val dateUsed: String? = null,
    val cardNumberLength: Int? = null,
    val dateCreated: Date? = null,
    val truncCardNumber: String? = null,
    val securityCodeLength: Int? = null,
    val expirationMonth: Int? = null,
    val expirationYear: Int? = null,
    val dateLastUpdated: Date? = null,
    val dateDue: Date? = null,
    val firstSixDigits: String? = null,
    val lastFourDigits: String? = null,
    val liveMode: String? = null,
    val cardholder: CardHolder? = null,
    val esc: String? = null
) : Parcelable {

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(publicKey)
        out.writeString(cardId)
        out.writeString(luhnValidation)
        out.writeString(status)
        out.writeString(dateUsed)
        // With cardNumberLength = 16 this writes 1 and then 16, but with null it writes only 0.
        // The reader reads the second int only when the flag is not 0.
        if (cardNumberLength == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(cardNumberLength)
        }
        // Dates go through Java serialization, which also accepts null, and the reader casts the
        // result back to Date?.
        out.writeSerializable(dateCreated)
        out.writeString(truncCardNumber)
        if (securityCodeLength == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(securityCodeLength)
        }
        if (expirationMonth == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(expirationMonth)
        }
        if (expirationYear == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(expirationYear)
        }
        out.writeSerializable(dateLastUpdated)
        out.writeSerializable(dateDue)
        out.writeString(firstSixDigits)
        out.writeString(lastFourDigits)
        out.writeString(liveMode)
        // The cardholder's fields are written inline after the flag. CardHolder.CREATOR must
        // consume exactly what its writeToParcel produced, or esc is read from the wrong position.
        if (cardholder == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            cardholder.writeToParcel(out, flags)
        }
        out.writeString(esc)
    }

    class Creator : Parcelable.Creator<CardToken> {
        /**
         * Named arguments are evaluated in source order, which here matches the write order, and
         * each conditional reads its flag before its value.
         */
        override fun createFromParcel(parcel: Parcel) = CardToken(
            id = parcel.readString(),
            publicKey = parcel.readString(),
            cardId = parcel.readString(),
            luhnValidation = parcel.readString(),
            status = parcel.readString(),
            dateUsed = parcel.readString(),
            cardNumberLength = if (parcel.readInt() == 0) null else parcel.readInt(),
            dateCreated = parcel.readSerializable() as java.util.Date?,
            truncCardNumber = parcel.readString(),
            securityCodeLength = if (parcel.readInt() == 0) null else parcel.readInt(),
            expirationMonth = if (parcel.readInt() == 0) null else parcel.readInt(),
            expirationYear = if (parcel.readInt() == 0) null else parcel.readInt(),
            dateLastUpdated = parcel.readSerializable() as java.util.Date?,
            dateDue = parcel.readSerializable() as java.util.Date?,
            firstSixDigits = parcel.readString(),
            lastFourDigits = parcel.readString(),
            liveMode = parcel.readString(),
            cardholder = if (parcel.readInt() != 0) CardHolder.CREATOR.createFromParcel(parcel) else null,
            esc = parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<CardToken>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CardToken> = Creator()
    }
}
