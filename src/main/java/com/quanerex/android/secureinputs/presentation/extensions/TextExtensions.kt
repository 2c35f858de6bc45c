package com.quanerex.android.secureinputs.presentation.extensions

private const val BIN_LENGTH = 8

/**
 * Null or text without digits gives "", so callers need no null check.
 */
fun CharSequence?.onlyNumbers(): String = this?.filter { it.isDigit() }?.toString().orEmpty()

fun String.removeSpaces(): String = replace(" ", "")

/**
 * Reports the BIN (first 8 digits) once the number holds at least 8 digits and no more than the
 * mask allows.
 */
fun String.getBinCompleted(maxLength: Int, onBinCompleted: (String) -> Unit) {
    val digits = onlyNumbers()
    // Reports nothing once the digits exceed maxLength; spaces and separators are not counted
    // toward either bound.
    if (digits.length in BIN_LENGTH..maxLength) onBinCompleted(digits.take(BIN_LENGTH))
}

/**
 * Reports the BIN (first 8 digits) when the text holds that many.
 */
fun String.getBinNumber(onBinNumber: (String) -> Unit) {
    val digits = onlyNumbers()
    if (digits.length >= BIN_LENGTH) onBinNumber(digits.take(BIN_LENGTH))
}
