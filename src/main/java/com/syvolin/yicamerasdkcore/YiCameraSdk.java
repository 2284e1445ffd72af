/*
 * Serves as the static entry point of the camera SDK and holds its shared state in public static
 * fields: the user credentials, the base address and one slot per listener type. init prepares
 * preferences, the signing digest, device storage, routing and native libraries. setUserInfo then
 * configures the HTTP layer with those values and asks the server whether the user is verified,
 * fetching the device list when an answer arrives. Each navigation method checks that openId and
 * userSecret are non-empty, looks the device up locally, falls back to a server fetch and opens an
 * ARouter path. init must run first, because getUUID and the no-argument AppDataBase.getInstance()
 * depend on what it sets up.
 */
package com.syvolin.yicamerasdkcore;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.syvolin.base.bean.CameraInfos;
import com.syvolin.base.util.BitmapUtil;
import com.syvolin.base.util.PreferenceUtil;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.log.AntsLog;
import com.syvolin.yicamerasdkcore.alertmodel.AlertModuleManager;
import com.syvolin.yicamerasdkcore.bean.UserVerifyBean;
import com.syvolin.yicamerasdkcore.bean.VideoInfo;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureManager;
import com.syvolin.yicamerasdkcore.util.FileUtils;
import com.syvolin.yicamerasdkcore.util.GetDeviceModel;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class YiCameraSdk {
    public static final String SDK_VERSION = "1.4.0_20230322";
    private static final String TAG = "YiCameraSdk";

    /**
     * Package-private, and only written by setDebug in this class.
     */
    static boolean DEBUG;
    /**
     * Holds the initial value until setUserInfo overwrites it with the value from getUUID; setEnv
     * reinitialises the HTTP layer only while this is non-empty.
     */
    public static String uuid = "95EF14AB-7DDD-4537-B17E-5600248D07B3";
    /**
     * openId and userSecret are the gate for every navigation method and for getDeviceList: if
     * either is empty, those calls stop early.
     */
    public static String openId;
    public static String userSecret;
    public static long userid;

    /**
     * These three are filled by init and forwarded to YiCameraHttp.init by setUserInfo and setEnv,
     * so before init they are passed as null.
     */
    private static String appPackage;
    private static String appId;
    private static String appSign;

    private static final String PREF_KEY_UUID = "uuid_yicamerasdk";
    private static final String PREF_KEY_APPSIGN = "APPSIGN_yicamerasdk";

    /**
     * Set only as the last step of init, so it stays false if any earlier step throws.
     */
    public static boolean inited = false;

    public static YiCameraSdk.OnUserVerifyListener mOnUserVerifyListener;

    /**
     * The steps run in a fixed order: PreferenceUtil must be initialised before the signature
     * digest is read from or written to preferences, and the database singleton is created with
     * the application here so that later no-argument getInstance() calls have an instance to
     * return.
     */
    public static void init(final Application application, String appId) {
        AntsLog.E("YiCameraSdk init version = " + SDK_VERSION);
        PreferenceUtil.initInstance(application);
        appPackage = application.getPackageName();
        YiCameraSdk.appId = appId;
        // The digest is cached in preferences, so getSignMd5Str only runs when nothing non-empty
        // was stored; an empty result is stored as empty and is therefore computed again on the
        // next init.
        appSign = PreferenceUtil.getInstance().getString(PREF_KEY_APPSIGN, "");
        if (appSign.isEmpty()) {
            appSign = YiCameraSdk.getSignMd5Str(application);
            PreferenceUtil.getInstance().putString(PREF_KEY_APPSIGN, appSign);
        }
        DeviceFeatureManager.getInstance().init(application);
        // Builds the database before loadDeviceFromDb and before AlertModuleManager and
        // getDeviceList use AppDataBase.Companion.getInstance() without an argument.
        AppDataBase.Companion.getInstance(application);
        DevicesManager.loadDeviceFromDb();
        AntsCamera.registerPasswordErrorHandler(new PasswordInvalidProcesserImpl(application));

        ARouter.init(application);

        // The native libraries are loaded after the Java-side setup, and a library that fails to
        // load does not stop init.
        loadSo();

        inited = true;
    }

    /**
     * Enables or disables debug mode.
     * @param isOpen Whether to enable debug mode
     */
    public static void setDebug(boolean isOpen) {
        DEBUG = isOpen;
    }

    /**
     * The current base address, read by setUserInfo and setEnv; it starts equal to RELEASE_URL.
     */
    public static String URL = "https://gw-us.camera-cloud.example";
    //test
    public static String SANDBOX_URL = "https://fat1-api-us.camera-cloud.example";
    //release
    public static String RELEASE_URL = "https://gw-us.camera-cloud.example";

    public enum Env {
        SANDBOX,
        RELEASE
    }

    private static Env env = Env.RELEASE;

    /**
     * The early return compares the current URL with the target address, not with the env field,
     * so calling setEnv(RELEASE) on the default address does nothing and fetches no device list; a
     * null env fails at the equals call unless URL already equals SANDBOX_URL.
     */
    public static void setEnv(Env env) {
        if (URL.equals(env == Env.RELEASE ? RELEASE_URL : SANDBOX_URL)) return;
        if (env.equals(Env.RELEASE)) {
            YiCameraSdk.URL = RELEASE_URL;
        } else {
            YiCameraSdk.URL = SANDBOX_URL;
        }

        // uuid starts with a non-empty default and setUserInfo replaces it with the stored one, so
        // this branch runs whenever the address changes.
        if (!TextUtils.isEmpty(uuid)) {
            // Rebuilds the HTTP layer with the new address and the current credentials, then
            // resets the service so that later requests use it.
            YiCameraHttp.init(uuid, openId, userSecret, appId, appPackage, appSign, YiCameraSdk.URL);

            //刷新新地址
            YiCameraSdkService.instance().reset();
        }

        //重新获取设备列表
        doGetCameraList();
    }

    /**
     * Loads each listed library in array order; UnsatisfiedLinkError is an Error, not an
     * Exception, so it is caught explicitly, and a failure is only printed before the loop moves
     * on to the next name.
     */
    private static void loadSo() {
        String[] libs = new String[]{
                "VoAACEncoder",
                "PPPP_API",
                "faad",
                "G726Android",
                "c++_shared",
                "ijkffmpeg",
                "webrtc_apm",
                "webrtc_audio_preprocessing",
                "yimedia",
                "audioproc",
                "FFMuxing",
                "h265decoder",
                "MotionMagnifier",
        };

        List<String> list = new ArrayList<>(Arrays.asList(libs));
        for (String lib : list) {
            try {
                System.loadLibrary(lib);
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored uuid, generating and saving a new one if none exists yet.
     */
    public static String getUUID() {
        // Returns the same id across launches once it has been saved; the first call generates a
        // random UUID and stores it under PREF_KEY_UUID.
        String id = PreferenceUtil.getInstance().getString(PREF_KEY_UUID);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PreferenceUtil.getInstance().putString(PREF_KEY_UUID, id);
        }
        return id;
    }

    //首次调用需要在OnUserVerifyListener接口中查看用户人证是否验证通过，验证通过了再调用后面获取列表接口
    //openId unique user ID
    //userSecret user token
    public static void setUserInfo(String openId, String userSecret) {
        // Neither argument is validated; empty values are stored as given, and the navigation
        // methods then refuse to run.
        YiCameraSdk.openId = openId;
        YiCameraSdk.userSecret = userSecret;

        // This replaces the default uuid with the stored one, generated and saved on first use.
        uuid = getUUID();

        // Needs init to have run already, because it takes the database singleton through the
        // no-argument getInstance().
        AlertModuleManager.Companion.init(YiCameraSdk.openId, AppDataBase.Companion.getInstance());
        FileUtils.userid = YiCameraSdk.openId;

        // The URL check comes after openId, userSecret, uuid and the alert module have already
        // been set, so a throw here leaves those values in place.
        if (TextUtils.isEmpty(URL)) {
            throw new NullPointerException("YiCameraSdk URL not set!!");
        }

        // Every request made afterwards carries the device uuid, the user credentials and the app
        // identity gathered by init.
        YiCameraHttp.init(uuid, YiCameraSdk.openId, YiCameraSdk.userSecret, appId, appPackage, appSign, URL);

        //刷新新地址
        YiCameraSdkService.instance().reset();

        YiCameraSdkService.instance().setUserSecret(YiCameraSdk.userSecret);

        //获取用户verify判断是否验证过人证
        YiCameraSdkService.instance().getUserVerify()
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<JsonElement>() {
                    @Override
                    public void accept(JsonElement jsonObject) throws Exception {
                        // These defaults are what the listener receives when the response is null
                        // or cannot be parsed into a UserVerifyBean.
                        boolean userVerify = false;
                        int code = 0;
                        // The device list is fetched for any non-null response, verified or not; a
                        // failed request skips the fetch entirely.
                        if (jsonObject != null) {
                            String s = jsonObject.toString();
                            if (!TextUtils.isEmpty(s)) {
                                UserVerifyBean userVerifyBean = new Gson().fromJson(s, UserVerifyBean.class);
                                if (userVerifyBean != null) {
                                    code = userVerifyBean.code;
                                    userVerify = userVerifyBean.data;
                                }
                            }
                            doGetCameraList();
                        }
                        // There is no observeOn in this chain, so the listener is not moved to the
                        // main thread and must not touch views directly.
                        if (mOnUserVerifyListener != null) {
                            mOnUserVerifyListener.OnUserVerifyResult(userVerify, code);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A request failure reports (false, 0), which the listener cannot tell
                        // apart from a null response.
                        if (mOnUserVerifyListener != null) {
                            mOnUserVerifyListener.OnUserVerifyResult(false, 0);
                        }
                    }
                });

        Log.i(TAG, "setUserInfo openId: " + YiCameraSdk.openId + "  uuid: " + uuid);
    }

    /**
     * Fire-and-forget: both consumers are empty, so the list is discarded and errors are swallowed
     * rather than raised as unhandled; the call is kept only for whatever getCameraList does on
     * its own.
     */
    public static void doGetCameraList() {
        YiCameraSdkService.instance().getCameraList().subscribeOn(Schedulers.io())
                .subscribe(new Consumer<List<DeviceInfo>>() {
                    @Override
                    public void accept(List<DeviceInfo> deviceInfos) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    public static final int QRCodeSetupStateConnecting = 0;
    public static final int QRCodeSetupStateSuccess = 1;
    public static final int QRCodeSetupStateFailed = 2;
    public static final int QRCodeSetupStateCancelled = 3;

    /**
     * These route strings are passed to ARouter.build and must match the paths that the target
     * screens register.
     */
    public static final String AROUTE_PATH_BIND = "/bindcamera/bind";
    public static final String AROUTE_PATH_REALTIME_PLAYER = "/player/player_activity";
    public static final String AROUTE_PATH_DOORBELL_PLAYER = "/player/doorbell_activity";
    public static final String AROUTE_PATH_ALERT_PLAYER = "/devicelist/player_activity";
    public static final String AROUTE_PATH_DEVICE_SETTING = "/system/setting";
    public static final String AROUTE_PATH_ALERTS_ACTIVITY = "/devicelist/alerts_activity";
    public static final String AROUTE_PATH_PRE_CONNECT_DOORBELL = "/bindcamera/pre_connect_doorbell";
    public static final String AROUTE_PATH_WAIT_CONNECT = "/bindcamera/wait_connect";

    /**
     * 跳转到UI设备绑定界面
     */
    public static void openDeviceBindActivity(Context context) {
        // Returns silently when credentials are missing; unlike the other navigation methods, it
        // navigates with the caller's context.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(userSecret)) {
            return;
        }
        ARouter.getInstance().build(AROUTE_PATH_BIND).navigation(context);
    }

    /**
     * 跳转到门铃视频播放页
     * @param uid 门铃设备uid
     */
    public static void openDoorbellActivity(String uid, Callback callback) {
        // Exactly one callback result is delivered on every path: a missing credential, a cached
        // device, a found or missing device in the fetched list, or a fetch error.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(userSecret)) {
            Log.e(TAG, "openDoorbellActivity: empty openid or user token");
            if (callback != null) {
                callback.onResult(false, "empty openid or token");
            }
            return;
        }

        // The local cache is tried first; if it finds the device, navigation and the success
        // callback happen synchronously on the caller's thread.
        DeviceInfo deviceInfo = DevicesManager.findDeviceByUID(uid);
        if (deviceInfo == null) {
            // Credentials were already checked, so getDeviceList's own error branch cannot fire
            // here, and network failures arrive as an empty list; for example, a failed fetch
            // leads to "cannot find device info" rather than "get device info fails".
            getDeviceList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<DeviceInfo>>() {
                        @Override
                        public void accept(List<DeviceInfo> deviceInfos) throws Exception {
                            boolean found = false;
                            for (DeviceInfo deviceInfo: deviceInfos) {
                                if (deviceInfo.getUid().equals(uid)) {
                                    ARouter.getInstance().build(AROUTE_PATH_DOORBELL_PLAYER)
                                            .withString("uid", uid)
                                            .navigation();
                                    found = true;
                                    if (callback != null) {
                                        callback.onResult(true, "");
                                    }
                                    break;
                                }
                            }
                            // found keeps the failure result from also being sent after a match;
                            // with an empty list the loop does nothing and the failure is
                            // reported.
                            if (callback != null && !found) {
                                callback.onResult(false, "cannot find device info");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e(TAG, "accept: load info failed for uid " + uid + "!!");
                            if (callback != null) {
                                callback.onResult(false, "get device info fails");
                            }
                        }
                    });
        } else {
            ARouter.getInstance().build(AROUTE_PATH_DOORBELL_PLAYER)
                    .withString("uid", uid)
                    .navigation();
            if (callback != null) {
                callback.onResult(true, "");
            }
        }
    }

    /**
     * 获取设备列表
     */
    public static Single<List<DeviceInfo>> getDeviceList() {
        // The credential check returns an immediate error Single instead of throwing, so callers
        // always get their result through subscribe.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(userSecret)) {
            return Single.error(new Throwable("empty openid or user token"));
        }

        // onErrorReturn comes before map, so a failed request becomes an empty list and the error
        // consumers of callers only see the credential error.
        return YiCameraSdkService.instance().getCameraList()
                .onErrorReturn(new Function<Throwable, List<DeviceInfo>>() {
                    @Override
                    public List<DeviceInfo> apply(Throwable throwable) throws Exception {
                        Log.e(TAG, "getCameraList error " + throwable.getMessage());
                        return new ArrayList<>();
                    }
                })
                .map(new Function<List<DeviceInfo>, List<DeviceInfo>>() {
                    @Override
                    public List<DeviceInfo> apply(List<DeviceInfo> deviceInfos) throws Exception {
                        // Only a non-empty list replaces the stored devices, so a failed fetch or
                        // an empty answer leaves the earlier database contents in place.
                        if (deviceInfos != null && deviceInfos.size() > 0) {
                            AppDataBase.Companion.getInstance().replace(deviceInfos);
                        }
                        return deviceInfos;
                    }
                });
    }

    /**
     * 跳转到UI视频播放页
     * @param uid 设备uid
     */
    public static void startCameraPlayerActivity(String uid, Callback callback) {
        // Follows the same lookup, fallback and single-callback flow as openDoorbellActivity, but
        // opens the realtime player path.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(userSecret)) {
            Log.e(TAG, "startCameraPlayActivity: empty openid or user token");
            if (callback != null) {
                callback.onResult(false, "empty openid or token");
            }
            return;
        }

        // Cache lookup first; a hit navigates and reports success at once on the caller's thread.
        DeviceInfo deviceInfo = DevicesManager.findDeviceByUID(uid);
        if (deviceInfo == null) {
            // The fallback fetch turns network errors into an empty list, so the failure reported
            // is usually "cannot find device info".
            getDeviceList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<DeviceInfo>>() {
                        @Override
                        public void accept(List<DeviceInfo> deviceInfos) throws Exception {
                            boolean found = false;
                            for (DeviceInfo deviceInfo: deviceInfos) {
                                if (deviceInfo.getUid().equals(uid)) {
                                    ARouter.getInstance().build(AROUTE_PATH_REALTIME_PLAYER)
                                            .withString("uid", uid)
                                            .navigation();
                                    found = true;
                                    if (callback != null) {
                                        callback.onResult(true, "");
                                    }
                                    break;
                                }
                            }
                            if (callback != null && !found) {
                                callback.onResult(false, "cannot find device info");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e(TAG, "accept: load info failed for uid " + uid + "!!");
                            if (callback != null) {
                                callback.onResult(false, "get device info fails");
                            }
                        }
                    });
        } else {
            ARouter.getInstance().build(AROUTE_PATH_REALTIME_PLAYER)
                    .withString("uid", uid)
                    .navigation();
            if (callback != null) {
                callback.onResult(true, "");
            }
        }

    }

    /**
     * Has no callback: a missing credential only logs and returns, and the VideoInfo travels to
     * the player as a Parcelable extra.
     */
    public static void startVideoPlayerActivity(VideoInfo videoInfo) {
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(userSecret)) {
            Log.e(TAG, "startCameraPlayActivity: empty openid or user token");
            return;
        }
        ARouter.getInstance().build(AROUTE_PATH_ALERT_PLAYER)
                .withParcelable("videoInfo", videoInfo)
                .navigation();
    }

    /**
     * 跳转到UI设备设置页
     * @param uid 设备uid
     */
    public static void startDeviceSettingActivity(String uid, Callback callback) {
        // Same flow as startCameraPlayerActivity, ending at the device settings path.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(userSecret)) {
            Log.e(TAG, "startCameraPlayActivity: empty openid or user token");
            if (callback != null) {
                callback.onResult(false, "empty openid or token");
            }
            return;
        }

        // A device in the local cache opens settings immediately; otherwise the server list
        // decides whether the uid exists.
        DeviceInfo deviceInfo = DevicesManager.findDeviceByUID(uid);
        if (deviceInfo == null) {
            getDeviceList()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<DeviceInfo>>() {
                        @Override
                        public void accept(List<DeviceInfo> deviceInfos) throws Exception {
                            boolean found = false;
                            for (DeviceInfo deviceInfo: deviceInfos) {
                                if (deviceInfo.getUid().equals(uid)) {
                                    ARouter.getInstance().build(AROUTE_PATH_DEVICE_SETTING)
                                            .withString("uid", uid)
                                            .navigation();
                                    found = true;
                                    if (callback != null) {
                                        callback.onResult(true, "");
                                    }
                                    break;
                                }
                            }
                            if (callback != null && !found) {
                                callback.onResult(false, "cannot find device info");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Log.e(TAG, "accept: load info failed for uid " + uid + "!!");
                            if (callback != null) {
                                callback.onResult(false, "get device info fails");
                            }
                        }
                    });
        } else {
            ARouter.getInstance().build(AROUTE_PATH_DEVICE_SETTING)
                    .withString("uid", uid)
                    .navigation();
            if (callback != null) {
                callback.onResult(true, "");
            }
        }

    }

    /**
     * Runs the file work on an AsyncTask background thread and delivers the result in
     * onPostExecute on the main thread; the error field carries the reason from one phase to the
     * other.
     */
    public static void lastFrameImageWithUid(final Context context, final String uid, final YiCallback<Bitmap> callback) {
        AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
            // Stays empty when decodeFile returns null without throwing, so the callback then gets
            // onFail(-1, "").
            String error = "";
            @Override
            protected Bitmap doInBackground(Void... voids) {
                String path;
                DeviceInfo deviceInfo = DevicesManager.findDeviceByUID(uid);
                // Only devices already in DevicesManager's cache are found here; there is no
                // server fallback, unlike the navigation methods.
                if (deviceInfo != null) {
                    path = deviceInfo.getLastDeviceSnapPath(context);
                    // When isSetPincode is 1, the blurred snapshot path is used in place of the
                    // plain one.
                    if (deviceInfo.isSetPincode == 1) {
                        path = deviceInfo.getLastBlurDeviceSnapPath(context);
                    }
                } else {
                    error = "Not found the camera";
                    return null;
                }

                File file = new File(path);
                try {
                    // A missing file is reported as "Not found the last frame", and any exception
                    // during decoding is reported with its toString text.
                    if (file.exists()) {
                        return BitmapUtil.decodeFile(path);
                    } else {
                        error = "Not found the last frame";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.toString();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                if (callback != null) {
                    if (result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFail(-1, error);
                    }
                }
            }
        };
        // AsyncTask.execute must be called from the main thread, so this method has to be called
        // from there too.
        task.execute();
    }

    /**
     * 跳转到UI告警列表页
     * @param uid 设备uid
     */
    public static void startCameraAlertsActivity(String uid, Callback callback) {
        // No device lookup is done, so success is reported for any uid as soon as navigation is
        // requested.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(userSecret)) {
            Log.e(TAG, "startCameraAlertsActivity: empty openid or user token");
            if (callback != null) {
                callback.onResult(false, "empty openid or token");
            }
            return;
        }

        ARouter.getInstance().build(AROUTE_PATH_ALERTS_ACTIVITY)
                .withString("uid", uid)
                .navigation();
        if (callback != null) {
            callback.onResult(true, "");
        }
    }

    public interface SetupListener {
        /**
         * 配网结果通知
         *
         * @param state
         * @param uid
         */
        void onBindResult(int state, String uid, String message);
    }

    /**
     * Each listener field holds a single listener: setting a new one replaces the previous one,
     * and passing null clears it.
     */
    public static SetupListener mSetupListener;

    /**
     * 设置配网监听
     */
    public static void setSetupListener(SetupListener listener) {
        mSetupListener = listener;
    }

    public interface OnSettingsChangedListener {
        /**
         * 设置改变了
         *
         * @param result
         */
        void onSettingsChanged(JSONObject result);
    }

    /**
     * Holds the single settings-change listener, replaced on each call to its setter.
     */
    public static OnSettingsChangedListener mSettingsChangedListener;

    /**
     * 设置设置改变监听
     */
    public static void setOnSettingsChangedListener(OnSettingsChangedListener listener) {
        mSettingsChangedListener = listener;
    }

    /**
     * 判断一个设备是否支持门铃功能
     */
    public static boolean isDoorbellModel(String model) {
        return GetDeviceModel.isDoorbellModel(model);
    }

    /**
     * 跳转到UI配网界面
     *
     * @param did 设备DID
     */
    public static void startCameraSetupActivity(String did, Callback callback) {
        // did is written to preferences under "show_did" before the branch, even when it is empty,
        // so the value from an earlier call is overwritten.
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(userSecret)) {
            Log.e(TAG, "startCameraSetupActivity: empty openid or user token");
            if (callback != null) {
                callback.onResult(false, "empty openid or token");
            }
            return;
        }
        PreferenceUtil.getInstance().putString("show_did", did);
        // With no did, the bind screen opens at once and success is reported without any request.
        if (TextUtils.isEmpty(did)) {
            ARouter.getInstance().build(AROUTE_PATH_BIND).navigation();
            if (callback != null) {
                callback.onResult(true, "");
            }
        } else {
            // The bind code string itself is not used; only the request's success selects the
            // screen, which is chosen by applying isDoorbellModel to did.
            YiCameraSdkService.instance().getBindCode(did)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String s) throws Exception {
                            if (isDoorbellModel(did)) {
                                ARouter.getInstance().build(AROUTE_PATH_PRE_CONNECT_DOORBELL)
                                        .withString("show_did", did)
                                        .navigation();
                            } else {
                                ARouter.getInstance().build(AROUTE_PATH_WAIT_CONNECT)
                                        .withString("show_did", did)
                                        .navigation();
                            }

                            if (callback != null) {
                                callback.onResult(true, "");
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable error) throws YiApiException {
                            YiApiException e = (YiApiException) error;

                            String message = "get bind key error";
                            // Only the UNABLE_BIND code passes the server's message through; every
                            // other failure reports the generic text.
                            if (e != null && e.code == YiApiException.UNABLE_BIND) {
                                message = e.message;
                            }
                            if (callback != null) {
                                callback.onResult(false, message);
                            }
                        }
                    });
        }
    }

    public interface Callback {
        /**
         * Within this class, success is reported with an empty message and failures with a short
         * reason.
         */
        void onResult(boolean success, String message);
    }

    /**
     * 获取的设备信息
     *
     * @param did
     * @param listener
     */
    public static void getCameraInfo(Context context, String did, final YiCallback listener) {
        // subscribeOn moves the request to the io scheduler and observeOn delivers the result on
        // the main thread; failures reach onFail with code 0 and the throwable's message.
        YiCameraSdkService.instance().getCameraInfo(context, did).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(new Consumer<CameraInfos>() {
                    @Override
                    public void accept(CameraInfos result) throws Exception {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (listener != null) {
                            listener.onFail(0, throwable.getMessage());
                        }
                    }
                });
    }

    //visibility  View.GONE/VISIBLE/INVISIBLE
    public static void setMyCloudVisibility(int visibility) {
        // The int is stored without checking; when nothing was stored, getMyCloudVisibility
        // returns View.GONE.
        PreferenceUtil.getInstance().putInt("PREF_KEY_MY_CLOUD_VISIBILITY", visibility);
    }

    public static int getMyCloudVisibility() {
        return PreferenceUtil.getInstance().getInt("PREF_KEY_MY_CLOUD_VISIBILITY", View.GONE);
    }

    /**
     * getCloudUpgradeViewState returns 0 when nothing has been stored, which is the same value as
     * CloudUpgradeViewForceHidden.
     */
    public static int CloudUpgradeViewForceHidden = 0;
    public static int CloudUpgradeViewForceShow = 1;
    public static int CloudUpgradeViewShowWithCloudStatus = 2;

    public static void setCloudUpgradeViewState(int state) {
        PreferenceUtil.getInstance().putInt("PREF_KEY_CLOUD_UPGRADE_VIEW_STATUS", state);
    }

    public static int getCloudUpgradeViewState() {
        return PreferenceUtil.getInstance().getInt("PREF_KEY_CLOUD_UPGRADE_VIEW_STATUS", 0);
    }

    /**
     * Hashes only the first signing certificate of the app's own package; if the package lookup
     * fails, the result is the empty string.
     */
    public static String getSignMd5Str(Application application) {
        PackageManager packageManager = application.getPackageManager();
        PackageInfo packageInfo;
        String md5 = "";
        try {
            packageInfo = packageManager.getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES);
            md5 = encryptionMD5(packageInfo.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Builds lowercase hex with two characters per byte, padding single-digit values: byte 0x0A
     * gives "a", which is padded to "0a", and byte -1 masks to 255 and gives "ff"; a 16-byte
     * digest yields 32 characters, and the result is empty if MD5 is unavailable.
     */
    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5StrBuff.toString();
    }

    public interface OnCloudStorageClickedListener {
        void onCancelClicked(String uid, String endTime, int day);

        void onDowngradeClicked(String uid, String endTime, int day);

        void onUpgradeClicked(String uid, String endTime, int day);
    }

    /**
     * One slot for cloud-storage click events, with the three callbacks sharing the uid, endTime
     * and day arguments.
     */
    public static OnCloudStorageClickedListener mOnCloudStorageClickedListener;

    public static void setOnCloudStorageClickedListener(OnCloudStorageClickedListener listener) {
        mOnCloudStorageClickedListener = listener;
    }

    public interface OnUpgradeClickedListener {
        void onUpgradeClicked(String uid, String endTime, int day);
    }

    public static OnUpgradeClickedListener mOnUpgradeClickedListener;

    public static void setOnUpgradeClickedListener(OnUpgradeClickedListener onUpgradeClickedListener) {
        mOnUpgradeClickedListener = onUpgradeClickedListener;
    }

    public interface OnMyCloudClickedListener {
        void onMyCloudClicked(String uid, String endTime, int day);
    }

    public static OnMyCloudClickedListener mOnMyCloudClickedListener;

    public static void setOnMyCloudClickedListener(OnMyCloudClickedListener onMyCloudClickedListener) {
        mOnMyCloudClickedListener = onMyCloudClickedListener;
    }

    public static int BIND_FRAGMENT = 0;
    public static int CAMERA_PLAY_FRAGMENT = 1;
    public static int CAMERA_SETTINGS_FRAGMENT = 2;
    public static int CAMERA_SETTINGS_FRAGMENT_DELETE = 3;
    public static int DOORBELL_TALK_FRAGMENT = 4;
    public static int CAMERA_LIST_SETTINGS_FRAGMENT = 5;

    public interface OnFragmentBackBtnListener {
        void OnFragmentBackBtn(int type);
    }

    public static OnFragmentBackBtnListener mOnFragmentBackBtnListener;

    public static void setOnFragmentBackBtnListener(YiCameraSdk.OnFragmentBackBtnListener onFragmentBackBtnListener) {
        mOnFragmentBackBtnListener = onFragmentBackBtnListener;
    }

    public static int MEDIA_PHOTO = 0;
    public static int MEDIA_VIDEO = 1;

    public interface OnMediaSavedListener {
        void OnMediaSaved(String uid, int type, String path);
    }

    public static OnMediaSavedListener mOnMediaSavedListener;

    public static void setOnMediaSavedListener(OnMediaSavedListener onEncodeSavedListener) {
        mOnMediaSavedListener = onEncodeSavedListener;
    }

    public interface OnViewAlbumClickedListener {
        void OnViewAlbumClicked(String uid, int type, String path);
    }

    public static OnViewAlbumClickedListener mOnViewAlbumClickedListener;

    public static void setOnViewAlbumClickedListener(OnViewAlbumClickedListener onViewAlbumClickedListener) {
        mOnViewAlbumClickedListener = onViewAlbumClickedListener;
    }

    public interface OnUserVerifyListener {
        void OnUserVerifyResult(boolean verified, int code);
    }

    /**
     * The verify request starts inside setUserInfo and this field is read only when its answer
     * arrives, so setting the listener before calling setUserInfo is the only order that is sure
     * not to miss the result.
     */
    public static void setOnUserVerifyListener(YiCameraSdk.OnUserVerifyListener onUserVerifyListener) {
        mOnUserVerifyListener = onUserVerifyListener;
    }

    public interface OnDeleteResultListener {
        void OnDeleteResult(boolean success, String uid, String msg);
    }

    public static OnDeleteResultListener mOnDeleteResultListener;

    /**
     * Replaces any earlier delete-result listener; null clears it.
     */
    public static void setOnDeleteResultListener(OnDeleteResultListener onDeleteResultListener) {
        mOnDeleteResultListener = onDeleteResultListener;
    }
}
