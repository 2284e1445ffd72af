/*
 * Shows the result of pairing a camera by barcode. With a bind key it polls the server every three
 * seconds until the bind succeeds or two minutes pass, then switches the screen to a success view
 * with a name picker, or to a failure view with reset and diagnosis actions. Each poll result is
 * reported to two optional static listeners as code 0 (still binding), 1 (bound) or 2 (timed out).
 * After success it finds the new camera in the device list and asks it to sync from the server,
 * and saving a name updates the camera info and closes the screen. In Wi-Fi switch mode polling is
 * skipped and only a confirm button is shown, and in every mode a ConnectionExitEvent on the RxBus
 * finishes the activity.
 */
package com.syvolin.bindcamera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tnp.AVIOCTRLDEFs;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.adapter.BaseRecyclerAdapter;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.base.util.permission.PermissionRequestListener;
import com.syvolin.base.util.permission.PermissionUtil;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;
import com.syvolin.yicamerasdkcore.RxBus;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.YiCameraSdkService;
import com.syvolin.yicamerasdkcore.bean.BindResult;
import com.syvolin.yicamerasdkcore.bindcamera.R;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class ConnectionForBarcodeActivity extends CameraConnectionRootActivity implements View.OnClickListener {
    private static final String TAG = "ConnectionForBarcode";
    /**
     * Polling window in milliseconds (two minutes), measured from startTimeMillis set in onCreate,
     * not from the first response.
     */
    private static final long CHECK_BIND_KEY_TOTAL_TIME = 120000L;
    private TextView tvCameraName;
    private RecyclerView rvCameraNames;
    private EditText etCameraName;
    /**
     * Filled in initRecyclerView; the adapter's getItemCount and onBindViewData read it, so the
     * adapter works only after that method has run.
     */
    String[] cameraNamePreset;
    private LinearLayout llBackground;
    private ImageView ivBind;
    private ImageView ivSuccessCameraPic;
    private TextView tvBindHint;

    private TextView tvBindSuccessPrompt;

    private Button btnNext;
    private Button btnDiagnosis;
    private LinearLayout rlCameraNameModify;
    boolean isH18OrM20Mi = false;
    private TextView tvCheckCameraAppMatch;
    private TextView tvListenWifiPasswdError;
    private TextView tvListenDeviceTypeError;

    private Button btnDeviceShare;

    /**
     * Created on the main thread with the activity, so the poll runnable it posts and reposts
     * always runs on the main thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Null means the bind already finished elsewhere: onCreate then shows success at once with the
     * intent's "uid" and never polls.
     */
    private String bindkey;
    private long startTimeMillis;
    private boolean isSwitchWifi;
    private String did;

    Disposable rxSubscription;
    private String mWifiName;
    private String mWifiPwd;
    /**
     * Set once a success or failure has been shown, or the Wi-Fi password diagnosis was opened;
     * onDestroy checks it together with bindkey.
     */
    private boolean isEventSend;
    /**
     * Static handle on the live instance so other code can finish it; onDestroy clears it only
     * when it still points here, so a newer instance's handle is not wiped.
     */
    public static ConnectionForBarcodeActivity mConnectionForBarcodeActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_connection_for_barcode);
        mConnectionForBarcodeActivity = this;
        setTitle(R.string.pairting_step_bindingResults);
        setBaseLineTitleBarColor(getResources().getColor(R.color.windowBackground));
        setBackgroundColor(getResources().getColor(R.color.windowBackground));
        llBackground = findView(R.id.llBackground);
        ivBind = findView(R.id.ivBind);
        tvBindHint = findView(R.id.tvBindHint);
        tvBindHint.setText(getString(R.string.pairing_step_wait));
        tvBindSuccessPrompt = findView(R.id.tvBindSuccessPrompt);

        btnNext = findView(R.id.next);
        btnNext.setOnClickListener(this);
        btnDeviceShare = findView(R.id.btnDeviceShare);
        btnDeviceShare.setOnClickListener(this);
        rlCameraNameModify = findView(R.id.rlCameraNameModify);
        tvCameraName = findView(R.id.tvCameraName);

        btnDiagnosis = findView(R.id.problemDiagnosis);
        btnDiagnosis.setOnClickListener(this);

        tvCheckCameraAppMatch = findView(R.id.tvCheckCameraAppMatch);
        tvCheckCameraAppMatch.setOnClickListener(this);
        tvCheckCameraAppMatch.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        tvListenWifiPasswdError = findView(R.id.tvListenWifiPasswdError);
        tvListenWifiPasswdError.setOnClickListener(this);
        tvListenWifiPasswdError.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        tvListenDeviceTypeError = findView(R.id.tvListenDeviceTypeError);
        tvListenDeviceTypeError.setOnClickListener(this);
        tvListenDeviceTypeError.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        ivSuccessCameraPic = findView(R.id.ivCameraSuccessPic);

        rvCameraNames = findView(R.id.rvCameraNames);
        etCameraName = findView(R.id.etCameraName);

        startTimeMillis = System.currentTimeMillis();
        // Device id passed unchanged to both bind-result listeners on every report.
        did = PreferenceUtil.getInstance().getString("show_did");

        bindkey = getIntent().getStringExtra("bindkey");
        isSwitchWifi = getIntent().getBooleanExtra("switchWifi", false);
        mWifiName = getIntent().getStringExtra("wifiName");
        mWifiPwd = getIntent().getStringExtra("wifiPassword");
        // Switch mode only confirms the new Wi-Fi: the confirm button finishes the screen, and the
        // password-error link is relabelled to open help instead of diagnosis.
        if (isSwitchWifi) {
            findView(R.id.switchWifiSuccess).setVisibility(View.VISIBLE);
            findView(R.id.switchWifiSuccess).setOnClickListener(this);
            tvListenWifiPasswdError.setText(R.string.pairing_failed_changeWifi);
            tvListenWifiPasswdError.setTextColor(getResources().getColor(R.color.wifi_password_error_color));
        } else {
            if (bindkey == null) {
                showSuccess(getIntent().getStringExtra("uid"));
            } else {
                // Posting to the view delays the start until the view is attached; the cast
                // requires the layout to give ivBind an AnimationDrawable.
                ivBind.post(new Runnable() {
                    @Override
                    public void run() {
                        AnimationDrawable animationDrawable = (AnimationDrawable) ivBind.getDrawable();
                        if (!animationDrawable.isRunning()) {
                            animationDrawable.start();
                        }
                    }
                });
                // Starts the poll loop on the next main-loop turn; every later poll is scheduled
                // by checkBindKey itself.
                mHandler.post(checkBindKeyRunnable);
            }
        }

        // Registered in every mode and disposed in onDestroy, because this subscription is not
        // tied to the AutoDispose scope.
        registerRxBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        activityResumeTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a queued poll so no new request starts after the activity is gone.
        mHandler.removeCallbacks(checkBindKeyRunnable);
        unregisterRxBus();
        if (mConnectionForBarcodeActivity == this) {
            mConnectionForBarcodeActivity = null;
        }
        if (!isEventSend && bindkey != null) {
            System.currentTimeMillis();
        }
    }

    private Runnable checkBindKeyRunnable = new Runnable() {
        @Override
        public void run() {
            checkBindKey();
        }
    };

    /**
     * Sends one check per call and reschedules itself 3 s later while the result is pending or the
     * request fails inside the window. For example, a pending reply at 119000 ms queues another
     * poll, and if that reply comes at 122000 ms the screen shows failure and code 2 is reported.
     * Any state other than 0 or 1 neither reschedules nor fails, so polling simply ends.
     */
    private void checkBindKey() {
        if (bindkey != null) {
            YiCameraSdkService.instance().checkBindcode(bindkey)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(scopeProvider)).subscribe(new Consumer<BindResult>() {
                @Override
                public void accept(BindResult result) throws Exception {
                    Log.i(TAG, "checkBindcode: " + result.toString());
                    switch (result.state) {
                        case 0://绑定中
                            if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                                mHandler.postDelayed(checkBindKeyRunnable, 3000L);
                                // The two listeners take their arguments in different orders: the
                                // fragment listener gets (code, did, uid) and the SDK listener
                                // gets (code, uid, did).
                                if (OpenDeviceBindFragment.mOnBindResultListener != null) {
                                    OpenDeviceBindFragment.mOnBindResultListener.OnBindResult(0, did, "");
                                }
                                if (YiCameraSdk.mSetupListener != null) {
                                    YiCameraSdk.mSetupListener.onBindResult(0, "", did);
                                }
                            } else {
                                showFailure(1);
                                if (OpenDeviceBindFragment.mOnBindResultListener != null) {
                                    OpenDeviceBindFragment.mOnBindResultListener.OnBindResult(2, did, "");
                                }
                                if (YiCameraSdk.mSetupListener != null) {
                                    YiCameraSdk.mSetupListener.onBindResult(2, "", did);
                                }
                            }
                            break;
                        case 1://绑定成功
                            // showSuccess also removes any queued poll, so a success ends the loop
                            // even if a repost is pending.
                            showSuccess(result.uid);
                            if (OpenDeviceBindFragment.mOnBindResultListener != null) {
                                OpenDeviceBindFragment.mOnBindResultListener.OnBindResult(1, did, result.uid);
                            }
                            if (YiCameraSdk.mSetupListener != null) {
                                YiCameraSdk.mSetupListener.onBindResult(1, result.uid, did);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // A failed request is treated like a pending state: it retries within the
                    // window and reports timeout after it.
                    if (System.currentTimeMillis() - startTimeMillis < CHECK_BIND_KEY_TOTAL_TIME) {
                        mHandler.postDelayed(checkBindKeyRunnable, 3000L);
                        if (OpenDeviceBindFragment.mOnBindResultListener != null) {
                            OpenDeviceBindFragment.mOnBindResultListener.OnBindResult(0, did, "");
                        }
                        if (YiCameraSdk.mSetupListener != null) {
                            YiCameraSdk.mSetupListener.onBindResult(0, "", did);
                        }
                    } else {
                        showFailure(1);
                        if (OpenDeviceBindFragment.mOnBindResultListener != null) {
                            OpenDeviceBindFragment.mOnBindResultListener.OnBindResult(2, did, "");
                        }
                        if (YiCameraSdk.mSetupListener != null) {
                            YiCameraSdk.mSetupListener.onBindResult(2, "", did);
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds a three-column grid of preset camera names under the name field; it is called from
     * showSuccess, so it exists only on the success screen.
     */
    private void initRecyclerView() {
        cameraNamePreset = getResources().getStringArray(R.array.array_camera_name_preset);
        rvCameraNames.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rvCameraNames.setLayoutManager(gridLayoutManager);
        adapter = new BaseRecyclerAdapter(R.layout.item_camera_change_name) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return super.onCreateViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewData(AntsViewHolder holder, int position) {
                holder.itemView.setBackgroundColor(getResources().getColor(R.color.white));
                TextView tvCameraName = holder.getTextView(R.id.tvCameraName);
                tvCameraName.setTextColor(getResources().getColor(R.color.color_969696));
                tvCameraName.setText(cameraNamePreset[position]);
            }

            @Override
            public int getItemCount() {
                return cameraNamePreset.length;
            }

            @Override
            public int getItemViewType(int position) {
                // Each position gets its own view type, so RecyclerView never reuses one
                // position's holder for another position.
                return position;
            }
        };
        adapter.setItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //EditText设置名称
                etCameraName.setText(cameraNamePreset[position]);
                //EditText设置光标在末尾
                etCameraName.setSelection(etCameraName.getText().length());

                // Toggle: tapping item 2 and then item 4 resets 2 and highlights 4; tapping 2
                // twice first fills the field and then clears it and sets lastSelectedItem back to
                // -1.
                if (lastSelectedItem != -1){
                    changeItemBg(lastSelectedItem,R.drawable.bg_rv_item_normal);
                }
                if (lastSelectedItem == position) {
                    etCameraName.setText("");
                    lastSelectedItem = -1;
                    changeItemBg(position,R.drawable.bg_rv_item_normal);
                } else {
                    lastSelectedItem = position;
                    changeItemBg(position,R.drawable.bg_rv_item_selected);
                }
            }
        });
        rvCameraNames.setAdapter(adapter);
    }

    /**
     * The view is looked up by adapter position and skipped when it is off screen. Text colour
     * follows the drawable: green for selected, grey otherwise.
     */
    private void changeItemBg(int position,int bgResId) {
        // Returns early when the item is off screen.
        RecyclerView.LayoutManager llm = rvCameraNames.getLayoutManager();
        View view = llm.findViewByPosition(position);
        if (view == null) {
            return;
        }
        TextView textView = view.findViewById(R.id.tvCameraName);
        if (bgResId == R.drawable.bg_rv_item_selected){
            textView.setTextColor(getResources().getColor(R.color.color_23CA7A));
        } else {
            textView.setTextColor(getResources().getColor(R.color.color_969696));
        }
        textView.setBackgroundResource(bgResId);
    }

    /**
     * 获取设备list，找到刚绑定的设备并触发其从服务器同步信息
     */
    @SuppressLint("CheckResult")
    private void getCameraList(String uid) {
        // Finds the device whose uid matches the new bind, connects to it and sends a server-sync
        // trigger with argument 1. Only the first match is used, and if none matches nothing
        // happens. The sync response and error are ignored, and without observeOn the list arrives
        // on whatever thread getDeviceList emits on.
        YiCameraSdk.getDeviceList()
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<List<DeviceInfo>>() {
                    @Override
                    public void accept(List<DeviceInfo> deviceList) throws Exception {
                        for (int i = 0; i < deviceList.size(); i++) {
                            if (deviceList.get(i).getUid().equals(uid)) {
                                DeviceInfo deviceInfo = deviceList.get(i);
                                final AntsCamera mCameraClient = AntsCameraManagerProxy.getAntsCamera(ConnectionForBarcodeActivity.this, deviceInfo.toP2PDevice());
                                mCameraClient.connect();
                                mCameraClient.getCommandHelper().triggerDeviceSyncInfoFromServer(1, new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp>() {
                                    @Override
                                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlTriggerDeviceSyncResp result) {

                                    }

                                    @Override
                                    public void onError(int code) {

                                    }
                                });
                                break;
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e(TAG, "accept: load device list failed !!");
                    }
                });
    }

    /**
     * Reached from onCreate when there is no bind key, or from a poll reporting state 1. It stops
     * polling, swaps the layout to the success view, builds the name grid, plays the success sound
     * and starts the device sync.
     */
    private void showSuccess(String uid) {
        // alterCameraName and jumpToActivity both read this; a null uid makes any later name save
        // fail with a message.
        mUid = uid;
        Log.d(TAG, "showSuccess mUid=" + mUid);
        mHandler.removeCallbacks(checkBindKeyRunnable);
        hideTitleBar(true);
        llBackground.setBackgroundColor(getResources().getColor(R.color.white));
        tvBindHint.setVisibility(View.GONE);
        tvListenWifiPasswdError.setVisibility(View.GONE);
        tvListenDeviceTypeError.setVisibility(View.GONE);
        tvBindSuccessPrompt.setVisibility(View.VISIBLE);
        rlCameraNameModify.setVisibility(View.VISIBLE);
        handleLocalCache(uid);
        tvCameraName.setText(R.string.cameraSetting_name_hint_input);
        // Reveals btnNext; onClick picks its action from the button's text, so the text it shows
        // here decides whether it saves the name.
        showWelcomeUse();
        ivBind.setImageResource(R.drawable.img_g2_bind_success);
        findViewById(R.id.rlCameraSuccess).setVisibility(View.VISIBLE);

        initRecyclerView();
        playSound(R.raw.voice_bind_success);
        getCameraList(uid);

        if (!isEventSend && bindkey != null) {
            isEventSend = true;
        }
    }

    private int lastSelectedItem = -1;

    private void handleLocalCache(String uid) {
    }

    /**
     * Relabels btnNext to the reset string, which routes the next click to ResetCameraActivity.
     */
    private void showFailure(int count) {
        mHandler.removeCallbacks(checkBindKeyRunnable);
        ivBind.setImageResource(R.drawable.img_g2_bind_fail);
        tvBindHint.setText(getString(R.string.pairing_failed_barcode1));
        btnNext.setText(R.string.system_reset);
        tvCheckCameraAppMatch.setVisibility(View.GONE);
        tvListenWifiPasswdError.setVisibility(View.GONE);
        tvListenDeviceTypeError.setVisibility(View.GONE);
        btnDiagnosis.setVisibility(View.VISIBLE);
        btnNext.setVisibility(View.VISIBLE);

        if (!isEventSend) {
            isEventSend = true;
        }
    }

    private void showWelcomeUse() {
        btnNext.setVisibility(View.VISIBLE);

    }

    @Override
    public void onNavigationIconClick(View view) {
        // In switch mode back always just finishes; otherwise the base class decides.
        if (isSwitchWifi) {
            finish();
        } else {
            super.onNavigationIconClick(view);
        }
    }

    @Override
    public void onBackPressed() {
        if (isSwitchWifi) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            // The action comes from the button's current text: the reset text opens the reset
            // screen, the save text saves the name, and any other text does nothing.
            if (btnNext.getText().equals(getString(R.string.system_reset))) {
                Intent intent = new Intent(ConnectionForBarcodeActivity.this, ResetCameraActivity.class);
                startActivity(intent);
            } else if (getString(R.string.system_save).equals(btnNext.getText().toString())) {
                alterCameraName();
            }
        } else if (id == R.id.switchWifiSuccess) {
            finish();
        } else if (id == R.id.tvListenDeviceTypeError) {
            Intent intent = new Intent(this, ResetCameraActivity.class);
            intent.putExtra("INTENT_FROM", 1);
            startActivity(intent);
        } else if (id == R.id.tvCheckCameraAppMatch) {
            // Asks for the camera permission with request code 107; when it is granted the
            // listener opens the version QR scanner and finishes, and a denial does nothing.
            PermissionUtil.newInstance(this).requestPermission(ConnectionForBarcodeActivity.this, 107, permissionRequestListener, permissionArray);
        } else if (id == R.id.tvListenWifiPasswdError) {
            if (isSwitchWifi) {
                WebViewActivity.launch(ConnectionForBarcodeActivity.this, "", "http://faq.example/result/wifichange?lang=en");
            } else {
                Intent diagnosisSolutionIntent = new Intent(this, ProposalSolutionActivity.class);
                diagnosisSolutionIntent.putExtra("diagnosisType", String.valueOf(1));
                startActivity(diagnosisSolutionIntent);
                isEventSend = true;
            }
        } else if (id == R.id.problemDiagnosis) {
            toActivity(BindDiagnosisActivity.class);
        }
    }

    /**
     * A null mUid shows a failure message and keeps the screen open. Input that trims to empty
     * (e.g. "   ") finishes without a request. Otherwise it shows a loading indicator and updates
     * the name, finishing on both success and error, with an error message added on error.
     */
    private void alterCameraName() {
        String cameraNameInput = etCameraName.getText().toString().trim();
        if (mUid == null) {
            getHelper().showMessage(R.string.cameraSetting_name_hint_changeFailed);
            return;
        }
        if (TextUtils.isEmpty(cameraNameInput)) {
            finish();
            return;
        }

        showLoading(1);
        YiCameraSdkService.instance().updateCameraInfo(mUid, cameraNameInput, "")
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        dismissLoading(1);
                        finish();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dismissLoading(1);
                        getHelper().showMessage(R.string.cameraSetting_name_hint_changeFailed);
                        finish();
                    }
                });
    }


    private String mUid;

    /**
     * Finishes the instance held in the static field, which may be this one, clears that field,
     * then starts cls with mUid as the "uid" extra.
     */
    private void jumpToActivity(Class cls) {
        if (mConnectionForBarcodeActivity != null) {
            mConnectionForBarcodeActivity.finish();
            mConnectionForBarcodeActivity = null;
        }
        Intent intent = new Intent(this, cls);
        intent.putExtra("uid", mUid);
        startActivity(intent);

    }

    private BaseRecyclerAdapter adapter;

    private long activityResumeTime;
    private String[] permissionArray = {Manifest.permission.CAMERA};
    /**
     * Runs when the request from the camera-app-match link completes.
     */
    private PermissionRequestListener permissionRequestListener = new PermissionRequestListener() {
        @Override
        public void onPermissionGranted(int requestCode) {
            toActivity(AppVersionQRCodeScanActivity.class);
            finish();
        }

        @Override
        public void onPermissionsDenied(int requestCode, List<String> perms) {

        }
    };

    private void registerRxBus() {
        // Any ConnectionExitEvent posted anywhere finishes this screen on the main thread.
        rxSubscription = RxBus.getDefault().toObservable(ConnectionExitEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    Log.d(TAG, "rxbus call ConnectionExitEvent");
                    finish();
                });
    }

    private void unregisterRxBus() {
        if (null != rxSubscription && !rxSubscription.isDisposed()) {
            rxSubscription.dispose();
        }
    }


}
