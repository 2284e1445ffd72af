/*
 * Passes a row's tap or long press on, with the row's view and its constant recording.
 */
package android.securenet.com.snvideo.view;

import android.securenet.com.snvideo.data.ConstantRemoteRecording;
import android.view.View;

public interface OnConstantRecordingItemClickedListener {
    void onClick(View v, ConstantRemoteRecording item);

    boolean onLongClick(View v, ConstantRemoteRecording item);
}
