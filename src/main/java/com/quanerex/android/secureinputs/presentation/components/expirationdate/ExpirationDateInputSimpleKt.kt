@file:JvmName("ExpirationDateInputSimpleKt")

package com.quanerex.android.secureinputs.presentation.components.expirationdate

private const val DEFAULT_MASK = "##/##"
