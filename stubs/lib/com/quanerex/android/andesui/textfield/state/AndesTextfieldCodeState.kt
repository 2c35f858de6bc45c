// Stand-in for com.quanerex.android.andesui.textfield.state.AndesTextfieldCodeState of the andes UI
// library (not available).
package com.quanerex.android.andesui.textfield.state

enum class AndesTextfieldCodeState {
    IDLE,
    ERROR
}
