/*
 * Marker interface with no members; getValue in InputExtensions reads its text.
 */
package com.quanerex.android.secureinputs.presentation.components

interface SecurityCodeInput
