/*
 * Expiration date settings; the required mask is passed to SecureInputModel.
 */
package com.quanerex.android.secureinputs.model.expirationdate

import com.quanerex.android.secureinputs.model.SecureInputModel

data class ExpirationDate(
    override val mask: String
) : SecureInputModel(mask = mask)
