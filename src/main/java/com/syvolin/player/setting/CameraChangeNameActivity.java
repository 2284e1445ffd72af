/*
 * Lets the user rename a camera, pre-filling the field with the nickname of a device that is
 * looked up by uid when opened from settings or read from a serialized DeviceInfo extra when
 * opened from binding. A three-column grid of preset names fills the field on tap, and the copy
 * button puts the shown device id on the clipboard. Saving trims the input, rejects an empty name,
 * finishes unchanged when the name matches the current nickname, and otherwise sends it through
 * YiCameraSdkService, returning RESULT_OK after a successful update.
 */
package com.syvolin.player.setting;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.uber.autodispose.AutoDispose;
import com.syvolin.base.adapter.BaseRecyclerAdapter;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.log.AntsLog;
import com.syvolin.player.AntsUtil;
import com.syvolin.player.R;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.YiCameraSdkService;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class CameraChangeNameActivity extends SimpleBarRootActivity implements View.OnClickListener {

    private static final String TAG = "CameraChangeNameActivity";
    public static final int FROM_CAMERA_BIND = 0;//绑定摄像机过来
    public static final int FROM_CAMERA_SETTING = 1;//明细再设置入口触发过来
    public static final String DEVICE_INFORMATION = "DEVICE_INFORMATION";
    private BaseRecyclerAdapter adapter;
    private GridLayoutManager mWarpGridLayoutManager;
    public String cameraName;
    public String uid;
    public String deviceId;
    protected EditText edtName;
    protected DeviceInfo mDevice;
    protected TextView tvUID;
    private TextView tvCopy;
    private Intent intent;
    private int pageFrom;
    private RecyclerView rvCameraNames;
    private Handler mHandler = new Handler();
    String[] cameraNamePreset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_change_name);
        setTitle(R.string.player_cameraSetting_name);
        edtName = findViewById(R.id.edtNickName);
        tvUID = findViewById(R.id.tvUID);
        tvCopy = findViewById(R.id.tvCopy);

        rvCameraNames = findView(R.id.rvCameraNames);

        findView(R.id.btnSave).setOnClickListener(this);
        findView(R.id.cleanImage).setOnClickListener(this);
        tvCopy.setOnClickListener(this);
        initRecyclerView();
        intent = getIntent();
        if (intent != null) {
            uid = getIntent().getStringExtra("uid");
            // Any value other than the two FROM_ constants, including the -1 default, leaves
            // mDevice null, so the label shows the raw uid extra and saving always sends a
            // request.
            pageFrom = intent.getIntExtra("CAMERA_SETTING_NAME_FROM", -1);

            if (pageFrom == FROM_CAMERA_SETTING) {
                mDevice = DevicesManager.findDeviceByUID(uid);
            } else if (pageFrom == FROM_CAMERA_BIND){
                mDevice = (DeviceInfo) intent.getSerializableExtra(DEVICE_INFORMATION);
            }

            AntsLog.d(TAG, "pageFrom=" + pageFrom + " mDevice=" + mDevice);
            if (mDevice != null) {
                edtName.setText(mDevice.nickName);
                edtName.setSelection(edtName.getText().length());
                // A missing showDid becomes an empty string, so the label reads the prefix
                // followed by nothing rather than null.
                deviceId = TextUtils.isEmpty(mDevice.showDid)?"":mDevice.showDid;
                tvUID.setText(getString(R.string.system_number) + ": " + deviceId);
                AntsLog.d(TAG, "mDevice.UID=" + mDevice.UID + " AntsUtil.showDeviceId(mDevice.UID, true)=" + mDevice.UID);
            } else {
                tvUID.setText(getString(R.string.system_number) + ": " + uid);
            }
        }
        // Posted on mHandler, which onDestroy clears, so the keyboard request is dropped if the
        // activity is destroyed within the 200 ms delay.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 显示软键盘
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(getCurrentFocus(), 0);
            }
        }, 200);
    }

    private void initRecyclerView() {

        cameraNamePreset = getResources().getStringArray(R.array.array_camera_name_preset);
        // Three preset names per row.
        mWarpGridLayoutManager = new GridLayoutManager(this,3);
        rvCameraNames.setHasFixedSize(true);
        rvCameraNames.setLayoutManager(mWarpGridLayoutManager);

        // The adapter's count is the preset array length, so each bound position indexes
        // cameraNamePreset directly.
        adapter = new BaseRecyclerAdapter(R.layout.item_camera_change_name){

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewData(@NonNull AntsViewHolder holder, int position) {
                TextView tvCameraName = holder.getTextView(R.id.tvCameraName);
                tvCameraName.setText(cameraNamePreset[position]);
                tvCameraName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a preset only replaces the field text; nothing is saved until
                        // the save button is pressed.
                        edtName.setText(tvCameraName.getText());
                    }
                });
            }

            @Override
            public int getItemViewType(int position) {
                // Returning the position as the view type gives every row its own type, so no
                // holder is reused for a different position.
                return position;
            }

            @Override
            public int getItemCount() {
                return cameraNamePreset.length;
            }

        };
        rvCameraNames.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSave) {
            doSaveDevice();
        } else if (id == R.id.cleanImage) {
            edtName.setText("");
        } else if (id == R.id.tvCopy) {
            ClipboardManager c = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies only when a device with a non-empty showDid is loaded; otherwise the tap does
            // nothing and shows no toast.
            if (mDevice != null && !TextUtils.isEmpty(mDevice.showDid)) {
                c.setText("" + mDevice.showDid);
                Toast toast = Toast.makeText(CameraChangeNameActivity.this, getResources().getString(R.string.cameraSetting_name_hint_copySuccess), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending keyboard runnable; mHandler is nulled afterwards, so nothing may
        // post to it after destruction.
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    private void doSaveDevice() {
        // Trimming makes a whitespace-only name count as empty, which shows a message and keeps
        // the page open.
        cameraName = edtName.getText().toString().trim();
        if (TextUtils.isEmpty(cameraName)) {
            getHelper().showMessage(R.string.cameraSetting_name_hint_empty);
            return;
        }

        // An unchanged name finishes with no request and no result set; with no device loaded the
        // comparison is skipped and the name is always sent.
        if (mDevice != null && cameraName.equals(mDevice.nickName)) {
            finish();
        } else {
            updateDeviceToServer(cameraName);
        }
    }

    /**
     * 设置摄像机名称
     *
     * @param nickName
     */
    private void updateDeviceToServer(String nickName) {
        showLoading(1);
        // The device's UID is used when a device was loaded, otherwise the uid extra. Results
        // arrive on the main thread and the subscription is bound to this activity's scope through
        // AutoDispose, so it is disposed with the activity.
        YiCameraSdkService.instance().updateCameraInfo(mDevice != null ? mDevice.UID : uid, nickName, "")
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (YiCameraSdk.mSettingsChangedListener != null) {
                            // The settings-changed notification is built from the uid extra under
                            // the key cameraName, regardless of which uid the request used.
                            YiCameraSdk.mSettingsChangedListener.onSettingsChanged(AntsUtil.buildSettingsObject(uid, "cameraName", nickName));
                        }
                        dismissLoading(1);
                        if (mDevice != null) {
                            // Keeps the loaded DeviceInfo's nickname in step with the server.
                            mDevice.nickName = nickName;
                        }
                        // Only the binding flow returns the launching intent, now carrying the new
                        // name under CAMERA_SETTING_NAME; the settings flow returns RESULT_OK
                        // without data.
                        intent.putExtra("CAMERA_SETTING_NAME", nickName);
                        if (pageFrom == FROM_CAMERA_BIND) {
                            setResult(Activity.RESULT_OK, intent);
                        } else {
                            setResult(Activity.RESULT_OK);
                        }
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On failure the page stays open with the typed name, so the user can
                        // retry.
                        dismissLoading(1);
                        getHelper().showMessage(R.string.cameraSetting_name_hint_changeFailed);
                    }
                });
    }

}
