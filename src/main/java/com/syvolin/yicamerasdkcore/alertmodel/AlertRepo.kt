/*
 * Keeps the signed-in user's alerts in an alert table inside the database held by
 * AlertModuleManager, and serves them as lists and pages. fetch asks YiCameraSdkService for the
 * alerts of a time range, parses them and upserts each row. Alerts that are already known keep
 * their stored read, deleted and download state. Most lists are read back from the table by
 * select, which filters by user, devices, time and category and orders newest first. getAlert and
 * allAlerts emit a fresh PagedList at the start and again whenever updateAlerts signals changes.
 */
package com.syvolin.yicamerasdkcore.alertmodel

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import androidx.paging.PagedList
import androidx.paging.PositionalDataSource
import com.syvolin.yicamerasdkcore.YiCameraSdkService
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.json.JSONArray
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The user's alerts: fetched from the alert cloud and kept in a local table (in the alert module's
 * database), where their read and download state stays. Lists of them are read from the table.
 */
class AlertRepo private constructor() {

    /**
     * Carries no data; each item only tells open getAlert and allAlerts streams to build a new
     * PagedList. Being a PublishSubject, it reaches only streams already subscribed.
     */
    private val changes = PublishSubject.create<Any>()
    /**
     * Page loads run one at a time on this single background thread.
     */
    private val fetchExecutor = Executors.newSingleThreadExecutor()
    /**
     * Posts each PagedList notification to the main looper through a new Handler.
     */
    private val mainExecutor = Executor { Handler(Looper.getMainLooper()).post(it) }

    /**
     * Set to the helper whose database has already had the CREATE run. Comparing by identity makes
     * a new helper from AlertModuleManager.init trigger the CREATE again.
     */
    private var created: Any? = null

    /** The alert module's database (the signed-in user's), with the alert table. */
    private val db: SQLiteDatabase
        get() {
            // Throws NullPointerException if AlertModuleManager has no database yet, so init must
            // come before any access.
            val helper = AlertModuleManager.db!!
            val db = helper.writableDatabase
            if (created !== helper) {
                // IF NOT EXISTS makes a repeat run a no-op on a file that already has the table.
                db.execSQL("CREATE TABLE IF NOT EXISTS $TABLE (id TEXT PRIMARY KEY, user_id TEXT, did TEXT, time INTEGER, " +
                        "category INTEGER, yi_type INTEGER, yi_sub_type INTEGER, video_url TEXT, image_url TEXT, " +
                        "video_pwd TEXT, image_pwd TEXT, expire_time INTEGER, clicked INTEGER, deleted INTEGER, " +
                        "is_my INTEGER, progress INTEGER, message TEXT)")
                created = helper
            }
            return db
        }

    /** Fetches the alerts of [from, to] from the cloud into the table; the device's ones. */
    fun loadAlertListByDevice(userid: String, uid: String, from: Long, to: Long): Observable<List<Alert>> =
        fetch(userid, from, to).map { list -> list.filter { it.mDid == uid } }.toObservable()

    /**
     * Reads only the table, restricted to the user; the empty category array and limit -1 mean all
     * categories and all rows.
     */
    fun selectAlertListByDevice(userid: String, uids: Array<String>, from: Long, to: Long): Observable<List<Alert>> =
        Observable.fromCallable { select(userid, uids, from, to, IntArray(0), -1, 0) }

    /** The days (yyyy-MM-dd, local time) that hold alerts of the devices, newest first. */
    fun getAlertDays(uids: List<String>, categories: List<Int>): MutableList<String> {
        // Locale.US fixes the digits. The default time zone decides the day, so one alert may fall
        // on different days on phones in different zones.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val days = ArrayList<String>()
        // Reads across every user (null), from Alert.expireTimeInMilliSecond up to the maximum
        // time. Rows come newest first, so the list of days is newest first too; three alerts on
        // one day yield that day once.
        for (alert in select(null, uids.toTypedArray(), Alert.expireTimeInMilliSecond, Long.MAX_VALUE, categories.toIntArray(), -1, 0)) {
            val day = format.format(Date(alert.mTime))
            if (!days.contains(day)) {
                days.add(day)
            }
        }
        return days
    }

    /** Stores the alerts' state (read, download, addresses); open lists are read anew. */
    fun updateAlerts(vararg alerts: Alert) {
        // An alert whose id has no row changes nothing.
        for (alert in alerts) {
            db.update(TABLE, values(alert), "id = ?", arrayOf(alert.mId))
        }
        // One signal per call however many alerts were passed, so open lists rebuild once.
        changes.onNext(Unit)
    }

    /**
     * Asks the cloud for the alert again, for fresh addresses of its media: the alert itself, updated,
     * or an empty one when the cloud no longer has it.
     */
    fun updateAlertFromServer(alert: Alert): Observable<Alert> =
        fetch(alert.mUid ?: AlertModuleManager.getUserId(), alert.mTime, alert.mTime).map { list ->
            val fresh = list.firstOrNull { it.mId == alert.mId } ?: return@map Alert()
            // Only the media addresses, passwords and expiry are copied; the read and download
            // state of the passed alert stays as it is and is then written back.
            alert.mVideoUrl = fresh.mVideoUrl
            alert.mImageUrl = fresh.mImageUrl
            alert.videoPassword = fresh.videoPassword
            alert.photoPassword = fresh.photoPassword
            alert.mImageExpireTime = fresh.mImageExpireTime
            db.update(TABLE, values(alert), "id = ?", arrayOf(alert.mId))
            alert
        }.toObservable()

    /** The alerts of the devices in [from, to] of the categories (none: all), paged; again on each change. */
    fun getAlert(userid: String, fromserver: Boolean, did: Array<String>, from: Long, to: Long, categories: IntArray): Observable<PagedList<Alert>> {
        // With fromserver, the fetch result is discarded and its error swallowed, so the table's
        // current content still shows after a failed fetch. changes is subscribed only after this
        // first item, so a change signalled during the fetch is not seen.
        val loaded = if (fromserver) fetch(userid, from, to).toObservable().map { Unit as Any }.onErrorReturnItem(Unit) else Observable.just<Any>(Unit)
        return loaded.concatWith(changes).map { paged(userid, did, from, to, categories) }.subscribeOn(Schedulers.io())
    }

    /**
     * Builds on each access a stream for the current user with no device, time or category limit.
     */
    val allAlerts: Observable<PagedList<Alert>>
        get() = Observable.just<Any>(Unit).concatWith(changes)
            .map { paged(AlertModuleManager.getUserId(), null, 0, Long.MAX_VALUE, IntArray(0)) }.subscribeOn(Schedulers.io())

    /**
     * Parses and writes on the io thread; each parsed alert costs one lookup and one write.
     */
    private fun fetch(userid: String, from: Long, to: Long) =
        YiCameraSdkService.instance().getAlert(from, to).subscribeOn(Schedulers.io()).map { json ->
            val alerts = Alert.parseAlertListJson(userid, JSONArray(json.toString()))
            for (alert in alerts) {
                // a known alert keeps its read and download state; its addresses are the new ones
                val stored = db.query(TABLE, null, "id = ?", arrayOf(alert.mId), null, null, null).use { c ->
                    if (c.moveToFirst()) alert(c) else null
                }
                if (stored != null) {
                    alert.mIsClicked = stored.mIsClicked
                    alert.mIsDeleted = stored.mIsDeleted
                    alert.mDownloadTaskProgress = stored.mDownloadTaskProgress
                }
                // CONFLICT_REPLACE overwrites the row with the same id, and the state copied above
                // is written back along with it.
                db.insertWithOnConflict(TABLE, null, values(alert), SQLiteDatabase.CONFLICT_REPLACE)
            }
            alerts
        }

    private fun paged(userid: String, did: Array<String>?, from: Long, to: Long, categories: IntArray): PagedList<Alert> {
        val source = object : PositionalDataSource<Alert>() {
            override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<Alert>) {
                // The total count comes from loading every matching row and taking the size. start
                // and the first page size are then derived from it: with 45 rows, start 0 and a
                // requested size of 60, all 45 rows load at once.
                val total = select(userid, did, from, to, categories, -1, 0).size
                val start = computeInitialLoadPosition(params, total)
                callback.onResult(select(userid, did, from, to, categories, computeInitialLoadSize(params, start, total), start), start, total)
            }

            override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<Alert>) {
                callback.onResult(select(userid, did, from, to, categories, params.loadSize, params.startPosition))
            }
        }
        // Pages of 20 rows are loaded on fetchExecutor and delivered on the main thread.
        return PagedList.Builder(source, 20).setFetchExecutor(fetchExecutor).setNotifyExecutor(mainExecutor).build()
    }

    /** Rows of the user (null: any) and devices (null: all), newest first; limit -1: all. */
    private fun select(userid: String?, did: Array<String>?, from: Long, to: Long, categories: IntArray, limit: Int, offset: Int): List<Alert> {
        // Rows marked deleted are excluded, and both time bounds are inclusive.
        val where = StringBuilder("deleted = 0 AND time >= ? AND time <= ?")
        val args = arrayListOf(from.toString(), to.toString())
        if (userid != null) {
            where.append(" AND user_id = ?")
            args.add(userid)
        }
        if (did != null) {
            where.append(" AND did IN (" + did.joinToString(",") { "?" } + ")")
            args.addAll(did)
        }
        // CATEGORY_MESSAGE_ALL is removed from the filter. If nothing else is left, or the array
        // was empty, no category condition is added.
        val kinds = categories.filter { it != Alert.CATEGORY_MESSAGE_ALL }
        if (kinds.isNotEmpty()) {
            where.append(" AND category IN (" + kinds.joinToString(",") { "?" } + ")")
            args.addAll(kinds.map { it.toString() })
        }
        val result = ArrayList<Alert>()
        // SQLite reads "offset,limit" as skip then count: offset 40 with limit 20 gives "40,20",
        // the 41st to 60th newest rows.
        db.query(TABLE, null, where.toString(), args.toTypedArray(), null, null, "time DESC",
            if (limit < 0) null else "$offset,$limit").use { c ->
            while (c.moveToNext()) {
                result.add(alert(c))
            }
        }
        return result
    }

    private fun values(a: Alert) = ContentValues().apply {
        put("id", a.mId); put("user_id", a.mUid); put("did", a.mDid); put("time", a.mTime); put("category", a.mCategory)
        put("yi_type", a.mYiType); put("yi_sub_type", a.mYiSubType); put("video_url", a.mVideoUrl); put("image_url", a.mImageUrl)
        put("video_pwd", a.videoPassword); put("image_pwd", a.photoPassword); put("expire_time", a.mImageExpireTime)
        // is_my is stored explicitly as 1 or 0, and alert() reads only 1 as true.
        put("clicked", a.mIsClicked); put("deleted", a.mIsDeleted); put("is_my", if (a.mIsMy) 1 else 0)
        put("progress", a.mDownloadTaskProgress); put("message", a.message)
    }

    private fun alert(c: Cursor) = Alert().apply {
        fun s(name: String): String? = c.getString(c.getColumnIndexOrThrow(name))
        fun n(name: String): Long = c.getLong(c.getColumnIndexOrThrow(name))
        // Throws if a row's id is null.
        mId = s("id")!!; mUid = s("user_id"); mDid = s("did"); mTime = n("time"); mCategory = n("category").toInt()
        mYiType = n("yi_type").toInt(); mYiSubType = n("yi_sub_type").toInt(); mVideoUrl = s("video_url"); mImageUrl = s("image_url")
        videoPassword = s("video_pwd"); photoPassword = s("image_pwd"); mImageExpireTime = n("expire_time")
        mIsClicked = n("clicked").toInt(); mIsDeleted = n("deleted").toInt(); mIsMy = n("is_my") == 1L
        mDownloadTaskProgress = n("progress").toInt(); message = s("message")
    }

    companion object {
        private const val TABLE = "alert"
        /**
         * Created on first use and shared by every caller.
         */
        private val repo by lazy { AlertRepo() }

        @JvmStatic
        fun instance(): AlertRepo = repo
    }
}
