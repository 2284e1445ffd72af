package com.syvolin.yicamerasdkcore.alertmodel

import com.syvolin.yicamerasdkcore.AppDataBase

/**
 * Holds the signed-in user and the local store for the alert module.
 */
class AlertModuleManager {
    companion object {
        private var userId: String = ""
        var db: AppDataBase? = null
            private set

        @JvmStatic
        fun init(userId: String?, db: AppDataBase?) {
            this.userId = userId ?: ""
            this.db = db
        }

        @JvmStatic
        fun getUserId(): String = userId
    }
}
