package android.securenet.com.snvideo.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The playable file URLs of one event archive on the REST server.
 */
public class EventArchiveRecording {
    public List<String> mItems = new ArrayList<>();
}
