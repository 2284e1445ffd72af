package com.syvolin.bindcamera;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.syvolin.base.ui.SimpleBarRootFragment;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.bindcamera.R;

/**
 * The start of the pairing flow, shown by the host app: Next goes on to the Wi-Fi step for the
 * camera whose did it was given ("" for a new one); back hands the page back to the host.
 */
public class OpenDeviceBindFragment extends SimpleBarRootFragment {

    /** Told of the bind's progress: state 0 binding, 1 bound (with the camera's uid), 2 failed. */
    public interface OnBindResultListener {
        void OnBindResult(int state, String did, String uid);
    }

    public static OnBindResultListener mOnBindResultListener;

    public static Fragment newInstance(String did) {
        OpenDeviceBindFragment fragment = new OpenDeviceBindFragment();
        Bundle args = new Bundle();
        args.putString("show_did", did);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int injectLayoutId() {
        return R.layout.fragment_open_device_bind;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onNavigationIconClick(null);
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.bind_add_camera);
        findView(R.id.btn_next).setOnClickListener(v -> {
            String did = getArguments() == null ? "" : getArguments().getString("show_did", "");
            PreferenceUtil.getInstance().putString("show_did", did);
            Intent intent = new Intent(getActivity(), ConfigWifiActivity.class);
            intent.putExtra("show_did", did);
            startActivity(intent);
        });
    }

    @Override
    public void onNavigationIconClick(View view) {
        if (YiCameraSdk.mOnFragmentBackBtnListener != null) {
            YiCameraSdk.mOnFragmentBackBtnListener.OnFragmentBackBtn(YiCameraSdk.BIND_FRAGMENT);
        }
    }
}
