/*
 * Builds one AndesSearchboxConfiguration from the view's attributes, the context's resources and
 * theme tokens, and the text currently in the input. create reads each dimension from the resource
 * id that the size object exposes. It picks colors through getTokenColor, passing a fallback color
 * resource with each token. Every choice that depends on the box type, size, enabled state or text
 * is handed to a private resolve helper. The object holds no fields, and the helpers only read
 * their arguments, so calling create again with new inputs yields a new configuration that shares
 * no state with the last one.
 */
package com.quanerex.android.andesui.searchbox.factory

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.View
import com.quanerex.android.andesui.R
import com.quanerex.android.andesui.color.toColor
import com.quanerex.android.andesui.dropdown.size.AndesDropdownSize
import com.quanerex.android.andesui.floatingmenu.width.AndesFloatingMenuWidth
import com.quanerex.android.andesui.searchbox.size.AndesSearchboxSizeInterface
import com.quanerex.android.andesui.searchbox.size.AndesSearchboxSizeLarge
import com.quanerex.android.andesui.searchbox.type.AndesSearchBoxType
import com.quanerex.android.andesui.searchbox.type.AndesSearchBoxTypeInterface
import com.quanerex.android.andesui.searchbox.type.AndesSplitIconSearchBoxType
import com.quanerex.android.andesui.searchbox.util.getTokenColor
import com.quanerex.android.andesui.utils.createColoredOutline

@SuppressWarnings("TooManyFunctions")
internal object AndesSearchboxConfigurationFactory {
    /**
     * Assembles the whole configuration in one pass. The context must resolve every resource id
     * the size object returns, because getDimension and getDimensionPixelSize throw
     * Resources.NotFoundException for a missing id. currentText feeds only the dismiss icon
     * visibility.
     */
    fun create(context: Context, andesSearchboxAttrs: AndesSearchboxAttrs, currentText: CharSequence): AndesSearchboxConfiguration {
        // Two views of the type are used below. The search icon padding and dropdown width helpers
        // receive the AndesSearchBoxType itself and test it for Simple. The dropdown padding,
        // visibility, list icon and chevron helpers receive its inner type object and test that
        // for AndesSplitIconSearchBoxType.
        return AndesSearchboxConfiguration(
            inputTextConfig = AndesSearchboxInputTextConfig(
                placeholder = resolvePlaceholder(context, andesSearchboxAttrs.placeholder),
                inputTextSize = context.resources.getDimension(andesSearchboxAttrs.size.size.inputTextSize),
                inputTextMargin = context.resources.getDimensionPixelSize(andesSearchboxAttrs.size.size.editTextGoneMarginEnd),
                inputTextColor = getTokenColor(
                    context,
                    R.styleable.AndesSearchboxTokens_andesSearchboxColorInputTextDefault,
                    R.color.andes_color_gray_900
                ),
                inputTextPlaceholderColor = getTokenColor(
                    context,
                    R.styleable.AndesSearchboxTokens_andesSearchboxColorPlaceholderDefault,
                    R.color.andes_color_gray_550
                )
            ),

            searchIconConfig = AndesSearchboxSearchIconConfig(
                searchIconSizeHeight = context.resources.getDimensionPixelSize(andesSearchboxAttrs.size.size.searchIconHeight),
                searchIconSizeWidth = context.resources.getDimensionPixelSize(andesSearchboxAttrs.size.size.searchIconWidth),
                searchIconPaddingLeft = resolveSearchIconPaddingLeft(
                    context,
                    andesSearchboxAttrs.searchBoxType,
                    andesSearchboxAttrs.size.size
                ),
                searchIconPaddingRight = resolveSearchIconPaddingRight(
                    context,
                    andesSearchboxAttrs.searchBoxType,
                    andesSearchboxAttrs.size.size
                ),
                searchIconPaddingVertical = context.resources
                    .getDimensionPixelSize(andesSearchboxAttrs.size.size.searchIconPaddingVertical),

                searchIconColor = getTokenColor(
                    context,
                    R.styleable.AndesSearchboxTokens_andesSearchboxColorSearchDefault,
                    R.color.andes_color_gray_550
                )
            ),

            dismissIconConfig = AndesSearchboxDismissIconConfig(
                dismissIconHeight = context.resources.getDimensionPixelSize(andesSearchboxAttrs.size.size.dismissIconHeight),
                dismissIconWidth = context.resources.getDimensionPixelSize(andesSearchboxAttrs.size.size.dismissIconWidth),

                dismissIconPaddingLeft = context.resources
                    .getDimensionPixelSize(andesSearchboxAttrs.size.size.dismissIconPaddingLeft),
                dismissIconPaddingRight = context.resources
                    .getDimensionPixelSize(andesSearchboxAttrs.size.size.dismissIconPaddingRight),
                dismissIconPaddingVertical = context.resources
                    .getDimensionPixelSize(andesSearchboxAttrs.size.size.dismissIconPaddingVertical),
                dismissIconVisibility = resolveDismissIconVisibility(
                    andesSearchboxAttrs.isSearchboxEnabled, currentText
                ),
                dismissIconColor = getTokenColor(
                    context,
                    R.styleable.AndesSearchboxTokens_andesSearchboxColorClearDefault,
                    R.color.andes_color_gray_550
                )
            ),

            dropdownConfig = AndesSearchboxDropdownConfig(
                dividerPaddingLeft = context.resources
                    .getDimensionPixelSize(andesSearchboxAttrs.size.size.itemDividerPaddingLeftSplit),
                dividerHeight = context.resources.
                getDimensionPixelSize(andesSearchboxAttrs.size.size.dropdownItemDividerHeight),
                dividerWidth = context.resources.
                getDimensionPixelSize(andesSearchboxAttrs.size.size.dropdownItemDividerWidth),
                dividerColor = getTokenColor(
                    context,
                    R.styleable.AndesSearchboxTokens_andesSearchboxSplitColorDividerDefault,
                    R.color.andes_gray_250
                ),
                dropdownPaddingLeft =
                context.resources.getDimensionPixelSize(andesSearchboxAttrs.size.size.dropDownPaddingLeftSplit),
                dropdownPaddingTop =
                resolvePaddingTopSplit(andesSearchboxAttrs.searchBoxType.type, andesSearchboxAttrs.size.size, context),
                dropdownPaddingBottom =
                resolvePaddingBottomSplit(andesSearchboxAttrs.searchBoxType.type, andesSearchboxAttrs.size.size, context),
                dropdownPaddingRight =
                context.resources.getDimensionPixelSize(andesSearchboxAttrs.size.size.dropDownPaddingRightSplit),
                dropdownSize = resolveSizeDropdown(andesSearchboxAttrs.size.size)
            ),

            fabAnimationActions = andesSearchboxAttrs.behavior.behavior.animationActions,
            fabAnimationAnchor = resolveAnimationAnchor(andesSearchboxAttrs.animateLtr),
            fabInitialVisibility = andesSearchboxAttrs.behavior.behavior.initialVisibility,
            fabInitialWidth = andesSearchboxAttrs.behavior.behavior.initialWidth,
            fabInitialAlpha = andesSearchboxAttrs.behavior.behavior.initialAlpha,

            isSearchBoxEnabled = andesSearchboxAttrs.isSearchboxEnabled,
            background = resolveBackground(context, andesSearchboxAttrs.isSearchboxEnabled),

            dropdownVisibility =
            resolveDropdownVisibility(andesSearchboxAttrs.searchBoxType.type, andesSearchboxAttrs.size.size),
            dropdownWidth = resolveWidthDropdown(andesSearchboxAttrs.searchBoxType, andesSearchboxAttrs.floatingMenuWidth),
            listIcon = andesSearchboxAttrs.searchBoxType.type.list,
            marginLeftChevron = resolveMarginLeftChevron(andesSearchboxAttrs.searchBoxType.type)
        )
    }

    /**
     * Passes the type's marginLeftChevron through unchanged. Unlike most of the spacing values
     * here, it is not looked up with getDimensionPixelSize, so it is used exactly as the type
     * object supplies it.
     */
    private fun resolveMarginLeftChevron(type: AndesSearchBoxTypeInterface): Int {
        return type.marginLeftChevron
    }

    /**
     * A split-icon type gets the IconSplit bottom padding resource. Every other inner type gets
     * the plain Split resource. Both values go through getDimensionPixelSize, which rounds to
     * whole pixels.
     */
    private fun resolvePaddingBottomSplit(type: AndesSearchBoxTypeInterface, size: AndesSearchboxSizeInterface, context: Context): Int {
       return if (type is AndesSplitIconSearchBoxType) {
            context.resources
                .getDimensionPixelSize(size.dropdownPaddingBottomIconSplit)
        } else {
            context.resources
                .getDimensionPixelSize(size.dropDownPaddingBottomSplit)
        }
    }

    /**
     * Mirrors resolvePaddingBottomSplit for the top padding. Keep both in step when a new inner
     * type needs its own dropdown spacing.
     */
    private fun resolvePaddingTopSplit(type: AndesSearchBoxTypeInterface, size: AndesSearchboxSizeInterface, context: Context): Int {
        return if (type is AndesSplitIconSearchBoxType) {
                context.resources
                .getDimensionPixelSize(size.dropdownPaddingTopIconSplit)
        } else {
            context.resources
                .getDimensionPixelSize(size.dropDownPaddingTopSplit)
        }
    }

    /**
     * The dropdown size is tied to the searchbox size object, so choosing a searchbox size also
     * fixes the dropdown size.
     */
    private fun resolveSizeDropdown(size: AndesSearchboxSizeInterface): AndesDropdownSize {
        return size.dropdownSize
    }

    /**
     * Only the Simple variant gets the plain right padding. Any other AndesSearchBoxType variant,
     * including one added later, falls into the Split branch.
     */
    @SuppressWarnings("NestedBlockDepth")
    private fun resolveSearchIconPaddingRight(
        context: Context,
        searchBoxType: AndesSearchBoxType,
        size: AndesSearchboxSizeInterface
    ): Int {
        return if (searchBoxType is AndesSearchBoxType.Simple) {
            context.resources
                .getDimensionPixelSize(size.searchIconPaddingRight)
        } else {
            context.resources
                .getDimensionPixelSize(size.searchIconPaddingRightSplit)
        }
    }

    /**
     * A Simple box always gets a Fixed menu width and ignores floatingMenuWidth. Every other
     * variant lets resolveWidth interpret the attribute.
     */
    private fun resolveWidthDropdown(type: AndesSearchBoxType, widthDropdown: Int): AndesFloatingMenuWidth {
        return if (type is AndesSearchBoxType.Simple) {
            AndesFloatingMenuWidth.Fixed
        } else {
            resolveWidth(widthDropdown)
        }
    }

    /**
     * Zero and negative values both map to Fixed, and a positive value becomes a Custom width
     * carrying that number unchanged. For example, 240 gives Custom(240), while 0 or -1 gives
     * Fixed.
     */
    private fun resolveWidth(widthDropdown: Int): AndesFloatingMenuWidth =
        when {
            widthDropdown == 0 -> AndesFloatingMenuWidth.Fixed
            widthDropdown > 0 -> AndesFloatingMenuWidth.Custom(widthDropdown)
            else -> AndesFloatingMenuWidth.Fixed
        }

    /**
     * Uses the same Simple-versus-other test as resolveSearchIconPaddingRight, this time choosing
     * between the left padding resources.
     */
    @SuppressWarnings("NestedBlockDepth")
    private fun resolveSearchIconPaddingLeft(
        context: Context,
        typeSearchBox: AndesSearchBoxType,
        size: AndesSearchboxSizeInterface
    ): Int {
        return if (typeSearchBox is AndesSearchBoxType.Simple) {
            context.resources
                .getDimensionPixelSize(size.searchIconPaddingLeft)
        } else {
                context.resources
                    .getDimensionPixelSize(size.searchIconPaddingLeftSplit)
        }
    }

    /**
     * A large box with a split-icon type always hides its dropdown, whatever the type reports.
     * Every other size and type pair takes the Int from the type's dropdownVisibility as given.
     */
    @SuppressWarnings("ComplexCondition")
    private fun resolveDropdownVisibility(type: AndesSearchBoxTypeInterface, size: AndesSearchboxSizeInterface): Int {
        return if (size is AndesSearchboxSizeLarge && type is AndesSplitIconSearchBoxType) {
            View.GONE
        } else {
            type.dropdownVisibility()
        }
    }

    /**
     * An enabled box gets a StateListDrawable with a focused outline and an enabled outline. A
     * disabled box gets one static outline built from fixed color resources, so theme tokens do
     * not change its look.
     */
    private fun resolveBackground(context: Context, isSearchboxEnabled: Boolean): Drawable? {
        val drawable = if (isSearchboxEnabled) {
            val stateListDrawable = StateListDrawable()
            // StateListDrawable uses the first entry whose state spec matches the view. A focused,
            // enabled view matches both entries, so the focused entry must be added first. If the
            // order were reversed, the focus border would never appear. The stroke dimension is
            // cut to an Int by toInt, so 2.75 becomes 2.
            stateListDrawable.addState(
                intArrayOf(android.R.attr.state_focused),
                createColoredOutline(
                    context.resources.getDimension(R.dimen.andes_searchbox_focused_stroke).toInt(),
                    getTokenColor(
                        context,
                        R.styleable.AndesSearchboxTokens_andesSearchboxColorBorderActive,
                        R.color.andes_color_blue_500
                    ),
                    context.resources.getDimension(R.dimen.andes_searchbox_corner_radius),
                    toColor(R.color.andes_bg_color_white, context)
                )
            )

            // Covers every enabled state left over after focus. Its border and fill colors come
            // from theme tokens. The focused entry above, by contrast, takes its fill from a fixed
            // white color resource rather than a token.
            stateListDrawable.addState(
                intArrayOf(android.R.attr.state_enabled),
                createColoredOutline(
                    context.resources.getDimension(R.dimen.andes_searchbox_simple_stroke).toInt(),
                    getTokenColor(
                        context,
                        R.styleable.AndesSearchboxTokens_andesSearchboxColorBorderDefault,
                        R.color.andes_gray_250
                    ),
                    context.resources.getDimension(R.dimen.andes_searchbox_corner_radius),
                    getTokenColor(
                        context,
                        R.styleable.AndesSearchboxTokens_andesSearchboxColorFillDefault,
                        R.color.andes_color_white
                    )
                )
            )

            stateListDrawable
        } else {
            // Uses the same simple stroke and corner radius as the enabled entry. Its border gray
            // and white fill are fixed color resources rather than theme tokens.
            createColoredOutline(
                context.resources.getDimension(R.dimen.andes_searchbox_simple_stroke).toInt(),
                toColor(R.color.andes_gray_250, context),
                context.resources.getDimension(R.dimen.andes_searchbox_corner_radius),
                toColor(R.color.andes_bg_color_white, context)
            )
        }
        return drawable

    }

    /**
     * A disabled box never shows the clear icon. An enabled box shows it only when the text has at
     * least one character: "a" gives VISIBLE and an empty sequence gives GONE. Whitespace counts
     * as text, because isNotEmpty checks only the length.
     */
    private fun resolveDismissIconVisibility(isSearchboxEnabled: Boolean, currentText: CharSequence): Int {
        if (!isSearchboxEnabled) return View.GONE
        return if (currentText.isNotEmpty()) View.VISIBLE else View.GONE
    }

    /**
     * Only null triggers the fallback to the default string resource. Any non-null attribute value
     * is used unchanged, even a blank one.
     */
    private fun resolvePlaceholder(context: Context, placeHolderText: String?): String {
        return placeHolderText ?: context.getString(R.string.andes_searchbox_placeholder_default)
    }

    // Anchor code used by the animation: 6 when animating left to right, 7 otherwise
    private fun resolveAnimationAnchor(animateLtr: Boolean): Int {
        return if (animateLtr) {
            6
        } else {
            7
        }
    }
}
