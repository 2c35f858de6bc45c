/*
 * Holds the dismiss icon's pixel sizes, paddings, View visibility constant and color as computed
 * by the configuration factory.
 */
package com.quanerex.android.andesui.searchbox.factory

internal data class AndesSearchboxDismissIconConfig(
    val dismissIconHeight: Int,
    val dismissIconWidth: Int,
    val dismissIconPaddingLeft: Int,
    val dismissIconPaddingRight: Int,
    val dismissIconPaddingVertical: Int,
    val dismissIconVisibility: Int,
    val dismissIconColor: Int
)
