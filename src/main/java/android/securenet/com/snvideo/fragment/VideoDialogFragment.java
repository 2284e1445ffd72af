/*
 * Collects a Wi-Fi SSID and password and starts a VideoDialogProgressFragment with them in the
 * container mLayoutId of the parent fragment manager. setup fills in the SSID from the current
 * Wi-Fi connection and asks for coarse location if it is not granted. The close button reports
 * "cancel" to the callback and pops the back stack. The play-sound button checks both fields,
 * wraps the SSID in quotes and swaps any existing progress fragment for a new one.
 */
package android.securenet.com.snvideo.fragment;

import android.Manifest;
import android.os.Bundle;
import android.securenet.com.snvideo.utils.CommonUtils;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.fenbedor.norvibex.R;

public class VideoDialogFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "VideoDialogFragment";

    /**
     * Request code sent with the coarse location permission request in setup.
     */
    public static final int REQ_CODE_SCAN = 170;

    /**
     * Passed on to the progress fragment and told "cancel" on close; cleared in onDetach.
     */
    private VideoDialogProgressFragment.CordovaSoundwaveCallback mCordovaCallback;
    private Button mPlaySound;

    private EditText mSsid;
    private EditText mPassword;

    /**
     * The SSID as the Wi-Fi utility returned it, passed unchanged to the progress fragment next to
     * the edited value.
     */
    private String mSsidStr;
    private String mDid;
    private int mLayoutId;

    private static final String ARG_DID = "did";
    private static final String ARG_LAYOUT_ID = "layoutId";

    /**
     * The id and layout id are also kept in the arguments. The callback is kept only in a field.
     */
    public static VideoDialogFragment newInstance(String did, int layoutId, VideoDialogProgressFragment.CordovaSoundwaveCallback callback) {
        VideoDialogFragment instance = new VideoDialogFragment();
        instance.mDid = did;
        instance.mLayoutId = layoutId;
        instance.mCordovaCallback = callback;
        Bundle args = new Bundle();
        args.putString(ARG_DID, did);
        args.putInt(ARG_LAYOUT_ID, layoutId);
        instance.setArguments(args);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reading the arguments restores the id and layout id when the framework recreates the
        // fragment without newInstance.
        Bundle args = getArguments();
        if (args != null) {
            mDid = args.getString(ARG_DID);
            mLayoutId = args.getInt(ARG_LAYOUT_ID);
        }
        View view = inflater.inflate(R.layout.video_dialog_fragment, container, false);
        mSsid = view.findViewById(R.id.video_dialog_ssid);
        mPassword = view.findViewById(R.id.video_dialog_pass);
        mPlaySound = view.findViewById(R.id.video_dialog_play_sound);
        mPlaySound.setOnClickListener(this);
        View closeButton = view.findViewById(R.id.video_dialog_close);
        closeButton.setOnClickListener(this);

        setup(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.video_dialog_close) {

            // Null-checked because onDetach clears the callback.
            if (mCordovaCallback != null) {
                mCordovaCallback.onSoundwaveStatusReadyForCordova("cancel");
            }

            // popBackStackImmediate can throw, for example after the state is saved, so the
            // exception is caught and its stack trace printed.
            try {
                getParentFragmentManager().popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.video_dialog_play_sound) {
            onDialogPlaySoundClicked();
        }
    }

    @Override
    public void onDetach() {
        mCordovaCallback = null;
        super.onDetach();
    }

    protected void setup(View root) {
        mSsidStr = CommonUtils.getWiFiSsid(getActivity().getApplicationContext());

        if (mSsidStr != null) {
            // A case-insensitive match on "unknown ssid" leaves the field blank instead of showing
            // a placeholder.
            if (mSsidStr.toLowerCase().contains("unknown ssid")) {
                mSsid.setText("");
            } else {
                // Quotes are removed for display, so "\"HomeNet\"" appears as HomeNet.
                mSsid.setText(mSsidStr.replace("\"", ""));
            }
        }

        boolean hasCoarseLoc = CommonUtils.hasPermission(getActivity().getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);

        // The SSID was already read above, so granting the permission does not refill the field
        // from this method.
        if (!hasCoarseLoc) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQ_CODE_SCAN);
        }
    }

    public void onDialogPlaySoundClicked() {
        hideKeyboard();

        // An empty field only logs and returns; the user sees no message.
        if (TextUtils.isEmpty(mSsid.getText())) {
            Log.e(TAG, "SSID Text is empty");
            return;
        }

        if (TextUtils.isEmpty(mPassword.getText())) {
            Log.e(TAG, "password is empty");
            return;
        }

        // Quotes are added again, so HomeNet becomes "\"HomeNet\""; the plain text and the raw
        // mSsidStr are passed as well.
        String ssid = String.format("%c%s%c", '"', mSsid.getText().toString(), '"');
        String password = mPassword.getText().toString();
        VideoDialogProgressFragment frag = (VideoDialogProgressFragment) getParentFragmentManager().findFragmentByTag(VideoDialogProgressFragment.TAG);

        // An existing progress fragment is removed in its own transaction before the new one is
        // added under the same tag.
        if (frag == null) {
            VideoDialogProgressFragment progressDialog = VideoDialogProgressFragment.newInstance(ssid, password, mDid,
                    mSsid.getText().toString(), mSsidStr, mLayoutId, mCordovaCallback);
            getParentFragmentManager().beginTransaction().add(mLayoutId,progressDialog, VideoDialogProgressFragment.TAG).commit();
        } else {
            getParentFragmentManager().beginTransaction().remove(frag).commit();
            VideoDialogProgressFragment progressDialog = VideoDialogProgressFragment.newInstance(ssid, password, mDid,
                    mSsid.getText().toString(), mSsidStr, mLayoutId, mCordovaCallback);
            getParentFragmentManager().beginTransaction().add(mLayoutId,progressDialog, VideoDialogProgressFragment.TAG).commit();
        }

    }


    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        // Without a focused view there is no window token, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
