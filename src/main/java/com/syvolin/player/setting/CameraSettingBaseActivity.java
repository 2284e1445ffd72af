/*
 * Shows and edits one camera's basic settings, with the camera picked by the "uid" Intent extra.
 * onCreate connects the camera and wires each LabelLayout row to onClick and each switch to
 * onSwitchChanged. It then fills the rows from the camera's device-info response, cached or
 * requested, and only after that fetches the firmware version; the time zone comes separately from
 * the server device-info service. A row tap either flips a switch through onSwitchChanged, which
 * sends the matching camera command and reverts or refreshes the switch from the reply, or opens a
 * sub-screen whose result returns through onActivityResult. Accepted changes are reported to
 * YiCameraSdk.mSettingsChangedListener when one is set.
 */
package com.syvolin.player.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.JsonElement;
import com.tnp.AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp;
import com.uber.autodispose.AutoDispose;
import com.syvolin.base.bean.DeviceUpdateInfo;
import com.syvolin.base.ui.SimpleBarRootActivity;
import com.syvolin.base.ui.SimpleDialogClickListener;
import com.syvolin.base.ui.SimpleDialogFragment;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.base.view.LabelLayout;
import com.syvolin.base.view.zjSwitch;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.log.AntsLog;
import com.syvolin.player.AntsUtil;
import com.syvolin.player.R;
import com.syvolin.yicamerasdkcore.AntsCameraManagerProxy;
import com.syvolin.yicamerasdkcore.AppDataBase;
import com.syvolin.yicamerasdkcore.DevicesManager;
import com.syvolin.yicamerasdkcore.RxBus;
import com.syvolin.yicamerasdkcore.YiCameraSdk;
import com.syvolin.yicamerasdkcore.YiCameraSdkService;
import com.syvolin.yicamerasdkcore.bean.FirmwareUpdateInfo;
import com.syvolin.yicamerasdkcore.bean.ServerDeviceInfo;
import com.syvolin.yicamerasdkcore.bean.ServerDevicePostInfo;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.event.TalkModeEvent;
import com.syvolin.yicamerasdkcore.util.DateUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Registered with ARouter under the device-setting path; callers must pass a "uid" extra naming a
 * known device, because onCreate dereferences the lookup result straight away.
 */
@Route(path = YiCameraSdk.AROUTE_PATH_DEVICE_SETTING)
public class CameraSettingBaseActivity extends SimpleBarRootActivity implements zjSwitch.OnSwitchChangedListener
{
    private static final String TAG = "CameraSettingBaseActivity";
    
    /**
     * Day/night mode codes exchanged with the camera: setDayNight sends them, day_night_mode
     * returns them, and setInferadModeDes maps 1 to auto, 2 to off and 3 to on.
     */
    private static final int MODE_AUTO = 1;

    private static final int MODE_DAY = 2;
    
    private static final int MODE_NIGHT = 3;
    
    /**
     * Tags for showLoading/dismissLoading, so overlapping requests each release their own
     * indicator; GET_VERSION_ID is shared by the camera version query and the firmware server
     * lookup, which run one after the other.
     */
    private static final int GET_DEVICEINFO_ID = 1;

    private static final int GET_VERSION_ID = 2;

    /**
     * Tags the server device-info request, which supplies the time zone, the language and the app
     * parameters.
     */
    private static final int GET_TIMEZONE_ID = 3;
    private static final int GET_PRE_VERSION_ID = 4;

	// 开灯指示灯
    private LabelLayout llLight;

    private zjSwitch swLight;

	// 开启麦克风
    private LabelLayout llMicVolume;

    private zjSwitch swMicVolume;

	// 反转开关
    private LabelLayout llReverse;

    private zjSwitch swReverse;

	// LDC开关
    private LabelLayout llLdcMode;

    private zjSwitch swLdcMode;

	// H20的LDC开关
    private LabelLayout llLdcModeH20;
    // 音量调节
    private LabelLayout llVolumeSetting;
    // 夜视
    private LabelLayout llNightVisionH18;

    private zjSwitch swNightVisionH18;

    // 夜视
    private LabelLayout llNightVisionH21;

	// 分辨率
    private LabelLayout llResolution;

    private TextView resolutionText;

    // 移动追踪
    private LabelLayout llMotionTrack;

    private zjSwitch swMotionTrack;
    
    // 接听模式
    private LabelLayout llTalkMode;
    
    private TextView tvTalkMode;

    // 解码类型
    private LabelLayout llDecodeType;

    private TextView tvDecodeType;

    /**
     * Made visible only for Y31 devices in onCreate; its switch state comes from v1_viewport_trace
     * in handleDeviceInfo.
     */
    private LabelLayout llViewportTrace;

    private zjSwitch swViewportTrace;

    // 巡航设置
    private LabelLayout llCruiseSetting;
	// 时区
    private LabelLayout llTimeZone;

    private TextView timeZoneText;


    private String uid;

    private DeviceInfo mDevice;

    private AntsCamera mAntsCamera;

    /**
     * Set true only when the firmware server lookup succeeds and never reset; handleNewVersion
     * reads it to choose between the update badge and the 'latest' text.
     */
    private boolean isGetDeviceUpdateInfoSuccess = false;

    /**
     * Gates the version row: when true a tap opens CameraUpgradeActivity, otherwise the tap reruns
     * getNewVersion. Both handleDeviceVersion and handleNewVersion write it.
     */
    private boolean isGetFirmwareVersionSucceed;
    
    /**
     * Last v2_hd_resolution reported by the camera, passed to CameraResolutionActivity as the
     * preselected ResolutionID.
     */
    private int resolution;
    
    /**
     * Last day_night_mode reported by the camera; the H18 switch is reset to it before each
     * setDayNight, so the shown state changes only when a reply arrives.
     */
    private int dayNight;
    
    private byte decodeType;
    
    /**
     * Collects firmware data across the version calls (branch name, protocol, current, previous
     * and newest version, rollback support) and is handed whole to CameraUpgradeActivity.
     */
    private DeviceUpdateInfo mDeviceUpdateInfo = new DeviceUpdateInfo();

    private LabelLayout llTemperatureUnit;

    /**
     * Null until the server device-info call returns a body; the time zone result handler returns
     * early while it is null.
     */
    private ServerDeviceInfo mServerDeviceInfo;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_base_setting);
        setTitle(R.string.player_cameraSetting_title);
        // The same uid is read again from the Intent in onClick and forwarded to each sub-screen.
        uid = getIntent().getStringExtra("uid");
        mDevice = DevicesManager.findDeviceByUID(uid);
        // Obtains the camera session for this device and connects it here, before the commands
        // below are issued.
        mAntsCamera =AntsCameraManagerProxy.getAntsCamera(this, mDevice.toP2PDevice());
        mAntsCamera.connect();
        llLight = findView(R.id.llLight);
        // Row taps and switch toggles both end in onSwitchChanged; onClick decides whether the tap
        // flips the switch before or after that call.
        swLight = (zjSwitch) llLight.getIndicatorView();
        swLight.setOnSwitchChangedListener(this);
        llLight.setOnClickListener(this);

        llReverse = findView(R.id.llReverse);
        swReverse = (zjSwitch) llReverse.getIndicatorView();
        swReverse.setOnSwitchChangedListener(this);
        llReverse.setOnClickListener(this);

        llLdcMode = findView(R.id.llLdcMode);
        swLdcMode = (zjSwitch) llLdcMode.getIndicatorView();
        swLdcMode.setOnSwitchChangedListener(this);
        llLdcMode.setOnClickListener(this);
        
        // The H20 LDC row and the H21 night-vision row have no switch; tapping them opens a
        // sub-screen instead.
        llLdcModeH20 =  findView(R.id.llLdcModeH20);
        llLdcModeH20.setOnClickListener(this);
        
        llNightVisionH21 =  findView(R.id.llNightVisionH21);
        llNightVisionH21.setOnClickListener(this);
        
        llNightVisionH18 = findView(R.id.llNightVisionH18);
        swNightVisionH18 = (zjSwitch) llNightVisionH18.getIndicatorView();
        swNightVisionH18.setOnSwitchChangedListener(this);
        llNightVisionH18.setOnClickListener(this);

        llResolution = findView(R.id.llResolution);
        resolutionText = (TextView) (llResolution.getDescriptionView());
        llResolution.setOnClickListener(this);

        llTimeZone = findView(R.id.llTimeZone);
        timeZoneText = llTimeZone.getSubtitleView();
        llTimeZone.setOnClickListener(this);
        
        // The time zone row appears only for devices that report time zone support.
        if(mDevice.timeZoneSupport()){
	        llTimeZone.setVisibility(View.VISIBLE);
        }else{
	        llTimeZone.setVisibility(View.GONE);
        }
        
        llMicVolume = findView(R.id.llMicVolume);
        swMicVolume = (zjSwitch) llMicVolume.getIndicatorView();
        llMicVolume.setOnClickListener(this);
        swMicVolume.setOnSwitchChangedListener(this);

        llVolumeSetting = findView(R.id.llVolumeSetting);
        llVolumeSetting.setOnClickListener(this);

        llTalkMode = findView(R.id.llTalkMode);
        tvTalkMode = (TextView) (llTalkMode.getDescriptionView());
        llTalkMode.setOnClickListener(this);

        llDecodeType = findView(R.id.llDecodeType);
        tvDecodeType = (TextView) (llDecodeType.getDescriptionView());
        llDecodeType.setOnClickListener(this);

        llViewportTrace = findView(R.id.llViewportTrace);
        llViewportTrace.setOnClickListener(this);
        swViewportTrace = (zjSwitch) llViewportTrace.getIndicatorView();
        swViewportTrace.setOnSwitchChangedListener(this);
        llCruiseSetting = findView(R.id.llCruiseSetting);
        llCruiseSetting.setOnClickListener(this);

        llMotionTrack = findView(R.id.llMotionTrack);
        swMotionTrack = (zjSwitch) llMotionTrack.getIndicatorView();
        swMotionTrack.setOnSwitchChangedListener(this);
        llMotionTrack.setOnClickListener(this);
        if (mDevice.isDeviceY31())
        {
            llViewportTrace.setVisibility(View.VISIBLE);
        }
        // The talk mode label starts from the stored mode; the phone label stands for talk mode
        // and the talkback label for the other mode.
        if (mDevice.isTalkMode)
        {
        	tvTalkMode.setText(R.string.cameraSetting_basic_audioMode_phone);
        }
        else
        {
        	tvTalkMode.setText(R.string.cameraSetting_basic_audioMode_talkback);
        }

        llTemperatureUnit = findView(R.id.llTemperatureUnit);
        llTemperatureUnit.setOnClickListener(this);
        findView(R.id.llCameraName).setOnClickListener(this);

        // The temperature unit row exists only for baby-camera devices, and its label is filled
        // from preferences.
        if(mDevice.babyCamSupport()){
            llTemperatureUnit.setVisibility(View.VISIBLE);
            updateTemperatureUnit();
        }else{
            llTemperatureUnit.setVisibility(View.GONE);
        }
        // Reuses device info the camera session already holds, otherwise requests it.
        // getNewVersion runs only after handleDeviceInfo, because it reads deviceInfo for the
        // branch name and handleDeviceVersion reads it for the mic row.
        if (mAntsCamera.getCameraInfo().deviceInfo != null)
        {
            handleDeviceInfo(mAntsCamera.getCameraInfo().deviceInfo);
            getNewVersion();
        }
        else
        {
            showLoading(GET_DEVICEINFO_ID);
            mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>()
            {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result)
                {
                    dismissLoading(GET_DEVICEINFO_ID);
                    AntsLog.d(TAG, "get device info return success.");
                    handleDeviceInfo(result);
                    getNewVersion();
                }
    
                @Override
                public void onError(int errorCode)
                {
                    // On failure the firmware version is never queried, so the version row gets no
                    // click listener.
                    dismissLoading(GET_DEVICEINFO_ID);
                    AntsLog.d(TAG, "get device info return error:" + errorCode);
                    getHelper().showMessage(R.string.network_failed_connectCamera);
                }
            });
        }
        
        // Runs alongside the device-info path and only fills the time zone and the language.
        getServerDeviceInfo();
    }
    
    private void getServerDeviceInfo()
    {
		showLoading(GET_TIMEZONE_ID);
		// A one-element list; the response is a JSON object keyed by uid.
		final List<String> uids = new LinkedList<String>();
		uids.add(uid);
        YiCameraSdkService.instance().getDevicesInfo(uids).observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<JsonElement>autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<JsonElement>()
                {
                    @Override
                    public void accept(JsonElement jsonElement) throws Exception
                    {
                        dismissLoading(GET_TIMEZONE_ID);
                        // A null body leaves mServerDeviceInfo null, which makes a later time zone
                        // pick a no-op.
                        if (jsonElement != null)
                        {
                        	ServerDeviceInfo serverDeviceInfo = new ServerDeviceInfo();
                        	for(String uid:uids)
                        	{
                        		// Gson's tree is parsed again as org.json through its text form;
                        		// optJSONObject gives null when the response has no entry for this
                        		// uid, and parse is then skipped.
                        		JSONObject obj = new JSONObject(jsonElement.getAsJsonObject().toString()).optJSONObject(uid);
                        		if (obj != null)
                        		{                        	    
                        	        serverDeviceInfo.parse(uid,obj);
                        		}
                        	}
                        	
                        	AntsLog.d("getServerDeviceInfo", "------- " + serverDeviceInfo.mAppParam.toString());
                        	mServerDeviceInfo = serverDeviceInfo;
                        	// The server's time zone and language are copied onto the shared
                        	// DeviceInfo; the language is sent back later with any time zone
                        	// change.
                        	mDevice.timeZone = mServerDeviceInfo.mTimeZone;
                            mDevice.language = mServerDeviceInfo.mLanguage;
                        	handleDeviceTimeZone(mServerDeviceInfo.mTimeZone);
                        }
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        dismissLoading(GET_TIMEZONE_ID);
                    }
                });
	}

    private void updateTemperatureUnit(){
        // Reads the unit per device from preferences under UID + "_TEMP_UNIT", defaulting to 1; 0
        // shows value1, 1 shows value2, and any other stored number leaves the label empty.
        int temperatureUnit = PreferenceUtil.getInstance().getInt(mDevice.UID + "_TEMP_UNIT", 1);
        String value = "";
        if(temperatureUnit == 0){
            value = getResources().getString(R.string.baby_camerasetting_temperatureunit_adjust_value1);
        }else if(temperatureUnit == 1){
            value = getResources().getString(R.string.baby_camerasetting_temperatureunit_adjust_value2);
        }
        TextView text = (TextView) (llTemperatureUnit.getDescriptionView());
        text.setText(value);
    }

    @Override
    public void onClick(View v)
    {
        // A fresh Intent on each tap, carrying the uid and is_need_pin_code to whichever
        // sub-screen is opened.
        Intent intent = new Intent();
        intent.putExtra("uid", getIntent().getStringExtra("uid"));
        intent.putExtra("is_need_pin_code", true);
        int id = v.getId();
        if (id == R.id.llLight)
        {
            // For switch rows the listener is called with the flipped value first and the switch
            // is flipped afterwards; failure callbacks then set it back to !status. Example:
            // swLight is off, the tap sends status true, the switch shows on, and an error sets it
            // off again.
            onSwitchChanged(swLight, !swLight.isChecked());
            swLight.setChecked(!swLight.isChecked());
        }
        else if (id == R.id.llReverse)
        {
            onSwitchChanged(swReverse, !swReverse.isChecked());
            swReverse.setChecked(!swReverse.isChecked());
        }
        else if (id == R.id.llLdcMode)
        {
            onSwitchChanged(swLdcMode, !swLdcMode.isChecked());
            swLdcMode.setChecked(!swLdcMode.isChecked());
        }
        else if (id == R.id.llLdcModeH20)
        {
            intent.setClass(this, CameraLdcPercentActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.llNightVisionH21)
        {
            intent.setClass(this, CameraInfraredSettingActivity.class);
            // Request codes 2006, 2008 and 2009 are matched in onActivityResult.
            startActivityForResult(intent, 2009);
        }
        else if (id == R.id.llNightVisionH18)
        {
            // Here the order is reversed: the switch is flipped first and its new state passed on,
            // and onSwitchChanged then resets it to the cached dayNight until the camera replies.
            swNightVisionH18.setChecked(!swNightVisionH18.isChecked());
            onSwitchChanged(swNightVisionH18, swNightVisionH18.isChecked());
        }
        else if (id == R.id.llResolution)
        {
            intent.setClass(this, CameraResolutionActivity.class);
            intent.putExtra("ResolutionID", resolution);
            startActivityForResult(intent, 2008);
        }
        else if (id == R.id.llMicVolume)
        {
            // The mic switch is not flipped here; the reply sets it from mic_mode.
            onSwitchChanged(swMicVolume, !swMicVolume.isChecked());
        }
        else if (id == R.id.llVolumeSetting)
        {
            intent.setClass(this, CameraVolumeSettingActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.llTimeZone)
        {
            intent.setClass(this, CameraTimeZoneActivity.class);
            startActivityForResult(intent, 2006);
        }
        else if (id == R.id.llVersion)
        {
            if (isGetFirmwareVersionSucceed)
            {
                if (mAntsCamera != null && mAntsCamera.getCameraInfo().deviceInfo != null)
                {
                    // Copies the silent-upgrade flag before leaving and clears the cached firmware
                    // version, so the next getNewVersion asks the camera again instead of reusing
                    // it.
                    mDeviceUpdateInfo.nSilentUpgrade = mAntsCamera.getCameraInfo().deviceInfo.v2_silent_upgrade;
                    mAntsCamera.getCameraInfo().firmwareVersion = null;
                }
                intent.setClass(this, CameraUpgradeActivity.class);
                intent.putExtra("CAMERA_UPDATE_INFO_PARCELABLE", mDeviceUpdateInfo);
                startActivity(intent);
            }
            else
            {
                // Without a known version the tap retries the whole version fetch.
                getNewVersion();
            }
        }
        else if (id == R.id.llTalkMode)
        {
            showTalkModeChangeDialog();
        }
        else if (id == R.id.llViewportTrace)
        {
            onSwitchChanged(swViewportTrace, !swViewportTrace.isChecked());
            swViewportTrace.setChecked(!swViewportTrace.isChecked());
        }
        else if (id == R.id.llCruiseSetting)
        {
            // Uses this activity's own launch Intent, with all its original extras, instead of the
            // one built above, and retargets that same object to CruiseSettingActivity.
            intent = getIntent();
            intent.setClass(this, CruiseSettingActivity.class);
            startActivity(intent);
        }
        else if (id == R.id.llCameraName)
        {
            intent.setClass(this, CameraChangeNameActivity.class);
            intent.putExtra("CAMERA_SETTING_NAME_FROM", CameraChangeNameActivity.FROM_CAMERA_SETTING);
            startActivity(intent);
        }
        else if (id == R.id.llMotionTrack)
        {
            // The motion track switch is not flipped here; setMotionTrackStatus sets it once the
            // camera answers or the hint dialog is closed.
            onSwitchChanged(swMotionTrack,!swMotionTrack.isChecked());
        }
    }

    private void showTalkModeChangeDialog()
    {
        // Preselects 1 when the device is in talk mode, else 0.
        TalkModeDialogFragment.newInstance(mDevice.isTalkMode ? 1 : 0,
                    mAntsCamera, mDevice, new TalkModeDialogFragment.TalkModeDialogClickListener()
                    {

                        @Override
                        public void onDialogOkBtnClick(boolean isTalk)
                        {
                            // The event carries mDevice.isTalkMode as it stands before the line
                            // below overwrites it.
                            RxBus.getDefault().post(new TalkModeEvent(mDevice.isTalkMode));
                            AntsLog.e("czc", "onDialogOkBtnClick---isConversation="+isTalk);
                            mDevice.isTalkMode = isTalk;
                            // The new mode is stored through DevicesManager before the command;
                            // audio mode 2 goes with the phone label and 1 with talkback.
                            DevicesManager.putDevice(mDevice);
							int audio_mode;
							
                            if (mDevice.isTalkMode)
							{
                            	tvTalkMode.setText(R.string.cameraSetting_basic_audioMode_phone);
								audio_mode = 2;
							}
							else
							{
                            	tvTalkMode.setText(R.string.cameraSetting_basic_audioMode_talkback);
								audio_mode = 1;
							}
                            mAntsCamera.getCommandHelper().setAudioMode(audio_mode);
                        }
                        
                        @Override
                        public void onDialogFailPhone()
                        {
                            // Called when the dialog reports that phone mode cannot be used; it
                            // shows the battery hint.
                            showBatteryTip();                        
                        }
                        
                    }, true).show(getSupportFragmentManager());
    }
    
    private void showBatteryTip()
    {
        getHelper().showDialog(R.string.cameraSetting_basic_audio_hint_battery , new SimpleDialogClickListener()
        {
            
            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialogFragment)
            {

            }
            
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialogFragment)
            {
                
            }
        });        
    }
    
    private void doShowReverseDialog()
    {
        // The hint text is chosen from the switch's checked state at the moment the dialog is
        // built.
        int resId = swReverse.isChecked() ? R.string.cameraSetting_basic_imageRollover_hint_on : R.string.cameraSetting_basic_imageRollover_hint_off;
        getHelper().showDialog(resId, R.string.cancel, R.string.ok, new SimpleDialogClickListener()
        {
            @Override
            public void onDialogLeftBtnClick(SimpleDialogFragment dialogFragment)
            {
                // Cancel flips the switch, undoing the toggle that opened this dialog.
                swReverse.setChecked(!swReverse.isChecked());
            }
            
            @Override
            public void onDialogRightBtnClick(SimpleDialogFragment dialogFragment)
            {
                swReverse.setChecked(swReverse.isChecked());
                showLoading();
                // Sends the switch's current state; on success it reports videoReverse to the
                // settings listener.
                mAntsCamera.getCommandHelper().setReverse(swReverse.isChecked(), new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>()
                {
                    @Override
                    public void onResult(SMsgAVIoctrlDeviceInfoResp result)
                    {
                        dismissLoading();
                        if (YiCameraSdk.mSettingsChangedListener != null)
                            YiCameraSdk.mSettingsChangedListener.onSettingsChanged(AntsUtil.buildSettingsObject(uid, "videoReverse", swReverse.isChecked()));
                        gotoMainActivity();
                    }
                    
                    @Override
                    public void onError(int errorCode)
                    {
                        dismissLoading();
                    }
                });
            }
        });
    }
    
    @Override
    public void onSwitchChanged(final zjSwitch switchButton, final boolean status)
    {
        // Dispatches on switch identity; each branch sends one camera command.
        if (switchButton == swLight)
        {
            mAntsCamera.getCommandHelper().doOpenOrCloseLight(status, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>()
            {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result)
                {
                    if (YiCameraSdk.mSettingsChangedListener != null)
                        YiCameraSdk.mSettingsChangedListener.onSettingsChanged(AntsUtil.buildSettingsObject(uid, "ledLight", status));
                }
                
                @Override
                public void onError(int errorCode)
                {
                    swLight.setChecked(!status);
                    getHelper().showMessage(R.string.set_failed);
                }
            });
        }
        else if (switchButton == swReverse)
        {
            // H21 devices confirm image reversal through a dialog that sends the command itself,
            // so nothing is sent from here.
            if (mDevice.isDeviceH21())
            {
                doShowReverseDialog();
                return;
            }
            mAntsCamera.getCommandHelper().setReverse(status, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>()
            {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result)
                {
                    if (YiCameraSdk.mSettingsChangedListener != null)
                        YiCameraSdk.mSettingsChangedListener.onSettingsChanged(AntsUtil.buildSettingsObject(uid, "videoReverse", status));
                }
                
                @Override
                public void onError(int errorCode)
                {
                    swReverse.setChecked(!status);
                    getHelper().showMessage(R.string.set_failed);
                }
            });
        }
        else if (switchButton == swLdcMode)
        {
            // Sent with no callback, so the switch keeps the state set by the user whatever the
            // camera does.
            mAntsCamera.getCommandHelper().setLdcMode(status ? 1 :0,null);
        }
        else if (switchButton == swMicVolume)
        {
            showLoading();
            // 100 turns the mic on and 101 off; the switch is then set from the echoed mic_mode,
            // so a reply of 101 leaves it off.
            mAntsCamera.getCommandHelper().setMicVolume(status ? 100 : 101, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>()
            {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result)
                {
                    dismissLoading();
                    swMicVolume.setChecked(result.mic_mode != 101);
                }
                
                @Override
                public void onError(int errorCode)
                {
                    dismissLoading();
                }
            });
        }
        else if (switchButton == swNightVisionH18)
        {
        	// Puts the switch back to the last mode the camera reported; handleDayNight sets it
        	// from the reply, so after an error it shows the old mode.
        	setDayNightSwitchState(dayNight);
            showLoading();
            // Switch on sends MODE_AUTO (1) and off sends MODE_DAY (2); MODE_NIGHT is never sent
            // from here.
            mAntsCamera.getCommandHelper().setDayNight(!status ? MODE_DAY : MODE_AUTO, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>()
            {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result)
                {
                    dismissLoading();
                    handleDayNight(result);
                    // The reported value follows the requested state, not the mode in the reply.
                    if (YiCameraSdk.mSettingsChangedListener != null)
                        YiCameraSdk.mSettingsChangedListener.onSettingsChanged(AntsUtil.buildSettingsObject(uid, "nightMode", status ? MODE_AUTO : MODE_DAY));
                }
                
                @Override
                public void onError(int errorCode)
                {
                    dismissLoading();
                }
            });
        }
        else if (switchButton == swViewportTrace)
        {
            showLoading();
			// On maps to 2 and off to 1, matching handleDeviceInfo, which checks the switch when
			// v1_viewport_trace is 2.
			int mode = status ? 2 : 1;
            mAntsCamera.getCommandHelper().setViewportTrace(mode, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>()
            {
                @Override
                public void onResult(SMsgAVIoctrlDeviceInfoResp result)
                {
                    dismissLoading();
                    AntsLog.d(TAG, " setViewportTrace: " + result.v1_viewport_trace);
                }

                @Override
                public void onError(int errorCode)
                {
                    dismissLoading();
                }
            });
        }
        else if(switchButton == swMotionTrack)
        {
            setMotionTrackStatus(switchButton,status);
        }
    }
    
    private void setMotionTrackStatus(final zjSwitch switchButton, final boolean status)
    {
        // Turning tracking on while v1_lapse_left_time is non-zero sends no command. The user only
        // gets a hint, and the right button puts the switch back off. Turning it off always goes to
        // the camera.
        if (status && mAntsCamera != null && mAntsCamera.getCameraInfo() != null
                && mAntsCamera.getCameraInfo().deviceInfo != null
                && mAntsCamera.getCameraInfo().deviceInfo.v1_lapse_left_time != 0)
        {
            getHelper().showSingleButtonDialog(R.string.timelapse_hint_openLater, R.string.system_got, new SimpleDialogClickListener()
            {
                @Override
                public void onDialogLeftBtnClick(SimpleDialogFragment dialogFragment)
                {
    
                }
                
                @Override
                public void onDialogRightBtnClick(SimpleDialogFragment dialogFragment)
                {
                    switchButton.setChecked(!status);
                }
            });
            
        }
        else
        {
            showLoading();
            mAntsCamera.getCommandHelper().setMotionTrackState(status, new CameraCommandHelper.OnCommandResponse<byte[]>()
            {
                @Override
                public void onResult(byte[] result)
                {
                    // The switch is set to the requested state only once the camera answers; an
                    // error sets it to the opposite and shows set_failed.
                    dismissLoading();
                    swMotionTrack.setChecked(status);
                }
                
                @Override
                public void onError(int errorCode)
                {
                    dismissLoading();
                    swMotionTrack.setChecked(!status);
                    getHelper().showMessage(R.string.set_failed);
                }
            });
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // 2006 is the time zone picker; without server device info there is nothing to post, so
        // the pick is dropped.
        if (requestCode == 2006 && resultCode == RESULT_OK)
		{
			if (mServerDeviceInfo == null)
			{
				return;
			}
			showLoading();
			final String timeZoneID = data.getStringExtra("TimeZoneID");
			final String timeZoneShowString = data.getStringExtra("TimeZoneOffset");
			final String timeZoneShowStringExt = data.getStringExtra("TimeZoneName");
			// The server copy is updated before sending, so the post carries the new id together
			// with the stored language and app parameters.
			mServerDeviceInfo.mTimeZone = timeZoneID;
			mServerDeviceInfo.mLanguage = mDevice.language;
			ServerDevicePostInfo info = new ServerDevicePostInfo(uid, mServerDeviceInfo.mTimeZone,
		    		mServerDeviceInfo.mLanguage, mServerDeviceInfo.mAppParam.toString());
			YiCameraSdkService.instance().setDevicesInfo(info).observeOn(AndroidSchedulers.mainThread())
			        .as(AutoDispose.<JsonElement>autoDisposable(getScopeProvider()))
			        .subscribe(new Consumer<JsonElement>()
				          {
				              @Override
				              public void accept(JsonElement jsonElement) throws Exception
				              {
				                  dismissLoading();
									// The label is built from the picker's offset and name, in the
									// same "offset,name" form that handleDeviceTimeZone uses.
									timeZoneText.setText(timeZoneShowString + "," + timeZoneShowStringExt);
									mDevice.timeZone = timeZoneID;
				                  // Only after the server accepts the change are mDevice, the
				                  // camera sync and the local database updated.
				                  mDevice.triggerCameraSyncFromServer(CameraSettingBaseActivity.this, uid);
				                  AppDataBase.getInstance().updateTimeZone(mDevice.UID, mDevice.timeZone);
				                  getHelper().showMessage(R.string.timezone_setting_success);
				              }
				          }, new Consumer<Throwable>()
				          {
				              @Override
				              public void accept(Throwable throwable) throws Exception
				              {
				                  dismissLoading();
				                  getHelper().showMessage(R.string.timezone_setting_failure);
				              }
				          });
		}
        else if (requestCode == 2008 && resultCode == RESULT_OK)
        {
            // -1 means no resolution came back, and nothing is sent then; the reply refreshes both
            // the label and the cached resolution.
            int mode = data.getIntExtra("ResolutionID", -1);
            if (mode != -1)
            {
            	showLoading();
		        mAntsCamera.getCommandHelper().setResolutionHigh(mode, new CameraCommandHelper.OnCommandResponse<SMsgAVIoctrlDeviceInfoResp>()
		        {
		            @Override
		            public void onResult(SMsgAVIoctrlDeviceInfoResp result)
		            {
		            	dismissLoading();
		                handleResolution(result);
		            }
		            
		            @Override
		            public void onError(int errorCode)
		            {
		            	dismissLoading();
		            }
		        });	
            }
			
        }
        else if (requestCode == 2009 && resultCode == RESULT_OK)
        {
            // A missing InfraredID gives -1, which leaves the label unchanged but is still passed
            // to the settings listener.
            setInferadModeDes(data.getIntExtra("InfraredID", -1));
        }
    }
    
    private void getNewVersion()
    {
        // The branch name comes from mDevice.firmwarebranch when it is set; otherwise
        // AntsUtil.getSName derives it from the device and its device info.
        mDeviceUpdateInfo.nSname = TextUtils.isEmpty(mDevice.firmwarebranch) ? AntsUtil.getSName(mDevice, mAntsCamera.getCameraInfo().deviceInfo) : mDevice.firmwarebranch;
        mDeviceUpdateInfo.nProtocol = AntsUtil.getProtocol();
        // Uses the version the camera session has cached, otherwise asks the camera. In both cases
        // handleDeviceVersion runs, and the server lookup follows only when a version was
        // received.
        if (!TextUtils.isEmpty(mAntsCamera.getCameraInfo().firmwareVersion))
        {
            mDeviceUpdateInfo.nCurrentVersion = mAntsCamera.getCameraInfo().firmwareVersion;
            handleDeviceVersion();
            getHttpNewVersion();
        }
        else
        {
            showLoading(GET_VERSION_ID);
            mAntsCamera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>()
            {
                @Override
                public void onResult(String result)
                {
                    AntsLog.i(TAG, "doGetCameraVersion-onResult:" + result);
                    dismissLoading(GET_VERSION_ID);
                    mDeviceUpdateInfo.nCurrentVersion = result;
                    handleDeviceVersion();
                    getHttpNewVersion();
                }
                
                @Override
                public void onError(int errorCode)
                {
                    AntsLog.i(TAG, "doGetCameraVersion-onError:" + errorCode);
                    dismissLoading(GET_VERSION_ID);
                    // Without a version handleDeviceVersion clears the subtitle and leaves the row
                    // without a click listener.
                    handleDeviceVersion();
                }
            });
        }
    }

    /**
     * Called only for H21 devices whose device info reports v2_extend_version_rollback; the reply
     * is kept in nPreVersion for CameraUpgradeActivity, and an error leaves it unset.
     */
    private void getPreVersion()
    {
        showLoading(GET_PRE_VERSION_ID);
        AntsLog.i(TAG, "getPreVersion IN:");
        mAntsCamera.getCommandHelper().getPreVersion(new CameraCommandHelper.OnCommandResponse<String>()
        {
            @Override
            public void onResult(String result)
            {
                AntsLog.i(TAG, "getPreVersion-onResult:" + result);
                mDeviceUpdateInfo.nPreVersion = result;
                dismissLoading(GET_PRE_VERSION_ID);

            }

            @Override
            public void onError(int errorCode)
            {
                AntsLog.i(TAG, "getPreVersion-onError =" + errorCode);
                dismissLoading(GET_PRE_VERSION_ID);
            }
        });
    }
    
    private void getHttpNewVersion()
    {
        showLoading(GET_VERSION_ID);
        
        // Asks the firmware service whether this uid, branch, version and protocol need an update;
        // both outcomes end in handleNewVersion, which tells them apart through
        // isGetDeviceUpdateInfoSuccess.
        YiCameraSdkService.instance()
                .getFirmware(mDevice.UID, mDeviceUpdateInfo.nSname, mDeviceUpdateInfo.nCurrentVersion, mDeviceUpdateInfo.nProtocol)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.<FirmwareUpdateInfo>autoDisposable(getScopeProvider()))
                .subscribe(new Consumer<FirmwareUpdateInfo>()
                {
                    @Override
                    public void accept(FirmwareUpdateInfo info) throws Exception
                    {
                        dismissLoading(GET_VERSION_ID);
                        isGetDeviceUpdateInfoSuccess = true;
                        mDeviceUpdateInfo.mNeedUpdate = info.needUpdate;
                        mDeviceUpdateInfo.mForceUpdate = info.forceUpdate;
                        mDeviceUpdateInfo.mNewVersion = info.version;
                        mDeviceUpdateInfo.mNewMessage = info.message;
                        mDeviceUpdateInfo.mDownloadPath = info.downloadPath;
                        handleNewVersion();
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        dismissLoading(GET_VERSION_ID);
                        AntsLog.d(TAG, "getNewestVersion-onFailure:" + throwable.getMessage());
                        handleNewVersion();
                    }
                });
    }
    
    private void handleDeviceInfo(SMsgAVIoctrlDeviceInfoResp deviceInfo)
    {
        if (deviceInfo == null)
            return;
        // close_light 1 means the light is off and any other value on; reverse_mode 0 means normal
        // and anything else reversed. Both results are copied onto mDevice.
        swLight.setChecked(deviceInfo.close_light != 1 ? true : false);
        mDevice.isLightOn = swLight.isChecked();
        swReverse.setChecked(deviceInfo.reverse_mode != 0 ? true : false);
        mDevice.isReverse = swReverse.isChecked();
        AntsLog.d(TAG, "device interface_version:" + deviceInfo.interface_version+ ", isDeviceH21:" + mDevice.isDeviceH21());
        // H21 devices show the LDC switch, resolution, infrared and volume rows and hide the H18
        // night switch and the H20 LDC row; on doorbells the LDC and reverse rows are not made
        // visible.
        if (mDevice.isDeviceH21())
        {
            if(!mDevice.doorbellSupport()){
                llLdcMode.setVisibility(View.VISIBLE);
                llReverse.setVisibility(View.VISIBLE);
            }
        	
        	llLdcModeH20.setVisibility(View.GONE);
        	llResolution.setVisibility(View.VISIBLE);
        	llNightVisionH21.setVisibility(View.VISIBLE);
            llVolumeSetting.setVisibility(View.VISIBLE);

        	llNightVisionH18.setVisibility(View.GONE);
            AntsLog.d(TAG, "deviceInfo.v2_extend_video_talkmode=" + deviceInfo.v2_extend_video_talkmode);

            // The talk mode row needs both the extended talk mode flag and the mic boost flag to
            // be above zero.
            if (deviceInfo.v2_extend_video_talkmode > 0 && deviceInfo.v2_extend_micboost_set > 0)
            {
                llTalkMode.setVisibility(View.VISIBLE);
            }

            if (deviceInfo.ldc_mode != 0)
            {
            	swLdcMode.setChecked(true);
            }
            else
            {
            	swLdcMode.setChecked(false);
            }

        	// handleDayNight runs after llNightVisionH21 was made visible above, so it also
        	// updates that row's label.
        	handleResolution(deviceInfo);
        	handleDayNight(deviceInfo);

            if(deviceInfo.v2_extend_version_rollback > 0){
                mDeviceUpdateInfo.nSupportRecover = true;
                getPreVersion();
            }


        }
        else
        {
            // For other devices, reverse needs interface_version 2 or more and day/night needs 5
            // or more; for example, version 3 shows reverse but hides the night switch.
            if (deviceInfo.interface_version >= 2)
            {
                if(!mDevice.doorbellSupport()){
                    llReverse.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                llReverse.setVisibility(View.GONE);
            }
            if (deviceInfo.interface_version >= 5)
            {
    			llNightVisionH18.setVisibility(View.VISIBLE);
    			handleDayNight(deviceInfo);
            }
            else
            {
            	llNightVisionH18.setVisibility(View.GONE);
            }

            if (mDevice.talkModeSupport())
            {
                llTalkMode.setVisibility(View.VISIBLE);
            }

            // The H20 LDC row is shown when ldcSupport says so, or when a Y20 reports an ldc_mode
            // other than 101.
            if (mDevice.ldcSupport() || (mDevice.isDeviceY20() && deviceInfo.ldc_mode != 101))
            {
                if(!mDevice.doorbellSupport()) {
                    llLdcModeH20.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                llLdcModeH20.setVisibility(View.GONE);
            }

            if (mDevice.isDeviceY31())
            {
                swViewportTrace.setChecked(deviceInfo.v1_viewport_trace == 2);
            }
            // Doorbells hide reverse and the H20 LDC row whatever the checks above decided.
            if (mDevice.doorbellSupport()){
                llReverse.setVisibility(View.GONE);
                llLdcModeH20.setVisibility(View.GONE);
            }
            // Rows that only H21 devices use are hidden in this branch.
            llLdcMode.setVisibility(View.GONE);
            llNightVisionH21.setVisibility(View.GONE);
            llResolution.setVisibility(View.GONE);
            llVolumeSetting.setVisibility(View.GONE);
        }

        // Applies to every device: the switch is checked when pizInfo reports motionTrackState 1,
        // and a null pizInfo leaves it as it is.
        if (mDevice.motionTrackSupport())
        {
            llMotionTrack.setVisibility(View.VISIBLE);
            if (deviceInfo.pizInfo != null)
            {
                swMotionTrack.setChecked(deviceInfo.pizInfo.motionTrackState == 1 ? true :false);
            }

        }
        else
        {
            llMotionTrack.setVisibility(View.GONE);
        }
        if(mDevice.motionCruiseSupport()){
            llCruiseSetting.setVisibility(View.VISIBLE);
        }else{
            llCruiseSetting.setVisibility(View.GONE);
        }

    }
    
    private void handleDeviceVersion()
    {
        // The version row is looked up on each call rather than kept in a field.
        LabelLayout llVersion = findView(R.id.llVersion);
        TextView subtvVersion = llVersion.getSubtitleView();
        isGetFirmwareVersionSucceed = true;
        SMsgAVIoctrlDeviceInfoResp deviceInfo = mAntsCamera.getCameraInfo().deviceInfo;
        // The mic row is shown only when device info is available, and it is checked unless
        // mic_mode is 101.
        if (deviceInfo != null)
        {
            llMicVolume.setVisibility(View.VISIBLE);
            swMicVolume.setChecked(deviceInfo.mic_mode != 101);            
        }
        else 
        {
            llMicVolume.setVisibility(View.GONE);
        }
        // An empty version clears the subtitle, marks the fetch as failed and returns before the
        // click listener is attached.
        if (TextUtils.isEmpty(mDeviceUpdateInfo.nCurrentVersion))
        {
            isGetFirmwareVersionSucceed = false;
           if (mDevice.isDeviceH18() && deviceInfo != null && deviceInfo.hardware_version == 0)
           {
        	   subtvVersion.setText("");
           }
           else 
           {
        	   subtvVersion.setText("");
           }
            
            return;
        }
        llVersion.setOnClickListener(this);
        subtvVersion.setText(String.format(getString(R.string.update_currentVersion02), mDeviceUpdateInfo.nCurrentVersion));
    }
    
    private void handleNewVersion()
    {
        AntsLog.d(TAG, "handleNewVersion " + mDeviceUpdateInfo);
        LabelLayout llVersion = findView(R.id.llVersion);
        TextView tvVersion = (TextView) llVersion.getDescriptionView();
        // Set true first and cleared again when the server lookup failed, so a later tap retries
        // getNewVersion instead of opening the upgrade screen.
        isGetFirmwareVersionSucceed = true;
        if (isGetDeviceUpdateInfoSuccess)
        {
            // An available update replaces the text with the new-version badge.
            if (mDeviceUpdateInfo.mNeedUpdate)
            {
                tvVersion.setText("");
                tvVersion.setBackgroundResource(R.drawable.ic_version_new);
            }
            else
            {
                tvVersion.setText(R.string.update_version_hint_latestAlready);
            }
        }
        else
        {
            // A failed lookup still shows the 'latest' text.
            tvVersion.setText(R.string.update_version_hint_latestAlready);
            isGetFirmwareVersionSucceed = false;
        }
    }
    
    /**
     * Linear search of timezone_id that returns the index of an exact match, or -1. The index is
     * also used to read timezone_name and timezone_utc_offset, so all three arrays must keep the
     * same order and length.
     */
    private int getDefinedTimeZoneIndex(String timeZone)
    {
        String[] timeZoneIDArray = getResources().getStringArray(R.array.timezone_id);
        int nTimeZonePos = 0;
        for (; nTimeZonePos < timeZoneIDArray.length; nTimeZonePos++)
        {
            if (timeZone.equals(timeZoneIDArray[nTimeZonePos]))
            {
                break;
            }
        }
        
        if (nTimeZonePos < timeZoneIDArray.length)
        {
            return nTimeZonePos;
        }
        
        return -1;
    }
    
    private boolean isShowTimeZone()
    {
    	return true;
    }
    
    private void handleDeviceTimeZone(String deviceTimeZoneId)
    {
        // An empty id leaves the label as it was.
        if (TextUtils.isEmpty(deviceTimeZoneId))
        {
            return;
        }
        
        String showTimeZoneText = "";
        // TimeZone.getTimeZone returns GMT for an id it does not know, so getID() below is never
        // null.
        TimeZone deviceTimeZone = TimeZone.getTimeZone(deviceTimeZoneId);
        AntsLog.d(TAG, "handleDeviceTimeZone, mDevice.timeZone=" + deviceTimeZoneId);
        
        int nTimeZonePos = getDefinedTimeZoneIndex(deviceTimeZone.getID());
        AntsLog.d(TAG, "handleDeviceTimeZone, deviceTimeZone.getID()=" + deviceTimeZone.getID() + ", nTimeZonePos=" + nTimeZonePos);
        // Ids outside the app's list are shown as a bare UTC offset from DateUtil; listed ones as
        // "offset,name" from the resource arrays.
        if (nTimeZonePos < 0)
        {
            showTimeZoneText = DateUtil.getTimeZoneUTCOffset(deviceTimeZone.getID());
            AntsLog.d(TAG, "nTimeZonePos < 0, showTimeZoneText=" + showTimeZoneText);
        }
        else
        {
            String[] timeZoneNameArray = getResources().getStringArray(R.array.timezone_name);
            String[] timeZoneUtcoffsetArray = getResources().getStringArray(R.array.timezone_utc_offset);
            showTimeZoneText = timeZoneUtcoffsetArray[nTimeZonePos] + "," + timeZoneNameArray[nTimeZonePos];
            AntsLog.d(TAG, "nTimeZonePos >= 0, showTimeZoneText=" + showTimeZoneText);
        }
        timeZoneText.setText(showTimeZoneText);
    }
    
    private void handleResolution(SMsgAVIoctrlDeviceInfoResp deviceInfo)
    {
    	// The raw value is cached even when it is not 1, 2 or 3; such values leave the label
    	// unchanged.
    	resolution = deviceInfo.v2_hd_resolution;
        if (deviceInfo.v2_hd_resolution == 1 )
        {
            resolutionText.setText(R.string.resolution_high_title);
        }
        else if (deviceInfo.v2_hd_resolution == 2)
        {
            resolutionText.setText(R.string.resolution_super_title);
        }
        else if (deviceInfo.v2_hd_resolution == 3)
        {
			resolutionText.setText(R.string.resolution_super1080_title);
        }
    }
    
    private void setDayNightSwitchState(int mode)
	{
		// Only MODE_DAY unchecks the switch; MODE_AUTO, MODE_NIGHT and any other value check it.
		if (mode == MODE_DAY)
		{
			swNightVisionH18.setChecked(false);	
		}
		else
		{
			swNightVisionH18.setChecked(true);	
		}
		
		AntsLog.d(TAG, "setDayNightSwitchState nDayNight=" + mode);
	}
    
    private void handleDayNight(SMsgAVIoctrlDeviceInfoResp deviceInfo)
    {
        // Caches the mode and syncs the H18 switch; the H21 label is touched only when its row is
        // visible.
        dayNight = deviceInfo.day_night_mode;
        setDayNightSwitchState(dayNight);
        AntsLog.d(TAG, "handleDayNight = "+dayNight);
        if (llNightVisionH21.getVisibility() == View.VISIBLE)
        {
            setInferadModeDes(dayNight);
        }        
    }
    
    private void setInferadModeDes(int mode)
    {
        TextView tvNightVisionDes = (TextView) llNightVisionH21.getDescriptionView();
        // Any other value leaves the label unchanged.
        switch (mode)
        {
            case MODE_AUTO :
                tvNightVisionDes.setText(getString(R.string.system_auto));
                break;
            case MODE_DAY :
                tvNightVisionDes.setText(getString(R.string.system_off));
                break;
            case MODE_NIGHT :
                tvNightVisionDes.setText(getString(R.string.system_on));
                break;
        }
        // Reports the mode to the settings listener on every call, including calls from
        // handleDayNight during the initial load.
        if (YiCameraSdk.mSettingsChangedListener != null)
            YiCameraSdk.mSettingsChangedListener.onSettingsChanged(AntsUtil.buildSettingsObject(uid, "nightMode", mode));
    }

    private void gotoMainActivity()
    {
        
    }
    
}
