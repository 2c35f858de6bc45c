/*
 * Holds the three optional secure card input components so they can be passed through an Android
 * Parcel. writeToParcel writes the card number, security code and expiration date with writeValue.
 * The Parcel constructor, reached through CREATOR, reads them back in that same order, so both
 * must change together.
 */
package com.quanerex.android.tokenization.core.model

import android.os.Parcel
import android.os.Parcelable
import com.quanerex.android.secureinputs.presentation.components.CardNumberInput
import com.quanerex.android.secureinputs.presentation.components.ExpirationDateInput
import com.quanerex.android.secureinputs.presentation.components.SecurityCodeInput

data class PCIData(
    val cardNumberInput: CardNumberInput? = null,
    val securityCodeInput: SecurityCodeInput? = null,
    val expirationDateInput: ExpirationDateInput? = null
) : Parcelable {
    /**
     * Each readValue uses this class's loader to resolve the input classes. A field written as
     * null comes back as null, which the nullable casts accept.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(PCIData::class.java.classLoader) as CardNumberInput?,
        parcel.readValue(PCIData::class.java.classLoader) as SecurityCodeInput?,
        parcel.readValue(PCIData::class.java.classLoader) as ExpirationDateInput?
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(cardNumberInput)
        parcel.writeValue(securityCodeInput)
        parcel.writeValue(expirationDateInput)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PCIData> {
        override fun createFromParcel(parcel: Parcel): PCIData {
            return PCIData(parcel)
        }

        override fun newArray(size: Int): Array<PCIData?> {
            return arrayOfNulls(size)
        }
    }
}
