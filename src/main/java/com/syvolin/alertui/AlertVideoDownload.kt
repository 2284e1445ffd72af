/*
 * Downloads an alert's video on a background thread and writes it to the path given in params[1].
 * If the alert has a video password, the video is decrypted with AES first. The whole body is
 * buffered in memory because decryption takes one complete byte array. onPostExecute then reports
 * either the saved path or a failure to the VideoDownCallback.
 */
package com.syvolin.alertui

import android.os.AsyncTask
import android.text.TextUtils
import android.util.Log
import com.syvolin.yicamerasdkcore.alertmodel.Alert
import com.syvolin.yicamerasdkcore.util.AESUtil
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

class AlertVideoDownload(
    private var info: Alert,
    private var callback: VideoDownCallback
) :
    AsyncTask<String, Void, String>() {
    private val TAG = "AlertVideoDownload"

    init {
        Log.d(TAG, " alert: " + info.mId)
    }

    /**
     * @param params[0] 请求url，params[1]  文件路径
     */
    override fun doInBackground(vararg params: String?): String? {
        var resultfile: String? = null
        var outfile: OutputStream? = null
        var file: File? = null
        var conn: HttpURLConnection? = null
        var inputStream: InputStream? = null
        // There are at most two attempts. Only a FileNotFoundException uses up an attempt and
        // loops again; HttpURLConnection throws it for a 404 response, and FileOutputStream throws
        // it for a path it cannot open. Any other exception ends the loop.
        var nRetryTimes = 2
        while (nRetryTimes > 0) {
            try {
                val url = URL(params[0])
                conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 5000
                conn.readTimeout = 15000
                val resultcode = conn.responseCode.toString()
                inputStream = conn.inputStream
                file = File(params[1])
                //先将文件读到内存中解密出来再保存到文件中。
                val byteArrayOutputStream = ByteArrayOutputStream()
                val buf = ByteArray(2048)
                var len = -1
                while ((inputStream.read(buf).apply { len = this }) != -1) {
                    byteArrayOutputStream.write(buf, 0, len)
                }

                // A null or empty videoPassword means the bytes are saved exactly as received.
                val finalArray = if (!TextUtils.isEmpty(info.videoPassword)) {

                    AESUtil.decrypt(byteArrayOutputStream.toByteArray(), info.videoPassword)
                } else {
                    byteArrayOutputStream.toByteArray()
                }
                byteArrayOutputStream.close()

                if (!file.exists()) {
                    file.createNewFile()
                }

                outfile = FileOutputStream(file)
                outfile.write(finalArray!!)
                // This is set only after a complete write, so a null return means no attempt
                // finished saving.
                resultfile = params[1]
                break
            } catch (ex: FileNotFoundException) {
                Log.d(TAG, " file not find, retry one time")
                ex.printStackTrace()

                nRetryTimes--
            } catch (ex: Exception) {
                ex.printStackTrace()
                // Deletes any file at the target path, so this failure leaves no partial output
                // behind.
                if (file != null && file.exists()) {
                    file.delete()
                }
                break
            } finally {
                // The finally block runs after every attempt, including a retried one, and closes
                // the stream and connection before the next try.
                try {
                    inputStream?.close()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                inputStream = null
                conn?.disconnect()
                conn = null
                if (outfile != null) {
                    try {
                        outfile.close()
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }

        return resultfile
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        Log.d(TAG, "postExecute $result")
        // A non-null result is the file path taken from params[1].
        callback?.apply {
            if (result != null) {
                downSucceed(info, result)
            } else {
                downFail(info)
            }
        }
    }

    interface VideoDownCallback {
        fun downSucceed(info: Alert, result: String)

        fun downFail(info: Alert)
    }
}
