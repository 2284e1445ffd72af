/*
 * Holds the alert stream for the alert screen. On creation it gathers the uids of devices the user
 * may view and asks AlertRepo for server alerts for those devices, with no category filter. Each
 * later getAlert or getAllAlert call replaces alerts, so the field always holds the most recent
 * query.
 */
package com.syvolin.alertui

import android.text.format.DateUtils
import androidx.lifecycle.ViewModel
import androidx.paging.PagedList
import com.syvolin.yicamerasdkcore.DevicesManager
import com.syvolin.yicamerasdkcore.alertmodel.Alert
import com.syvolin.yicamerasdkcore.alertmodel.AlertModuleManager
import com.syvolin.yicamerasdkcore.alertmodel.AlertRepo
import com.syvolin.yicamerasdkcore.util.DateUtil
import io.reactivex.Observable
import java.util.ArrayList

class AlertViewModel : ViewModel() {

    companion object {
        /**
         * This page size is shared by every instance, so setPageSize affects all later readers.
         */
        var page = 20

        fun setPageSize(value: Int) {
            page = value
        }
    }
    var alerts: Observable<PagedList<Alert>>
    var deviceList: MutableList<String> = ArrayList()
    init {
        val list = DevicesManager.getDeviceList()
        for (deviceInfo in list) {
            if (deviceInfo.hasViewPermission()) {
                this.deviceList.add(deviceInfo.uid)
            }
        }
        val userId = AlertModuleManager.getUserId()
        // The range runs from Alert.expireTimeInMilliSecond to today's midnight plus one day,
        // which is the next midnight, so all of today is included.
        alerts = getAlert(
            userId,
            true,
            deviceList.toTypedArray(),
            Alert.expireTimeInMilliSecond,
            DateUtil.getTodayZeroTime() + DateUtils.DAY_IN_MILLIS,
            IntArray(0)
        )
    }

    fun getAlert(
        userid: String,
        fromserver: Boolean,
        did: Array<String>,
        fromtime: Long,
        totime: Long,
        categories: IntArray
    ): Observable<PagedList<Alert>> {
        return AlertRepo.instance().getAlert(userid, fromserver, did, fromtime, totime, categories).apply { this.also { alerts = it } }
    }

    fun getAllAlert(): Observable<PagedList<Alert>> {
        return AlertRepo.instance().allAlerts.apply { this.also { alerts = it } }
    }

    fun updateAlert(alert: Alert) {
        AlertRepo.instance().updateAlerts(alert)
    }
}
