/*
 * Keeps one shared monitoring service; until configure replaces it, a default whose
 * sendCustomizationMetric does nothing answers getService.
 */
package com.quanerex.android.andesui.track

object AndesMetrics {

    private var service: AndesMonitoringService = object : AndesMonitoringService {}

    fun configure(service: AndesMonitoringService) {
        this.service = service
    }

    fun getService(): AndesMonitoringService = service
}
