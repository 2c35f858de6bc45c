/*
 * Bundles what one customization metric hands to the monitoring service.
 */
package com.quanerex.android.andesui.track

data class AndesMetricsData(
    val component: String,
    val customType: AndesCustomizationType,
    val data: Map<String, String>
)
