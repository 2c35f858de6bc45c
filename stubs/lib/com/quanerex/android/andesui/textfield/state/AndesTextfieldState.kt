// Stand-in for com.quanerex.android.andesui.textfield.state.AndesTextfieldState of the andes UI
// library (not available).
package com.quanerex.android.andesui.textfield.state

enum class AndesTextfieldState {
    IDLE,
    ERROR
}
