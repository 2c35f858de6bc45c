package com.quanerex.android.andesui.track

import android.content.Context
import com.quanerex.android.andesui.utils.parseStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TEST = " - Test"

/**
 * Sends the token customization of a component, if any, when metrics are enabled.
 *
 * @param componentName Name of customization component in your class.
 * @param styleableResId Array of attributes of your component. Use R.styleable.{YourComponentAttrs}
 * @param attrId Id of the attr styleable. Use R.attr.{YourComponentAttr}
 */
fun Context.sendTokenMetrics(componentName: String, styleableResId: IntArray, attrId: Int, isMetricsEnabled: Boolean) {
    if (isMetricsEnabled) {
        // Style parsing and sending run on the IO dispatcher, off the calling thread; nothing
        // waits for or cancels this job.
        CoroutineScope(Dispatchers.IO).launch {
            val data = parseStyle(this@sendTokenMetrics, styleableResId, attrId)
            // Nothing is sent when the style yields no attributes.
            if (data.isNotEmpty()) {
                addMetricService(componentName ?: componentName + TEST, AndesCustomizationType.Token, data)
            }
        }
    }
}

/**
 * Slot reports carry no data, only the component name and type.
 */
fun sendSlotMetrics(componentName: String, isSlotMetricsEnabled: Boolean) {
    if (isSlotMetricsEnabled) {
        CoroutineScope(Dispatchers.IO).launch {
            addMetricService(componentName, AndesCustomizationType.Slot)
        }
    }
}

fun addMetricService(component: String, type: AndesCustomizationType, data: Map<String, String> = mutableMapOf()) {
        val andesMetricsData = AndesMetricsData(
            component = component,
            customType = type,
            data = data
        )

    AndesMetrics.getService().sendCustomizationMetric(andesMetricsData)
}
