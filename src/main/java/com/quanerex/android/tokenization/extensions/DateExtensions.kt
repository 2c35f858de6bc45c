/*
 * Splits an expiration string on a slash into month and year numbers.
 */
package com.quanerex.android.tokenization.extensions

import java.util.Calendar

private const val CALCULATE_YEAR = 100

internal fun String?.formatYear(): Int? {
    if (this != null) {
        val year = split("/")
        // Prefixes the current century: in 2025, "12/27" gives "20" plus "27", so 2027. Non-digit
        // parts throw NumberFormatException.
        return "${Calendar.getInstance().get(Calendar.YEAR) / CALCULATE_YEAR}${
            if (year.last().isNotEmpty()
            ) year.last().toInt() else 0
        }".toInt()
    }
    return null
}

internal fun String?.formatMonth(): Int? {
    if (this != null) {
        val month = split("/")
        // "12/27" gives 12, and an empty month part gives 0.
        return if (month.first().isNotEmpty()) month.first().toInt() else 0
    }
    return null
}
