/*
 * Speaks state changes of an amount field to accessibility services. The one method builds its
 * spoken text from a string resource and the helper text, then makes announcements on the given
 * view depending on the state.
 */
package com.quanerex.android.andesui.amountfield.accessibility

import android.view.View
import com.quanerex.android.andesui.R
import com.quanerex.android.andesui.amountfield.state.AndesAmountFieldState
import com.quanerex.android.andesui.utils.accessibility.transformToAmountWithSpans

/**
 * Audio Response (A.K.A. A11y) for the AndesAmountField behavior.
 * This class dispatch the a11y events to AndesAmountField
 */
class AndesAmountFieldSimpleMoneyA11yEventDispatcher {

    fun notifyNewStateToA11y(view: View, state: AndesAmountFieldState, helperText: CharSequence?) {
        val contentDescriptionFormat = view.context.resources.getString(
            R.string.andes_amount_field_error_text
        )
        val helperA11y = helperText
            ?.transformToAmountWithSpans(view.context)

        val contentDescription = "$contentDescriptionFormat, $helperA11y"
        val fieldIsFull = view.context.resources.getString(
            R.string.andes_amount_field_field_is_full_announcement
        )
        // AmountExceeded gets two announcements: the field-is-full one first, then the description
        // from the check below. Idle gets none.
        if (state == AndesAmountFieldState.AmountExceeded) {
            view.announceForAccessibility(fieldIsFull)
        }
        if (state != AndesAmountFieldState.Idle) {
            view.announceForAccessibility(contentDescription)
        }
    }
}
