/*
 * Hosts the video settings screen. It forces landscape while attached, shows a segmented tab bar,
 * and swaps in a VideoSettingsChildFragment for whichever tab is checked, handing each page the
 * camera manager passed to newInstance. On creation it opens the about page and, when a
 * CameraOverviewFragment is found by tag, uses a blurred copy of its last frame as the background.
 * onDetach restores the orientation saved at creation.
 */
package android.securenet.com.snvideo.fragment;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.securenet.com.snvideo.lib.P2PCameraManager;
import android.securenet.com.snvideo.utils.BlurBuilder;
import android.securenet.com.snvideo.view.SegmentedGroup;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenbedor.norvibex.R;

public class VideoSettingsMasterFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = VideoSettingsMasterFragment.class.getSimpleName();

    private int mOriginalOrientation;


    private SegmentedGroup mSegmentedGroup;
    private FrameLayout mChildContainer;
    private P2PCameraManager mCameraManager;

    public static VideoSettingsMasterFragment newInstance(P2PCameraManager manager) {
        VideoSettingsMasterFragment fragment = new VideoSettingsMasterFragment();
        fragment.setP2PManager(manager);
        return fragment;
    }

    public VideoSettingsMasterFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved before forcing landscape so onDetach can restore the orientation that was
        // requested before this screen opened.
        mOriginalOrientation = getActivity().getRequestedOrientation();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        View view = inflater.inflate(R.layout.video_settings_layout2, container, false);

        mChildContainer = view.findViewById(R.id.video_settings_selected);
        mSegmentedGroup = view.findViewById(R.id.video_settings_segmented_group);
        // The child at position 3 is checked before the listener is attached, so this check adds
        // no page; the explicit addChildFragment call below opens the about layout instead.
        RadioButton about = (RadioButton) mSegmentedGroup.getChildAt(3);
        about.setChecked(true);
        mSegmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.video_settings_radio_about) {
                    addChildFragment(R.layout.video_settings_about_child);
                } else if (checkedId == R.id.video_settings_radio_image) {
                    addChildFragment(R.layout.video_settings_settings_child2);
                } else if (checkedId == R.id.video_settings_radio_date_time) {
                    addChildFragment(R.layout.video_settings_date_time_child);
                } else if (checkedId == R.id.video_settings_radio_reboot) {
                    addChildFragment(R.layout.video_settings_reboot_child);
                }
            }
        });

        view.findViewById(R.id.video_settings_close).setOnClickListener(this);
        addChildFragment(R.layout.video_settings_about_child);

        // Any exception while building the blurred background is caught and printed, so the screen
        // still opens with its layout's own background.
        try {
            FragmentManager fm = getFragmentManager();
            Fragment frag = fm.findFragmentByTag(CameraOverviewFragment.TAG);
            if (frag != null && frag instanceof CameraOverviewFragment) {
                CameraOverviewFragment cameraOverviewFragment = (CameraOverviewFragment) frag;
                Bitmap lastFrame = cameraOverviewFragment.getLastFrame();
                Bitmap blurredBitmap = BlurBuilder.fastBlur(lastFrame);
                Drawable background = new BitmapDrawable(getResources(), blurredBitmap);
                view.setBackground(background);
            } else {
                Log.e(TAG, "onCreate: frag is null or not the correct type");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Puts back the orientation saved in onCreateView.
        getActivity().setRequestedOrientation(mOriginalOrientation);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video_settings_close) {
            // Removes this screen at once by popping the back stack entry of the parent fragment
            // manager.
            getFragmentManager().popBackStackImmediate();
        }
    }

    private void addChildFragment(int id) {
        Fragment frag = VideoSettingsChildFragment.newInstance(id, mCameraManager);
        // replace removes the current page, so the container holds at most one child page; the
        // empty tag means pages are never found by tag.
        getChildFragmentManager().beginTransaction()
                .replace(mChildContainer.getId(), frag, "")
                .commit();
    }

    public void setP2PManager(P2PCameraManager manager) {
        mCameraManager = manager;
    }
}
