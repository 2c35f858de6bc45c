package com.quanerex.android.andesui.track

/**
 * Customization types in Andes library
 */
sealed class AndesCustomizationType {
    /**
     * Custom Customization (Modifiers)
     */
    object Modifier : AndesCustomizationType()

    /**
     * Tokenization customization
     */
    object Token : AndesCustomizationType()

    /**
     * Slotted View customization
     */
    object Slot : AndesCustomizationType()

    /**
     * The returned strings are the customization type labels carried in metrics data, so renaming
     * an object does not change what is reported.
     */
    override fun toString(): String {
        return when (this) {
            is Modifier -> "custom"
            is Token -> "tokens"
            is Slot -> "slots"
        }
    }
}
