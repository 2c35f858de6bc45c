/*
 * Security code settings; the required length is passed to SecureInputModel.
 */
package com.quanerex.android.secureinputs.model.securitycode

import com.quanerex.android.secureinputs.model.SecureInputModel

data class SecurityCode(
    override val length: Int
) : SecureInputModel(length = length)
