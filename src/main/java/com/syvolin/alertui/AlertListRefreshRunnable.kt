/*
 * Runs after the adapter has applied a new paged list. On the UI thread, it ends whichever
 * pull-to-refresh gesture is pending and scrolls the alert list back to the top. The fragment's
 * header, footer and date-changed flags are each cleared once handled, so a single list update
 * answers each request only once.
 */
package com.syvolin.alertui

import androidx.recyclerview.widget.RecyclerView
import com.syvolin.base.view.AlertPullToRefresh

internal class AlertListRefreshRunnable(private val updater: AlertListUpdater) : Runnable {
    override fun run() {
        updater.fragment.runOnUiThread(Runnable {
            if (updater.fragment.headerRefresh) {
                updater.fragment.requireView().findViewById<AlertPullToRefresh>(R.id.alertPullToRefresh)!!.onHeaderRefreshComplete()
                updater.fragment.headerRefresh = false
                updater.fragment.requireView().findViewById<RecyclerView>(R.id.cameraAlertList)!!.layoutManager!!.scrollToPosition(0)
            }
            if (updater.fragment.footerRefresh) {
                updater.fragment.requireView().findViewById<AlertPullToRefresh>(R.id.alertPullToRefresh)!!.onFooterRefreshComplete()
                updater.fragment.footerRefresh = false
                updater.fragment.requireView().findViewById<RecyclerView>(R.id.cameraAlertList)!!.layoutManager!!.scrollToPosition(0)
            }
            // A date change has no refresh indicator to close, so only the scroll position is
            // reset.
            if (updater.fragment.dateChanged) {
                updater.fragment.dateChanged = false
                updater.fragment.requireView().findViewById<RecyclerView>(R.id.cameraAlertList)!!.layoutManager!!.scrollToPosition(0)
            }

        })
    }
}
