/*
 * Holds the resolved size, padding and tint values for the searchbox search icon as one immutable
 * value.
 */
package com.quanerex.android.andesui.searchbox.factory

import androidx.annotation.ColorInt
import androidx.annotation.Dimension

/**
 * All dimensions are pixels, so they apply without resource lookup; left and right padding are
 * separate, vertical padding is one value.
 */
internal data class AndesSearchboxSearchIconConfig(
    @Dimension(unit = Dimension.PX) val searchIconHeight: Int,
    @Dimension(unit = Dimension.PX) val searchIconWidth: Int,
    @Dimension(unit = Dimension.PX) val searchIconPaddingLeft: Int,
    @Dimension(unit = Dimension.PX) val searchIconPaddingRight: Int,
    @Dimension(unit = Dimension.PX) val searchIconPaddingVertical: Int,
    @ColorInt val searchIconColor: Int
)
