// Stand-in for com.quanerex.android.andesui.textfield.content.AndesTextfieldRightContent of the
// andes UI library (not available): CLEAR shows a button that empties the field.
package com.quanerex.android.andesui.textfield.content

enum class AndesTextfieldRightContent {
    CLEAR
}
