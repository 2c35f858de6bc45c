package com.quanerex.android.andesui.track

/**
 * Monitoring component Interface.
 */
interface AndesMonitoringService {

    /**
     * Send component customization metrics. Does nothing by default.
     * If you want to send metrics to other tools, override this method.
     */
    fun sendCustomizationMetric(data: AndesMetricsData) { }

}
