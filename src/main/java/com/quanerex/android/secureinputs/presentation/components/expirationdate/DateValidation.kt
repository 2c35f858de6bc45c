/*
 * Decides whether a field's text, written as month/year, names the current month or a later one.
 * Two identical extension functions apply the same checks, one to an AndesTextfield and one to a
 * TextInputEditText. Empty text, anything without exactly one slash, a month outside 1 to 12 or a
 * year that is not exactly two digits yields false before the clock is read. The current year and
 * month come from a Calendar in the default time zone.
 */
package com.quanerex.android.secureinputs.presentation.components.expirationdate

import com.google.android.material.textfield.TextInputEditText
import com.quanerex.android.andesui.textfield.AndesTextfield
import com.quanerex.android.secureinputs.presentation.extensions.inputText

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import kotlin.math.pow

const val MONTHS = 12
/**
 * The whole string must match, so the year part must be exactly two digits: "5" and "025" both
 * fail.
 */
const val PATTERN = "[0-9]{2}"

internal fun AndesTextfield.isValidDate(): Boolean {
    return with(inputText) {
        if (isNotEmpty()) {
            val date = trim().split("/")
            if (date.size == 2) {
                // toIntOrNull turns a non-numeric month into null, which the range does not
                // contain, so "ab/25" fails here instead of throwing.
                val validNumber = IntRange(1, MONTHS).contains(date[0].toIntOrNull())
                if (validNumber && date[1].matches(PATTERN.toRegex())) {
                    val dateFormat = Date()
                    val calendar = Calendar.getInstance(TimeZone.getTimeZone(TimeZone.getDefault().id))
                    calendar.time = dateFormat
                    val year = calendar.get(Calendar.YEAR)
                    val month = calendar.get(Calendar.MONTH) + 1
                    val validMonth = date[0].toInt()
                    // Expands the two-digit year using the current century
                    val digits = year / 10.0.pow(2.0).toInt() * 10.0.pow(2.0).toInt()
                    val validYear = digits + date[1].toInt()
                    // A date stays valid through its whole expiry month. With a current year of
                    // 2037 in month 6, digits is 2000; "05/37" fails since 5 < 6, while "06/37"
                    // and "01/38" pass.
                    return@with validYear > year || (validYear == year && validMonth >= month)
                } else {
                    return@with false
                }
            } else {
                return@with false
            }
        } else {
            return@with false
        }
    }
}

/**
 * Same rules as the AndesTextfield version, applied to a plain TextInputEditText.
 */
internal fun TextInputEditText.isValidDate(): Boolean {
    return with(inputText) {
        if (isNotEmpty()) {
            val date = trim().split("/")
            if (date.size == 2) {
                val validNumber = IntRange(1, MONTHS).contains(date[0].toIntOrNull())
                if (validNumber && date[1].matches(PATTERN.toRegex())) {
                    val dateFormat = Date()
                    val calendar = Calendar.getInstance(TimeZone.getTimeZone(TimeZone.getDefault().id))
                    calendar.time = dateFormat
                    val year = calendar.get(Calendar.YEAR)
                    val month = calendar.get(Calendar.MONTH) + 1
                    val validMonth = date[0].toInt()
                    // Expands the two-digit year using the current century
                    val digits = year / 10.0.pow(2.0).toInt() * 10.0.pow(2.0).toInt()
                    val validYear = digits + date[1].toInt()
                    return@with validYear > year || (validYear == year && validMonth >= month)
                } else {
                    return@with false
                }
            } else {
                return@with false
            }
        } else {
            return@with false
        }
    }
}
