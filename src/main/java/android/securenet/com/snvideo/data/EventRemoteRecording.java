/*
 * A plain record of one remote recording event. HttpUtil.getVideoArchive fills it field by field
 * from one JSON element, and toString dumps every field for debug logging.
 */
package android.securenet.com.snvideo.data;

import java.util.Date;

public class EventRemoteRecording {
  public int mId;
  /**
   * Epoch milliseconds taken from the JSON "date" value. mDate and mDateStr are derived from it at
   * parse time.
   */
  public long mDateInMillis;
  public Date mDate;
  public String mDateStr;
  public int mAccountId;
  public int mAccountDvrId;
  public String mType;
  public String mDescription;
  public String mVerbalDescription;

  @Override
  public String toString() {
    return "EventRemoteRecording{" +
        "mId=" + mId +
        ", mDateInMillis=" + mDateInMillis +
        ", mDate=" + mDate +
        ", mDateStr='" + mDateStr + '\'' +
        ", mAccountId=" + mAccountId +
        ", mAccountDvrId=" + mAccountDvrId +
        ", mType='" + mType + '\'' +
        ", mDescription='" + mDescription + '\'' +
        ", mVerbalDescription='" + mVerbalDescription + '\'' +
        '}';
  }
}
