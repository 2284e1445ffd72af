/*
 * Static helpers that call a REST server over HTTPS and report results through the listener
 * interfaces declared at the end of the class. BASE_URI and J_SESSION_ID are mutable static state
 * shared by every call. BASE_URI must be set, and postRequest must succeed, before the other
 * requests, because those requests build their URLs from BASE_URI and send J_SESSION_ID as the
 * JSESSIONID cookie. Each method blocks on the network and invokes its callback on the calling
 * thread. getVideoArchive turns the archive list into EventRemoteRecording objects, and
 * deleteEventItem and downloadEventItem then act on a recording's mId.
 */
package android.securenet.com.snvideo.data;

import android.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtil {

  public static final String TAG = HttpUtil.class.getSimpleName();

  /**
   * Prefix for every REST path. While it is empty, new URL throws MalformedURLException; the
   * exception is caught and only printed.
   */
  public static String BASE_URI = "";
  /**
   * Holds the session value parsed by postRequest. It keeps its previous value whenever
   * postRequest fails.
   */
  public static String J_SESSION_ID = "";

  private HttpUtil() {
  }

  /**
   * Accepts null and swallows IOException, so finally blocks can close several resources without
   * one failure skipping the rest.
   */
  private static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * setDoOutput(true) makes HttpURLConnection send a POST. Only the first Set-Cookie header is
   * read. For example, "JSESSIONID=abc; Path=/" splits on space to "JSESSIONID=abc;", then on "="
   * to "abc;", and the ";" is removed, leaving "abc". If the header is missing, the resulting
   * NullPointerException is caught and the session is unchanged.
   */
  public static void postRequest(String uri) {
    try {
      HttpsURLConnection httpsURLConnection = (HttpsURLConnection) new URL(uri).openConnection();
      httpsURLConnection.setDoInput(true);
      httpsURLConnection.setDoOutput(true);
      httpsURLConnection.connect();

      if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
        Map<String, List<String>> headers = httpsURLConnection.getHeaderFields();
        String cookie = headers.get("Set-Cookie").get(0);
        J_SESSION_ID = cookie.split("\\ ")[0].split("=")[1].replace(";", "");
      }

      httpsURLConnection.disconnect();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the whole body into one string, then parses the "result" array. On a non-200 response
   * the listener receives null. On any exception, including a missing key or a wrong type in any
   * element, the listener is never called.
   */
  public static void getVideoArchive(String userId, OnVideoItemReceived onVideoItemReceived) {
    HttpsURLConnection httpsURLConnection = null;
    BufferedReader bufferedReader = null;
    try {
      String uri = BASE_URI + "/rest/api/v2.0/cp/videoArchives";
      httpsURLConnection = (HttpsURLConnection) new URL(uri).openConnection();
      httpsURLConnection.setDoInput(true);
      httpsURLConnection.setRequestMethod("GET");
      httpsURLConnection.addRequestProperty("Cookie", "JSESSIONID=" + J_SESSION_ID);
      httpsURLConnection.connect();

      if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
        InputStream inputStream = httpsURLConnection.getInputStream();
        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = bufferedReader.readLine()) != null) {
          stringBuilder.append(line);
        }

        JSONObject json = new JSONObject(stringBuilder.toString());
        List<EventRemoteRecording> eventRemoteRecordingList = new LinkedList<>();
        JSONArray json_result = json.getJSONArray("result");

        // Set the dateFormat:
        SimpleDateFormat sdfDate = new SimpleDateFormat("EEEE, MMMM d, y, h:mm:ss a z", Locale.getDefault());
        // This one Calendar is reused for every element, only to turn millis into a Date. The
        // format uses the default locale and time zone: weekday, month name, day, year, 12-hour
        // time with AM/PM, and the zone name.
        Calendar c = Calendar.getInstance();

        // Walks from the last index down, so the list is in reverse of the response order. For
        // three elements, indexes 2, 1 and 0 are added in that order.
        for (int i = json_result.length() - 1; i >= 0; --i) {
          JSONObject eleJson = json_result.getJSONObject(i);
          EventRemoteRecording eventRemoteRecording = new EventRemoteRecording();
          eventRemoteRecording.mId = eleJson.getInt("id");
          eventRemoteRecording.mAccountDvrId = eleJson.getInt("accountDvrId");
          eventRemoteRecording.mDateInMillis = eleJson.getLong("date");
          c.setTimeInMillis(eventRemoteRecording.mDateInMillis);
          eventRemoteRecording.mDate = c.getTime();
          eventRemoteRecording.mDateStr = sdfDate.format(eventRemoteRecording.mDate);
          eventRemoteRecording.mAccountId = eleJson.getInt("accountId");
          eventRemoteRecording.mType = eleJson.getString("type");
          eventRemoteRecording.mDescription = eleJson.getString("description");
          eventRemoteRecording.mVerbalDescription = eleJson.getString("verbalDescription");

          Log.e(TAG, "In get video acrchives method from httputil class. The recording date in string is: " + eventRemoteRecording.mDateStr);
          eventRemoteRecordingList.add(eventRemoteRecording);
        }

        // The listener runs before the reader and connection are closed.
        if (onVideoItemReceived != null) {
          onVideoItemReceived.onVideoItemsReady(eventRemoteRecordingList);
        }
        // The finally block closes these again; Closeable.close on an already closed reader has no
        // effect.
        bufferedReader.close();
        httpsURLConnection.disconnect();
      } else {
        if (onVideoItemReceived != null) {
          onVideoItemReceived.onVideoItemsReady(null);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      closeQuietly(bufferedReader);
      if (httpsURLConnection != null) {
        httpsURLConnection.disconnect();
      }
    }
  }

  /**
   * Sends no request. It only builds the v2.1 file URL for archiveId and hands it over in mItems.
   * For archiveId 42 the item is BASE_URI + "/rest/api/v2.1/cp/videoArchive/42/file".
   */
  public static void getVideoArchiveFileList(int archiveId, OnVideoArchiveItemReceived onVideoArchiveItemReceived) {
    try {
      EventArchiveRecording eventArchiveRecording = new EventArchiveRecording();
      eventArchiveRecording.mItems.add(String.format(Locale.getDefault(), BASE_URI + "/rest/api/v2.1/cp/videoArchive/%d/file", archiveId));

      if (onVideoArchiveItemReceived != null) {
        onVideoArchiveItemReceived.onArchiveItemReceived(eventArchiveRecording);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sends DELETE to the v2.0 path for the recording's mId. Success means exactly 200, so a 204
   * reports false. An exception skips the callback.
   */
  public static void deleteEventItem(EventRemoteRecording eventRemoteRecording, OnResultReceivedListener onResultReceivedListener) {
    HttpsURLConnection httpsURLConnection = null;
    try {
      String url = String.format(Locale.getDefault(), BASE_URI + "/rest/api/v2.0/cp/videoArchive/%d", eventRemoteRecording.mId);
      httpsURLConnection = (HttpsURLConnection) new URL(url).openConnection();
      httpsURLConnection.setDoInput(true);
      httpsURLConnection.setRequestMethod("DELETE");
      httpsURLConnection.addRequestProperty("Cookie", "JSESSIONID=" + J_SESSION_ID);
      httpsURLConnection.connect();

      if (onResultReceivedListener != null) {
        onResultReceivedListener.onResultReceived(httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (httpsURLConnection != null) {
        httpsURLConnection.disconnect();
      }
    }
  }

  /**
   * Copies the v2.1 file into outputStream in 4 KB reads and reports progress after each chunk.
   * outputStream is always closed here.
   */
  public static void downloadEventItem(EventRemoteRecording eventRemoteRecording, OnChunkWriteListener onChunkWriteListener, OutputStream outputStream) {
    HttpsURLConnection httpsURLConnection = null;
    InputStream inputStream = null;
    try {
      String downaloadPath = String.format(Locale.getDefault(), BASE_URI + "/rest/api/v2.1/cp/videoArchive/%d/file", eventRemoteRecording.mId);
      URL url = new URL(downaloadPath);
      Log.e(TAG, "In downloadEventItem method from httputil class. The request url is : " + downaloadPath);
      httpsURLConnection = (HttpsURLConnection) url.openConnection();
      httpsURLConnection.setDoInput(true);
      httpsURLConnection.setRequestMethod("GET");
      httpsURLConnection.addRequestProperty("Cookie", "JSESSIONID=" + J_SESSION_ID);
      httpsURLConnection.connect();

      if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
        inputStream = httpsURLConnection.getInputStream();
        Log.e(TAG, "The download path is ");

        // Copies at most 4096 bytes per read.
        int bufferLength = 1024 * 4;
        byte[] buffer = new byte[bufferLength];
        long total = 0;
        // getContentLength is -1 when the length is unknown. The fileLength > 0 check then
        // suppresses progress updates but not the copy itself.
        long fileLength = httpsURLConnection.getContentLength();
        int count;
        // read returns -1 at end of stream; this loop also stops on a zero-byte read.
        while ((count = inputStream.read(buffer)) > 0) {
          total += count;
          outputStream.write(buffer, 0, count);

          if (onChunkWriteListener != null && fileLength > 0) {
            // The multiplication is done in long before dividing. For example, 8192 bytes of 20480
            // gives 8192 * 100 / 20480 = 40.
            onChunkWriteListener.onUpdate((int) (total * 100 / fileLength));
          }
        }
        Log.e(TAG, "The buffer length is " + bufferLength);
        outputStream.close();
        inputStream.close();

        // This branch is only reached after a 200, so this reports true.
        if (onChunkWriteListener != null) {
          onChunkWriteListener.onResultReceived(httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK);
        }
      } else {
        // A non-200 response reports false without touching outputStream, which is still closed in
        // finally.
        if (onChunkWriteListener != null) {
          onChunkWriteListener.onResultReceived(false);
        }
      }
    } catch (Exception e) {
      // An exception skips the result callback. The finally block still closes both streams and
      // disconnects.
      e.printStackTrace();
    } finally {
      closeQuietly(inputStream);
      closeQuietly(outputStream);
      if (httpsURLConnection != null) {
        httpsURLConnection.disconnect();
      }
    }
  }

  /**
   * Receives the parsed list, or null on a non-200 response.
   */
  public interface OnVideoItemReceived {
    void onVideoItemsReady(List<EventRemoteRecording> eventRemoteRecordings);
  }

  public interface OnVideoArchiveItemReceived {
    void onArchiveItemReceived(EventArchiveRecording eventArchiveRecording);
  }

  public interface OnResultReceivedListener {
    void onResultReceived(boolean success);
  }

  /**
   * Adds percentage progress, from 0 to 100, on top of the final success flag.
   */
  public interface OnChunkWriteListener extends OnResultReceivedListener {
    void onUpdate(int percentage);
  }

  public interface ChunkWriterDelegate {
    void update(int percentage);
  }
}
