/*
 * Animates the opening and closing of a nested floating action button group, plus a horizontal
 * slide of its container. The exit path walks the item container's ViewGroup children from last to
 * first and builds fade, slide and label-fade animators for each. It plays the label fades first,
 * then the slides together with a dimmer fade and delayed item fades, and calls the caller's
 * callback at the end. The enter path reverses this: items fade in and slide back to zero offset
 * while the dimmer darkens, then labels fade in, and the collapsed button's text is set once
 * everything ends.
 */
package com.quanerex.android.andesui.floatingactionbuttonnested.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.quanerex.android.andesui.R
import com.quanerex.android.andesui.databinding.AndesInternalFabGroupBinding
import com.quanerex.android.andesui.floatingactionbutton.behavior.AndesFloatingActionButtonBehavior
import com.quanerex.android.andesui.floatingactionbutton.util.getTokenColor

/**
 * Durations in milliseconds; FAB_ALPHA_DURATION is also reused as the length of the horizontal
 * slide in updateSizeAndLocation.
 */
private const val FAB_ITEMS_TRANSLATION_DURATION = 450L
private const val FAB_ALPHA_DURATION = 100L
private const val FAB_DIMMER_DURATION = 200L

internal fun runExitAnimations(binding: AndesInternalFabGroupBinding, onFinish: () -> Unit) {
    val alphaAnimators = mutableListOf<ObjectAnimator>()
    val fabTranslationAnimators = mutableListOf<ObjectAnimator>()
    val iconAlphaAnimators = mutableListOf<ObjectAnimator>()

    // Running total of measured heights, so each item slides further than the one after it. With
    // three 56 px items, the loop reaches the last first: last moves 56, middle 112, first 168.
    var translation = 0f
    val fabContainer = binding.andesFabItemsContainer
    for (i in fabContainer.childCount - 1 downTo 0) {
        val child = fabContainer.getChildAt(i)

        // Children that are not ViewGroups get no animators and add nothing to the running
        // translation; each ViewGroup's first child is faded as its label.
        if (child is ViewGroup) {
            translation += child.measuredHeight.toFloat()

            // Hides FAB item.
            alphaAnimators.add(fabAlphaAnimation(child, 0f))

            // Closes FAB nested at correct translation.
            fabTranslationAnimators.add(
                    fabTranslationYAnimation(
                            child,
                            translation,
                            AccelerateInterpolator()
                    )
            )

            // Hides labels
            iconAlphaAnimators.add(fabAlphaAnimation(child.getChildAt(0), 0f))
        }
    }

    val context = binding.root.context

    // Labels fade out first, then items slide down while the dimmer fades and items fade out.
    buildAnimatorSet {
        // The slide phase begins only after every label fade has ended (100 ms). The slides then
        // run 450 ms, and the item fades start 350 ms in and last 100 ms, so they end with the
        // slides at about 550 ms overall.
        playSequentially(
                buildAnimatorSet { playTogether(iconAlphaAnimators.toList()) },
                buildAnimatorSet {
                    playTogether(
                            *fabTranslationAnimators.toTypedArray(),
                            dimmerAnimation(
                                    binding.root,
                                    getTokenColor(context, R.styleable.AndesFabTokens_andesFabNestingDimmerColorFill,
                                            R.color.andes_color_gray_800).colorInt(context),
                                    0,
                                    AccelerateInterpolator()
                            ),
                            buildAnimatorSet {
                                playTogether(alphaAnimators.toList())
                                startDelay = 350L
                            }
                    )
                }
        )

        // The outer set fires onAnimationEnd after its last phase and also when it is cancelled,
        // so onFinish runs in both cases.
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onFinish.invoke()
            }
        })
    }.start()
}

internal fun runEnterAnimations(binding: AndesInternalFabGroupBinding) {
    val fabTranslationAnimators = mutableListOf<ObjectAnimator>()
    val alphaAnimators = mutableListOf<ObjectAnimator>()
    val iconAlphaAnimations = mutableListOf<ObjectAnimator>()
    val fabContainer = binding.andesFabItemsContainer

    // Enter targets translation 0 for every item, undoing the offsets that runExitAnimations left;
    // no heights are summed here.
    for (i in fabContainer.childCount - 1 downTo 0) {
        val child = fabContainer.getChildAt(i)
        if (child is ViewGroup) {
            // Shows FAB item
            alphaAnimators.add(fabAlphaAnimation(child, 1f))

            // Shows FAB Nested items on their correct positions.
            fabTranslationAnimators.add(
                    fabTranslationYAnimation(child, 0f, DecelerateInterpolator())
            )

            // Shows labels
            iconAlphaAnimations.add(fabAlphaAnimation(child.getChildAt(0), 1f))
        }
    }

    val context = binding.root.context

    // Items fade in and slide up with the dimmer, then labels fade in.
    buildAnimatorSet {
        // The first phase lasts as long as its longest member, the 450 ms slide, and only then do
        // the 100 ms label fades begin.
        playSequentially(
                buildAnimatorSet {
                    playTogether(
                            *alphaAnimators.toTypedArray(),
                            *fabTranslationAnimators.toTypedArray(),
                            dimmerAnimation(
                                    binding.root,
                                    0,
                                    getTokenColor(context, R.styleable.AndesFabTokens_andesFabNestingDimmerColorFill,
                                            R.color.andes_color_gray_800).colorInt(context),
                                    DecelerateInterpolator()
                            )
                    )
                },
                buildAnimatorSet {
                    playTogether(iconAlphaAnimations.toList())
                }
        )

        // The collapsed button's text is replaced only after both phases finish, not when the
        // animation starts.
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                binding.andesFabNestedCollapsed.text =
                        binding.andesFabNestedCollapsed.context.resources.getString(
                                R.string.andes_fab_nested_dismiss_description)
            }
        })
    }.start()
}

internal fun updateSizeAndLocation(binding: AndesInternalFabGroupBinding, from: Int, to: Int) {
    // The target is absolute, not added to the current translation: from = 100, to = 40 moves the
    // container to -60 px from its laid-out x.
    ObjectAnimator.ofFloat(binding.andesFabContainer, View.TRANSLATION_X, (to - from).toFloat()).apply {
        interpolator = AccelerateDecelerateInterpolator()
        duration = FAB_ALPHA_DURATION
        addListener(object : AnimatorListenerAdapter() {
            // The behavior switches as soon as the slide starts, before the container has moved.
            override fun onAnimationStart(animation: Animator) {
                binding.andesFabNestedCollapsed.behavior = AndesFloatingActionButtonBehavior.COLLAPSED
            }
        })
        start()
    }
}

/**
 * Animates from the view's current alpha to alphaValue, so calling it on a view already at that
 * value changes nothing.
 */
private fun fabAlphaAnimation(child: View, alphaValue: Float) = ObjectAnimator.ofFloat(child, View.ALPHA, alphaValue).apply {
    interpolator = LinearInterpolator()
    duration = FAB_ALPHA_DURATION
}

private fun fabTranslationYAnimation(
    child: View,
    translation: Float,
    interpolator: Interpolator
) = ObjectAnimator.ofFloat(child, View.TRANSLATION_Y, translation).apply {
    this.interpolator = interpolator
    duration = FAB_ITEMS_TRANSLATION_DURATION
}

/**
 * Interpolates in ARGB space and writes each frame's color straight to the given view's
 * background; the callers pass the binding root.
 */
private fun dimmerAnimation(child: View, colorFrom: Int, colorTo: Int, interpolator: Interpolator) =
        ValueAnimator.ofArgb(colorFrom, colorTo)
                .apply {
                    duration = FAB_DIMMER_DURATION
                    this.interpolator = interpolator
                    addUpdateListener { animation -> child.setBackgroundColor(animation.animatedValue as Int) }
                }

/**
 * Only builds and configures the set; callers must call start themselves.
 */
private fun buildAnimatorSet(block: AnimatorSet.() -> Unit) = AnimatorSet().apply(block)
