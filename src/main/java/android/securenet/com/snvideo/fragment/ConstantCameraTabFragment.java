/*
 * Lists the camera's constant recordings and lets the user play, download or delete them through
 * the first camera object of the P2P camera manager. update() receives state from an Observable,
 * either a String tag or a progress message, and switches between the spinner, the list and the
 * empty-state text. A download passes a storage-permission check and a firmware check, and is then
 * requested on a worker thread. Chunks then arrive in onDownloadRemoteRecFileReceived, where they
 * are buffered in a shared list and drive a percent dialog. When the byte count reaches the size
 * given in the chunk header, the chunks are written to MediaStore as an MP4. A delete is confirmed
 * in a dialog and sent on a worker thread, and the row is removed when the camera reports success.
 */
package android.securenet.com.snvideo.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.securenet.com.snvideo.data.ConstantRemoteRecording;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.securenet.com.snvideo.view.ConstantTabRecyclerAdapter;
import android.securenet.com.snvideo.view.OnConstantRecordingItemClickedListener;
import android.securenet.com.snvideo.view.SimpleDividerItemDecoration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.samplesep2p_appsdk.CamObj;
import com.p2p.MSG_DEL_REMOTE_REC_FILE_RESP;
import com.p2p.STREAM_HEAD;
import com.fenbedor.norvibex.R;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Adapter events (click, long click, menu) and camera responses (download chunks, delete results)
 * all land here; newInstance registers the camera callbacks on mCamObjs[0].
 */
public class ConstantCameraTabFragment extends Fragment implements Observer, OnConstantRecordingItemClickedListener, ConstantTabRecyclerAdapter.ConstantMenuListener, CamObj.OnDownloadRemoteRecFileReceivedListener, CamObj.OnDeleteRemoteRecFileReceivedListener {
    public static final String TAG = "ConstantCameraTabFragment";

    public static final int TAB_TYPE_EVENTS = 1;
    public static final int TAB_TYPE_CONSTANTS = 2;
    /**
     * update() compares its String argument with these values by equals, so senders must pass
     * exactly these strings.
     */
    public static final String OBSERVER_VALUE_EMPTY = "empty";
    public static final String OBSERVER_VALUE_LIST_ITEMS = "list_items";
    public static final String OBSERVER_VALUE_SHOW_PROGRESS = "progress";

    /**
     * Matched in onRequestPermissionsResult to resume a download that was waiting on the storage
     * permission.
     */
    private static final int REQ_CODE_EXT_STORAGE = 306;

    private RecyclerView mRecyclerView;
    private TextView mTextViewNoItems;
    private ProgressBar mProgressBar;
    private P2PCameraManager mCameraManager;
    private int mTabType;
    /**
     * The same list instance is handed to the adapter in onCreate, so the fragment and the adapter
     * share one backing list.
     */
    private LinkedList<ConstantRemoteRecording> mItems = new LinkedList<>();
    private ConstantTabRecyclerAdapter mAdapter;
    /**
     * Written on the delete worker thread and read on the UI thread when the camera's delete
     * response arrives.
     */
    private ConstantRemoteRecording recordingToDelete;
    /**
     * Running total of payload bytes for the current download, compared against the total carried
     * in each chunk header. It is reset to 0 on completion or when a chunk would overrun the
     * total.
     */
    private long progressOfDownloadCount = 0;
    /**
     * Holds the recording whose download waits for the permission answer;
     * onRequestPermissionsResult clears it before starting the download.
     */
    private ConstantRemoteRecording recordingDownloadItem;

    /**
     * Non-null while a delete confirmation exists, which blocks a second dialog;
     * SimpleDialogClickListener.onDismiss resets it.
     */
    private DeleteConfirmDialogFragment mDeleteConfirmDialog;
    ConstantDownloadProgressDialogFragment mDownloadDialog;
    private VideoItemDelegate mVideoDelegate;

    /**
     * Received chunks with headers still attached. Every access synchronizes on the list itself,
     * because the download thread clears it while the download callback adds to it and saves from
     * it.
     */
    private final ArrayList<byte[]> constantRecordingByteArraysList = new ArrayList<>();

    /**
     * Clearing the reference on dismiss lets the next successful download request create a new
     * progress dialog.
     */
    private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mDownloadDialog = null;
        }
    };

    /**
     * Routes the delete dialog's buttons: positive starts the delete, negative only closes the
     * dialog, and any other button value is ignored.
     */
    private DialogClickListener mDialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogClick(DialogInterface dialog, int which, ConstantRemoteRecording recording) {
            switch (which) {
                case AlertDialog.BUTTON_POSITIVE:
                    ConstantCameraTabFragment.this.deleteConstantItem(recording);
                    break;
                case AlertDialog.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Dependencies are set through private setters rather than fragment arguments; setting the
     * camera manager also registers this instance for download and delete responses.
     */
    public static ConstantCameraTabFragment newInstance(P2PCameraManager cameraManager, VideoItemDelegate delegate) {
        ConstantCameraTabFragment fragment = new ConstantCameraTabFragment();
        fragment.setCameraManager(cameraManager);
        fragment.setVideoDelegate(delegate);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment over mItems, with this fragment acting as both the item-click
        // listener and the menu listener.
        mAdapter = new ConstantTabRecyclerAdapter(mItems, this, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.camera_tab_fragment_layout, container, false);
        mRecyclerView = view.findViewById(R.id.camera_tab_recycler_view);
        mTextViewNoItems = view.findViewById(R.id.camera_tab_no_item_text);
        mProgressBar = view.findViewById(R.id.camera_tab_progress);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(), layoutManager.getOrientation(), R.drawable.divider_item));

        // Starts in the loading state; update() later shows the list or the empty text once the
        // camera manager reports.
        mRecyclerView.setVisibility(View.INVISIBLE);
        mTextViewNoItems.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onClick(View v, ConstantRemoteRecording item) {
        // Playback is left entirely to the delegate supplied in newInstance.
        mVideoDelegate.onConstantVideoPlayback(item);
    }

    /**
     * Reads the version string of the first camera object and keeps the part after the last dot.
     * Characters 2–3 of that part are parsed as the major number. For a tail such as "AB50P2", the
     * major is 50, so the check passes. For "AB49P12", the major is 49 and the number after "P" is
     * 12, which is above 9, so it passes. For "AB49P5", none of the cases match.
     */
    private boolean constantRecDownloadFirmwareCheck() {
        String appVersion = mCameraManager.mCamObjs[0].getP2pAppVer();
        appVersion = appVersion.substring(appVersion.lastIndexOf(".") + 1);
        int subStringMajor = Integer.parseInt(appVersion.substring(2, 4)); // Gets the major firmware revision from the p2pAppVer object.
        return (appVersion.substring(2).equals("49P9") ||
                appVersion.substring(2).equals("49P1") ||
                appVersion.substring(2).equals("49PA") ||
                // 49 versions with a patch number above 9
                (subStringMajor == 49 && appVersion.contains("P") && Integer.parseInt(appVersion.substring(appVersion.lastIndexOf("P") + 1)) > 9) ||
                // Any version from 50 on
                (subStringMajor >= 50));
    }

    @Override
    public boolean onConstantMenuItemClicked(MenuItem item, final ConstantRemoteRecording recordingDownloadItem) {
        // Menu actions are told apart by their visible title text, so the titles must read exactly
        // "Download" and "Delete".
        if (item.getTitle().toString().equals("Download")) {
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Remembers the item so the download can resume after the permission dialog
                // returns.
                this.recordingDownloadItem = recordingDownloadItem;
                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQ_CODE_EXT_STORAGE);
            } else {
                startConstantDownload(recordingDownloadItem);
            }
        } else if (item.getTitle().toString().equals("Delete")) {
            // Only one confirmation is shown at a time; taps while one is open are ignored.
            if (mDeleteConfirmDialog == null) {
                mDeleteConfirmDialog = DeleteConfirmDialogFragment.newInstance(recordingDownloadItem, new SimpleDialogClickListener(mDialogClickListener, recordingDownloadItem));
                mDeleteConfirmDialog.show(getParentFragmentManager(), item.getTitle().toString());
            }
        }
        // Always reports the menu event as not consumed.
        return false;
    }

    private void startConstantDownload(final ConstantRemoteRecording recordingDownloadItem) {
        if (!constantRecDownloadFirmwareCheck()) {
            Toast.makeText(getContext(), "Please upgrade your camera's firmware to enable " +
                    "this feature.", Toast.LENGTH_LONG).show();
        } else {
            // Start the download.
            new Thread(() -> {
                // The request runs off the UI thread. A return of 0 is the only result that clears
                // the buffer and shows the progress dialog; any other value leaves the screen
                // unchanged.
                int err = mCameraManager.mCamObjs[0].downloadConstantRec(recordingDownloadItem.getFilePath());
                if (err == 0) {
                    synchronized (constantRecordingByteArraysList) {
                        // Drops chunks left from an earlier download so they are not written into
                        // the new file.
                        constantRecordingByteArraysList.clear();
                    }
                    // If everything is okay and we can start downloading the constant recording,
                    // we need to show the user a progress dialog with the download progress.
                    if (mDownloadDialog == null) {
                        // The dismiss listener nulls mDownloadDialog again, so a fresh dialog is
                        // made for each download.
                        mDownloadDialog = ConstantDownloadProgressDialogFragment.newInstance(mDismissListener);
                        mDownloadDialog.show(getParentFragmentManager(), "Download");
                    }
                }
            }).start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Resumes only for this request code, a non-empty grant array with the first entry
        // granted, and a remembered item; a denial leaves the item stored.
        if (requestCode == REQ_CODE_EXT_STORAGE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && recordingDownloadItem != null) {
            // The field is cleared before starting, so a later grant cannot start the same
            // download twice.
            ConstantRemoteRecording pending = recordingDownloadItem;
            recordingDownloadItem = null;
            startConstantDownload(pending);
        }
    }

    @Override
    public boolean onLongClick(View v, ConstantRemoteRecording item) {
        // Long presses are not consumed and trigger nothing here.
        return false;
    }

    /**
     * Uses the label resource when one is set, otherwise the non-localized label string.
     */
    private String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    @Override
    public void onDownloadRemoteRecFileReceived(byte[] bytes) {
        // Anything shorter than the 24-byte stream header cannot carry a chunk and is ignored.
        if (bytes == null || bytes.length < 24) {
            return;
        }
        STREAM_HEAD head = new STREAM_HEAD(bytes);
        long streamDataLength = head.getStreamDataLen();
        // The header's timestamp field is read as the total byte size of the whole recording. A
        // non-positive value makes the chunk be dropped.
        long totalLength = head.getTimestamp();

        if (totalLength <= 0 || !hasPayload(bytes, streamDataLength)) {
            return;
        }
        // Example: with a total of 1000 and 800 bytes already counted, a 300-byte chunk gives
        // 1100, which is more than 1000. The buffer is therefore cleared and the count restarts at
        // 0.
        if (progressOfDownloadCount + streamDataLength > totalLength) {
            // The chunk does not fit the announced size; drop the partial download.
            synchronized (constantRecordingByteArraysList) {
                constantRecordingByteArraysList.clear();
            }
            progressOfDownloadCount = 0;
            return;
        }

        progressOfDownloadCount += streamDataLength;
        // Example: a total of 1000 received in chunks of 400, 400 and 200 yields 40, 80 and 100
        // percent. The multiplication is done in long before dividing, so large sizes do not
        // overflow int.
        int percent = (int) (progressOfDownloadCount * 100 / totalLength);

        // Now that we've gotten the total length, we can keep track of the progress of the
        // video download to the phone.
        getActivity().runOnUiThread(() -> {
            if (mDownloadDialog != null) {
                mDownloadDialog.setProgress(percent);
            }
        });

        // Adding and saving happen under one lock, so the list cannot be cleared while it is being
        // written out.
        synchronized (constantRecordingByteArraysList) {
            // Add the byte[] that is received to the array list.
            constantRecordingByteArraysList.add(bytes);

            // If that byte[] completes the video, then we want to stop downloading and write it to a file.
            if (progressOfDownloadCount == totalLength) {
                // Download file has completed!
                saveVideoAndroid(constantRecordingByteArraysList);
                // The list itself is not emptied here; it is cleared when the next download
                // starts.
                progressOfDownloadCount = 0;
            }
        }
    }

    public void saveVideoAndroid(List<byte[]> videoBytes) {
        // Called while the caller holds the lock on the chunk list, so it reads a stable list.
        ContentResolver resolver = getContext().getContentResolver();
        Uri videoCollection;
        // On Android 10 and later the primary external volume is addressed by name; older versions
        // use the fixed external content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videoCollection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        } else {
            videoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        // Create a new Media file record and get the URI that points to it.
        ContentValues newVideoDetails = new ContentValues();
        // The current time in milliseconds keeps display names distinct between saves.
        String timeStamp = "recording_" + System.currentTimeMillis() + ".mp4";
        newVideoDetails.put(MediaStore.Video.Media.DISPLAY_NAME, timeStamp);

        // A null URI means no record was created, and then nothing is written or reported.
        Uri newVideoUri = resolver.insert(videoCollection, newVideoDetails);
        if (newVideoUri != null) {
            try (OutputStream outputStream = resolver.openOutputStream(newVideoUri)) {
                for (byte[] byteArr : videoBytes) {
                    // The same size checks as the receive path are repeated, so a malformed chunk
                    // is skipped instead of failing the whole write.
                    if (byteArr == null || byteArr.length < 24) {
                        continue;
                    }
                    STREAM_HEAD head = new STREAM_HEAD(byteArr);
                    long payloadLength = head.getStreamDataLen();
                    if (!hasPayload(byteArr, payloadLength)) {
                        continue;
                    }

                    // Skip the 24-byte stream header and write only the payload.
                    outputStream.write(byteArr, 24, (int) payloadLength);
                }
                // The try-with-resources statement also closes the stream, including on the error
                // path.
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
               e.printStackTrace();
               // Removes the half-written media record so no broken video stays in the gallery,
               // then reports the failure on the UI thread.
               resolver.delete(newVideoUri, null, null);
               getActivity().runOnUiThread(() -> Toast.makeText(getContext(), "Could not save the video.", Toast.LENGTH_LONG).show());
            }
        }
    }

    private static boolean hasPayload(byte[] bytes, long payloadLength) {
        // A chunk must hold its 24-byte header plus the full payload. For a 124-byte array, a
        // payload length of 100 passes and 101 fails. The right side uses long arithmetic,
        // matching the long payload length.
        return bytes != null && bytes.length >= 24 && payloadLength >= 0 && payloadLength <= bytes.length - 24L;
    }

    @Override
    public void update(Observable o, Object arg) {
        // A null argument is ignored; each non-null argument is logged at error level before it is
        // handled.
        if (arg != null) {
            Log.e(TAG, "update method arg: " + arg.toString());
            if (arg instanceof String) {
                // Replaces the adapter contents with the manager's current recordings and shows
                // either the list or the empty text based on the count.
                if (arg.equals(OBSERVER_VALUE_LIST_ITEMS)) {
                    mAdapter.clear();
                    List<ConstantRemoteRecording> items = mCameraManager.getConstantRecordings();
                    mAdapter.addItems(items);
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (items.size() == 0) {
                        mTextViewNoItems.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.INVISIBLE);
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mTextViewNoItems.setVisibility(View.INVISIBLE);
                    }
                }
                // Clears the list and shows the empty text; notifyDataSetChanged redraws the
                // now-empty list.
                if (arg.equals(OBSERVER_VALUE_EMPTY)) {
                    mAdapter.clear();
                    mProgressBar.setVisibility(View.INVISIBLE);
                    mTextViewNoItems.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (arg instanceof P2PCameraManager.ObserverMessage) {
                // showProgress true shows only the spinner. False hides it and shows the list or
                // the empty text, depending on what the adapter currently holds.
                P2PCameraManager.ObserverMessage observerMessage = (P2PCameraManager.ObserverMessage) arg;
                if (observerMessage.showProgress) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    mTextViewNoItems.setVisibility(View.INVISIBLE);
                } else {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (mAdapter.getData().size() == 0) {
                        mTextViewNoItems.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.INVISIBLE);
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mTextViewNoItems.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    private void setCameraManager(P2PCameraManager cameraManager) {
        this.mCameraManager = cameraManager;
        // Both response listeners go on the first camera object, matching the object used for
        // download and delete requests.
        this.mCameraManager.mCamObjs[0].setDownloadRemoteRecListener(this);
        this.mCameraManager.mCamObjs[0].setDeleteRemoteRecListener(this);
    }

    private void setVideoDelegate(VideoItemDelegate videoDelegate) {
        mVideoDelegate = videoDelegate;
    }

    /**
     * The request goes out on its own thread; the outcome arrives later in
     * onDelRemoteRecFileReceived.
     */
    private void deleteConstantItem(final ConstantRemoteRecording constantRemoteRecording) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only one pending delete is tracked. A second request before the
                // response arrives replaces the first.
                recordingToDelete = constantRemoteRecording;
                mCameraManager.mCamObjs[0].deleteConstantRec(constantRemoteRecording.getFilePath());
            }
        }).start();

    }

    @Override
    public void onDelRemoteRecFileReceived(MSG_DEL_REMOTE_REC_FILE_RESP msg) {
        // Only a result of 0 removes the row; any other result leaves the list as it is.
        if (msg.getResult() == 0) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes whichever recording was tracked last, then clears the tracker on the
                    // UI thread.
                    mAdapter.removeItem(recordingToDelete);
                    recordingToDelete = null;
                }
            });
        }
    }

    interface DialogClickListener {
        void onDialogClick(DialogInterface dialog, int which, ConstantRemoteRecording recording);
    }

    public static class DeleteConfirmDialogFragment extends DialogFragment {
        /**
         * Receives both button clicks and the dismiss event, so the fragment knows when the dialog
         * is gone.
         */
        SimpleDialogClickListener listener;
        ConstantRemoteRecording recording;

        static DeleteConfirmDialogFragment newInstance(ConstantRemoteRecording recording, SimpleDialogClickListener listener) {
            DeleteConfirmDialogFragment dialog = new DeleteConfirmDialogFragment();
            dialog.recording = recording;
            dialog.listener = listener;
            return dialog;
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            // Forwarding the dismiss clears the fragment's mDeleteConfirmDialog, which allows the
            // next confirmation to open.
            listener.onDismiss(dialog);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // Both buttons use the same listener; the button value passed to onClick tells them
            // apart.
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.yes, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .setTitle("Confirm Delete")
                    .setMessage("Are you sure you want to delete this item?")
                    .create();
            return dialog;
        }
    }

    public static class ConstantDownloadProgressDialogFragment extends DialogFragment {
        ProgressDialog progressDialog;
        DialogInterface.OnDismissListener dismissListener;
        /**
         * Highest percent shown so far; it starts at 0, so a report of 0 percent changes nothing.
         */
        int percent;

        static ConstantDownloadProgressDialogFragment newInstance(DialogInterface.OnDismissListener listener) {
            ConstantDownloadProgressDialogFragment dialog = new ConstantDownloadProgressDialogFragment();
            dialog.dismissListener = listener;
            return dialog;
        }

        @Override
        public void onDismiss(@NonNull DialogInterface dialog) {
            super.onDismiss(dialog);
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMax(100);
            progressDialog.setMessage("Downloading Video");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The user cannot cancel the dialog; it closes only when setProgress reaches 100 or
            // dismiss is called.
            progressDialog.setCancelable(false);
            return progressDialog;
        }

        void setProgress(int progressInPercent) {
            // Only increasing values are applied, so late or repeated reports cannot move the bar
            // backwards.
            if (progressInPercent > percent) {
                percent = progressInPercent;
                if (progressInPercent >= 100) {
                    Toast.makeText(getContext(), "Download complete", Toast.LENGTH_SHORT).show();
                    // Dismissing fires onDismiss, which passes the event to the fragment's
                    // listener and nulls its dialog reference.
                    dismiss();
                } else {
                    progressDialog.setProgress(progressInPercent);
                }
            }
        }
    }

    /**
     * Binds the shared click handler to one recording, so the fragment's delete call knows which
     * item was confirmed.
     */
    private class SimpleDialogClickListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
        DialogClickListener listener;
        ConstantRemoteRecording recording;

        public SimpleDialogClickListener(DialogClickListener listener, ConstantRemoteRecording recording) {
            this.listener = listener;
            this.recording = recording;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            listener.onDialogClick(dialog, which, recording);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clearing this reference lets the menu open a new confirmation for a later delete.
            mDeleteConfirmDialog = null;
        }
    }

}
