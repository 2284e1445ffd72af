package android.securenet.com.snvideo.fragment;

import android.securenet.com.snvideo.data.ConstantRemoteRecording;
import android.securenet.com.snvideo.data.EventArchiveRecording;

/**
 * Plays the recording a tab's row was tapped for.
 */
public interface VideoItemDelegate {
    void onConstantVideoPlayback(ConstantRemoteRecording item);

    void onEventVideoPlayback(EventArchiveRecording item);
}
