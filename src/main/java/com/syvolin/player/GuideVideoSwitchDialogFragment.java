/*
 * Shows a small, frameless confirmation dialog with a cancel button and a go-to-settings button,
 * and passes each click to an optional listener supplied through newInstance. show commits its
 * transaction and runs pending transactions at once, so the dialog is attached before show
 * returns. onCreateView inflates the layout and keeps its root view. onActivityCreated then finds
 * the two buttons in that view and wires them to onClick, which calls the listener and then
 * dismisses.
 */
package com.syvolin.player;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvolin.base.util.ScreenUtil;

public class GuideVideoSwitchDialogFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = "GuideVideoSwitchDialogFragment";

    private TextView cancel;
    private TextView toSetting;
    private GuideVideoSwitchDialogClickListener listener;
    private View rootView;

    public static GuideVideoSwitchDialogFragment newInstance(GuideVideoSwitchDialogClickListener listener) {
        GuideVideoSwitchDialogFragment fragment = new GuideVideoSwitchDialogFragment();
        fragment.setListener(listener);
        return fragment;
    }

    public void show(FragmentManager fragmentManager) {
        // Uses the class TAG, so callers need not supply a fragment tag.
        show(fragmentManager, TAG);
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        FragmentTransaction fragmentTransaction = manager.beginTransaction();
        show(fragmentTransaction, tag);
    }

    @Override
    public int show(@NonNull FragmentTransaction transaction, @Nullable String tag) {
        // super.show adds the fragment to the transaction and commits it, and the returned count
        // is passed through unchanged.
        int count = super.show(transaction, tag);
        // Runs the commit now instead of on a later main-loop pass, so the fragment is already
        // added when show returns.
        getFragmentManager().executePendingTransactions();
        return count;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // The width is fixed at 306 dp, converted to pixels for this screen, and the height
            // follows the content.
            window.setLayout(ScreenUtil.dip2px(306, getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_FRAME with theme 0 drops the dialog frame and keeps the default dialog theme.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A transparent window background lets only the inflated layout be seen, not a default
        // dialog backdrop.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rootView = inflater.inflate(R.layout.dialog_fragment_close_video_switch, container);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView was stored in onCreateView, which the fragment lifecycle runs before this
        // method.
        cancel = rootView.findViewById(R.id.cancel);
        toSetting = rootView.findViewById(R.id.toSetting);
        cancel.setOnClickListener(this);
        toSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both buttons follow the same order: notify the listener if one is set, then dismiss.
        // With a null listener a click only closes the dialog.
        if (id == R.id.cancel) {
            if(listener != null) {
                listener.onDialogCancelClick();
            }
            dismiss();
        } else if (id == R.id.toSetting) {
            if(listener != null) {
                listener.onDialogToSettingClick();
            }
            dismiss();
        }
    }

    /**
     * 对话框按钮点击的响应回调
     */
    public interface GuideVideoSwitchDialogClickListener {
        /**
         * 取消按钮点击的响应
         */
        void onDialogCancelClick();
        /**
         * 去设置按钮点击的响应
         */
        void onDialogToSettingClick();
    }

    /**
     * This is the only setter, and only newInstance calls it, so a fragment built any other way
     * has no listener.
     */
    private void setListener(GuideVideoSwitchDialogClickListener listener) {
        this.listener = listener;
    }
}
