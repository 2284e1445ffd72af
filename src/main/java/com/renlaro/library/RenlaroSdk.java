/*
 * Wraps a P2P camera library and an AWS IoT MQTT client behind one shared instance that an app
 * uses to pair, connect to, stream from and configure a camera. Pairing runs through HTTP
 * requests, and their results (invite token, device ID, serial numbers, IMEI) are kept in fields
 * for the next request in the sequence. Connecting opens a P2P session; camera types 3 and 4 first
 * need a connected MQTT client and publish a wakeup. A 30-second timeout message and a 3-second
 * reconnect message on a Handler, together with a set of flags, decide between retrying and
 * reporting failure, and each listener callback becomes a numeric code on the app's
 * CameraCallBack. Settings go either as P2P control packets or as a whole cached config published
 * over MQTT, and results reach CameraSettingCallBack.
 */
package com.renlaro.library;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttClientStatusCallback;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pridadex.player.HxCxAudioEncodeParam;
import com.pridadex.player.HxCxDecoderParam;
import com.pridadex.player.HxCxDefine;
import com.tutk.IOTC.ITUTKCameraListener;
import com.tutk.IOTC.RBAVIOCTRLDEFs;
import com.tutk.IOTC.TUTKCamera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class RenlaroSdk implements ITUTKCameraListener, AWSMqttUtils.AWSMessageCallback {
    private final static String TAG = "RenlaroSdk";
    /**
     * The one shared instance, created by RB_sharedInstance; every listener callback and Handler
     * message works on this object's fields.
     */
    protected static RenlaroSdk mInstance;
    private String mInviteToken;
    private String mDeviceId;
    private String mImei;
    /**
     * Serial number returned by the last successful add with an invite token;
     * RB_getCameraRegistrationResult sends it.
     */
    private String mCameraSn = "";
    /**
     * Serial numbers the user already has, taken from the invite-token response and searched as
     * plain text to reject a duplicate add.
     */
    private String mCameraSns = "";
    /**
     * MQTT thing name of the current camera, set by RB_startConnect for types 3 and 4 and read by
     * RB_getIoTCertificateWithUserId; empty until then.
     */
    private String thingName = "";
    private String cameraUid;    //摄像头P2P uid
    private String cameraUsername;
    private String cameraPassword;
    /**
     * Whether a finished disconnect should queue a new connect attempt; terminal failures clear
     * it, and iotcConnectionFailed sets it again unless the user closed.
     */
    private boolean isReconnect = false;
    /**
     * Set when the 30-second connect timeout fires, so a later iotcConnectionFailed does not
     * disconnect a second time.
     */
    private boolean isTimeOut = false;
    /**
     * Chooses the message the timeout reports: true gives -10012 (offline), false gives -10007
     * (timeout).
     */
    private boolean isP2POffline = false;
    /**
     * Set by RB_doDisConnectCamera so late P2P failure reports do not re-enable reconnect.
     */
    private boolean isClose = false;
    /**
     * True while a reconnect message is queued, so repeated disconnect reports queue only one.
     */
    private boolean isReconnecting = false;
    /**
     * Type from the last RB_startConnect; decides whether an offline report ends the session or
     * keeps retrying.
     */
    private int cameraType = 1; //摄像头类型, 3 和 4 通过 AWS 控制
    /**
     * Last status reported by the MQTT client; it becomes Connected only through the status
     * callback set up in RB_getCertificateAndConnectAws, and several methods refuse to work
     * without it.
     */
    private AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus clientStatus = AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting;
    private OkHttpRequests mHttpRequest = null;
    private CameraCallBack callBack;
    private CameraSettingCallBack cameraSettingCallBack;
    private Handler mListenerHandler = null;
    private Context mAppContext = null;
    /**
     * AV channel from avConnectSuccess; -1 means no open channel, and the show and speak methods
     * check it before use.
     */
    private int mAvChannelIndex = -1;
    /**
     * Settings from the last MQTT config message; AWS setting changes edit this object and publish
     * all of it, so it must be filled before any change.
     */
    private CameraConfig mCameraConfig;
    private OkHttpClient okHttpClient;
    private int urlType = 1;
    private boolean isConnected = false;
    /**
     * Set once the user ends the session; blocks show and speak calls and turns the next
     * disconnect report into RB_doExit.
     */
    private boolean isExist = false;

    private RenlaroSdk() {

    }

    /**
     * Keeps the application context rather than the caller's, since the single instance outlives
     * any one screen, and initialises the P2P library once.
     */
    protected RenlaroSdk(Context context) {
        if (context == null) {
            throw new InvalidParameterException("RenlaroUtils Initialization error：context can not be empty！");
        }
        mAppContext = context.getApplicationContext();
        mListenerHandler = new Handler(mAppContext.getMainLooper());
        RenlaroInit();
    }

    /**
     * The first call builds the instance and runs init in the constructor. Later calls ignore
     * context and only re-run RenlaroInit, which restores TUTK after RB_doExit has uninitialised
     * it.
     */
    public static RenlaroSdk RB_sharedInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RenlaroSdk(context);
        } else {
            RenlaroInit();
        }
        return mInstance;
    }

    /**
     * Returns the library's own result when it is zero or more; any negative code, for example -3,
     * is logged and returned as -1.
     */
    public static int RenlaroInit() {
        int ret = TUTKCamera.init("YOUR_TUTK_LICENSE_KEY");
        if (ret < 0) {
            LogUtils.LogD(TAG, "TUTKCamera init failed: " + ret);
            ret = -1;
        }
        return ret;
    }


    //********************************************添加摄像头**********************************************/
    /**
     * 获取摄像头的配对码(Token)
     *
     * @param userId               用户ID
     * @param mImei                摄像头IMEI
     * @param timeZone             时区
     * @param getInviteTokenCallback
     */
    public void RB_getCameraInviteToken(final String userId, final String mImei, String timeZone, final CameraCallBack.getInviteTokenCallback getInviteTokenCallback) {
        // Stored for RB_getCameraRegistrationResult, which sends the IMEI from the last call here.
        this.mImei = mImei;
        TimeZone timeZoneCheck = TimeZone.getTimeZone(timeZone);
        // TimeZone.getTimeZone returns the GMT zone for an ID it does not know, so a GMT result
        // for any input other than "GMT" itself means the ID was not recognised; for example
        // "Foo/Bar" gives GMT and is rejected before any request.
        if (timeZoneCheck == null || ("GMT".equals(timeZoneCheck.getID()) && !"GMT".equals(timeZone))) {
            getInviteTokenCallback.onError("Wrong time zone");
            return;
        }
        mHttpRequest = new OkHttpRequests();
        mHttpRequest.getCameraInviteToken(userId, mImei, timeZone, new CameraCallBack.getInviteTokenCallback2() {
            @Override
            public void onError(String msg) {
                if (getInviteTokenCallback != null) {
                    getInviteTokenCallback.onError(msg);
                }
            }

            @Override
            public void onSuccess(String inviteToken, String deviceId, String cameraSns) {
                // These values feed later steps: the device ID goes to
                // RB_getCameraRegistrationResult and the serial list to the duplicate check in
                // RB_addCameraWithInviteToken.
                mInviteToken = inviteToken;
                mDeviceId = deviceId;
                mCameraSns = cameraSns;
                if (getInviteTokenCallback != null) {
                    getInviteTokenCallback.onSuccess(inviteToken, deviceId);
                }
            }
        });
    }

    /**
     * 获取摄像头的头像
     *
     * @param userId                  用户ID
     * @param deviceId                用户设备ID
     * @param getCameraAvatarCallBack
     */
    public void RB_getCameraAvatar(final String userId, final String deviceId, final CameraCallBack.getCameraAvatar getCameraAvatarCallBack) {
        mHttpRequest = new OkHttpRequests();
        mHttpRequest.getCameraAvatar(userId, deviceId, getCameraAvatarCallBack);
    }

    /**
     * 获取摄像头的信息
     *
     * @param userId                   用户ID
     * @param deviceId                 用户设备ID
     * @param getAboutCameraInfoBack
     */
    public void RB_getAboutCameraInfo(final String userId, final String deviceId, final CameraCallBack.getAboutCameraInfo getAboutCameraInfoBack) {
        mHttpRequest = new OkHttpRequests();
        mHttpRequest.getAboutCameraInfo(userId, deviceId, getAboutCameraInfoBack);
    }

    /**
     * 获取当前摄像头注册结果
     *
     * @param userId                        用户 ID
     * @param getCameraRegistrationResultBack
     */
    public void RB_getCameraRegistrationResult(final String userId, final CameraCallBack.getCameraRegistrationResult getCameraRegistrationResultBack) {
        mHttpRequest = new OkHttpRequests();
        // Depends on earlier calls: mDeviceId comes from RB_getCameraInviteToken and mCameraSn
        // from RB_addCameraWithInviteToken, so calling this first sends whatever those fields hold
        // at that moment.
        mHttpRequest.getCameraRegistrationResult(userId, mDeviceId, mCameraSn, mImei, getCameraRegistrationResultBack);
    }

    /**
     * 使用摄像头的配对码(Token)添加摄像头
     *
     * @param inviteToken             inviteToken
     * @param addInviteTokenCallback
     */
    public void RB_addCameraWithInviteToken(String inviteToken, final CameraCallBack.addInviteTokenCallback addInviteTokenCallback) {
        // An empty token keeps the one saved by RB_getCameraInviteToken, so the app can pass null
        // or "" to reuse it.
        if (!TextUtils.isEmpty(inviteToken)) {
            mInviteToken = inviteToken;
        }
        mHttpRequest = new OkHttpRequests();
        mHttpRequest.addCameraWithInviteToken(mInviteToken, new CameraCallBack.addInviteTokenCallback() {
            @Override
            public void onError(String error) {
                addInviteTokenCallback.onError(error);
            }

            @Override
            public void onSuccess(String inviteToken, String sn) {
                Log.e(TAG, "add succeed");
                // The serial is stored even when it is then rejected as a duplicate.
                mCameraSn = sn;
                // A plain substring test: with mCameraSns "SN01,SN02", sn "SN02" is found and
                // reported as an existing device; any sn that appears anywhere inside the string
                // counts as found.
                if (mCameraSns.indexOf(sn) != -1) {
                    addInviteTokenCallback.onError("The device already exists.");
                } else {
                    addInviteTokenCallback.onSuccess(inviteToken, sn);
                }
            }
        });
    }


    /**
     * 扫描可供附近摄像机连接的WiFi LIST
     *
     * @param addCameraGetWiFiListCallBack
     */
    public void RB_getCameraSearchWiFiList(final CameraCallBack.addCameraGetWiFiList addCameraGetWiFiListCallBack) {
        mHttpRequest = new OkHttpRequests();
        mHttpRequest.getCameraSearchWiFiList(addCameraGetWiFiListCallBack);
    }

    /**
     * 配对摄像头
     *
     * @param userId                 用户ID
     * @param deviceId               用户设附ID
     * @param addWiFiCallBack        是否需要wifi
     * @param wifiSsid               附近摄像机的WiFi Ssid
     * @param wifiSsidName           附近摄像机的WiFi Name
     * @param wifiPassword           附近摄像机的WiFi Password
     * @param wifiSecurity           附近摄像机的WiFi Security
     * @param addCameraWithWiFiSsidBack
     */
    public void RB_addCameraWithWiFiSsid(String userId, String deviceId, boolean addWiFiCallBack, String wifiSsid, String wifiSsidName, String wifiPassword, String wifiSecurity, final CameraCallBack.addCameraWithWiFiSsid addCameraWithWiFiSsidBack) {
        mHttpRequest = new OkHttpRequests();
        // The four Wi-Fi fields are required only when the flag is true; with false the request
        // goes on with whatever values were passed, even empty ones.
        if (addWiFiCallBack) {
            if (TextUtils.isEmpty(wifiSsid) || TextUtils.isEmpty(wifiSsidName) || TextUtils.isEmpty(wifiPassword) || TextUtils.isEmpty(wifiSecurity)) {
                addCameraWithWiFiSsidBack.onError("can not be empty");
                return;
            }
        }
        // The camera's network comes by DHCP: the request takes the SSID and password, no static address.
        mHttpRequest.addCameraWithWiFiSsid(wifiSsid, wifiPassword, false, null, null, null, null, addCameraWithWiFiSsidBack);
    }


    //********************************************启动 or 销毁SDK**********************************************/

    /**
     * 初始化播放
     *
     * @param surfaceHolder 播放画面的 SurfaceHolder
     */
    public boolean RB_initPlayer(SurfaceHolder surfaceHolder) {
        // The decoder is set up for a fixed 1920 x 1080 H.264 stream; the returned flag is the
        // library's own result.
        HxCxDecoderParam decoderParam = new HxCxDecoderParam();
        decoderParam.width = 1920;
        decoderParam.height = 1080;
        decoderParam.decoderType = HxCxDefine.TYPE_AV_DECODER.TYPE_H264_DECODER;
        // Talk-back audio is encoded as G.711 from 16-bit mono samples at 16000 Hz, with the bit
        // rate also set to 16000.
        HxCxAudioEncodeParam audioEncodeParam = new HxCxAudioEncodeParam();
        audioEncodeParam.codecType = HxCxDefine.TYPE_AUDIO_ENCODER.TYPE_G711_ENCODER;
        audioEncodeParam.sampleFormat = HxCxDefine.AUDIO_SAMPLE_FORMAT.FMT_S16;
        audioEncodeParam.sampleRate = 16000;
        audioEncodeParam.channels = 1;
        audioEncodeParam.bitRate = 16000;
        return TUTKCamera.getInstance().initHxCxPlayer(decoderParam, audioEncodeParam, surfaceHolder.getSurface());
    }

    /**
     * 启动P2P链接摄像机
     *
     * @param tutkUid     uid
     * @param username    camera username
     * @param password    camera password
     * @param callBack connect camera CallBack
     */
    public void RB_startConnect(String tutkUid, String username, String password, int type, String thingName, CameraCallBack callBack) {
        // All three credentials are checked before any field changes, so a rejected call leaves
        // the previous session state untouched.
        if (TextUtils.isEmpty(tutkUid) || TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Log.d(TAG, "parameter error，please check it cameraUid， cameraUsername，cameraPassword Whether is empty！");
            if (callBack != null) {
                callBack.onCameraFail(-1, "parameter error");
            }
            return;
        }
        // Resets the session flags; isReconnect starts true so that a disconnect before the AV
        // channel opens leads to a retry three seconds later.
        isExist = false;
        isClose = false;
        isTimeOut = false;
        isP2POffline = false;
        isReconnect = true;
        isReconnecting = false;
        this.callBack = callBack;
        cameraUid = tutkUid;
        cameraUsername = username;
        cameraPassword = password;
        cameraType = type;
        Log.d(TAG, " start Connect");
        // The type is handed to the P2P library before connecting, on both paths.
        TUTKCamera.getInstance().setCameraType(type);

        // Types 3 and 4 need a thing name and a connected MQTT client, because cameraWakeup
        // publishes a wakeup before the P2P connect; callBack is already stored, so failures here
        // still reach it.
        if (type == 3 || type == 4) {
            if (TextUtils.isEmpty(thingName)) {
                if (callBack != null) {
                    callBack.onCameraFail(-1, "parameter error");
                }
                return;
            }
            this.thingName = thingName;
            cameraWakeup(mAppContext, tutkUid, thingName, callBack);
        } else {
            // Marked offline in advance: if no P2P report clears the flag before the timeout, the
            // timeout reports -10012 rather than -10007; iotcConnectionFailed clears it.
            isP2POffline = true;
            // 30000 ms; avConnectSuccess removes this message, otherwise the Handler reports
            // failure and disconnects.
            mHandler.sendEmptyMessageDelayed(1001, 30000L); //连接超时
            // The listener is registered before connect so the first connection report already
            // reaches this object.
            TUTKCamera.getInstance().registerTUTKCameraListener(this);
            TUTKCamera.getInstance().connect(tutkUid);//开始连接摄像头
        }
    }

    /**
     * 开始显示摄像机视rel图像
     */
    public void RB_startShowAV() {
        // The channel exists only after avConnectSuccess, and isExist is set once the user
        // disconnects, so calls outside a live session do nothing.
        if (mAvChannelIndex >= 0 && !isExist) {
            TUTKCamera.getInstance().startShow(mAvChannelIndex, true);
            TUTKCamera.getInstance().startListening(mAvChannelIndex);
        }
    }

    /**
     * 设置摄像机固件的版本
     *
     * @param version 固件版本号
     */

    public void RB_setFwVersion(String version) {
        // getFwVersion turns the string into a number, so "V123" sends 123 and an unparsable
        // string sends 0.
        TUTKCamera.getInstance().setFwVersion(getFwVersion(version));
    }

    /**
     * 终止显示摄像机视rel图像
     */
    public void RB_stopShowAV() {
        if (mAvChannelIndex >= 0 && !isExist) {
            TUTKCamera.getInstance().stopShow(mAvChannelIndex);
            TUTKCamera.getInstance().stopListening(mAvChannelIndex);
        }
    }

    /**
     * 接听摄像机呼叫
     */
    public void RB_openCameraSpeaking(boolean open) {
        // Speaking starts only on an open channel that is not already speaking, so repeated opens
        // send a single start.
        if (open) {
            if (mAvChannelIndex >= 0 && !TUTKCamera.getInstance().isSpeaking(mAvChannelIndex)) {
                TUTKCamera.getInstance().startSpeaking(mAvChannelIndex);
            }
        } else {
            if (TUTKCamera.getInstance().isSpeaking(mAvChannelIndex)) {
                TUTKCamera.getInstance().stopSpeaking(mAvChannelIndex);
            }
        }
    }

    /**
     * 摄像机是否通话中
     *
     * @return 通话中返回true,未通话中返回false
     */
    public boolean RB_isSpeaking() {
        // After a user disconnect this answers false without asking the library.
        if (isExist) return false;
        return TUTKCamera.getInstance().isSpeaking(mAvChannelIndex);
    }

    public boolean RB_isShowing() {
        return TUTKCamera.getInstance().isShowing(mAvChannelIndex);
    }

    /**
     * 控制摄像机进入/退出设置模式
     *
     * @param openSettingCamera true:进入设置 false:退出设置
     */
    public void RB_intoSettingsModeIsOpen(boolean openSettingCamera) {
        // Both directions send an empty eight-byte buffer; only the control code differs between
        // entering and leaving.
        if (openSettingCamera) {
            TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8258, new byte[8]);
        } else {
            TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8260, new byte[8]);
        }
    }


    /*************************************************Camera setting***********************/

    /**
     * 设置摄像机监听的回调
     *
     * @param cameraSettingCallBack 摄像机设置监听回调
     */

    public void RB_setCameraSettingListener(CameraSettingCallBack cameraSettingCallBack) {
        // Every setting result, whether from P2P or MQTT, goes to this listener; null silences
        // them.
        this.cameraSettingCallBack = cameraSettingCallBack;
    }

    /**
     * Boolean settings by type number 0 to 6. For camera types 3 and 4 the cached config is
     * changed and the whole config is published over MQTT; otherwise a packet is sent on the AV
     * channel. Each type has one control code, and getCameraSettingType maps it back, so a result
     * for type 5 returns as 5 through code 8232. The cameraType argument decides the path, not the
     * stored field.
     */
    public void RB_settingCameraSwitchWithRbType(int cameraType, String thingName, int type, boolean enable){
        if (cameraType == 3 || cameraType == 4) {
            // Without a config from RB_getCameraConfig there is nothing to edit, so failure code 7
            // is reported.
            if (mCameraConfig == null) {
                if (cameraSettingCallBack != null) {
                    cameraSettingCallBack.onCameraSettingFail(7);
                }
                Log.d(TAG, "parameter error，please Call the RB_getCameraConfig method first！");
                return;
            }
            // An empty thing name returns with only a log line and no callback.
            if (TextUtils.isEmpty(thingName)) {
                Log.d(TAG, "parameter error，please check it thingName Whether is empty！");
                return;
            }
        } else if (mAvChannelIndex < 0) return;

        switch (type) {
            case 0:
                if (cameraType == 3 || cameraType == 4) {
                    // The cached config takes the new value before the publish, so later changes
                    // build on it.
                    mCameraConfig.setVideoTimestamp(enable);
                    AWSMqttUtils.getInstance().updateConfig(8196, AWSMqttUtils.publishAwsMsg(mCameraConfig.toString()).toString(), thingName);
                } else {
                    TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8196, RBAVIOCTRLDEFs.CameraSettingPacker.packetTimestamp(mAvChannelIndex, enable));
                }
                break;
            case 5:
                if (cameraType == 3 || cameraType == 4) {
                    mCameraConfig.setLed(enable);
                    AWSMqttUtils.getInstance().updateConfig(8232, AWSMqttUtils.publishAwsMsg(mCameraConfig.toString()).toString(), thingName);
                } else {
                    TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8232, RBAVIOCTRLDEFs.CameraSettingPacker.packetLedEnable(mAvChannelIndex, enable));
                }
                break;
            case 1:
                if (cameraType == 3 || cameraType == 4) {
                    mCameraConfig.setAvatar(enable);
                    AWSMqttUtils.getInstance().updateConfig(8200, AWSMqttUtils.publishAwsMsg(mCameraConfig.toString()).toString(), thingName);
                } else {
                    TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8200, RBAVIOCTRLDEFs.CameraSettingPacker.packetAvatar(mAvChannelIndex, enable));
                }
                break;
            case 6:
                if (cameraType == 3 || cameraType == 4) {
                    mCameraConfig.setMotionDetection(enable);
                    AWSMqttUtils.getInstance().updateConfig(8248, AWSMqttUtils.publishAwsMsg(mCameraConfig.toString()).toString(), thingName);
                } else {
                    TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8248, RBAVIOCTRLDEFs.CameraSettingPacker.packetMotionEnable(mAvChannelIndex, enable));
                }
                break;
            case 2:
                if (cameraType == 3 || cameraType == 4) {
                    mCameraConfig.setDoorbellChimeSound(enable);
                    AWSMqttUtils.getInstance().updateConfig(8204, AWSMqttUtils.publishAwsMsg(mCameraConfig.toString()).toString(), thingName);
                } else {
                    TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8204, RBAVIOCTRLDEFs.CameraSettingPacker.packetChime(mAvChannelIndex, enable));
                }
                break;
            case 4:
                if (cameraType == 3 || cameraType == 4) {
                    mCameraConfig.setSiren(enable);
                    AWSMqttUtils.getInstance().updateConfig(8220, AWSMqttUtils.publishAwsMsg(mCameraConfig.toString()).toString(), thingName);
                } else {
                    TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8220, RBAVIOCTRLDEFs.CameraSettingPacker.packetSiren(mAvChannelIndex, enable));
                }
                break;
            case 3:
                if (cameraType == 3 || cameraType == 4) {
                    mCameraConfig.setExternalChimeEnable(enable);
                    AWSMqttUtils.getInstance().updateConfig(8224, AWSMqttUtils.publishAwsMsg(mCameraConfig.toString()).toString(), thingName);
                } else {
                    TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8224, RBAVIOCTRLDEFs.CameraSettingPacker.packetExternalChime(mAvChannelIndex, enable));
                }
                break;
            // Unknown type numbers are ignored without a callback.
            default:
                break;
        }
    }

    /**
     * Level settings by type number 100 to 106, where value is an index into the matching enum in
     * RBAVIOCTRLDEFs. The P2P path sends the enum constant at that index; the MQTT path stores the
     * raw index in the cached config. Results return through getCameraSettingType as for the
     * boolean settings, for example code 8252 back to 106.
     */
    public void RB_settingCameraRowWithRbType(int cameraType, String thingName, int type, int value){
        if (cameraType == 3 || cameraType == 4) {
            if (mCameraConfig == null) {
                if (cameraSettingCallBack != null) {
                    cameraSettingCallBack.onCameraSettingFail(7);
                }
                Log.d(TAG, "data error，please Call the RB_getCameraConfig method first！");
                return;
            }
            if (TextUtils.isEmpty(thingName)) {
                Log.d(TAG, "parameter error，please check it thingName Whether is empty！");
                return;
            }
        } else if (mAvChannelIndex < 0) return;
        switch (type) {
            case 100:
                // Indexes at or above the enum's size are logged and dropped; with an enum of four
                // constants, values 0 to 3 pass and 4 is rejected.
                if (value >= RBAVIOCTRLDEFs.ImageQuality.values().length) {
                    Log.e(TAG, "Invalid parameter");
                    return;
                }
                if (cameraType == 3 || cameraType == 4) {
                    mCameraConfig.setImageQuality(value);
                    AWSMqttUtils.getInstance().updateConfig(8192, AWSMqttUtils.publishAwsMsg(mCameraConfig.toString()).toString(), thingName);
                } else {
                    TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8192, RBAVIOCTRLDEFs.CameraSettingPacker.packetImageQuality(mAvChannelIndex, RBAVIOCTRLDEFs.ImageQuality.values()[value]));
                }
                break;
            case 101:
                if (value >= RBAVIOCTRLDEFs.ChimeVolume.values().length) {
                    Log.e(TAG, "Invalid parameter");
                    return;
                }
                if (cameraType == 3 || cameraType == 4) {
                    mCameraConfig.setDoorbellChimeVolume(value);
                    AWSMqttUtils.getInstance().updateConfig(8208, AWSMqttUtils.publishAwsMsg(mCameraConfig.toString()).toString(), thingName);
                } else {
                    TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8208, RBAVIOCTRLDEFs.CameraSettingPacker.packetChimeVolume(mAvChannelIndex, RBAVIOCTRLDEFs.ChimeVolume.values()[value]));
                }
                break;
            case 102:
                if (value >= RBAVIOCTRLDEFs.ChimeRingtone.values().length) {
                    Log.e(TAG, "Invalid parameter");
                    return;
                }
                if (cameraType == 3 || cameraType == 4) {
                    mCameraConfig.setDoorbellChimeRingtone(value);
                    AWSMqttUtils.getInstance().updateConfig(8212, AWSMqttUtils.publishAwsMsg(mCameraConfig.toString()).toString(), thingName);
                } else {
                    TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8212, RBAVIOCTRLDEFs.CameraSettingPacker.packetChimeRingtone(mAvChannelIndex, RBAVIOCTRLDEFs.ChimeRingtone.values()[value]));
                }
                break;
            case 103:
                if (value >= RBAVIOCTRLDEFs.SpeakerVolume.values().length) {
                    Log.e(TAG, "Invalid parameter");
                    return;
                }
                if (cameraType == 3 || cameraType == 4) {
                    mCameraConfig.setSpeakerVolume(value);
                    AWSMqttUtils.getInstance().updateConfig(8216, AWSMqttUtils.publishAwsMsg(mCameraConfig.toString()).toString(), thingName);
                } else {
                    TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8216, RBAVIOCTRLDEFs.CameraSettingPacker.packetSpeakerVolume(mAvChannelIndex, RBAVIOCTRLDEFs.SpeakerVolume.values()[value]));
                }
                break;
            case 106:
                if (value >= RBAVIOCTRLDEFs.MotionSensitivity.values().length) {
                    Log.e(TAG, "Invalid parameter");
                    return;
                }
                if (cameraType == 3 || cameraType == 4) {
                    mCameraConfig.setMotionDetectionSensitivity(value);
                    AWSMqttUtils.getInstance().updateConfig(8252, AWSMqttUtils.publishAwsMsg(mCameraConfig.toString()).toString(), thingName);
                } else {
                    TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8252, RBAVIOCTRLDEFs.CameraSettingPacker.packetMotionSensitivity(mAvChannelIndex, RBAVIOCTRLDEFs.MotionSensitivity.values()[value]));
                }
                break;
            case 105:
                if (value >= RBAVIOCTRLDEFs.LedBrightness.values().length) {
                    Log.e(TAG, "Invalid parameter");
                    return;
                }
                if (cameraType == 3 || cameraType == 4) {
                    mCameraConfig.setLedBrightness(value);
                    AWSMqttUtils.getInstance().updateConfig(8236, AWSMqttUtils.publishAwsMsg(mCameraConfig.toString()).toString(), thingName);
                } else {
                    TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8236, RBAVIOCTRLDEFs.CameraSettingPacker.packetLedBrightness(mAvChannelIndex, RBAVIOCTRLDEFs.LedBrightness.values()[value]));
                }
                break;
            case 104:
                if (value >= RBAVIOCTRLDEFs.ExternalChimeType.values().length) {
                    Log.e(TAG, "Invalid parameter");
                    return;
                }
                if (cameraType == 3 || cameraType == 4) {
                    mCameraConfig.setExternalChimeType(value);
                    AWSMqttUtils.getInstance().updateConfig(8228, AWSMqttUtils.publishAwsMsg(mCameraConfig.toString()).toString(), thingName);
                } else {
                    TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8228, RBAVIOCTRLDEFs.CameraSettingPacker.packetExternalChimeType(mAvChannelIndex, RBAVIOCTRLDEFs.ExternalChimeType.values()[value]));
                }
                break;
            default:
                break;
        }

    }

    /**
     * 播放摄像机内所支持的音频(*.wav)文件
     *
     * @param cameraType   摄像机类型
     * @param thingName    摄像机唯一标识
     * @param playAudioMsg 播放的音频类型
     */
    public void RB_controlCameraPlayAudio(int cameraType, String thingName, int playAudioMsg) {
        // MQTT cameras get a JSON command whose message field renumbers the request: 1 becomes
        // "3", 2 becomes "1", 3 becomes "2", and any other value becomes "4"; for example 2
        // publishes {"action":{"message":"1"}}.
        if (cameraType == 3 || cameraType == 4) {
            JsonObject jsonObject = new JsonObject();
            JsonObject message = new JsonObject();
            String audioType = playAudioMsg == 1 ? "3" : playAudioMsg == 2 ? "1" : playAudioMsg == 3 ? "2" : "4";
            message.addProperty("message", audioType);
            jsonObject.add("action", message);
            AWSMqttUtils.getInstance().subscribeToTopicPlayAudio(jsonObject.toString(), thingName);
        } else {
            // P2P cameras receive the request number unchanged inside the packet.
            TUTKCamera.getInstance().sendIOCtrl(mAvChannelIndex, 8262, RBAVIOCTRLDEFs.CameraSettingPacker.packetMore(mAvChannelIndex, playAudioMsg));
        }
    }


    //********************************************结束销毁SDK**********************************************/

    /**
     * 关闭与摄像机链接
     */
    public void RB_doDisConnectCamera() {
        // The isExist guard makes repeated calls do nothing until RB_startConnect clears it.
        // isClose and isReconnect stop late failure reports from queuing a retry, and the queued
        // timeout and reconnect messages are dropped. When the library then reports the
        // disconnect, iotcConnectionDisconnectSuccess sees isExist and calls RB_doExit.
        if (!isExist) {
            isExist = true;
            isClose = true;
            isReconnect = false;
            isReconnecting = false;
            mHandler.removeMessages(1001);
            mHandler.removeMessages(1002);
            if (mAvChannelIndex >= 0) {
                if (TUTKCamera.getInstance().isSpeaking(mAvChannelIndex)) {
                    TUTKCamera.getInstance().stopSpeaking(mAvChannelIndex);
                }
            }
            if (TUTKCamera.getInstance().isRecording()) {
                TUTKCamera.getInstance().stopRecord();
            }
            TUTKCamera.getInstance().disconnect();
        }
    }

    /**
     * Internal disconnect for retryable P2P failures: it stops talk and recording like the public
     * method but leaves the flags alone, so the disconnect report can queue a reconnect.
     */
    private void doDisConnectCamera() {
        if (mAvChannelIndex >= 0) {
            if (TUTKCamera.getInstance().isSpeaking(mAvChannelIndex)) {
                TUTKCamera.getInstance().stopSpeaking(mAvChannelIndex);
            }
        }
        if (TUTKCamera.getInstance().isRecording()) {
            TUTKCamera.getInstance().stopRecord();
        }
        TUTKCamera.getInstance().disconnect(true);
    }

    /**快照接口
     * @param path 保存路径, 为空时使用默认目录
     *
     */
    public Bitmap RB_doCapture(String path) {
        // An empty path falls back to the SDK directory; the library returns the written file's
        // name, which is decoded here, or null when nothing was written.
        String downloadDirPath = TextUtils.isEmpty(path) ? RbConstants.getDir(mAppContext) : path;
        String name = TUTKCamera.getInstance().snapshot(downloadDirPath);
        if (name != null) {
            return BitmapFactory.decodeFile(name);
        }
        return null;
    }

    /**
     * Saves a bitmap as a PNG in DCIM/XDC01 through MediaStore using a pending row: it is inserted
     * hidden with IS_PENDING 1, filled, then published. RELATIVE_PATH and IS_PENDING exist from
     * Android 10, so this method relies on that level or later. Returns false when the row cannot
     * be created or the write fails.
     */
    public boolean saveImageQ(Bitmap finalBitmap, String image_name) {
        long timeStamp = System.currentTimeMillis();
        String folderName = "XDC01";
        ContentValues mContentValue = null;
        Uri mExternalStorageUri = null;
        String text = "";
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");
        // An empty name becomes the current local time as fourteen digits in yyyyMMddHHmmss form;
        // no file extension is added to either name.
        if (image_name.isEmpty()) {
            String dateString = dateFormatter.format(new Date());
            if (null != dateString) {
                text = dateString;
            }
        } else {
            text = image_name;
        }
        mContentValue = new ContentValues();
        mContentValue.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + folderName);
        mContentValue.put(MediaStore.MediaColumns.DISPLAY_NAME, text);
        mContentValue.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // MediaStore dates are in seconds, so the millisecond clock is divided by 1000.
        mContentValue.put(MediaStore.MediaColumns.DATE_ADDED, timeStamp / 1000);
        mContentValue.put(MediaStore.MediaColumns.DATE_MODIFIED, timeStamp / 1000);
        // 86400000 ms is one day, so a row left pending after a failed write expires 86,400
        // seconds after it was added.
        mContentValue.put(MediaStore.MediaColumns.DATE_EXPIRES, (timeStamp + 86400000L) / 1000);
        mContentValue.put(MediaStore.MediaColumns.IS_PENDING, 1);
        Log.e("File", mContentValue.get(MediaStore.MediaColumns.RELATIVE_PATH).toString());
        ContentResolver resolver = mAppContext.getContentResolver();
        mExternalStorageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // insert returns null when the provider cannot create the row; nothing has been written
        // then.
        Uri uri = resolver.insert(mExternalStorageUri, mContentValue);
        if (uri == null) {
            return false;
        }
        // try-with-resources closes the stream on every path, and a failed compress is turned into
        // an IOException so both failure kinds share one return false.
        try (OutputStream fos = resolver.openOutputStream(uri)) {
            if (!finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                throw new IOException("Failed to compress");
            }
        } catch (IOException e) {
            Log.e("File", e.getMessage());
            return false;
        }
        // Clearing first sends only the two changed columns: the row stops being pending and loses
        // its expiry so it is kept.
        mContentValue.clear();
        mContentValue.put(MediaStore.MediaColumns.IS_PENDING, 0);
        mContentValue.putNull(MediaStore.MediaColumns.DATE_EXPIRES);
        resolver.update(uri, mContentValue, null, null);

        return true;
    }

    /**
     * 销毁sdk
     */
    public void RB_doExit() {
        // Tears down the whole P2P library, not just the session; RB_sharedInstance runs
        // RenlaroInit again to bring it back. mAvChannelIndex -1 makes show and speak calls
        // no-ops, and isExist false lets a new session start.
        try {
            isExist = false;
            mAvChannelIndex = -1;
            TUTKCamera.getInstance().uninitHxCxPlayer();
            TUTKCamera.uninit();
            // The app hears 10004 once, then both listeners are dropped; the catch branch does the
            // same so the app is told even when teardown throws.
            if (callBack != null) {
                callBack.onCameraSuccess(10004);
            }
            callBack = null;
            cameraSettingCallBack = null;
        } catch (Exception e) {
            if (callBack != null) {
                callBack.onCameraSuccess(10004);
            }
            callBack = null;
            cameraSettingCallBack = null;
        }
    }

    //********************************************COMMON FUNCTION**********************************************/
    private void initAssetsFile() {
        // Copies the armeabi assets into the app's files directory only if at least one top-level
        // entry is missing there; when one is, the whole tree is copied again.
        String armeabi = mAppContext.getApplicationContext().getFilesDir().toString() + "/armeabi/";
        boolean needCopy = false;
        try {
            String[] files = mAppContext.getApplicationContext().getAssets().list("armeabi");
            for (int i = 0; files != null && i < files.length; i++) {
                if (!new File(armeabi + files[i]).exists()) {
                    needCopy = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (needCopy) {

            copyFilesFassets(mAppContext.getApplicationContext(), "armeabi", armeabi);
        }
    }

    /**
     * Copies an asset path recursively. An entry that lists children is treated as a folder and
     * created; one that lists none is opened as a file, so an empty asset folder is also opened as
     * a file, that open throws, and the exception is only printed. No error reaches the caller.
     */
    public static void copyFilesFassets(Context context, String oldPath, String newPath) {
        try {
            String[] fileNames = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                file.mkdirs();//如果文件夹不存在，则递归
                for (String fileName : fileNames) {
                    copyFilesFassets(context, oldPath + "/" + fileName, newPath + "/" + fileName);
                }
            } else {//如果是文件
                try (InputStream is = context.getAssets().open(oldPath);
                     FileOutputStream fos = new FileOutputStream(new File(newPath))) {
                    // Streams through a 1024-byte buffer; read returns -1 at the end of the asset,
                    // and only the count actually read is written each time.
                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                        fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                    }
                    fos.flush();//刷新缓冲区
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts an object to a Gson tree by serializing and reparsing it; null gives an empty
     * object. An object that serializes to something other than a JSON object, such as a plain
     * string, makes getAsJsonObject throw IllegalStateException.
     */
    public static JsonObject beanToJsonObject(Object object) {
        JsonParser parser = new JsonParser();//创建json解析器
        Gson gson = new Gson();
        return object == null ? new JsonObject() : parser.parse(gson.toJson(object)).getAsJsonObject();
    }


    /**
     * Builds a TLS socket factory with the platform's default key and trust managers, since null
     * is passed for both; any failure returns null instead of throwing.
     */
    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // 使用系统默认的证书校验
            sc.init(null, null, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }
        return ssfFactory;
    }

    private static class TrustAllCerts implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    /**
     * Removes every "V" and parses the rest as an int: "V123" gives 123, while "V1.2.3" throws
     * NumberFormatException and gives 0, as do null and empty input.
     */
    public int getFwVersion(String fwVersion) {
        try {
            if (TextUtils.isEmpty(fwVersion)) return 0;
            String s = fwVersion.replace("V", "");
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }


    //********************************************AWS CONFIG**********************************************/

    /**
     * 获取AWS证书并连接AWS
     *
     * @param sn               设备sn
     * @param userId           用户id
     * @param awsCallBackBack aws证书回调
     */
    public void RB_getCertificateAndConnectAws(String sn, String userId, final CameraCallBack.getAwsCertificateCallback awsCallBackBack) {
        // An empty user ID fails at once, and an already connected client succeeds at once without
        // fetching a certificate.
        if (TextUtils.isEmpty(userId)) {
            awsCallBackBack.onError("userId can not be empty");
            return;
        }
        if (clientStatus == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            Log.d(TAG, "AWS is connected");
            awsCallBackBack.onSuccess();
            return;
        }
        // The message callback is registered before connecting so config replies reach
        // onAwsSuccess.
        AWSMqttUtils.getInstance().setAwsMessageCallback(this);
        mHttpRequest = new OkHttpRequests();
        mHttpRequest.getCertificate(sn, userId, new CameraCallBack.getCertificateCallback() {
            @Override
            public void onError(String msg) {
                if (awsCallBackBack != null) {
                    awsCallBackBack.onError(msg);
                }
            }

            @Override
            public void onSuccess(String clientId,
                                                 String certificatePemPath,
                                                 String certificatePrivateKeyPath,
                                                 String iotBaseEndpoint,
                                                 String iotRegion) {
                // A clientId.key file in the AWS directory marks certificates already saved, so
                // they are reused without saving again. On a first save the connect starts only if
                // saving succeeded. An empty clientId or a failed save is reported as an error.
                if (!TextUtils.isEmpty(clientId)) {
                    File file = new File(AWSMqttUtils.getDir(mAppContext), clientId + ".key");
                    if (!file.exists()) {
                        if (AWSMqttUtils.getInstance().saveCertificateAndPrivateKey(mAppContext, clientId, certificatePemPath, certificatePrivateKeyPath, AWSMqttUtils.getDir(mAppContext))) {
                            AWSMqttUtils.getInstance().AWSIotMqttConnect(mAppContext, DeviceIdUtil.getDeviceUniqueID(mAppContext),
                                    clientId, iotBaseEndpoint, iotRegion, new AWSIotMqttClientStatusCallback() {
                                        @Override
                                        public void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable) {
                                            // Every status change is recorded, so
                                            // RB_getAwsConnectStatus and the Connected checks
                                            // elsewhere follow the live client; only Connected
                                            // reaches the app, and each later return to Connected
                                            // calls onSuccess again.
                                            clientStatus = status;
                                            Log.d(TAG, "AWS status:" + status);
                                            if (status == AWSIotMqttClientStatus.Connected) {
                                                awsCallBackBack.onSuccess();
                                            }
                                        }
                                    });
                        } else {
                            awsCallBackBack.onError("The certificate could not be saved");
                        }
                    } else {
                        // Same connect and status handling as the branch above, used when the key
                        // file from an earlier save is already present.
                        AWSMqttUtils.getInstance().AWSIotMqttConnect(mAppContext, DeviceIdUtil.getDeviceUniqueID(mAppContext),
                                clientId, iotBaseEndpoint, iotRegion, new AWSIotMqttClientStatusCallback() {
                                    @Override
                                    public void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable) {
                                        clientStatus = status;
                                        Log.d(TAG, "AWS status:" + status);
                                        if (status == AWSIotMqttClientStatus.Connected) {
                                            awsCallBackBack.onSuccess();
                                        }
                                    }
                                });
                    }
                } else {
                    awsCallBackBack.onError("No certificate for this user");
                }
            }
        });
    }

    /**
     * 订阅配置消息
     *
     * @param clientId 设备唯一标示
     */
    public void RB_connectAWSWithCertificateId(String clientId) {
        // Subscribes to config messages for the given ID; replies arrive through onAwsSuccess.
        AWSMqttUtils.getInstance().subscribeToTopicConfig(clientId);
    }


    /**
     * 订阅当前连接设备的配置消息
     */
    public void RB_getIoTCertificateWithUserId(boolean isRead, String UserId, CameraCallBack.getAwsCertificateCallback callback) {
        // Subscribes for the thing name stored by the last RB_startConnect of a type 3 or 4
        // camera, which is an empty string before any such call.
        AWSMqttUtils.getInstance().subscribeToTopicConfig(thingName);
    }


    /**
     * 订阅配置消息
     */
    public void RB_subscribeToAwsTopicConfig(String thingName) {
        AWSMqttUtils.getInstance().subscribeToTopicConfig(thingName);
    }

    /**
     * 取消订阅配置消息
     */
    public void RB_unSubscribeToAwsTopicConfig(String thingName) {
        // Stops further config messages for this thing, so mCameraConfig keeps its last value.
        AWSMqttUtils.getInstance().unSubscribeToTopicConfig(thingName);
    }

    /**
     * 获取设备配置信息
     *
     * @param thingName
     */
    public void RB_getCameraConfig(String thingName) {
        // The reply comes later through onAwsSuccess, which fills mCameraConfig; the AWS setting
        // paths fail with code 7 until then.
        AWSMqttUtils.getInstance().getConfig(thingName);
    }

    /**
     * 断开aws
     */
    public void RB_disconnectAws() {
        // Only a Connected client is disconnected and loses this listener; clientStatus changes
        // only when the client reports a new status.
        if (clientStatus == AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            AWSMqttUtils.getInstance().disconnectMqtt();
            AWSMqttUtils.getInstance().removeAwsMessageListener(this);
        }
    }

    /**
     * 获取aws连接状态
     */
    public AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus RB_getAwsConnectStatus() {
        return clientStatus;
    }


    /**
     * aws返回配置信息的回调
     */
    @Override
    public void onAwsSuccess(int messageType, int dataType, String topic, String data) {
        // Only message type 2 is handled. Payloads containing "desired" go through one parser and
        // others through the second; either way the listener hears the setting type (dataType 0
        // reports 7, others go through getCameraSettingType) before the parsed JSON replaces
        // mCameraConfig. A null or unparsable payload lands in the catch and reports 7.
        LogUtils.LogD(TAG, "AWS data - topic:" + topic + ";data:" + data);
        if (messageType == 2) {
            try {
                Gson gson = new Gson();
                if (data.contains("desired")) {
                    JSONObject jsonObject = AWSMqttUtils.accepterAwsMsg(data);
                    if (cameraSettingCallBack != null) {
                        if (dataType == 0) {
                            cameraSettingCallBack.onAwsCameraSettingSuccess(7, jsonObject.toString());
                        } else {
                            cameraSettingCallBack.onAwsCameraSettingSuccess(getCameraSettingType(dataType), jsonObject.toString());
                        }
                    }
                    mCameraConfig = gson.fromJson(jsonObject.toString(), CameraConfig.class);
                } else {
                    JSONObject jsonObject = AWSMqttUtils.accepterAwsMsg2(data);
                    if (cameraSettingCallBack != null) {
                        if (dataType == 0) {
                            cameraSettingCallBack.onAwsCameraSettingSuccess(7, jsonObject.toString());
                        } else {
                            cameraSettingCallBack.onAwsCameraSettingSuccess(getCameraSettingType(dataType), jsonObject.toString());
                        }
                    }
                    mCameraConfig = gson.fromJson(jsonObject.toString(), CameraConfig.class);
                }
            } catch (Exception e) {
                if (cameraSettingCallBack != null) {
                    cameraSettingCallBack.onCameraSettingFail(7);
                }
                LogUtils.LogD(TAG, "error: " + e.getMessage());
            }

        }
    }

    /**
     * aws error
     */
    @Override
    public void onAwsFailure(int messageType, int dataType, String error) {
        // Uses the same type rule as success: dataType 0 reports 7, other values go through
        // getCameraSettingType, for example 8216 reports 103.
        if (dataType == 0) {
            if (cameraSettingCallBack != null) {
                cameraSettingCallBack.onCameraSettingFail(7);
            }
        } else {
            if (cameraSettingCallBack != null) {
                cameraSettingCallBack.onCameraSettingFail(getCameraSettingType(dataType));
            }
        }
        LogUtils.LogD(TAG, "error: " + error + " dataType:" + getCameraSettingType(dataType));
    }


    //********************************************P2P **********************************************/

    /**
     * @return 视频通道index
     */
    public int getmAvChannelIndex() {
        // Returns -1 while no AV channel is open.
        return mAvChannelIndex;
    }

    /**
     * 通知设备唤醒
     */
    private void cameraWakeup(Context context, String uid, String sn, CameraCallBack callBack) {
        // Types 3 and 4 connect only through a live MQTT client; otherwise -10010 is reported and
        // nothing is sent. The flags are reset with isP2POffline false, so a timeout reports
        // -10007 unless an offline report comes first. The wakeup is published and the P2P connect
        // starts right after, without waiting for a reply; the sn argument carries the thing name.
        if (clientStatus != AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected) {
            callBack.onCameraFail(-10010, "AWS Not Connected!");
            return;
        }

        isClose = false;
        isTimeOut = false;
        isP2POffline = false;
        isReconnect = true;
        isReconnecting = false;
        mHandler.sendEmptyMessageDelayed(1001, 30000L); //连接超时
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("clientId", DeviceIdUtil.getDeviceUniqueID(context));
        jsonObject.addProperty("sn", sn);
        // The reply topic is AWSMqttUtils.wakeup_res formatted with this phone's device ID.
        jsonObject.addProperty("topic", String.format(AWSMqttUtils.wakeup_res, DeviceIdUtil.getDeviceUniqueID(context)));
        JsonObject action = new JsonObject();
        action.addProperty("moudle", "all");
        jsonObject.add("action", action);
        Log.d(TAG, "cameraWakeup : " + jsonObject.toString());
        AWSMqttUtils.getInstance().publishToTopicWakeup(jsonObject.toString(), sn);
        TUTKCamera.getInstance().registerTUTKCameraListener(this);
        TUTKCamera.getInstance().connect(uid);
    }

    /**
     * Terminal failures share one pattern: stop retrying, report a negative code, then end the
     * session as RB_doDisConnectCamera does for the user.
     */
    @Override
    public void iotcConnectionInvalidUid() {
        isReconnect = false;
        if (callBack != null) callBack.onCameraFail(-10001, "iotc Connection fail: invalid Uid");
        RB_doDisConnectCamera();
    }

    @Override
    public void iotcConnectionSuccess() {
        // The P2P link is up; this opens the AV channel with the stored credentials, and the
        // outcome arrives through the av callbacks below.
        TUTKCamera.getInstance().start(0, cameraUsername, cameraPassword);   //开始连接摄像头
    }

    @Override
    public void iotcConnectionFailed() {
        // A retryable failure: reconnect is re-armed unless the user closed, and the internal
        // disconnect leads to a retry three seconds later. If the timeout already fired it has
        // disconnected, so nothing more is done.
        if (!isClose) isReconnect = true;
        isP2POffline = false;
        if (!isTimeOut) doDisConnectCamera();
    }

    @Override
    public void iotcConnectionOfflineFailed() {
        if (!isClose) isReconnect = true;
        // For types 3 and 4 an offline report is retried like an ordinary failure until the
        // timeout, which then reports -10012; other types fail at once with -10012.
        isP2POffline = true;
        if (cameraType == 3 || cameraType == 4) {
            if (!isTimeOut) doDisConnectCamera();
        } else {
            if (callBack != null)
                callBack.onCameraFail(-10012, "Device is offline in the P2P service. Please try again.");
            RB_doDisConnectCamera();
        }
    }

    @Override
    public void iotcConnectionUnsupported() {
        isReconnect = false;
        if (callBack != null) callBack.onCameraFail(-10003, "Connecting failed, please retry!");
        RB_doDisConnectCamera();
    }

    @Override
    public void iotcConnectionNetWorkDisconnected() {
        isReconnect = false;
        if (callBack != null)
            callBack.onCameraFail(-10013, "The network on the device is weak, resulting in a disconnected connection.");
        RB_doDisConnectCamera();
    }

    @Override
    public void iotcConnectionDisconnected() {
        isReconnect = false;
        if (callBack != null)
            callBack.onCameraFail(-10004, "Connection interrupted, please reconnect!");
        RB_doDisConnectCamera();
    }

    @Override
    public void iotcConnectionUnknownDevice() {
        isReconnect = false;
        if (callBack != null) callBack.onCameraFail(-10005, "Connecting failed, please retry!");
        RB_doDisConnectCamera();
    }

    @Override
    public void iotcConnectionMaxClients() {
        isReconnect = false;
        if (callBack != null)
            callBack.onCameraFail(-10006, "The video was taken by other device now, please check it later!");
        RB_doDisConnectCamera();
    }

    @Override
    public void iotcConnectionDisconnectSuccess() {
        // After a user disconnect this finishes with RB_doExit; otherwise, when retry is armed,
        // one reconnect is queued three seconds out, and isReconnecting stops a second report from
        // queuing another.
        if (isExist) {
            RB_doExit();
            return;
        }
        if (isReconnect && !isReconnecting) {
            isReconnecting = true;
            mHandler.sendEmptyMessageDelayed(1002, 3000L); //延时重连
        }
    }

    @Override
    public void avConnectSuccess(int channelIndex) {
        // The session is open: the timeout and any queued reconnect are cancelled, and later
        // disconnects do not retry until RB_startConnect arms it again.
        isConnected = true;
        isReconnect = false;
        mAvChannelIndex = channelIndex;
        mHandler.removeMessages(1001);
        mHandler.removeMessages(1002);
        if (callBack != null) callBack.onCameraSuccess(10001);
    }

    @Override
    public void avConnectionTimeout(int channelIndex) {
        isReconnect = false;
        if (callBack != null) callBack.onCameraFail(-10007, "Connecting timeout, please try again!");
        RB_doDisConnectCamera();
    }

    @Override
    public void avDisconnectSuccess(int channelIndex) {

    }

    @Override
    public void avWrongAccountOrPassword(int channelIndex) {
        isReconnect = false;
        if (callBack != null)
            callBack.onCameraFail(-10008, " Connecting failed, please check your connection account!");
        RB_doDisConnectCamera();
    }

    @Override
    public void avLiveVideoInfo(TUTKCamera.LiveVideoInfo liveVideoInfo) {

    }

    @Override
    public void avIOReceived(int channelIndex, int avIOCtrlMsgType, byte[] data) {
        // This control code from the camera is reported as -10009; all others are ignored.
        if (avIOCtrlMsgType == 8265) {
            if (callBack != null) {
                callBack.onCameraFail(-10009, "The call is being answered by others.");
            }
        }
    }

    @Override
    public void avIOSendResult(boolean isZip, int channelIndex, int avIOCtrlMsgType, byte[] data) {
        // isZip true is taken as a successful send and reports success for the setting mapped from
        // the code, for example 8232 to 5. A failed send of code 768 restarts listening instead of
        // reporting; any other failed send reports failure for its mapped type.
        if (isZip) {
            if (cameraSettingCallBack != null) {
                cameraSettingCallBack.onCameraSettingSuccess(getCameraSettingType(avIOCtrlMsgType));
            }
        } else {
            if (avIOCtrlMsgType == 768 && !isZip) {
                LogUtils.LogD(TAG, "Send avSendIOCtrl failed,resend。");
                try {
                    TUTKCamera.getInstance().startListening(mAvChannelIndex);
                } catch (Exception e) {
                }
            } else {
                if (cameraSettingCallBack != null) {
                    cameraSettingCallBack.onCameraSettingFail(getCameraSettingType(avIOCtrlMsgType));
                }
            }
        }
    }

    @Override
    public void avStartShowSuccess(int channelIndex) {
        // Each event has its own success code: 10001 open channel, 10002 show, 10003 stop show,
        // 10004 exit, 10005 talk started, 10006 talk stopped.
        if (callBack != null) callBack.onCameraSuccess(10002);
    }

    @Override
    public void avStopShowSuccess(int channelIndex) {
        if (callBack != null) callBack.onCameraSuccess(10003);
    }

    @Override
    public void avStartSpeakingSuccess(int channelIndex) {
        if (callBack != null) callBack.onCameraSuccess(10005);
    }

    @Override
    public void avStartSpeakingFailed(int channelIndex) {
        // Both talk failures share -10009 with the control code handled in avIOReceived.
        if (callBack != null) callBack.onCameraFail(-10009, "Failed to open the voice call");
    }

    @Override
    public void avStartSpeakingMaxClient(int channelIndex) {
        if (callBack != null) callBack.onCameraFail(-10009, "The call is being answered by others.");
    }

    @Override
    public void avStopSpeakingSuccess(int channelIndex) {
        if (callBack != null) callBack.onCameraSuccess(10006);
    }

    @Override
    public void avStartListeningSuccess(int channelIndex) {

    }

    @Override
    public void avStopListeningSuccess(int channelIndex) {

    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the instance, so
     * RB_sharedInstance must first run on a thread with a Looper, usually the main one; otherwise
     * the constructor throws. Messages: 1001 connect timeout, 1002 delayed reconnect, 1003 clears
     * both listeners.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1001: //连接超时
                    // The timeout ends the attempt: isTimeOut keeps a late iotcConnectionFailed
                    // from disconnecting again, retry is disabled and the queued reconnect
                    // removed, and isP2POffline picks the message before the user-style
                    // disconnect.
                    isTimeOut = true;
                    isReconnect = false;
                    mHandler.removeMessages(1002);
                    if (isP2POffline) {
                        isP2POffline = false;
                        if (callBack != null)
                            callBack.onCameraFail(-10012, "Device is offline in the P2P service. Please try again.");
                    } else {
                        if (callBack != null)
                            callBack.onCameraFail(-10007, "Connecting timeout, please try again!");
                    }
                    RB_doDisConnectCamera();
                    break;
                case 1003: //清除回调
                    callBack = null;
                    cameraSettingCallBack = null;
                    break;
                case 1002: //重连
                    LogUtils.LogD(TAG, "TUTK Reconnect：" + cameraUid);
                    // Cleared before connecting so the next disconnect report can queue another
                    // retry; the loop repeats until success, a terminal failure or the timeout.
                    isReconnecting = false;
                    TUTKCamera.getInstance().connect(cameraUid);
                    break;

            }
        }
    };

    /**
     * Turns a control code into the setting type the app used, mirroring the two setting methods;
     * 8240 and 8244 give 200 and 201, and an unknown code comes back unchanged, for example 768
     * stays 768.
     */
    private int getCameraSettingType(int type) {
        switch (type) {
            case 8192:
                return 100;
            case 8196:
                return 0;
            case 8200:
                return 1;
            case 8204:
                return 2;
            case 8208:
                return 101;
            case 8212:
                return 102;
            case 8216:
                return 103;
            case 8220:
                return 4;
            case 8224:
                return 3;
            case 8228:
                return 104;
            case 8232:
                return 5;
            case 8236:
                return 105;
            case 8240:
                return 200;
            case 8244:
                return 201;
            case 8248:
                return 6;
            case 8252:
                return 106;
        }
        return type;
    }

    /**
     * The version is a fixed string, not read from build data.
     */
    public String RB_getSdkVserion() {
        return "RenlaroSdk Version:0.0.9";
    }
}
