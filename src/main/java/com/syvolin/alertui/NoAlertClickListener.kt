/*
 * Click listener for the no-alert hint; tapping does nothing.
 */
package com.syvolin.alertui

import android.view.View

internal object NoAlertClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
