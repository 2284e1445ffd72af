/*
 * Shows a dialog whose body is either a caller-supplied View or an inflated layout resource, and
 * connects up to two buttons inside it, found by id, to one shared click handler. Callers
 * configure it through chained setters before showing it. onCreateView picks the body and
 * onViewCreated attaches the handler. The handler may dismiss the dialog, then passes the click to
 * the DialogClickListener as a left or right click. Showing commits the transaction and runs it at
 * once, so the dialog is attached when show returns.
 */
package com.syvolin.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvolin.yicamerasdkcore.R;

public class CustomViewDialogFragment extends DialogFragment {
    private static final String TAG = "CustomViewDialogFragment";
    private DialogClickListener mListener;
    private View contentView;//使用注入View的方式优先，其次为layoutres
    private int contentViewRes;
    /**
     * Defaults to true, so any button click closes the dialog unless it is turned off with
     * setDismissDialog(false).
     */
    private boolean isDismissDialog = true;
    /**
     * Button ids stay 0 until set. onViewCreated looks them up in the body, and a click is routed
     * left or right by comparing the clicked view's id with these.
     */
    private int leftBtnId;
    private int rightBtnId;

    /**
     * 实例化新弹出框
     */
    public static CustomViewDialogFragment newInstance() {
        return newInstance(null);
    }

    /**
     * 实例化新弹出框
     */
    public static CustomViewDialogFragment newInstance(DialogClickListener listener) {
        CustomViewDialogFragment fragment = new CustomViewDialogFragment();
        fragment.setDialogClickListener(listener);
        // Retaining the instance keeps the listener, the injected view and the ids across
        // configuration changes, since none of them is saved to a Bundle.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the window title; theme 0 lets DialogFragment pick its default dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * 显示在当前界面
     *
     * @param manager 当前界面
     */
    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    /**
     * * 显示在当前界面
     *
     * @param manager 当前界面
     * @param listener 弹出框点击事件事件
     */
    public void show(FragmentManager manager, DialogClickListener listener) {
        setDialogClickListener(listener);
        show(manager, TAG);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Routes through the transaction overload so every show path also runs the pending
        // transaction at once.
        show(manager.beginTransaction(), tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int value = super.show(transaction, tag);
        // Runs the commit now rather than later on the main loop, so the dialog's views exist
        // before the caller continues. The commit id from super is passed back unchanged.
        getFragmentManager().executePendingTransactions();
        return value;
    }

    /**
     * 点击button是否关闭对话框
     */
    public CustomViewDialogFragment setDismissDialog(boolean isDismissDialog) {
        this.isDismissDialog = isDismissDialog;
        return this;
    }

    /**
     * 弹出框点击事件
     */
    public CustomViewDialogFragment setDialogClickListener(DialogClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 根据资源ID添加弹出框
     *
     * @param res 资源id
     */
    public CustomViewDialogFragment setContentViewRes(int res) {
        contentViewRes = res;
        return this;
    }

    public CustomViewDialogFragment setContentView(View v) {
        contentView = v;
        return this;
    }

    /**
     * 设置左按钮ID
     */
    public CustomViewDialogFragment setLeftBtnId(int res) {
        leftBtnId = res;
        return this;
    }

    /**
     * 右按钮ID
     */
    public CustomViewDialogFragment setRightBtnId(int res) {
        rightBtnId = res;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView != null) {
            // A View may have only one parent, so the injected view is detached first. This
            // matters when the retained fragment recreates its view and reuses the same object.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            return contentView;
        } else {
            // Used only when no View was injected, so a valid layout id must have been set by
            // then.
            return inflater.inflate(contentViewRes, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unset ids are 0, so no button is found and no handler is attached. Each button that is
        // found shares btnClickListener.
        View btnLeft = view.findViewById(leftBtnId);
        if (btnLeft != null) {
            view.findViewById(leftBtnId).setOnClickListener(btnClickListener);
        }
        View btnRight = view.findViewById(rightBtnId);
        if (btnRight != null) {
            view.findViewById(rightBtnId).setOnClickListener(btnClickListener);
        }
    }

    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismisses before the callback runs.
            if (isDismissDialog) {
                dismiss();
            }
            if (mListener == null) return;
            // If both ids are the same, only the left callback fires because it is checked first.
            if (v.getId() == leftBtnId) {
                mListener.onDialogLeftBtnClick(CustomViewDialogFragment.this);
            } else if (v.getId() == rightBtnId) {
                mListener.onDialogRightBtnClick(CustomViewDialogFragment.this);
            }
        }

    };

    /**
     * Receives the fragment itself so a caller can dismiss it or read its state. With dismissal
     * enabled, the dialog is already dismissed when these run.
     */
    public interface DialogClickListener {

        /**
         * 左按钮事件
         */
        void onDialogLeftBtnClick(DialogFragment dialog);

        /**
         * 右按钮事件
         */
        void onDialogRightBtnClick(DialogFragment dialog);
    }
}
