// Stand-in for com.quanerex.android.andesui.textfield.style.AndesTextfieldCodeStyle of the andes UI
// library (not available): the number of boxes of a code field.
package com.quanerex.android.andesui.textfield.style

enum class AndesTextfieldCodeStyle(val length: Int) {
    THREESOME(3),
    FOURSOME(4)
}
