/*
 * Receives each paged list of alerts emitted for the alert fragment and submits it to the adapter.
 * AlertListRefreshRunnable is passed as the commit callback, so refresh indicators close only
 * after the list is applied. It also switches the empty-state text: with an empty list it is shown
 * with the no-alert drawable and hint, and otherwise it is hidden.
 */
package com.syvolin.alertui

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.paging.PagedList
import com.syvolin.yicamerasdkcore.alertmodel.Alert
import io.reactivex.functions.Consumer

class AlertListUpdater(internal val fragment: NewAlertFragment) : Consumer<PagedList<Alert>> {

    override fun accept(pagedList: PagedList<Alert>) {
        Log.d(fragment.TAG, "updateAlertList size is " + pagedList.size)

        // In edit mode incoming lists are dropped, so the adapter keeps the list currently being
        // edited.
        if (fragment.mIsEdit) {
            return
        }
        for (alert in pagedList) {
            if (alert != null) {
                alert.isFaceAlert
            }
        }

        fragment.adapter.submitList(pagedList, AlertListRefreshRunnable(this))
        fragment.adapter.notifyDataSetChanged()
        if(pagedList.size==0) {
            fragment.requireView().findViewById<TextView>(R.id.alertNoCamera)!!.
                setCompoundDrawables(null, fragment.messageNoAlertDrawable, null, null)
            fragment.requireView().findViewById<TextView>(R.id.alertNoCamera)!!.setText(fragment.getString(R.string.alert_hint_noalert))
            fragment.requireView().findViewById<TextView>(R.id.alertNoCamera)!!.setOnClickListener(NoAlertClickListener)
            fragment.requireView().findViewById<TextView>(R.id.alertNoCamera)!!.visibility = View.VISIBLE
        }
        else {
            fragment.requireView().findViewById<TextView>(R.id.alertNoCamera)!!.visibility = View.GONE
        }

    }

}
