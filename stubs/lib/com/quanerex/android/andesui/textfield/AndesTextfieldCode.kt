// Stand-in for com.quanerex.android.andesui.textfield.AndesTextfieldCode of the andes UI library
// (not available): a label, one numeric input as long as the style's boxes, and a helper.
package com.quanerex.android.andesui.textfield

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.quanerex.android.andesui.textfield.state.AndesTextfieldCodeState
import com.quanerex.android.andesui.textfield.style.AndesTextfieldCodeStyle

class AndesTextfieldCode @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val labelView = TextView(context)
    private val editText = EditText(context)
    private val helperView = TextView(context)
    private var style = AndesTextfieldCodeStyle.THREESOME
    private var isFull = false
    private var helperText: String? = null
    private var onCompletionListener: OnCompletionListener? = null
    private var onTextChangeListener: OnTextChangeListener? = null

    val text: String?
        get() = editText.text?.toString()

    /**
     * The last text given to setHelper.
     */
    val helper: String?
        get() = helperText

    init {
        orientation = VERTICAL
        editText.inputType = InputType.TYPE_CLASS_NUMBER
        addView(labelView)
        addView(editText)
        addView(helperView)
        labelView.visibility = View.GONE
        helperView.visibility = View.GONE
        setStyle(style)
        setState(AndesTextfieldCodeState.IDLE)
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(text: Editable) {
                val full = text.length == style.length
                if (full != isFull) {
                    isFull = full
                    onCompletionListener?.onComplete(full)
                }
                onTextChangeListener?.onChange(text.toString())
            }

            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })
    }

    /**
     * The style sets how many digits the code takes.
     */
    fun setStyle(style: AndesTextfieldCodeStyle) {
        this.style = style
        editText.filters = arrayOf(InputFilter.LengthFilter(style.length))
    }

    fun setState(state: AndesTextfieldCodeState) {
        helperView.setTextColor(if (state == AndesTextfieldCodeState.ERROR) Color.RED else Color.GRAY)
    }

    fun setLabel(label: String?) {
        labelView.text = label
        labelView.visibility = if (label.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setHelper(helper: String?) {
        helperText = helper
        helperView.text = helper
        helperView.visibility = if (helper.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setOnCompleteListener(listener: OnCompletionListener?) {
        onCompletionListener = listener
    }

    fun setOnTextChangeListener(listener: OnTextChangeListener?) {
        onTextChangeListener = listener
    }

    interface OnCompletionListener {
        fun onComplete(isFull: Boolean)
    }

    interface OnTextChangeListener {
        fun onChange(text: String)
    }
}
