/*
 * Holds a recording's card path with its start and end times as given. Equality and hash go by the
 * path alone, so two entries with the same path count as one in lists and sets, whatever their
 * times.
 */
package android.securenet.com.snvideo.data;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * One recording on the camera's SD card ("constant" recording): its path on the card and its span.
 */
public class ConstantRemoteRecording {
    private final String mFilePath;
    private final Date mStartTime;
    private final Date mEndTime;

    public ConstantRemoteRecording(String filePath, Date startTime, Date endTime) {
        mFilePath = filePath;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    public Date getEndTime() {
        return mEndTime;
    }

    /**
     * Builds a new formatter on each call, in the device locale: weekday and month names, day,
     * year, then a 12-hour time with seconds and AM/PM.
     */
    public String getStartTimeStr() {
        return new SimpleDateFormat("EEEE, MMMM d, y, h:mm:ss a", Locale.getDefault()).format(mStartTime);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ConstantRemoteRecording && ((ConstantRemoteRecording) o).mFilePath.equals(mFilePath);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mFilePath);
    }
}
