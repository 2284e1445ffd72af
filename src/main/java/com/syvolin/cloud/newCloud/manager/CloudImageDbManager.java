package com.syvolin.cloud.newCloud.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.syvolin.base.common.L;
import com.syvolin.cloud.newCloud.bean.CloudImageInfo;
import com.syvolin.yicamerasdkcore.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Single shared access to the cloud_image table in cl_cloud_image.db. init must run first; before
 * it, a method that reaches the database lands in its catch and returns false or an empty list.
 * Every method closes the database when done, so the next call opens it again.
 */
public class CloudImageDbManager {
    private static final String TAG = "CloudImageDbManager";
    private CloudImageDbHelper mCloudImageDbHelper;
    private static CloudImageDbManager mCloudImageDbManager = null;

    /**
     * Only the first Context is kept; later calls change nothing.
     */
    public void init(Context context) {
        if (mCloudImageDbHelper == null) {
            mCloudImageDbHelper = new CloudImageDbHelper(context);
        }
    }

    public static CloudImageDbManager getInstance() {
        if (mCloudImageDbManager == null) {
            mCloudImageDbManager = new CloudImageDbManager();
        }
        return mCloudImageDbManager;
    }

    /**
     * Column names. _id is a text primary key, so rows are matched and replaced by id.
     */
    final class CloudImageField {
        final static String TABLE_NAME = "cloud_image";
        final static String ID = "_id";
        final static String UID = "uid";
        final static String IMAGE_URL = "image_url";
        final static String IMAGE_PASSWORD = "image_password";
        final static String CREATE_TIME = "create_time";
        final static String CLOUD_TYPE = "cloud_type";
        final static String EXPIRE_TIME = "expire_time";
        final static String HEADER_ID = "header_id";
        final static String IMAGE_DATE = "image_date";
    }

    /**
     * Inserts every row in one transaction, and a row with an existing id is replaced whole. A
     * null or empty list returns true without opening the database.
     */
    public boolean addCloudImageList(List<CloudImageInfo> cloudImageInfoList) {
        if (cloudImageInfoList == null || cloudImageInfoList.isEmpty()) {
            return true;
        }
        try {
            SQLiteDatabase db = mCloudImageDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (CloudImageInfo cloudImageInfo : cloudImageInfoList) {
                    ContentValues cv = new ContentValues();
                    cv.put(CloudImageField.ID, cloudImageInfo.id);
                    cv.put(CloudImageField.UID, cloudImageInfo.uid);
                    cv.put(CloudImageField.IMAGE_URL, cloudImageInfo.imageUrl);
                    cv.put(CloudImageField.IMAGE_PASSWORD, cloudImageInfo.imagePassword);
                    cv.put(CloudImageField.CLOUD_TYPE, cloudImageInfo.type);
                    cv.put(CloudImageField.CREATE_TIME, cloudImageInfo.createTime);
                    cv.put(CloudImageField.EXPIRE_TIME, cloudImageInfo.expireTime);
                    cv.put(CloudImageField.HEADER_ID, cloudImageInfo.headerId);
                    // The day string comes from createTime. getImageDays groups on it and sorts it as
                    // text.
                    cv.put(CloudImageField.IMAGE_DATE, DateUtil.formatToEventDateStyle(cloudImageInfo.createTime));
                    db.insertWithOnConflict(CloudImageField.TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }
                // Commits only after every row was written. An exception skips the commit and the
                // method returns false.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
            L.d(TAG, "addCloudImageList add size " + cloudImageInfoList.size() + " when time is " + System.currentTimeMillis());
            return true;
        } catch (Exception e) {
            L.d(TAG, "addCloudImageList Exception : " + e.toString());
        }
        return false;
    }

    /**
     * Returns one entry per distinct image_date for uid, in ascending text order. On an exception,
     * the rows read so far are returned.
     */
    public List<String> getImageDays(String uid) {
        List<String> ret = new ArrayList<>();
        String sql = "select image_date, count(*) from cloud_image where uid = ? group by image_date order by image_date asc";
        L.d(TAG, "getImageDays sql:" + sql);
        try {
            SQLiteDatabase db = mCloudImageDbHelper.getReadableDatabase();
            // String.valueOf turns a null uid into "null", which matches only rows stored with
            // that text.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
            try {
                while (cursor.moveToNext()) {
                    ret.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            L.d(TAG, "getImageDays Exception :" + e.toString());
        }
        return ret;
    }

    /**
     * No limit and newest first. The time filter applies only when both bounds are positive.
     */
    public List<CloudImageInfo> queryCloudImageList(String uid, long fromTime, long toTime) {
        return queryCloudImageList(uid, fromTime, toTime, -1, false);
    }

    /**
     * Both bounds must be > 0 for the time filter to apply, and both ends are inclusive. The limit
     * applies only when it is positive. Example: 1000, 2000, 10, true adds " and create_time >=
     * 1000 and create_time <= 2000 order by create_time asc limit 10".
     */
    public List<CloudImageInfo> queryCloudImageList(String uid, long startMillis, long endMillis, int limit, boolean ascSort) {
        List<CloudImageInfo> cloudImageInfos = new ArrayList<>();
        String sql = "select * from cloud_image where uid = ?";
        if (startMillis > 0 && endMillis > 0) {
            String fromTimeStr = " and create_time >= " + startMillis;
            String toTimeStr = " and create_time <= " + endMillis;
            sql += fromTimeStr + toTimeStr;
        }
        sql += " order by create_time";
        if (ascSort) {
            sql += " asc";
        } else {
            sql += " desc";
        }
        if (limit != -1 && limit > 0) {
            sql += " limit " + limit;
        }
        L.d(TAG, "queryCloudImageList sql :" + sql);
        try {
            SQLiteDatabase db = mCloudImageDbHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(uid)});
            try {
                while (cursor.moveToNext()) {
                    CloudImageInfo cloudImageInfo = new CloudImageInfo();
                    // image_date is not read back into the objects.
                    cloudImageInfo.id = cursor.getString(cursor.getColumnIndex(CloudImageField.ID));
                    cloudImageInfo.uid = cursor.getString(cursor.getColumnIndex(CloudImageField.UID));
                    cloudImageInfo.imageUrl = cursor.getString(cursor.getColumnIndex(CloudImageField.IMAGE_URL));
                    cloudImageInfo.imagePassword = cursor.getString(cursor.getColumnIndex(CloudImageField.IMAGE_PASSWORD));
                    cloudImageInfo.createTime = cursor.getLong(cursor.getColumnIndex(CloudImageField.CREATE_TIME));
                    cloudImageInfo.type = cursor.getInt(cursor.getColumnIndex(CloudImageField.CLOUD_TYPE));
                    cloudImageInfo.expireTime = cursor.getLong(cursor.getColumnIndex(CloudImageField.EXPIRE_TIME));
                    cloudImageInfo.headerId = cursor.getLong(cursor.getColumnIndex(CloudImageField.HEADER_ID));
                    cloudImageInfos.add(cloudImageInfo);
                }
            } finally {
                cursor.close();
                db.close();
            }
            L.d(TAG, "queryCloudImageList uid:" + uid + ", startMillionSeconds:" + startMillis + ",endMillionSeconds:" + endMillis + ",limit:" + limit + ",cloudImageInfos size:" + cloudImageInfos.size());
        } catch (Exception e) {
            L.d(TAG, "queryCloudImageList Exception:" + e.toString());
        }
        return cloudImageInfos;
    }

    /**
     * Updates the row with this id and leaves image_date as stored. null returns true, and so does
     * an id with no matching row.
     */
    public boolean updateCloudImage(CloudImageInfo cloudImageInfo) {
        if (cloudImageInfo == null) {
            return true;
        }
        try {
            SQLiteDatabase db = mCloudImageDbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put(CloudImageField.UID, cloudImageInfo.uid);
            cv.put(CloudImageField.IMAGE_URL, cloudImageInfo.imageUrl);
            cv.put(CloudImageField.IMAGE_PASSWORD, cloudImageInfo.imagePassword);
            cv.put(CloudImageField.CREATE_TIME, cloudImageInfo.createTime);
            cv.put(CloudImageField.CLOUD_TYPE, cloudImageInfo.type);
            cv.put(CloudImageField.EXPIRE_TIME, cloudImageInfo.expireTime);
            cv.put(CloudImageField.HEADER_ID, cloudImageInfo.headerId);
            db.update(CloudImageField.TABLE_NAME, cv, CloudImageField.ID + " = ?", new String[]{String.valueOf(cloudImageInfo.id)});
            db.close();
            return true;
        } catch (Exception e) {
            L.d(TAG, "updateCloudImage Exception : " + e.toString());
        }
        return false;
    }

    /**
     * Same update per row in one transaction, but image_date is also recomputed from createTime.
     * Ids with no row just log count 0, and the result is still true.
     */
    public boolean updateCloudImageList(List<CloudImageInfo> cloudImageInfoList) {
        if (cloudImageInfoList == null || cloudImageInfoList.isEmpty()) {
            return true;
        }
        try {
            SQLiteDatabase db = mCloudImageDbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (CloudImageInfo cloudImageInfo : cloudImageInfoList) {
                    ContentValues cv = new ContentValues();
                    cv.put(CloudImageField.UID, cloudImageInfo.uid);
                    cv.put(CloudImageField.IMAGE_URL, cloudImageInfo.imageUrl);
                    cv.put(CloudImageField.IMAGE_PASSWORD, cloudImageInfo.imagePassword);
                    cv.put(CloudImageField.CREATE_TIME, cloudImageInfo.createTime);
                    cv.put(CloudImageField.CLOUD_TYPE, cloudImageInfo.type);
                    cv.put(CloudImageField.EXPIRE_TIME, cloudImageInfo.expireTime);
                    cv.put(CloudImageField.HEADER_ID, cloudImageInfo.headerId);
                    cv.put(CloudImageField.IMAGE_DATE, DateUtil.formatToEventDateStyle(cloudImageInfo.createTime));
                    int count = db.update(CloudImageField.TABLE_NAME, cv, CloudImageField.ID + " = ?",
                            new String[]{String.valueOf(cloudImageInfo.id)});
                    L.d(TAG, "count:" + count);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                db.close();
            }
            return true;
        } catch (Exception e) {
            L.d(TAG, "updateCloudImageList Exception:" + e.toString());
        }
        return false;
    }

    /**
     * Deletes the uid's rows with create_time from fromTime to toTime inclusive. An empty uid, a
     * negative fromTime, or toTime below fromTime returns true and deletes nothing.
     */
    public boolean deleteCloudImageList(String uid, long fromTime, long toTime) {
        if (TextUtils.isEmpty(uid) || fromTime < 0 || toTime < fromTime) {
            return true;
        }
        try {
            String sql = "delete from cloud_image where uid = ? and create_time >= " + fromTime + " and create_time <= " + toTime;
            L.d(TAG, "deleteCloudImageList sql:" + sql);
            SQLiteDatabase db = mCloudImageDbHelper.getWritableDatabase();
            db.execSQL(sql, new Object[]{uid});
            db.close();
            return true;
        } catch (Exception e) {
            L.d(TAG, "deleteCloudImageList Exception : " + e.toString());
        }
        return false;
    }
    /**
     * Deletes by _id only, whatever the uid. A null or empty list returns true.
     */
    public boolean deleteCloudImageList(List<CloudImageInfo> cloudImageInfoList) {
        if (cloudImageInfoList == null || cloudImageInfoList.isEmpty()) {
            return true;
        }
        // one placeholder per id, values bound separately
        StringBuffer placeholders = new StringBuffer("(");
        List<String> ids = new ArrayList<>();
        for (CloudImageInfo cloudImageInfo : cloudImageInfoList) {
            placeholders.append("?,");
            ids.add(String.valueOf(cloudImageInfo.id));
        }
        // Removes the trailing comma, so three ids give "(?,?,?)". The list is non-empty, so there
        // is always one to remove.
        placeholders.deleteCharAt(placeholders.length() - 1);
        placeholders.append(")");
        try {
            String sql = "delete from cloud_image where _id in " + placeholders;
            SQLiteDatabase db = mCloudImageDbHelper.getWritableDatabase();
            db.execSQL(sql, ids.toArray());
            db.close();
            return true;
        } catch (Exception e) {
            L.d(TAG, "deleteCloudImageList Exception : " + e.toString());
        }
        return false;
    }
    public boolean retireOutOfDate(String uid, int imageDays) {
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        try {
            // rows created before now less imageDays days (create_time is in milliseconds)
            long cutoffTime = System.currentTimeMillis() - 60L * 60 * 24 * imageDays * 1000;
            String sql = "delete from cloud_image where uid = ? and create_time < " + cutoffTime;
            SQLiteDatabase db = mCloudImageDbHelper.getWritableDatabase();
            db.execSQL(sql, new Object[]{uid});
            db.close();
            return true;
        } catch (Exception e) {
            L.d(TAG, "retireOutOfDate Exception:" + e.toString());
        }
        return false;
    }



    /**
     * Removes every row but keeps the table.
     */
    public boolean removeAllCloudImage() {
        try {
            SQLiteDatabase db = mCloudImageDbHelper.getWritableDatabase();
            db.delete(CloudImageField.TABLE_NAME, null, null);
            db.close();
            return true;
        } catch (Exception e) {
            L.d(TAG, "removeAllCloudImage Exception:" + e.toString());
        }
        return false;
    }

    private class CloudImageDbHelper extends SQLiteOpenHelper {
        private static final int DB_VERSION = 1;
        private final static String DB_NAME = "cl_cloud_image.db";
        private static final String SQL_DROP_TABLE_ALERT = "drop table if exists cloud_record";
        /**
         * _id is the text primary key that the CONFLICT_REPLACE insert and every update match on.
         */
        private static final String SQL_CREATE_TABLE_ALERT = "CREATE TABLE " + CloudImageField.TABLE_NAME
                + "(" + CloudImageField.ID + " VARCHAR(50)"
                + " NOT NULL PRIMARY KEY, "
                + CloudImageField.UID + " VARCHAR(32), "
                + CloudImageField.IMAGE_URL + " VARCHAR(128), "
                + CloudImageField.IMAGE_PASSWORD + " VARCHAR(64), "
                + CloudImageField.CREATE_TIME + " INTEGER(8), "
                + CloudImageField.HEADER_ID + " INTEGER(8), "
                + CloudImageField.EXPIRE_TIME + " INTEGER(8), "
                + CloudImageField.IMAGE_DATE + " VARCHAR(20) , "
                + CloudImageField.CLOUD_TYPE + " INTEGER "
                + ")";

        /**
         * Opens or creates cl_cloud_image.db at version 1.
         */
        public CloudImageDbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_TABLE_ALERT);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (oldVersion != newVersion) {
                L.d(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
                db.execSQL(SQL_DROP_TABLE_ALERT);
                onCreate(db);
            }
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            super.onDowngrade(db, oldVersion, newVersion);
            if (oldVersion != newVersion) {
                L.d(TAG, "onUpgrade from " + oldVersion + " to " + newVersion);
                db.execSQL(SQL_DROP_TABLE_ALERT);
                onCreate(db);
            }
        }
    }
}
