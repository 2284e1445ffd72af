package com.syvolin.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvolin.base.ui.BaseFragment;
import com.syvolin.yicamerasdkcore.YiCameraSdk;

/**
 * The doorbell call as a fragment of the host's screen: it opens the call screen
 * (DoorbellTalkActivity, through YiCameraSdk.openDoorbellActivity, which answers the callback) and
 * hands back to the host (OnFragmentBackBtn) when the call is over or could not be opened.
 */
public class OpenDoorbellTalkFragment extends BaseFragment {

    private YiCameraSdk.Callback callback;
    private boolean opened;

    public static OpenDoorbellTalkFragment newInstance(String uid, YiCameraSdk.Callback callback) {
        OpenDoorbellTalkFragment fragment = new OpenDoorbellTalkFragment();
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getContext());
    }

    /** The first time the call screen opens; back here, the call is over. */
    @Override
    public void onResume() {
        super.onResume();
        if (opened) {
            back();
            return;
        }
        opened = true;
        YiCameraSdk.openDoorbellActivity(getArguments().getString("uid"), (isSuccess, reason) -> {
            if (callback != null) {
                callback.onResult(isSuccess, reason);
            }
            if (!isSuccess) {
                back();
            }
        });
    }

    private void back() {
        if (YiCameraSdk.mOnFragmentBackBtnListener != null) {
            YiCameraSdk.mOnFragmentBackBtnListener.OnFragmentBackBtn(YiCameraSdk.DOORBELL_TALK_FRAGMENT);
        }
    }
}
