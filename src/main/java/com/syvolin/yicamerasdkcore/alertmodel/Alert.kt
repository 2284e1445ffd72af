/*
 * Holds one camera alert record (category, device, time, media URLs with their passwords, download
 * state) and turns a server JSON array into such records in parseAlertListJson, which derives
 * mCategory from type, sub_type and whether a video or image URL is present, then stamps an expiry
 * and an id. The instance methods read those fields to split comma-joined image URLs into
 * URL/password pairs, build cache file paths, pick relative-time strings and decide when a
 * download may start. Records travel between components as a Parcelable, sort newest first, and
 * compare by content fields. queryAlertMessageFeature combines the capabilities of every viewable
 * device into one set of flags.
 */
package com.syvolin.yicamerasdkcore.alertmodel

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Pair
import com.syvolin.yicamerasdkcore.DevicesManager
import com.syvolin.yicamerasdkcore.R
import com.syvolin.yicamerasdkcore.util.DateUtil
import com.syvolin.yicamerasdkcore.util.FileUtils
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

class Alert : Comparable<Alert>, Parcelable {

    /**
     * One of the CATEGORY_* values; parseAlertListJson sets it, and most other methods branch on
     * it.
     */
    var mCategory: Int = 0
    var mUid: String? = null
    var mTime: Long = 0
    var mDid: String? = null
    var mYiType: Int = 0
    var mYiSubType: Int = 0
    var mVideoUrl: String? = null
    var mImageUrl: String? = null
    var mImageExpireTime: Long = 0
    var mIsClicked: Int = 0
    var mIsDeleted: Int = 0
    /**
     * Set from the JSON "category" field being 0; written to the parcel as 0 for true and 1 for
     * false.
     */
    var mIsMy = true
    /**
     * One of the DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_* states (0 to 4); the isCanStartDownload*
     * getters read it.
     */
    var mDownloadTaskProgress = DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DEFAULT
    var videoPassword: String? = null
    var photoPassword: String? = null
    /**
     * Stays empty until generateId is called; equals and hashCode both use it.
     */
    var mId: String = ""
    var message: String? = null
    var isFaceAlert = false


    // 门铃或人脸类消息，且缩略图URL包含.yitar时视为人脸告警
    fun getIsFaceAlert(): Boolean {
        // Writes the result into isFaceAlert as well as returning it, so the field only holds a
        // fresh value after this runs. The ".yitar" check looks only at the first URL that
        // getVideoThumbnailUrlPassword picks, and a null pair (no image URL, or a comma list whose
        // passwords have no comma) gives false.
        isFaceAlert = if (mCategory == CATEGORY_DOORBELL_PRESSED_VIDEO || mCategory == CATEGORY_DOORBELL_PRESSED_MESSAGE
                || mCategory == CATEGORY_FACE_ALERT_VIDEO || mCategory == CATEGORY_FACE_ALERT_MESSAGE
                || mCategory == CATEGORY_FACE_RECOGNITION_VIDEO || mCategory == CATEGORY_FACE_RECOGNITION_MESSAGE) {
            val pair = getVideoThumbnailUrlPassword()
            if (!TextUtils.isEmpty(pair?.first)) {
                pair?.first?.contains(".yitar") == true
            } else {
                false
            }
        } else {
            false
        }
        return isFaceAlert
    }

    /**
     * Unlike getIsFaceAlert, this checks the category alone and leaves out the doorbell categories
     * and any URL test.
     */
    fun getIsFaceType(): Boolean {
        return mCategory == CATEGORY_FACE_ALERT_VIDEO || mCategory == CATEGORY_FACE_ALERT_MESSAGE
                || mCategory == CATEGORY_FACE_RECOGNITION_VIDEO || mCategory == CATEGORY_FACE_RECOGNITION_MESSAGE
    }

    // 从message的JSON中读取faceCount，失败时返回0
    fun getFaceCount(): Int {
        // The message must parse as a JSON object: an empty string, a JSON array or a bare value
        // makes nextValue throw or the cast fail, and the catch turns that into 0, the same as a
        // missing faceCount key.
        if (message == null) {
            return 0
        } else {
            try {
                val jsonTokener = JSONTokener(message)
                val jsonObject = jsonTokener.nextValue() as JSONObject
                return jsonObject.optInt("faceCount", 0)
            } catch (e: Exception) {
                e.printStackTrace()
                return 0
            }
        }
    }

    /**
     * Picks the largest unit by whole-number division of the elapsed seconds, so results are
     * truncated. Example: 90 s gives 90/60=1, then 1/60=0 stops, so time=1 at unit 1 and the
     * singular minute string is used; 7200 s gives 120 minutes, then 2 hours, and 2/24=0 stops, so
     * the plural hour string is formatted with "2".
     */
    fun getDiffTime(context: Context): String {
        val pluralRes = IntArray(6)
        pluralRes[0] = R.string.face_before_second
        pluralRes[1] = R.string.face_before_minute
        pluralRes[2] = R.string.face_before_hour
        pluralRes[3] = R.string.face_before_day
        pluralRes[4] = R.string.face_before_month
        pluralRes[5] = R.string.face_before_year
        val singularRes = arrayOf(R.string.face_before_1second, R.string.face_before_1minute
                , R.string.face_before_1hour, R.string.face_before_1day,
                R.string.face_before_1month, R.string.face_before_1year)
        // A future mTime makes the difference negative, and the time <= 0 check below maps it to
        // the one-second string.
        val current = System.currentTimeMillis()
        var time = (current - mTime) / 1000
        // Divisors between neighbouring units: seconds to minutes, to hours, to days, to 30-day
        // months, to 12-month years. After five divisions unit is 5 and the loop ends, so years
        // are never divided further.
        val count = arrayOf(60, 60, 24, 30, 12)
        var unit = 0
        if (time <= 0) {
            return context.getString(R.string.face_before_1second)
        }
        // 逐级换算到最大的非零单位
        while (unit < count.size) {
            val next = time / count[unit]
            if (next <= 0) {
                break
            }
            time = next
            unit++
        }
        val timeStr: String
        // Only a count above 1 uses the plural resource as a format string; a count of exactly 1
        // uses the fixed singular text.
        if (time > 1) {
            timeStr = String.format(context.getString(pluralRes[unit]), time.toString())
        } else {
            timeStr = context.getString(singularRes[unit])
        }
        return timeStr
    }

    /**
     * Starts at -1 and is not written to the parcel, so an alert read back from a parcel starts
     * with -1 again; isCanStartDownloadPanorama updates it.
     */
    private var latestStartDownloadTimestamp: Long = -1

    fun setLatestStartDownloadTimestamp(latestStartDownloadTimestamp: Long) {
        this.latestStartDownloadTimestamp = latestStartDownloadTimestamp
    }

    fun getLatestStartDownloadTimestamp(): Long {
        return latestStartDownloadTimestamp
    }



    /**
     * Counts as expired 10 s after mImageExpireTime. generateExpireTime sets that to now plus
     * (10-1) minutes, so a freshly parsed alert reports expired about 9 min 10 s later.
     */
    val isExpire: Boolean
        get() {
            val currentTimeMillis = System.currentTimeMillis()
            return currentTimeMillis > mImageExpireTime + 10 * 1000
        }

    // 是否适合重新下载360图片
    val isCanStartDownloadPanorama: Boolean
        get() {
            // Reading this property has a side effect: a true result stores the current time, so a
            // second read within 15 s in a state other than DEFAULT or SUCCEED returns false. In
            // the DEFAULT state every read returns true and refreshes the stamp, and SUCCEED
            // always gives false.
            var isCanStartDownload = false

            if (mDownloadTaskProgress != DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_SUCCEED) {
                if (mDownloadTaskProgress == DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DEFAULT) {
                    isCanStartDownload = true
                } else if (System.currentTimeMillis() - getLatestStartDownloadTimestamp() > 15 * 1000) {
                    isCanStartDownload = true
                }

            }

            if (isCanStartDownload) {
                setLatestStartDownloadTimestamp(System.currentTimeMillis())
            }

            return isCanStartDownload
        }

    // 是否适合重新下载视频
    val isCanStartDownloadVideo: Boolean
        get() {
            // Only the DEFAULT and FAILURE states allow a video download; UPDATING_URL,
            // DOWNLOADING and SUCCEED do not, and nothing here is timed.
            return mDownloadTaskProgress == DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DEFAULT || mDownloadTaskProgress == DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_FAILURE
        }

    //专门用于获得对应的URL
    fun getVideoThumbnailUrlPassword(): android.util.Pair<String, String>? {
        // A single URL is paired with photoPassword as is, which may be null. For "a.png,b.png"
        // with "p1,p2" the result is (a.png, p1). A comma list whose password has no comma, or any
        // empty image URL, returns null.
        if (!TextUtils.isEmpty(mImageUrl)) {
            if (!mImageUrl!!.contains(",")) {
                return android.util.Pair(mImageUrl, photoPassword)
            } else if (mImageUrl!!.contains(",") && !TextUtils.isEmpty(photoPassword) && photoPassword!!.contains(",")) {
                // dropLastWhile removes trailing empty pieces, so "a,b," splits to [a, b].
                val urls = mImageUrl!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val passwords = photoPassword!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                return android.util.Pair(urls[0], passwords[0])
            }
        }
        return null
    }

    /**
     * Both strings must be non-empty, or the result is null. Photo-capture alerts pair every URL
     * with the password at the same index. Other categories need equal counts above 1 and skip the
     * first entry: "a,b,c" with "p,q,r" gives (b,q) and (c,r). Equal counts of 1 or unequal counts
     * return null.
     */
    fun getMultiImageUrlPasswords(): List<android.util.Pair<String, String>>? {
        if (!TextUtils.isEmpty(mImageUrl) && !TextUtils.isEmpty(photoPassword)) {
            val urls = mImageUrl!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val passwords = photoPassword!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (mCategory == CATEGORY_YI_TAKE_PHOTO_PICTURE) { // Yi拍照，全往图片数组里加就可以
                val imageUrlPasswordPairs = ArrayList<android.util.Pair<String, String>>()
                for (iIndex in urls.indices) {
                    imageUrlPasswordPairs.add(
                        android.util.Pair(
                            urls[iIndex],
                            passwords[iIndex]
                        )
                    )
                }
                return imageUrlPasswordPairs
            } else if (urls.size == passwords.size && urls.size > 1) {
                val imageUrlPasswordPairs = ArrayList<android.util.Pair<String, String>>()
                // 跳过第一张图片
                for (iIndex in 1 until urls.size) {
                    imageUrlPasswordPairs.add(
                        android.util.Pair(
                            urls[iIndex],
                            passwords[iIndex]
                        )
                    )
                }
                return imageUrlPasswordPairs
            }
        }
        return null
    }

    /**
     * Lists the *_VIDEO categories that count as video alerts; CATEGORY_HUMAN_TRACK_VIDEO is not
     * among them, so it returns false.
     */
    fun isAlertVideoInfo(): Boolean {
        return mCategory == CATEGORY_MOVE_ALERT_VIDEO
                || mCategory == CATEGORY_HUMAN_ALERT_VIDEO
                || mCategory == CATEGORY_FACE_ALERT_VIDEO
                || mCategory == CATEGORY_BABY_CRYING_ALERT_VIDEO
                || mCategory == CATEGORY_GESTURE_ALERT_VIDEO
                || mCategory == CATEGORY_MOVE_TRACE_ALERT_VIDEO
                || mCategory == CATEGORY_YI_SHOOT_VIDEO
                || mCategory == CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO
                || mCategory == CATEGORY_CAMERA_PIR_VIDEO
                || mCategory == CATEGORY_FACE_RECOGNITION_VIDEO
                || mCategory == CATEGORY_DOORBELL_PRESSED_VIDEO

    }

    /**
     * Example: category 2, device "d1", time 1000 gives "2_d1_1000". A null mDid becomes the text
     * "null". Because the category is part of the id, call this after mCategory is final, as
     * parseAlertListJson does.
     */
    fun generateId() {
        mId = mCategory.toString() + "_" + mDid + "_" + mTime
    }

    /**
     * Subtracts one minute from URL_EXPIRE_MINUTE, so the expiry falls one minute before the URL
     * lifetime: 9 * 60 * 1000 = 540000 ms from now.
     */
    fun generateExpireTime() {
        mImageExpireTime = System.currentTimeMillis() + (URL_EXPIRE_MINUTE - 1) * 60 * 1000
    }

    /**
     * Every cache path has the same shape: CACHE_DIR_STR, then a folder named by DateUtil for
     * mTime, then "<mDid>_<mTime>" plus a suffix. Video, thumbnail, all-faces image and indexed
     * images differ only in that suffix, so one alert's files land in one folder.
     */
    fun getVideoLocalPath(context: Context): String {
        return FileUtils.createFilePath(
            context,
            CACHE_DIR_STR + File.separator + DateUtil.formatToEventDateStyle(mTime),
            "$mDid" + "_" + mTime + ".mp4"
        )
    }

    fun getVideoThumbnailLocalPath(context: Context): String {
        return FileUtils.createFilePath(
            context,
            CACHE_DIR_STR + File.separator + DateUtil.formatToEventDateStyle(mTime),
            "$mDid" + "_" + mTime + ".png"
        )
    }
    fun getVideoMultiFaceThumbnailLocalPath(context: Context): String{
        return FileUtils.createFilePath(
            context,
            CACHE_DIR_STR + File.separator + DateUtil.formatToEventDateStyle(mTime),
            "$mDid" + "_" + mTime+"_all" + ".png"
        )
    }

    /**
     * The index is placed in the name as given, e.g. index 2 gives "<mDid>_<mTime>_2.png"; nothing
     * here checks it against the URL count.
     */
    fun getMultiImageLocalPathByIndex(context: Context, nImageIndex: Int): String {
        return FileUtils.createFilePath(
            context,
            CACHE_DIR_STR + File.separator + DateUtil.formatToEventDateStyle(mTime),
            "$mDid" + "_" + mTime + "_" + nImageIndex + ".png"
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly; a field
     * added to one side but not the other shifts every later read. latestStartDownloadTimestamp
     * and isFaceAlert are not written.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mCategory)
        dest.writeString(mUid)
        dest.writeLong(mTime)
        dest.writeString(mDid)
        dest.writeInt(mYiType)
        dest.writeInt(mYiSubType)
        dest.writeString(mVideoUrl)
        dest.writeString(mImageUrl)
        dest.writeLong(mImageExpireTime)
        dest.writeInt(mIsClicked)
        dest.writeInt(mIsDeleted)
        dest.writeInt(mDownloadTaskProgress)
        dest.writeString(videoPassword)
        dest.writeString(photoPassword)
        dest.writeString(mId)
        dest.writeInt(if (mIsMy) 0 else 1)
        dest.writeString(message)
    }

    /**
     * Leaves every field at its declared default; parseAlertListJson uses this and then fills in
     * the fields.
     */
    constructor() {

    }

    /**
     * Reads fields in the same order writeToParcel wrote them. mId is never null when written,
     * since the field is a non-null String, so the !! holds for parcels written by this class.
     */
    constructor(parcel: Parcel) {
        mCategory = parcel.readInt()
        mUid = parcel.readString()
        mTime = parcel.readLong()
        mDid = parcel.readString()
        mYiType = parcel.readInt()
        mYiSubType = parcel.readInt()
        mVideoUrl = parcel.readString()
        mImageUrl = parcel.readString()
        mImageExpireTime = parcel.readLong()
        mIsClicked = parcel.readInt()
        mIsDeleted = parcel.readInt()
        mDownloadTaskProgress = parcel.readInt()
        videoPassword = parcel.readString()
        photoPassword = parcel.readString()
        mId = parcel.readString()!!
        mIsMy = parcel.readInt() == 0
        message = parcel.readString()
    }

    /**
     * Orders by mTime descending, so sorting a list puts the newest alert first. Equal times
     * return 0 even when other fields differ.
     */
    override fun compareTo(another: Alert): Int {
        if (this.mTime > another.mTime) {
            return -1
        } else if (this.mTime < another.mTime) {
            return 1
        }

        return 0
    }

    /**
     * Every flag starts false; queryAlertMessageFeature only sets flags to true, so one device
     * that supports a feature is enough for the combined result to report it.
     */
    class AlertMessageFeature {
        @JvmField var supportPir = false
        @JvmField var supportGsensor = false
        @JvmField var supportTHAlert = false
        @JvmField var supportHumanDetect = false
        @JvmField var supportFaceDetect = false
        @JvmField var supportBabyCry = false
        @JvmField var supportGestureType = false
        @JvmField var supportMovingTrace = false
        @JvmField var supportAbnormalSound = false
        @JvmField var supportYiTakePhoto = false
        @JvmField var supportYiTakeShoot = false
        @JvmField var supportDoorOpenClose = false
        @JvmField var supportDoorbellRing = false
        @JvmField var supportCameraPir = false
        @JvmField var supportFaceRecognition = false
        @JvmField var supportDeviceRemove = false
        @JvmField var supportMovingAlert = false


    }
    /**
     * Compares mId, both URL strings, both passwords, category, mUid, mDid, mTime and message.
     * Download state, the read flags, mIsMy and the expiry do not count, so one alert keeps its
     * equality while its download progresses.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Alert

        if (mId != other.mId) return false
        if (mVideoUrl != other.mVideoUrl) return false
        if (mImageUrl != other.mImageUrl) return false
        if (videoPassword != other.videoPassword) return false
        if (photoPassword != other.photoPassword) return false

        if (mCategory != other.mCategory) return false
        if (mUid != other.mUid) return false
        if (mDid != other.mDid) return false
        if (mTime != other.mTime) return false
        if (message != other.message) return false


        return true
    }

    /**
     * Combines the same fields equals compares, so equal alerts hash equally; a change to equals
     * needs the same change here.
     */
    override fun hashCode(): Int {
        var result = mCategory
        result = 31 * result + (mUid?.hashCode() ?: 0)
        result = 31 * result + (mDid?.hashCode() ?: 0)
        result = 31 * result + mTime.hashCode()
        result = 31 * result + (mVideoUrl?.hashCode() ?: 0)
        result = 31 * result + (mImageUrl?.hashCode() ?: 0)
        result = 31 * result + (videoPassword?.hashCode() ?: 0)
        result = 31 * result + (photoPassword?.hashCode() ?: 0)
        result = 31 * result + mId.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)


        return result
    }

    companion object {

        // type
        val YI_TYPE_ALERT = 0
        /**
         * Values for mYiType as sent in the JSON "type" field; parseAlertListJson branches on them
         * first.
         */
        val YI_TYPE_DAILY_HIGHLIGHT = 1
        val YI_TYPE_SMART_INTERATION = 2
        val YI_TYPE_PANORAMA_CAPTURE = 3
        val YI_TYPE_GATEWAY = 256
        val YI_TYPE_DOOR_SENSOR = 512
        val YI_TYPE_PIR = 1024

        /**
         * Lifetime of a media URL in minutes; generateExpireTime uses one minute less.
         */
        val URL_EXPIRE_MINUTE = 10    // URL过期时间（分钟）

        //视频与图片本地存储
        val CACHE_DIR_STR = "ivCache"

        // 一天的结束时间
        private val CALENDAR_END_TIME = "235959"

        // 过期天数
        var EXPIRE_DAY: Long = 1

        // 过期时长（毫秒）
        var EXPIRE_DAY_LONG_INT: Long = EXPIRE_DAY * 1000 * 60 * 60 * 24

        // yi type为YI_TYPE_ALERT，即告警 具体细分类型
        val YI_SUBTYPE_ALERT_MOVE = 1
        /**
         * Sub-type values are only meaningful together with a type: the value 1 means motion under
         * YI_TYPE_ALERT but gesture under YI_TYPE_SMART_INTERATION, so a sub-type check must
         * follow its type check.
         */
        val YI_SUBTYPE_ALERT_HUMAN = 2
        val YI_SUBTYPE_ALERT_BABY_CRYING = 3
        val YI_SUBTYPE_ALERT_MOVE_TRACE = 4
        val YI_SUBTYPE_ALERT_ABNORMAL_SOUND = 5
        val YI_SUBTYPE_ALERT_PIR = 6
        val YI_SUBTYPE_FACE = 7
        val YI_SUBTYPE_HUMAN_TRACK = 12
        val YI_SUBTYPE_BABY_THALERT = 8
        val YI_SUBTYPE_FACE_RECOGNITION = 10
        const val YI_SUBTYPE_DOORBELL_PRESSED = 9


        // yi type为YI_TYPE_SMART_INTERATION，即智能交互 具体细分类型
        val YI_SUBTYPE_SMART_INTERATION_GESTURE = 1
        val YI_SUBTYPE_ALERT_YI_TAKE_PHOTO = 3
        val YI_SUBTYPE_ALERT_YI_SHOOT = 4

        // yi type为YI_TYPE_PANORAMA_CAPTURE，即360图 具体细分类型
        val YI_SUBTYPE_PANORAMA_CAPTURE_MANUAL = 1

        // yi type为YI_TYPE_DOOR_SENSOR，传感器
        val YI_SUBTYPE_DOOR_SENSOR_OPEN = 0x201
        val YI_SUBTYPE_DOOR_SENSOR_CLOSE = 0x202

        //YI_TYPE_GATEWAY,暂时全用gsensor代替
        const val YI_SUBTYPE_G_SENSOR = 0x301

        //YI_TYPE_PIR
        val YI_SUBTYPE_PIR_SENSOR = 0x401

        /**
         * Client-side categories. Each detection has a MESSAGE and a VIDEO variant, picked by
         * whether a video URL is present; CATEGORY_UNKNOWN is kept when no type/sub-type pair
         * matches.
         */
        val CATEGORY_UNKNOWN = 0
        val CATEGORY_MESSAGE_ALL = -1
        val CATEGORY_MOVE_ALERT_MESSAGE = 1
        val CATEGORY_MOVE_ALERT_VIDEO = 2
        val CATEGORY_HUMAN_ALERT_MESSAGE = 3
        const val CATEGORY_HUMAN_ALERT_VIDEO = 4
        val CATEGORY_BABY_CRYING_ALERT_MESSAGE = 5
        val CATEGORY_BABY_CRYING_ALERT_VIDEO = 6
        val CATEGORY_GESTURE_ALERT_MESSAGE = 7
        val CATEGORY_GESTURE_ALERT_VIDEO = 8
        val CATEGORY_MOVE_TRACE_ALERT_MESSAGE = 9
        val CATEGORY_MOVE_TRACE_ALERT_VIDEO = 10
        val CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE = 11
        val CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO = 12
        val CATEGORY_YI_TAKE_PHOTO_PICTURE = 13
        val CATEGORY_YI_TAKE_PHOTO_MESSAGE = 14
        val CATEGORY_YI_SHOOT_MESSAGE = 15
        val CATEGORY_YI_SHOOT_VIDEO = 16
        val CATEGORY_DOOR_SENSOR_OPEN = 17
        val CATEGORY_DOOR_SENSOR_CLOSE = 18
        val CATEGORY_PIR = 19
        const val CATEGORY_G_SENSOR = 20
        val CATEGORY_CAMERA_PIR_MASSAGE = 21
        val CATEGORY_CAMERA_PIR_VIDEO = 22
        val CATEGORY_FACE_ALERT_MESSAGE = 23
        val CATEGORY_FACE_ALERT_VIDEO = 24
        val CATEGORY_BABY_TEMPERATURE = 25
        val CATEGORY_BABY_HUMIDITY = 26
        val CATEGORY_FACE_RECOGNITION_MESSAGE = 27
        val CATEGORY_FACE_RECOGNITION_VIDEO = 28
        val CATEGORY_DOORBELL_PRESSED_MESSAGE = 29
        val CATEGORY_DOORBELL_PRESSED_VIDEO = 30
        val CATEGORY_HUMAN_TRACK_MESSAGE = 31
        val CATEGORY_HUMAN_TRACK_VIDEO = 32

        val CATEGORY_PANORAMA_CAPTURE_IMAGE = 101


        /**
         * Download states held in mDownloadTaskProgress; parseAlertListJson resets each new alert
         * to DEFAULT.
         */
        val DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DEFAULT = 0
        val DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_UPDATING_URL = 1
        val DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DOWNLOADING = 2
        val DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_SUCCEED = 3
        val DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_FAILURE = 4
        /**
         * Computed on every read from the current EXPIRE_DAY, while EXPIRE_DAY_LONG_INT is
         * computed once when the class loads, so a later change to EXPIRE_DAY reaches only this
         * property. With EXPIRE_DAY = 1 the cutoff is now minus 86400000 ms.
         */
        val expireTimeInMilliSecond: Long
            get() = System.currentTimeMillis() - 1000 * 3600 * 24 * EXPIRE_DAY

        // 返回值[0]为文字资源，[1]为图片资源
        fun getTextImageResByCategory(category: Int): IntArray {
            // Starts from the motion text and image, so any category not matched below
            // (CATEGORY_UNKNOWN, the panorama, human-track and baby temperature/humidity
            // categories) returns the motion pair. Face recognition reuses the face text with the
            // PIR image.
            var textRes = R.string.alert_detected_motion
            var imgRes = R.drawable.alert_move
            if (category == CATEGORY_MOVE_ALERT_MESSAGE || category == CATEGORY_MOVE_ALERT_VIDEO) {
                textRes = R.string.alert_detected_motion
                imgRes = R.drawable.alert_move
            } else if (category == CATEGORY_HUMAN_ALERT_MESSAGE || category == CATEGORY_HUMAN_ALERT_VIDEO) {
                textRes = R.string.alert_detected_human
                imgRes = R.drawable.alert_human
            } else if (category == CATEGORY_FACE_ALERT_MESSAGE || category == CATEGORY_FACE_ALERT_VIDEO) {
                textRes = R.string.alert_detected_face
                imgRes = R.drawable.alert_face
            } else if (category == CATEGORY_FACE_RECOGNITION_VIDEO || category == CATEGORY_FACE_RECOGNITION_MESSAGE) {
                textRes = R.string.alert_detected_face
                imgRes = R.drawable.alert_pir
            } else if (category == CATEGORY_DOORBELL_PRESSED_MESSAGE || category == CATEGORY_DOORBELL_PRESSED_VIDEO) {
                textRes = R.string.alert_detected_doorbell
                imgRes = R.drawable.alert_doorbell_face
            } else if (category == CATEGORY_BABY_CRYING_ALERT_MESSAGE || category == CATEGORY_BABY_CRYING_ALERT_VIDEO) {
                textRes = R.string.alert_detected_babyCrying
                imgRes = R.drawable.alert_baby_crying
            } else if (category == CATEGORY_GESTURE_ALERT_MESSAGE || category == CATEGORY_GESTURE_ALERT_VIDEO) {
                textRes = R.string.alert_type_tips
                imgRes = R.drawable.alert_gesture_checked
            } else if (category == CATEGORY_MOVE_TRACE_ALERT_MESSAGE || category == CATEGORY_MOVE_TRACE_ALERT_VIDEO) {
                textRes = R.string.alert_detected_trackMotion
                imgRes = R.drawable.alert_move_trace
            } else if (category == CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE || category == CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO) {
                textRes = R.string.alert_detetcted_sound
                imgRes = R.drawable.alert_abnormalnoise
            } else if (category == CATEGORY_YI_TAKE_PHOTO_PICTURE || category == CATEGORY_YI_TAKE_PHOTO_MESSAGE) {
                textRes = R.string.alert_detected_yiphoto
                imgRes = R.drawable.alert_yi_take_photo_checked
            } else if (category == CATEGORY_YI_SHOOT_MESSAGE || category == CATEGORY_YI_SHOOT_VIDEO) {
                textRes = R.string.alert_detected_yishoot
                imgRes = R.drawable.alert_yi_shoot_checked
            } else if (category == CATEGORY_DOOR_SENSOR_OPEN) {
                textRes = R.string.alert_detected_sensorOpen
                imgRes = R.drawable.alert_sensoropen
            } else if (category == CATEGORY_DOOR_SENSOR_CLOSE) {
                textRes = R.string.alert_detected_sensorClose
                imgRes = R.drawable.alert_sensorclose
            } else if (category == CATEGORY_PIR) {
                textRes = R.string.alert_detected_pir
                imgRes = R.drawable.alert_pir
            } else if (category == CATEGORY_G_SENSOR) {
                textRes = R.string.alert_detected_gsensor
                imgRes = R.drawable.alert_gsensor
            } else if (category == CATEGORY_CAMERA_PIR_MASSAGE || category == CATEGORY_CAMERA_PIR_VIDEO) {
                textRes = R.string.alert_type_motionPir
                imgRes = R.drawable.alert_pir

            }
            return intArrayOf(textRes, imgRes)
        }

        /**
         * Joins the storage directory and CACHE_DIR_STR directly, with no separator added here.
         */
        fun getCacheRootPath(context: Context): String {
            val rootPath = FileUtils.getStorageDirectory(context)
            return rootPath + CACHE_DIR_STR
        }

        /**
         * Available to Java callers as a static method. Every element gets a new Alert with the
         * given user id. Missing string keys come back from optString as "", which is why the
         * branches below test mVideoUrl == "" to choose the MESSAGE category.
         */
        @JvmStatic
        fun parseAlertListJson(userid: String, array: JSONArray): List<Alert> {
            val result = ArrayList<Alert>()
            val length = array.length()
            for (i in 0 until length) {
                val alert = Alert()
                val item = array.optJSONObject(i)
                alert.mUid = userid
                alert.mDid = item.optString("uid")
                alert.mTime = item.optLong("time")
                alert.mYiType = item.optInt("type")
                alert.mYiSubType = item.optInt("sub_type")
                alert.mImageUrl = item.optString("pic_urls")
                alert.mVideoUrl = item.optString("video_urls")
                alert.photoPassword = item.optString("pic_pwd")
                alert.videoPassword = item.optString("video_pwd")
                // Only a JSON category of exactly 0 marks the alert as the user's own; a missing
                // key also reads as 0.
                alert.mIsMy = item.optInt("category") == 0
                alert.mCategory = CATEGORY_UNKNOWN
                // The outer branch selects by type and the inner one by sub-type. A pair that
                // matches nothing keeps CATEGORY_UNKNOWN, and the daily-highlight type always
                // does.
                if (alert.mYiType == YI_TYPE_ALERT) {
                    if (alert.mYiSubType == YI_SUBTYPE_ALERT_MOVE) { // 移动侦测告警类型
                        alert.mCategory = if (alert.mVideoUrl == "") {
                            CATEGORY_MOVE_ALERT_MESSAGE
                        } else {
                            CATEGORY_MOVE_ALERT_VIDEO
                        }
                    } else if (alert.mYiSubType == YI_SUBTYPE_ALERT_HUMAN) { // 人形侦测告警类型
                        alert.mCategory = if (alert.mVideoUrl == "") {
                            CATEGORY_HUMAN_ALERT_MESSAGE
                        } else {
                            CATEGORY_HUMAN_ALERT_VIDEO
                        }
                    } else if (alert.mYiSubType == YI_SUBTYPE_HUMAN_TRACK) {
                        alert.mCategory = if (alert.mVideoUrl == "") {
                            // A message is read only for human-track, face, doorbell and
                            // face-recognition alerts; getFaceCount later parses it.
                            alert.message = item.optString("message")
                            CATEGORY_HUMAN_TRACK_MESSAGE
                        } else {
                            alert.message = item.optString("message")
                            CATEGORY_HUMAN_TRACK_VIDEO
                        }
                    } else if (alert.mYiSubType == YI_SUBTYPE_FACE) { // 人脸检测告警类型
                        alert.mCategory = if (alert.mVideoUrl == "") {
                            alert.message = item.optString("message")
                            CATEGORY_FACE_ALERT_MESSAGE
                        } else {
                            alert.message = item.optString("message")
                            CATEGORY_FACE_ALERT_VIDEO
                        }
                    } else if (alert.mYiSubType == YI_SUBTYPE_ALERT_BABY_CRYING) { // 宝宝哭声告警类型
                        alert.mCategory = if (alert.mVideoUrl == "") {
                            CATEGORY_BABY_CRYING_ALERT_MESSAGE
                        } else {
                            CATEGORY_BABY_CRYING_ALERT_VIDEO
                        }
                    } else if (alert.mYiSubType == YI_SUBTYPE_ALERT_MOVE_TRACE) { // 移动追踪告警类型
                        alert.mCategory = if (alert.mVideoUrl == "") {
                            CATEGORY_MOVE_TRACE_ALERT_MESSAGE
                        } else {
                            CATEGORY_MOVE_TRACE_ALERT_VIDEO
                        }
                    } else if (alert.mYiSubType == YI_SUBTYPE_ALERT_ABNORMAL_SOUND) { // 异常声音告警类型
                        alert.mCategory = if (alert.mVideoUrl == "") {
                            CATEGORY_ABNORMAL_SOUND_ALERT_MESSAGE
                        } else {
                            CATEGORY_ABNORMAL_SOUND_ALERT_VIDEO
                        }
                    } else if (alert.mYiSubType == YI_SUBTYPE_ALERT_PIR) { // 摄像头红外告警类型
                        alert.mCategory = if (alert.mVideoUrl == "") {
                            CATEGORY_CAMERA_PIR_MASSAGE
                        } else {
                            CATEGORY_CAMERA_PIR_VIDEO
                        }
                    } else if (alert.mYiSubType == YI_SUBTYPE_DOORBELL_PRESSED) {
                        alert.message = item.optString("message")
                        alert.mCategory = if (alert.mVideoUrl == "") {
                            CATEGORY_DOORBELL_PRESSED_MESSAGE
                        } else {
                            CATEGORY_DOORBELL_PRESSED_VIDEO
                        }
                    } else if (alert.mYiSubType == YI_SUBTYPE_FACE_RECOGNITION) {
                        alert.message = item.optString("message")
                        alert.mCategory = if (alert.mVideoUrl == "") {
                            CATEGORY_FACE_RECOGNITION_MESSAGE
                        } else {
                            CATEGORY_FACE_RECOGNITION_VIDEO
                        }
                    }
                } else if (alert.mYiType == YI_TYPE_DAILY_HIGHLIGHT) {
// 视频精彩片段类型，暂时不使用
                } else if (alert.mYiType == YI_TYPE_SMART_INTERATION) {
                    if (alert.mYiSubType == YI_SUBTYPE_SMART_INTERATION_GESTURE) { // 手势识别告警类型
                        if (alert.mYiSubType == YI_SUBTYPE_SMART_INTERATION_GESTURE) {
                            if (alert.mVideoUrl == "") {
                                alert.mCategory = CATEGORY_GESTURE_ALERT_MESSAGE
                            } else {
                                alert.mCategory = CATEGORY_GESTURE_ALERT_VIDEO
                            }
                        }
                    } else if (alert.mYiSubType == YI_SUBTYPE_ALERT_YI_TAKE_PHOTO) { // YI拍照告警类型
                        // Photo capture is the one case decided by the image URL rather than the
                        // video URL.
                        alert.mCategory = if (alert.mImageUrl == "") {
                            CATEGORY_YI_TAKE_PHOTO_MESSAGE
                        } else {
                            CATEGORY_YI_TAKE_PHOTO_PICTURE
                        }
                    } else if (alert.mYiSubType == YI_SUBTYPE_ALERT_YI_SHOOT) { // YI射击告警类型
                        alert.mCategory = if (alert.mVideoUrl == "") {
                            CATEGORY_YI_SHOOT_MESSAGE
                        } else {
                            CATEGORY_YI_SHOOT_VIDEO
                        }
                    }
                } else if (alert.mYiType == YI_TYPE_PANORAMA_CAPTURE) { // 全景拍摄
                    if (alert.mYiSubType == YI_SUBTYPE_PANORAMA_CAPTURE_MANUAL) { // 手动拍摄360图类型
                        alert.mCategory = CATEGORY_PANORAMA_CAPTURE_IMAGE
                    }
                } else if (alert.mYiType == YI_TYPE_DOOR_SENSOR) { // 门磁传感器
                    // The door-sensor type also maps the G-sensor sub-type 0x301 to
                    // CATEGORY_G_SENSOR.
                    if (alert.mYiSubType == YI_SUBTYPE_DOOR_SENSOR_OPEN) {
                        alert.mCategory = CATEGORY_DOOR_SENSOR_OPEN
                    } else if (alert.mYiSubType == YI_SUBTYPE_G_SENSOR) {
                        alert.mCategory = CATEGORY_G_SENSOR
                    } else if (alert.mYiSubType == YI_SUBTYPE_DOOR_SENSOR_CLOSE) {
                        alert.mCategory = CATEGORY_DOOR_SENSOR_CLOSE
                    }

                } else if (alert.mYiType == YI_TYPE_GATEWAY) {
                    // Any sub-type under the gateway type becomes CATEGORY_G_SENSOR.
                    alert.mCategory = CATEGORY_G_SENSOR
                } else if (alert.mYiType == YI_TYPE_PIR) {
                    // Under the PIR type, only the PIR sensor sub-type gives CATEGORY_PIR; every
                    // other sub-type falls back to CATEGORY_G_SENSOR.
                    if (alert.mYiSubType == YI_SUBTYPE_PIR_SENSOR) {
                        alert.mCategory = CATEGORY_PIR
                    } else {
                        alert.mCategory = CATEGORY_G_SENSOR
                    }

                }

                alert.mDownloadTaskProgress = DOWNLOAD_TASK_VIDEO_IMAGE_PROGRESS_DEFAULT

                // Expiry and id are set last, after mCategory is final, because generateId
                // includes the category.
                alert.generateExpireTime()
                alert.generateId()

                result.add(alert)
            }
            return result
        }

        //根据设备列表查询支持的消息类型
        fun queryAlertMessageFeature(): AlertMessageFeature {
            // A null or empty device list returns all flags false. Devices without view permission
            // are skipped.
            val devlist = DevicesManager.getDeviceList()
            val ret = AlertMessageFeature()
            if (devlist == null || devlist.size == 0) {
                return ret
            }

            for (info in devlist) {
                if (!info.hasViewPermission()) {
                    continue
                }

                // Devices of model "n30" and "n20" set their two flags and continue, so none of
                // the later checks run for them. A device type of 3 does not continue and goes on
                // through the remaining checks.
                if (info.model == "n30") {
                    ret.supportPir = true
                    ret.supportGsensor = true
                    continue
                } else if (info.model == "n20") {
                    ret.supportDoorOpenClose = true
                    ret.supportGsensor = true
                    continue
                } else if (info.deviceType() == 3) {
                    ret.supportCameraPir = true
                    ret.supportGsensor = true
                }
                // The "yunyi.camera.htwo1" model turns on human, baby-cry, gesture and
                // abnormal-sound support whatever its own support methods report.
                if (info.humanMovingDetectionSupport() || info.model == "yunyi.camera.htwo1") {
                    ret.supportHumanDetect = true
                }
                if (info.faceDetectionSupport()) {
                    ret.supportFaceDetect = true
                }
                if (info.babycryDetectionSupport() || info.model == "yunyi.camera.htwo1")
                    ret.supportBabyCry = true
                if (info.model == "yunyi.camera.htwo1") {
                    ret.supportGestureType = true
                }
                if (info.motionTrackSupport()) {
                    ret.supportMovingTrace = true
                }
                if (info.abnormalSoundDetectionSupport() || info.model == "yunyi.camera.htwo1") {
                    ret.supportAbnormalSound = true
                }
                // A share type of 0 turns on moving-alert support.
                if (info.shareType == 0) {
                    ret.supportMovingAlert = true
                }
                if (info.doorbellSupport()) {
                    ret.supportDoorbellRing = true
                }
                // supportCameraPir can be set either here or by the device-type branch above.
                if (info.doorbellPirSupport()) {
                    ret.supportCameraPir = true
                }

                if (info.doorbellRemoveAlarmSupport()) {
                    ret.supportDeviceRemove = true
                }
            }
            return ret
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Alert> = object : Parcelable.Creator<Alert> {
            override fun createFromParcel(source: Parcel): Alert {
                return Alert(source)
            }

            override fun newArray(size: Int): Array<Alert?> {
                return arrayOfNulls(size)
            }
        }
    }
}
