/*
 * Marks functions with a runtime-retained annotation that reflection can read while the program
 * runs.
 */
package com.quanerex.android.tokenization.data.annotation

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
internal annotation class Authenticated
