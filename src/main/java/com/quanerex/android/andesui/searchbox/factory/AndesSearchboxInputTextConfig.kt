/*
 * Holds the resolved text settings for the searchbox input field as one immutable value.
 */
package com.quanerex.android.andesui.searchbox.factory

import androidx.annotation.ColorInt
import androidx.annotation.Dimension

/**
 * Sizes are already pixels and colors are packed color ints, not resource IDs.
 */
internal data class AndesSearchboxInputTextConfig(
    val placeHolderText: String,
    @Dimension(unit = Dimension.PX) val textSize: Float,
    @Dimension(unit = Dimension.PX) val editTextGoneMarginEnd: Int,
    @ColorInt val searchInputTextColor: Int,
    @ColorInt val placeHolderTextColor: Int
)
