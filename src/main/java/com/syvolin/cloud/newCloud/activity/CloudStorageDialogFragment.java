/*
 * Shows a confirmation dialog for upgrading or downgrading a device's cloud storage, with a title,
 * a note and two buttons whose roles swap with the mode. newInstance sets the mode, device name
 * and listener. onCreate restores the mode and device name after recreation, onActivityCreated
 * fills the views from them, and onClick maps the pressed button's text to one of three listener
 * callbacks before dismissing. Every show overload ends in the transaction version, which flushes
 * pending transactions so the dialog is attached when show returns.
 */
package com.syvolin.cloud.newCloud.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.syvolin.base.util.ScreenUtil;
import com.syvolin.cloud.R;

/**
 * 云存储升级/降级确认窗口
 */
public class CloudStorageDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "CloudStorageDialogFragment";
    /**
     * Any mode other than DOWNGRADE_MODE is laid out as an upgrade.
     */
    public static final byte UPDATE_MODE = 0;
    public static final byte DOWNGRADE_MODE = 1;

    /**
     * Held as an int and compared with the byte constants, which widen to int.
     */
    private int mode;

    private TextView tvCloudStorageTitle;
    private TextView tvCloudStorageNote;
    private Button btnCloudStorage1;
    private Button btnCloudStorage2;
    private View rootView;

    private CloudStorageDialogClickListener listener;
    /**
     * True after recreation when the dialog had a listener before its state was saved.
     */
    private boolean listenerLost;
    private static final String KEY_MODE = "mode";
    private static final String KEY_DEVICE_NAME = "deviceName";
    private static final String KEY_LISTENER_LOST = "listenerLost";


    /**
     * Mode, device name and listener are held in fields. Mode and device name are saved with the
     * instance state; a dialog recreated without the listener it had closes when it starts.
     */
    public static CloudStorageDialogFragment newInstance(int mode, String deviceName,
                                                         CloudStorageDialogClickListener listener, boolean cancelabele) {
        CloudStorageDialogFragment f = new CloudStorageDialogFragment();
        f.setListener(listener);
        f.mode = mode;
        f.deviceName = deviceName;
        f.setCancelable(cancelabele);
        return f;
    }

    @Override
    public void onStart() {
        super.onStart();
        // For example, a dialog shown with a listener saves the flag as true on rotation; the
        // listener is not restored, so unless setListener is called again before start, the dialog
        // dismisses itself.
        if (listener == null && listenerLost) {
            dismiss();
            return;
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The width is 339 dp converted to pixels, and the height follows the content.
            int width = ScreenUtil.dip2px(339.f, getContext());
            int height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(width, height);

        }
    }

    public void setListener(CloudStorageDialogClickListener l) {
        this.listener = l;
    }

    private String deviceName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog has no title bar; the layout supplies its own title view.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt(KEY_MODE);
            deviceName = savedInstanceState.getString(KEY_DEVICE_NAME);
            listenerLost = savedInstanceState.getBoolean(KEY_LISTENER_LOST);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_MODE, mode);
        outState.putString(KEY_DEVICE_NAME, deviceName);
        // The flag stays true once set, so it survives repeated recreations. A dialog first shown
        // without a listener saves false and stays open.
        outState.putBoolean(KEY_LISTENER_LOST, listener != null || listenerLost);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A transparent window background lets the inflated layout's own background show.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        rootView = inflater.inflate(R.layout.cl_fragment_cloud_upgrade, container);
        return rootView;
    }

    public void show(FragmentManager fragmentManager){
        show(fragmentManager,TAG);
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Routes through the transaction overload so the pending-transaction flush also happens
        // here.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        show(fragmentTransaction,tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        int ret = super.show(transaction, tag);
        // Runs the commit at once, so the fragment is added before show returns rather than on a
        // later frame.
        getFragmentManager().executePendingTransactions();
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tvCloudStorageTitle = rootView.findViewById(R.id.tvCloudStorageTitle);
        tvCloudStorageNote = rootView.findViewById(R.id.tvCloudStorageNote);
        btnCloudStorage1 = rootView.findViewById(R.id.btnCloudStorage1);
        btnCloudStorage1.setOnClickListener(this);
        btnCloudStorage2 = rootView.findViewById(R.id.btnCloudStorage2);
        btnCloudStorage2.setOnClickListener(this);
        // The titles join a string resource, a fixed English verb and the device name, for example
        // the title text followed by " downgrade Cam1?".
        if(mode == DOWNGRADE_MODE){
            tvCloudStorageTitle.setText(getString(R.string.cloud_storage_title)+" downgrade "+deviceName+"?");
            tvCloudStorageNote.setText(getString(R.string.cloud_storage_note));
            btnCloudStorage1.setText(getString(R.string.cloud_storage_cancel));
            btnCloudStorage2.setText(getString(R.string.cloud_storage_downgrade));
        }else {
            tvCloudStorageTitle.setText(getString(R.string.cloud_storage_title)+" upgrade "+deviceName+"?");
            tvCloudStorageNote.setText(getString(R.string.cloud_storage_note1)+" "+deviceName+getString(R.string.cloud_storage_note2));
            // In upgrade mode the action sits on the first button and cancel on the second;
            // downgrade mode reverses them.
            btnCloudStorage1.setText(getString(R.string.cloud_storage_upgrade));
            btnCloudStorage2.setText(getString(R.string.cloud_storage_cancel));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnCloudStorage1) {
            if(listener!=null){
                // The callback is chosen by comparing the button's text with the cancel string,
                // not by mode. In upgrade mode the first button calls onDialogUpdateClick and the
                // second calls onDialogCancelClick.
                if(btnCloudStorage1.getText().toString().equals(getString(R.string.cloud_storage_cancel))){
                    listener.onDialogCancelClick();
                }else {
                    listener.onDialogUpdateClick();
                }
            }
            // The dialog closes whether or not a listener is set.
            dismiss();
        } else if (id == R.id.btnCloudStorage2) {
            if(listener!=null){
                if(btnCloudStorage2.getText().toString().equals(getString(R.string.cloud_storage_cancel))){
                    listener.onDialogCancelClick();
                }else {
                    listener.onDialogDowngradeClick();
                }
            }
            dismiss();
        }
    }

    /**
     * Callbacks for the three outcomes; exactly one fires per button press when a listener is set.
     */
    public interface CloudStorageDialogClickListener {
        void onDialogCancelClick();
        void onDialogUpdateClick();
        void onDialogDowngradeClick();
    }
}
