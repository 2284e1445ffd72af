/*
 * Shows the event recordings of one DVR account in a list and lets the user play, download or
 * delete them. newInstance hands over the camera manager, which at once asks for the archive, and
 * the results come back through onVideoItemsReady. If no view exists yet, those results are kept
 * until onViewCreated. Observer updates either replace the adapter's filtered data with a list
 * matched by account id, or switch between progress, list and empty text. Download and delete each
 * run on a new worker thread and return to the UI thread through the activity before they touch
 * the progress dialog or the adapter.
 */
package android.securenet.com.snvideo.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.securenet.com.snvideo.data.EventArchiveRecording;
import android.securenet.com.snvideo.data.EventRemoteRecording;
import android.securenet.com.snvideo.data.HttpUtil;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.securenet.com.snvideo.view.EventTabRecyclerAdapter;
import android.securenet.com.snvideo.view.OnEventRecordingItemClickedListener;
import android.securenet.com.snvideo.view.SimpleDividerItemDecoration;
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

import com.fenbedor.norvibex.R;

import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class EventCameraTabFragment extends Fragment implements OnEventRecordingItemClickedListener,
        HttpUtil.OnVideoArchiveItemReceived, HttpUtil.OnVideoItemReceived, Observer, EventTabRecyclerAdapter.EventMenuListener {

    public static final String TAG = "EventCameraTabFragment";
    public static final String OBSERVER_VALUE_FILTERED = "filtered";

    public static final int TAB_TYPE_EVENTS = 1;
    public static final int TAB_TYPE_CONSTANTS = 2;

    /**
     * Passed with the storage permission request and matched in onRequestPermissionsResult to
     * resume the held download.
     */
    private static final int REQ_CODE_EXT_STORAGE = 306;

    private RecyclerView mRecyclerView;
    private EventTabRecyclerAdapter mAdapter;
    private P2PCameraManager mCameraManager;
    private int mTabType;
    /**
     * Backing list handed to the adapter in onCreate.
     */
    private LinkedList<EventRemoteRecording> mItems = new LinkedList<>();
    private TextView mTextViewNoItems;
    private VideoItemDelegate mVideoDelegate;
    private String mAccountDvrId;
    private ProgressBar mProgressBar;
    /**
     * Non-null while a download progress dialog is shown, and cleared by mDismissListener, so a
     * second download while it is up reuses the same dialog.
     */
    DownloadProgressDialogFragment mDownloadDialog;
    /**
     * Non-null while a delete confirmation is up, and cleared by
     * SimpleDialogClickListener.onDismiss, so only one confirmation can be open at a time.
     */
    DeleteConfirmDialogFragment mDeleteConfirmDialog;
    private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            mDownloadDialog = null;
        }
    };
    /**
     * Recording waiting for the storage permission result.
     */
    private EventRemoteRecording mDownloadItem;
    /**
     * Results that arrived while the fragment had no view, replayed in onViewCreated.
     */
    private List<EventRemoteRecording> mPendingItems;
    private boolean mHasPendingItems;

    /**
     * Progress callback for downloads, which are started from a worker thread, so each update is
     * moved to the UI thread before the dialog is touched.
     */
    private HttpUtil.OnChunkWriteListener mChunkListener = new HttpUtil.OnChunkWriteListener() {
        @Override
        public void onUpdate(int value) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(() -> {
                // Checked inside the runnable because the dialog may be dismissed between posting
                // and running.
                if (mDownloadDialog != null) {
                    mDownloadDialog.setProgress(value);
                }
            });
        }

        @Override
        public void onResultReceived(boolean completed) {
        }
    };

    /**
     * setCameraManager starts the archive request at once, before the delegate and account id are
     * set on the new fragment.
     */
    public static EventCameraTabFragment newInstance(P2PCameraManager cameraManager, VideoItemDelegate delegate,
                                                     String accountDvrId) {
        EventCameraTabFragment frag = new EventCameraTabFragment();
        frag.setCameraManager(cameraManager);
        frag.setVideoDelegate(delegate);
        frag.setAccountDvrId(accountDvrId);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate rather than onCreateView, so the adapter and its data outlive a
        // recreated view; this fragment is both its click listener and its menu listener.
        mAdapter = new EventTabRecyclerAdapter(mItems, this, this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.camera_tab_fragment_layout, container, false);
        mRecyclerView = root.findViewById(R.id.camera_tab_recycler_view);
        mTextViewNoItems = root.findViewById(R.id.camera_tab_no_item_text);
        mProgressBar = root.findViewById(R.id.camera_tab_progress);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity(),
                linearLayoutManager.getOrientation(),
                R.drawable.divider_item));
        // Starts in the loading state; onVideoItemsReady or update later switches to the list or
        // the empty text.
        mRecyclerView.setVisibility(View.INVISIBLE);
        mTextViewNoItems.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Flag and list are cleared before the replay, so the kept result is shown only once.
        if (mHasPendingItems) {
            mHasPendingItems = false;
            List<EventRemoteRecording> pending = mPendingItems;
            mPendingItems = null;
            onVideoItemsReady(pending);
        }
    }

    @Override
    public void onClick(View view, EventRemoteRecording item) {
        // The visible progress bar marks an archive lookup in flight, so taps during a lookup are
        // ignored and only one request runs at a time.
        if (mProgressBar.getVisibility() == View.INVISIBLE) {
            mProgressBar.setVisibility(View.VISIBLE);
            mCameraManager.getVideoArchiveItemForId(item.mId, this);
        }
    }

    @Override
    public boolean onLongClick(View view, EventRemoteRecording item) {
        return false;
    }

    @Override
    public void onArchiveItemReceived(EventArchiveRecording item) {
        mVideoDelegate.onEventVideoPlayback(item);
        // Hiding the bar makes the list clickable again.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onEventMenuItemClicked(MenuItem item, EventRemoteRecording recording) {
        // Menu actions are told apart by their title text, so renaming a menu title breaks the
        // match.
        if (item.getTitle().toString().equals("Download")) {

            downloadEventItem(recording);

        } else if (item.getTitle().toString().equals("Delete")) {

            if (mDeleteConfirmDialog == null) {

                mDeleteConfirmDialog = DeleteConfirmDialogFragment.newInstance(recording,
                        new SimpleDialogClickListener(mDialogClickListener, recording));

                mDeleteConfirmDialog.show(getParentFragmentManager(), item.getTitle().toString());
            }
        }
        // Always reports the menu item as not handled.
        return false;
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The adapter is told before the base class handles the change.
        mAdapter.onConfigChanged();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * If there is no view yet, or it is already gone, the result is kept and shown once the view
     * is created.
     */
    @Override
    public void onVideoItemsReady(List<EventRemoteRecording> items) {

        // Filled inside the posted runnable, on the main thread.
        List<EventRemoteRecording> data = new LinkedList<>();

        View root = getView();

        if (root != null) {
            // Posting to the view's queue moves all UI changes to the main thread, whatever thread
            // delivered the result.
            root.post(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    if (items != null && items.size() != 0) {
                        // getMatchingIdList throws if the account id is null or not a number; the
                        // exception is caught, data stays empty and the empty text is shown.
                        try {

                            data.addAll(getMatchingIdList(items));

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (data.size() == 0) {
                            mTextViewNoItems.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.INVISIBLE);
                        } else {
                            mAdapter.addItems(data);
                            mAdapter.notifyDataSetChanged();
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mTextViewNoItems.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        mTextViewNoItems.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } else {
            // With no view, the result is retried once on the main looper; if there is still no
            // view it is kept, and a later result replaces an earlier kept one.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (getView() != null) {
                    onVideoItemsReady(items);
                } else {
                    mPendingItems = items;
                    mHasPendingItems = true;
                }
            });
        }
    }

    /**
     * Keeps only recordings whose account id equals mAccountDvrId parsed as an int; for "42",
     * items with mAccountDvrId 42 stay and all others are dropped, in their original order.
     */
    private List<EventRemoteRecording> getMatchingIdList(List<EventRemoteRecording> items) {
        List<EventRemoteRecording> matching = new LinkedList<>();
        int dvrAccountId = Integer.parseInt(mAccountDvrId);
        for (EventRemoteRecording item : items) {
            if (item.mAccountDvrId == dvrAccountId) {
                matching.add(item);
            }
        }
        return matching;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg != null) {
            // A list argument replaces the adapter's filtered data; an ObserverMessage switches
            // only the visibility of the progress bar, the list and the empty text.
            if (arg instanceof List) {

                List l = (List) arg;

                // A non-empty list is applied only when its first element is a recording; an empty
                // list clears the filtered data.
                if (l.size() > 0) {
                    Object o2 = l.get(0);
                    if (o2 != null && o2 instanceof EventRemoteRecording) {

                        mAdapter.setFilteredEventData((getMatchingIdList((List<EventRemoteRecording>) arg)));
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    mAdapter.setFilteredEventData((getMatchingIdList((List<EventRemoteRecording>) arg)));
                    mAdapter.notifyDataSetChanged();
                }
                // The no-items text shows when the incoming list is empty or none of its items
                // match the account id.
                if (l.size() == 0 || (l.get(0) instanceof EventRemoteRecording
                        && getMatchingIdList((List<EventRemoteRecording>) arg).isEmpty())) {
                    mTextViewNoItems.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mTextViewNoItems.setVisibility(View.INVISIBLE);
                }

            } else if (arg instanceof P2PCameraManager.ObserverMessage) {
                P2PCameraManager.ObserverMessage message = (P2PCameraManager.ObserverMessage) arg;
                // The progress bar shows only when both flags are set; otherwise the choice
                // between list and empty text depends on how much data the adapter holds.
                if (message.showProgress && message.isEventRecording) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.INVISIBLE);
                    mTextViewNoItems.setVisibility(View.INVISIBLE);
                } else {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    boolean isEmpty = mAdapter.getData().size() == 0;
                    if (isEmpty) {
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

    private void setCameraManager(P2PCameraManager manager) {
        mCameraManager = manager;
        // Starts the archive fetch; the results arrive in onVideoItemsReady.
        mCameraManager.getVideoArchive(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQ_CODE_EXT_STORAGE) {

            // downloadEventItem checks the permission again, so the held item is retried whatever
            // the user chose, and the field is cleared afterwards.
            if (mDownloadItem != null) {
                downloadEventItem(mDownloadItem);
                mDownloadItem = null;
            }
        }
    }

    public void setAccountDvrId(String value) {
        mAccountDvrId = value;
    }

    /**
     * Click callback that also carries the recording the dialog was opened for.
     */
    interface DialogClickListener {
        void onDialogClick(DialogInterface dialogInterface, int which, EventRemoteRecording recording);
    }

    private void downloadEventItem(EventRemoteRecording rec) {

        // Without the write permission the recording is held and permission is requested; the
        // download resumes from onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            mDownloadItem = rec;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQ_CODE_EXT_STORAGE);

        } else {

            if (mDownloadDialog == null) {
                mDownloadDialog = DownloadProgressDialogFragment.newInstance(mDismissListener);
                mDownloadDialog.show(getParentFragmentManager(), "Download");
            }

            // The MediaStore insert and the network download both run on this worker thread, away
            // from the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Uri collection = null;
                    // From Android Q on, the primary external volume is named explicitly; older
                    // versions use the fixed external content URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        collection =
                                MediaStore.Video.Media.getContentUri(
                                        MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    } else {
                        collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    }

                    ContentValues values = new ContentValues();
                    // A millisecond timestamp in the display name keeps separate downloads from
                    // sharing a name.
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, "recording_" + System.currentTimeMillis() + ".mp4");

                    ContentResolver resolver = getContext().getContentResolver();

                    Uri videoContentUri = resolver.insert(collection, values);

                    OutputStream outputStream = null;

                    // If the insert returns null or the stream cannot be opened, a null stream is
                    // passed to HttpUtil.
                    if (videoContentUri != null) {
                        try {
                            outputStream = resolver.openOutputStream(videoContentUri);
                        } catch (Exception e) {
                            outputStream = null;
                        }
                    }

                    HttpUtil.downloadEventItem(rec, mChunkListener, outputStream);
                }
            }).start();
        }
    }

    private String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // When labelRes is 0 the label has no string resource, so the non-localized label is used.
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * Horizontal progress dialog from 0 to 100 that closes itself when progress reaches 100.
     */
    public static class DownloadProgressDialogFragment extends DialogFragment {

        DialogInterface.OnDismissListener dismissListener;
        ProgressDialog progressDialog;
        int percent;

        static DownloadProgressDialogFragment newInstance(DialogInterface.OnDismissListener listener) {
            DownloadProgressDialogFragment ret = new DownloadProgressDialogFragment();
            ret.dismissListener = listener;
            return ret;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Forwards to the outer fragment so that it clears mDownloadDialog.
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {


            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMax(100);
            progressDialog.setMessage("Downloading Video");
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Not cancelable, so in this code it closes only through setProgress reaching 100.
            progressDialog.setCancelable(false);

            return progressDialog;
        }

        /**
         * Progress only moves forward: percent starts at 0, so 0 is ignored, and 40 after 55 is
         * ignored; at 100 or more a toast is shown and the dialog is dismissed.
         */
        void setProgress(int percent) {
            if (percent > this.percent) {
                this.percent = percent;

                if (percent >= 100) {
                    Toast.makeText(getContext(), "Download complete", Toast.LENGTH_SHORT).show();
                    dismiss();
                } else {
                    progressDialog.setProgress(percent);
                }
            }
        }
    }

    /**
     * The item is removed from the adapter only when the result is true.
     */
    private void deleteEventItem(EventRemoteRecording rec) {

        // The delete request runs on a worker thread; a true result removes the item on the UI
        // thread, and only while the fragment still has an activity.
        new Thread(() -> HttpUtil.deleteEventItem(rec, new HttpUtil.OnResultReceivedListener() {
            @Override
            public void onResultReceived(boolean result) {
                Activity activity = getActivity();
                if (result && activity != null) {
                    activity.runOnUiThread(() -> mAdapter.removeItem(rec));
                }
            }
        })).start();
    }

    /**
     * Negative dismisses the dialog, positive starts the delete, and any other button value is
     * ignored.
     */
    private DialogClickListener mDialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogClick(DialogInterface dialogInterface, int which, EventRemoteRecording recording) {
            if (which == DialogInterface.BUTTON_NEGATIVE) {
                dialogInterface.dismiss();
            } else if (which == DialogInterface.BUTTON_POSITIVE) {
                deleteEventItem(recording);
            }
        }
    };

    /**
     * Binds one recording to the dialog's buttons and clears mDeleteConfirmDialog on dismiss, so
     * the next delete can open a new confirmation.
     */
    public class SimpleDialogClickListener implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

        DialogClickListener listener;
        EventRemoteRecording recording;

        public SimpleDialogClickListener(DialogClickListener listener, EventRemoteRecording recording) {
            this.listener = listener;
            this.recording = recording;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            listener.onDialogClick(dialog, which, recording);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            mDeleteConfirmDialog = null;
        }
    }

    /**
     * Confirmation dialog whose two buttons share one listener, which tells them apart by the
     * button value.
     */
    public static class DeleteConfirmDialogFragment extends DialogFragment {

        SimpleDialogClickListener listener;
        EventRemoteRecording recording;

        static DeleteConfirmDialogFragment newInstance( EventRemoteRecording recording, SimpleDialogClickListener listener) {
            DeleteConfirmDialogFragment ret = new DeleteConfirmDialogFragment();
            ret.recording = recording;
            ret.listener = listener;

            return ret;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Forwards the dismiss so the outer fragment's guard field is reset.
            listener.onDismiss(dialog);
        }

        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.yes, listener)
                    .setNegativeButton(R.string.cancel, listener)
                    .setTitle("Confirm Delete")
                    .setMessage("Are you sure you want to delete this item?");

            return builder.create();
        }
    }

    private void setVideoDelegate(VideoItemDelegate delegate) {
        mVideoDelegate = delegate;
    }
}
