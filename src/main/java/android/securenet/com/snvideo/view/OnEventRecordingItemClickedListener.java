/*
 * Passes a row's tap or long press on, with the row's view and its event recording.
 */
package android.securenet.com.snvideo.view;

import android.securenet.com.snvideo.data.EventRemoteRecording;
import android.view.View;

public interface OnEventRecordingItemClickedListener {
    void onClick(View v, EventRemoteRecording item);

    boolean onLongClick(View v, EventRemoteRecording item);
}
