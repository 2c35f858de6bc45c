/*
 * Shows a full-screen overlay for a nested floating action button menu: a close button anchored at
 * a given screen point, with a column of small labelled secondary buttons above it. The
 * six-argument constructor builds the overlay in a fixed order. It sets tap-outside dismissal, the
 * main button, back-key handling and the secondary rows, then queues one-shot accessibility focus.
 * On the first measure pass, the rows are pushed down and hidden, the main container is placed and
 * the enter animations start. Every dismissal path goes through dismiss(), which removes the
 * overlay and reports the stored expanded flag.
 */
package com.quanerex.android.andesui.floatingactionbuttonnested.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import com.quanerex.android.andesui.R
import com.quanerex.android.andesui.databinding.AndesInternalFabGroupBinding
import com.quanerex.android.andesui.floatingactionbutton.AndesFloatingActionButton
import com.quanerex.android.andesui.floatingactionbutton.behavior.AndesFloatingActionButtonBehavior
import com.quanerex.android.andesui.floatingactionbutton.hierarchy.AndesFloatingActionButtonHierarchy
import com.quanerex.android.andesui.floatingactionbutton.size.AndesFloatingActionButtonSize
import com.quanerex.android.andesui.floatingactionbutton.util.getTokenColor
import com.quanerex.android.andesui.floatingactionbuttonnested.AndesFabNestedSecondaryButtonData
import com.quanerex.android.andesui.textview.AndesTextView
import com.quanerex.android.andesui.textview.style.AndesFontWeightStyle
import com.quanerex.android.andesui.textview.style.AndesTextViewStyle
import com.quanerex.android.andesui.utils.getDp

/**
 * Only the six-argument constructor sets the location, dismiss callback and buttons; the shorter
 * ones leave location at (0, 0) with no callback and no rows.
 */
@SuppressLint("ViewConstructor")
internal class InternalFabGroup : RelativeLayout {

    /**
     * Guards onMeasure so that row offsets, positioning and the enter animation happen once; later
     * passes, including the re-measure inside onMeasure itself, skip that block.
     */
    private var measured = false
    /**
     * Invoked from dismiss() with the expanded flag captured at construction.
     */
    private var onDismiss: ((Boolean) -> Unit)? = null
    /**
     * Screen point that the bottom-right corner of the main button container is aligned to in
     * setFloatingFabPosition.
     */
    private var location = Point(0, 0)
    /**
     * Inflating with this view as the parent attaches the layout here on first access, which is
     * setupFabNestedCollapsed during construction.
     */
    private val binding: AndesInternalFabGroupBinding by lazy {
        AndesInternalFabGroupBinding.inflate(
            LayoutInflater.from(
                context
            ), this
        )
    }
    private var isMainButtonExpanded = false

    /**
     * Default constructor for InternalFabGroup
     *
     * @param context Context to construct.
     */
    constructor(context: Context) : this(context, null)

    /**
     * Default constructor for InternalFabGroup
     *
     * @param context Context to construct.
     * @param attrs AttributeSet?
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * This constructor for InternalFabGroup is called from the library.
     *
     * @param context Context to construct.
     * @param location Point.
     * @param mainButtonText String?.
     * @param isMainButtonExpanded Boolean.
     * @param secondaryButtonList List<AndesFabNestedSecondaryButtonData>.
     * @param onDismiss (Boolean) -> Unit.
     */
    @Suppress("LongParameterList")
    constructor(
        context: Context,
        location: Point,
        mainButtonText: String?,
        isMainButtonExpanded: Boolean,
        secondaryButtonList: List<AndesFabNestedSecondaryButtonData>,
        onDismiss: (Boolean) -> Unit
    ) : this(context, null) {
        // These fields must be set before setup runs, because later measure and dismiss calls read
        // them.
        this.onDismiss = onDismiss
        this.location = location
        this.isMainButtonExpanded = isMainButtonExpanded
        setupComponentLayout()
        setupFabNestedCollapsed(
            text = mainButtonText,
            isMainButtonExpanded = isMainButtonExpanded
        )
        setupBackButtonAction()
        addSecondaryButtons(secondaryButtonList)
        // Runs after addSecondaryButtons because the pre-draw listener reads the first row of the
        // items container.
        setInitAccessibility()
    }

    /**
     * Used to catch the action when the back button is pressed
     */
    private fun setupBackButtonAction() {
        // The view has to be focusable to receive key events, otherwise the back key would never
        // reach the listener.
        this.isFocusable = true
        this.isFocusableInTouchMode = true
        // Only the back key is consumed; returning false lets every other key continue through
        // normal handling.
        this.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                true
            } else {
                false
            }
        }
    }

    /**
     * Set the styles of the view.
     */
    private fun setupComponentLayout() {
        // Filling the parent makes the whole overlay catch taps outside the buttons, and disabling
        // clipping lets translated rows draw outside their bounds.
        layoutParams = LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        clipChildren = false
        setOnClickListener { dismiss() }
    }

    /**
     * Set up the FAB Nested Collapsed and add the listener to dismiss this component
     */
    private fun setupFabNestedCollapsed(text: String?, isMainButtonExpanded: Boolean) {
        with(binding.andesFabNestedCollapsed) {
            // The non-null assertion throws if the close drawable cannot be loaded.
            setIcon(ContextCompat.getDrawable(context, R.drawable.andes_ui_close_20)!!)
            this.text = text
            // When the caller's main button was not expanded, this one is collapsed too, so both
            // show the same state.
            if (!isMainButtonExpanded) {
                this.setBehaviorAnimated(AndesFloatingActionButtonBehavior.COLLAPSED, true)
            }
            setOnClickListener { dismiss() }
        }
    }

    /**
     * Add the FAB Nested secondary button in the layout.
     *
     * @param list List<AndesFabNestedSecondaryButtonData>.
     */
    private fun addSecondaryButtons(list: List<AndesFabNestedSecondaryButtonData>) {
        // Each entry becomes one horizontal row, label first and button second, added to the items
        // container in list order.
        list.forEach { fabNestedSecondaryButtonData ->

            val button =
                AndesFloatingActionButton(
                    context,
                    AndesFloatingActionButtonSize.SMALL,
                    AndesFloatingActionButtonHierarchy.QUIET,
                    fabNestedSecondaryButtonData.icon,
                    fabNestedSecondaryButtonData.text,
                    fabNestedSecondaryButtonData.color
                )
            // Every secondary button is collapsed, so the row's text is carried by the separate
            // label beside it.
            button.setBehaviorAnimated(AndesFloatingActionButtonBehavior.COLLAPSED, true)

            val label = AndesTextView(context).apply {
                setStyle(AndesTextViewStyle.BodyM)
                text = fabNestedSecondaryButtonData.text
                setFontWeight(AndesFontWeightStyle.SemiBold)
                setTextColor(
                    getTokenColor(context, R.styleable.AndesFabTokens_andesFabNestingColorText, R.color.andes_color_white)
                        .colorInt(this.context)
                )
                // Draws a 30-pixel-radius shadow with no offset around the text, in the gray 950
                // color.
                setShadowLayer(30f, 0f, 0f, ContextCompat.getColor(context, R.color.andes_gray_950))
                val layoutParams = LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT
                )
                // Leaves 16dp between the label and the button and 16dp below the label.
                layoutParams.setMargins(0, getDp(0), getDp(16), getDp(16))
                layoutParams.gravity = Gravity.END
                setLayoutParams(layoutParams)
                // The label starts fully transparent.
                alpha = 0f
                gravity = Gravity.CENTER_VERTICAL
            }

            val buttonContainer = LinearLayout(context).apply {
                val layoutParams = LinearLayoutCompat.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
                )
                // The button gets 8dp of right margin and 16dp of bottom margin before it is added
                // to the row.
                layoutParams.setMargins(0, 0, getDp(8), getDp(16))
                button.layoutParams = layoutParams

                orientation = HORIZONTAL
                gravity = Gravity.END
                addView(label)
                addView(button)
                // Tapping a row runs the item's optional listener with the row view as its
                // argument, then dismisses the overlay.
                setOnClickListener {
                    fabNestedSecondaryButtonData.onClickListener?.invoke(it)
                    dismiss()
                }
            }
            binding.andesFabItemsContainer.addView(buttonContainer)
        }
    }

    /**
     * Run the animation to remove this component to the user.
     */
    private fun dismiss() {
        // Cleanup happens inside the lambda handed to runExitAnimations: the view is removed from
        // its parent, the callback gets the expanded flag, and then key handling is switched off.
        runExitAnimations(binding) {
            val parent = parent as? ViewGroup
            parent?.removeView(this)
            onDismiss?.invoke(isMainButtonExpanded)
            clearKeyListener()
        }
    }

    /**
     * Undoes setupBackButtonAction so that a detached overlay no longer takes focus or key events.
     */
    private fun clearKeyListener() {
        this.isFocusable = false
        this.isFocusableInTouchMode = false
        this.setOnKeyListener(null)
    }

    /**
     * Set the position where each button will be anchored on.
     *
     * @param widthMeasureSpec Int.
     * @param heightMeasureSpec Int.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Calling super first gives the container its measured size, which setFloatingFabPosition
        // needs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!measured) {
            measured = true

            // This is the last child index, or -1 when there are no rows, in which case the loop
            // does not run.
            val size = binding.andesFabItemsContainer.childCount.minus(1)
            var lastBottom = 0

            // Walking from the last row to the first accumulates heights; with three 40px rows,
            // row 2 is shifted 40, row 1 80 and row 0 120, so higher rows start farther down.
            for (i in size downTo 0) {
                val currentButton = binding.andesFabItemsContainer.getChildAt(i)
                currentButton?.let {
                    // A zero spec is UNSPECIFIED, so each row reports its wrap-content height.
                    currentButton.measure(
                        0,
                        0
                    )

                    lastBottom += currentButton.measuredHeight

                    currentButton.translationY = lastBottom.toFloat()
                    currentButton.alpha = 0f
                }
            }
            setFloatingFabPosition()
            // Re-measures so the new margins take effect; the measured flag stops this call from
            // repeating the block.
            this.measure(widthMeasureSpec, heightMeasureSpec)
            runEnterAnimations(binding)
        }
    }

    private fun setFloatingFabPosition() {
        with(binding.andesFabContainer) {
            val params = layoutParams as MarginLayoutParams
            // With location (1000, 1800) and a 200×150 container, this gives leftMargin 800 and
            // topMargin 1650.
            params.leftMargin = location.x - measuredWidth
            params.topMargin = location.y - measuredHeight
            layoutParams = params
        }
    }

    /**
     * Update the size and location from the X value of the parent component.
     */
    internal fun updateSizeAndLocation(targetPoint: Point) {
        // The helper receives the original anchor x and the new target x; the stored location
        // itself is left unchanged.
        updateSizeAndLocation(binding, location.x, targetPoint.x)
    }

    /**
     * Use pre draw listener to move first animation accessibility focus
     */
    private fun setInitAccessibility() {
        viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // Targets the row created from the first list entry.
                val subMenuButton = binding.andesFabItemsContainer.getChildAt(0) as LinearLayout
                subMenuButton.performAccessibilityAction(
                    AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
                    null
                )
                // Focus is moved only on the first draw
                viewTreeObserver.removeOnPreDrawListener(this)
                // Returning true lets the first frame draw normally.
                return true
            }
        })
    }
}
