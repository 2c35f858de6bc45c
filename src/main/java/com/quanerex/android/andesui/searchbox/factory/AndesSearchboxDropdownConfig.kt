/*
 * Groups the resource IDs that style the searchbox dropdown and its item dividers, plus the
 * dropdown size, as one immutable value.
 */
package com.quanerex.android.andesui.searchbox.factory

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import com.quanerex.android.andesui.dropdown.size.AndesDropdownSize

/**
 * Fields hold resource IDs, not resolved pixels or colors, so each must be resolved through
 * resources before use.
 */
internal data class AndesSearchboxDropdownConfig(
    @DimenRes val itemDividerPaddingLeftSplit: Int,
    @DimenRes val itemDividerHeight: Int,
    @DimenRes val itemDividerWidth: Int,
    @ColorRes val itemDividerColor: Int,
    @DimenRes val dropDownPaddingLeftSplit: Int,
    @DimenRes val dropDownPaddingTopSplit: Int,
    @DimenRes val dropDownPaddingBottomSplit: Int,
    @DimenRes val dropDownPaddingRightSplit: Int,
    val dropdownSize: AndesDropdownSize
)
