/*
 * Keeps the user's devices in one SQLite table whose columns and types COLUMNS lists. onCreate
 * builds the table from that list with uid as primary key, and onUpgrade drops and rebuilds it,
 * discarding stored rows. replace rewrites all rows in one transaction, and the two update methods
 * change one column of the row with a given uid. getAllDevices reads every row back through
 * toDevice. The column names in COLUMNS, toValues and toDevice must stay in step. getInstance
 * keeps one helper and makes a new one when handed a different Application.
 */
package com.syvolin.yicamerasdkcore

import android.app.Application
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.syvolin.yicamerasdkcore.device.DeviceInfo
import io.reactivex.Single

/**
 * The local store of the user's devices (SQLite), so that they are known before the cloud answers.
 * A row holds what the DeviceInfo constructor takes.
 */
class AppDataBase private constructor(private val application: Application) : SQLiteOpenHelper(application, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // The DDL comes from COLUMNS, e.g. "CREATE TABLE device (uuid TEXT, nick_name TEXT, uid
        // TEXT NOT NULL, …, PRIMARY KEY(uid))". Adding a column there also needs a matching put in
        // toValues and a read in toDevice.
        db.execSQL("CREATE TABLE $TABLE (" + COLUMNS.joinToString(", ") { "${it.first} ${it.second}" } + ", PRIMARY KEY(uid))")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Every stored device is lost on a version change; the table comes back empty until the
        // next replace.
        db.execSQL("DROP TABLE IF EXISTS $TABLE")
        onCreate(db)
    }

    /**
     * fromCallable defers the query until subscription and runs it on whatever thread subscribes,
     * since no scheduler is applied here.
     */
    fun getAllDevices(): Single<List<DeviceInfo>> = Single.fromCallable {
        val devices = ArrayList<DeviceInfo>()
        // Null columns select every column. use closes the cursor even if toDevice throws.
        readableDatabase.query(TABLE, null, null, null, null, null, null).use { c ->
            while (c.moveToNext()) {
                devices.add(toDevice(c))
            }
        }
        devices
    }

    /** The stored devices become exactly these. */
    fun replace(devices: List<DeviceInfo>) {
        val db = writableDatabase
        // Delete and inserts share one transaction: if anything throws before
        // setTransactionSuccessful, endTransaction rolls back and the old rows stay.
        db.beginTransaction()
        try {
            db.delete(TABLE, null, null)
            for (device in devices) {
                // SQLiteDatabase.insert returns -1 instead of throwing on a constraint failure. A
                // second device with an already inserted uid is therefore dropped, and the first
                // one is kept.
                db.insert(TABLE, null, toValues(device))
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun updateDevicePassword(uid: String, password: String) {
        // Only the named column changes; the other fields of the row keep their stored values.
        update(uid, ContentValues().apply { put("view_password", password) })
    }

    fun updateTimeZone(uid: String, timeZone: String) {
        update(uid, ContentValues().apply { put("time_zone", timeZone) })
    }

    private fun update(uid: String, values: ContentValues) {
        // When no row has this uid, nothing is written and no error is raised.
        writableDatabase.update(TABLE, values, "uid = ?", arrayOf(uid))
    }

    /**
     * Keys must equal the column names in COLUMNS, or the insert fails for an unknown column.
     */
    private fun toValues(d: DeviceInfo) = ContentValues().apply {
        put("uuid", d.UUID); put("nick_name", d.nickName); put("uid", d.UID); put("did", d.DID)
        put("p2p_id", d.P2PID); put("show_did", d.showDid); put("description", d.description)
        put("view_account", d.viewAccount); put("view_password", d.viewPassword); put("is_private", d.isPrivate)
        put("is_public", d.isPublic); put("is_share", d.isShare); put("is_my", d.isMy); put("type", d.type)
        put("tnp_server_string", d.tnpServerString); put("tnp_license_key", d.tnpLicenseKey)
        put("latitude", d.latitude); put("longitude", d.longitude); put("model", d.model); put("s_name", d.sName)
        put("local_ip", d.localIp); put("product_id", d.productId); put("mac", d.mac); put("parent_did", d.parentDid)
        put("parent_model", d.parentModel); put("is_media_encrypted", d.isMediaEncrypted)
        put("is_verify_code", d.isVerifyCode); put("is_set_pincode", d.isSetPincode); put("time_zone", d.timeZone)
        put("language", d.language); put("share_type", d.shareType); put("share_count", d.shareCount)
        put("from_user", d.fromUser); put("is_utc", d.isUtc); put("access_right", d.accessRight)
        put("access_count", d.accessCount); put("shared_by", d.sharedBy); put("shared_time", d.sharedTime)
        put("last_access_time", d.lastAccessTime); put("is_group_bindable", d.isGroupBindable); put("wakeup", d.wakeup)
    }

    private fun toDevice(c: Cursor): DeviceInfo {
        // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing from the
        // cursor, rather than returning a default.
        fun s(name: String): String? = c.getString(c.getColumnIndexOrThrow(name))
        fun i(name: String): Int = c.getInt(c.getColumnIndexOrThrow(name))
        // Any nonzero stored integer reads as true.
        fun b(name: String): Boolean = i(name) != 0
        fun d(name: String): Double = c.getDouble(c.getColumnIndexOrThrow(name))
        // Arguments are positional, so this order has to follow the DeviceInfo constructor's
        // parameter order exactly. A swap between two columns of the same type would compile and
        // silently mix fields.
        return DeviceInfo(s("uuid"), s("nick_name"), s("uid"), s("did"), s("p2p_id"), s("show_did"),
                s("description"), s("view_account"), s("view_password"), b("is_private"),
                b("is_public"), b("is_share"), b("is_my"), i("type"), s("tnp_server_string"),
                s("tnp_license_key"), d("latitude"), d("longitude"), s("model"), s("s_name"),
                s("local_ip"), s("product_id"), s("mac"), s("parent_did"), s("parent_model"),
                b("is_media_encrypted"), b("is_verify_code"), i("is_set_pincode"), s("time_zone"),
                s("language"), i("share_type"), i("share_count"), s("from_user"), b("is_utc"),
                i("access_right"), i("access_count"), i("shared_by"), i("shared_time"), i("last_access_time"),
                b("is_group_bindable"), b("wakeup"))
    }

    companion object {
        private const val DB_NAME = "yicamerasdk.db"
        /**
         * Raising this makes onUpgrade run on existing installs, which drops the table.
         */
        private const val DB_VERSION = 1
        private const val TABLE = "device"
        /**
         * Each pair is a column name and its SQLite type. The list order only sets the column
         * order of the created table.
         */
        private val COLUMNS = listOf(
                "uuid" to "TEXT", "nick_name" to "TEXT", "uid" to "TEXT NOT NULL", "did" to "TEXT",
                "p2p_id" to "TEXT", "show_did" to "TEXT", "description" to "TEXT", "view_account" to "TEXT",
                "view_password" to "TEXT", "is_private" to "INTEGER", "is_public" to "INTEGER", "is_share" to "INTEGER",
                "is_my" to "INTEGER", "type" to "INTEGER", "tnp_server_string" to "TEXT", "tnp_license_key" to "TEXT",
                "latitude" to "REAL", "longitude" to "REAL", "model" to "TEXT", "s_name" to "TEXT",
                "local_ip" to "TEXT", "product_id" to "TEXT", "mac" to "TEXT", "parent_did" to "TEXT",
                "parent_model" to "TEXT", "is_media_encrypted" to "INTEGER", "is_verify_code" to "INTEGER",
                "is_set_pincode" to "INTEGER", "time_zone" to "TEXT", "language" to "TEXT", "share_type" to "INTEGER",
                "share_count" to "INTEGER", "from_user" to "TEXT", "is_utc" to "INTEGER", "access_right" to "INTEGER",
                "access_count" to "INTEGER", "shared_by" to "INTEGER", "shared_time" to "INTEGER",
                "last_access_time" to "INTEGER", "is_group_bindable" to "INTEGER", "wakeup" to "INTEGER")

        /**
         * Held across calls; replaced whenever getInstance gets a different Application.
         */
        private var instance: AppDataBase? = null

        /** Opens this application's store. */
        @JvmStatic
        @Synchronized
        fun getInstance(application: Application): AppDataBase {
            // Reuses the helper only if it was made with the very same Application object
            // (identity, not equals); otherwise a new helper becomes the instance.
            return instance?.takeIf { it.application === application } ?: AppDataBase(application).also { instance = it }
        }

        /** The store once opened, else null. */
        @JvmStatic
        fun getInstance(): AppDataBase? = instance
    }
}
