/*
 * Wraps the camera cloud HTTP API and a P2P device query behind one process-wide instance, and
 * exposes each server reply as an RxJava Single or Observable. Nearly every HTTP method uses the
 * same pipeline. onErrorReturn turns a transport failure into a BaseResponse with code 0 and the
 * exception message. flatMap then emits the payload only when the code equals HTTPCODE_SUCCESS,
 * and otherwise fails with the response message. Write requests are signed with the userSecret
 * held by the instance. getCameraList fills the shared DevicesManager cache, which getCameraInfo
 * later reads to open a P2P session and gather live camera settings.
 */
package com.syvolin.yicamerasdkcore;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.tnp.AVFrame;
import com.tnp.AVIOCTRLDEFs;
import com.syvolin.base.bean.CameraInfos;
import com.syvolin.camera.sdk.AntsCamera;
import com.syvolin.camera.sdk.AntsCameraListener;
import com.syvolin.camera.sdk.CameraCommandHelper;
import com.syvolin.yicamerasdkcore.alertmodel.Alert;
import com.syvolin.yicamerasdkcore.bean.AlertSwitchInfo;
import com.syvolin.yicamerasdkcore.bean.BindResult;
import com.syvolin.yicamerasdkcore.bean.CameraPushStruct;
import com.syvolin.yicamerasdkcore.bean.CameraUpdateInfo;
import com.syvolin.yicamerasdkcore.bean.ChangeCloudBean;
import com.syvolin.yicamerasdkcore.bean.ChangeCloudInfo;
import com.syvolin.yicamerasdkcore.bean.CloudImageInfoObject;
import com.syvolin.yicamerasdkcore.bean.CloudStatusBean;
import com.syvolin.yicamerasdkcore.bean.DeviceFeatureBean;
import com.syvolin.yicamerasdkcore.bean.FirmwareUpdateInfo;
import com.syvolin.yicamerasdkcore.bean.OpenIdInfo;
import com.syvolin.yicamerasdkcore.bean.OrderCodeInfo;
import com.syvolin.yicamerasdkcore.bean.PincodeInfo;
import com.syvolin.yicamerasdkcore.bean.QuickViewDay;
import com.syvolin.yicamerasdkcore.bean.QuickViewInfo;
import com.syvolin.yicamerasdkcore.bean.QuickViewStat;
import com.syvolin.yicamerasdkcore.bean.ServerDeviceInfo;
import com.syvolin.yicamerasdkcore.bean.ServerDevicePostInfo;
import com.syvolin.yicamerasdkcore.bean.UpgradeCloudInfo;
import com.syvolin.yicamerasdkcore.device.CameraDevice;
import com.syvolin.yicamerasdkcore.device.DeviceInfo;
import com.syvolin.yicamerasdkcore.http.RetrofitUtil;
import com.syvolin.yicamerasdkcore.util.AESEnc;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * One shared instance holds the Retrofit proxy and the signing secret, so a change made through
 * reset or setUserSecret affects every later call from any caller. Most returned Singles set no
 * scheduler, so the subscriber decides which thread the request runs on.
 */
public class YiCameraSdkService {

    /**
     * JSON keys that checkBindcode looks up in the bind-status payload.
     */
    public static final String BINDRESULT_LOOPTIME = "loopTime";
    public static final String BINDRESULT_STATE = "state";
    public static final String BINDRESULT_UID = "uid";
    private static final String TAG = "YiCameraSdkService";
    /**
     * Business success code the server puts in BaseResponse.code. Any other value becomes an
     * error, including the 0 that onErrorReturn substitutes for a transport failure.
     */
    public static final int HTTPCODE_SUCCESS = 20000;
    /**
     * volatile, so the double-checked locking in instance() cannot publish a partly constructed
     * object to another thread.
     */
    private static volatile YiCameraSdkService instance;
    /**
     * Retrofit proxy for the API, replaced whenever reset() runs.
     */
    private YiCameraApi api;
    /**
     * Passed to every generateSign call when the request object is built, that is, when the method
     * is invoked. A later setUserSecret does not change Singles that were already returned.
     */
    private String userSecret = "";
    /**
     * Private, so instances come only from instance(). The proxy is built at once through reset().
     */
    private YiCameraSdkService() {
        reset();
    }

    /**
     * Recreates the proxy from YiCameraHttp.retrofit as it is now. Singles returned before this
     * call are already bound to calls from the old proxy.
     */
    public void reset() {
        api = YiCameraHttp.retrofit.create(YiCameraApi.class);
    }


    /**
     * The first unsynchronized check keeps the common path lock-free. The second check inside the
     * lock stops two threads that both saw null from creating two instances.
     */
    public static YiCameraSdkService instance() {
        if (instance == null) {
            synchronized (YiCameraSdkService.class) {
                if (instance == null) {
                    instance = new YiCameraSdkService();
                }
            }
        }
        return instance;
    }

    /**
     * Must be set before updateAlertPush, updateCameraInfo, setPincode, changeCloudService,
     * setDevicesInfo or the release-path order calls. Each of these signs with the value that is
     * current when it is invoked.
     */
    public void setUserSecret(String userSecret) {
        this.userSecret = userSecret;
    }

    /**
     * Requests a bind code for device id did and emits the bindCode string from the payload.
     * Unlike most methods here, failures arrive as YiApiException with the response code set, so a
     * caller can tell a transport failure (code 0) from a server rejection.
     */
    public Single<String> getBindCode(String did) {

        return api.getBindCode(did)
                .onErrorReturn(new Function<Throwable, BaseResponse<JsonElement>>() {
                    @Override
                    public BaseResponse<JsonElement> apply(Throwable throwable) throws YiApiException {
                        // The exception is folded into a code-0 response so that flatMap is the
                        // single error path. Only its message survives: a timeout, for example,
                        // becomes a YiApiException with code 0 and the timeout's message.
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<JsonElement>, SingleSource<? extends String>>() {
                    @Override
                    public SingleSource<? extends String> apply(BaseResponse<JsonElement> response) throws YiApiException {
                        // Created up front so both failure branches carry the same code; each
                        // branch fills in its own message.
                        YiApiException apiException = new YiApiException();
                        apiException.code = response.code;
                        if (response.code == HTTPCODE_SUCCESS) {
                            //含有返回数据
                            JsonElement data = response.data;
                            // instanceof is false for null and for JsonNull, so a success reply
                            // without an object payload becomes an error instead of a cast
                            // failure.
                            if (data instanceof JsonObject) {
                                JsonObject dataJsonObject = (JsonObject) data;
                                String bindCode = dataJsonObject.get("bindCode").getAsString();
                                return Single.just(bindCode);
                            } else {
                                Log.e(TAG, "getBindCode: server return bindCode data null");
                                apiException.message = "server should not return null";
                                return Single.error(apiException);
                            }
                        } else {
                            // Server rejection: the error keeps the response code and uses its msg
                            // as the message.
                            apiException.message = response.msg;
                            return Single.error(apiException);
                        }
                    }
                });
    }


    /**
     * Polls bind status for a bind code and maps the payload into a BindResult. state, uid and
     * loopTime are each optional and keep BindResult's defaults when absent. Errors here are plain
     * Throwables that carry only a message, unlike getBindCode.
     */
    public Single<BindResult> checkBindcode(String bindCode){
        // TextUtils.isEmpty is true for null as well as for a zero-length string, so no request is
        // sent in either case.
        if(TextUtils.isEmpty(bindCode)){
            return Single.error(new Throwable("empty bindcode"));
        }
        return api.checkBindCode(bindCode)
                .onErrorReturn(new Function<Throwable, BaseResponse<JsonElement>>() {
                    @Override
                    public BaseResponse<JsonElement> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<JsonElement>, SingleSource<? extends BindResult>>() {
                    @Override
                    public SingleSource<? extends BindResult> apply(BaseResponse<JsonElement> response) throws Exception {

                        if(response.code == HTTPCODE_SUCCESS){
                            //解析bindUid,state,loopTime
                            JsonElement data = response.data;
                            if (data instanceof JsonObject) {
                                BindResult bindResult = new BindResult();
                                JsonObject dataJsonObject = (JsonObject) data;
                                if(dataJsonObject.has(BINDRESULT_STATE)){
                                    bindResult.state = dataJsonObject.get(BINDRESULT_STATE).getAsInt();
                                }
                                // An explicit JSON null for uid is skipped because getAsString on
                                // JsonNull throws UnsupportedOperationException.
                                if(dataJsonObject.has(BINDRESULT_UID) && !(dataJsonObject.get(BINDRESULT_UID) instanceof JsonNull)){
                                    bindResult.uid = dataJsonObject.get(BINDRESULT_UID).getAsString();
                                }
                                if(dataJsonObject.has(BINDRESULT_LOOPTIME)){
                                    bindResult.loopTime = dataJsonObject.get(BINDRESULT_LOOPTIME).getAsInt();
                                }

                                // A success reply whose object has none of the three keys still
                                // succeeds, with a BindResult holding only defaults.
                                return Single.just(bindResult);
                            } else {
                                Log.e(TAG, "getBindCode: server return bindCode data null");
                                return Single.error(new Throwable("server should not return null"));
                            }
                        } else {
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }


    /**
     * Fetches the account's cameras, rebuilds the DevicesManager cache from them and emits the
     * cache's list. It also starts two background requests whose results reach the cache only
     * after this Single has emitted. Model feature tables and each device's time zone and language
     * may therefore not be filled in when the list arrives.
     */
    public Single<List<DeviceInfo>> getCameraList() {
        return api.getCameraList()
                .onErrorReturn(new Function<Throwable, BaseResponse<List<CameraDevice>>>() {
                    @Override
                    public BaseResponse<List<CameraDevice>> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<List<CameraDevice>>, SingleSource<? extends List<DeviceInfo>>>() {
                    @Override
                    public SingleSource<? extends List<DeviceInfo>> apply(BaseResponse<List<CameraDevice>> response) throws Exception {
                        if ( response.code == HTTPCODE_SUCCESS) {
                            List<CameraDevice> resList = response.data;
                            ArrayList<String> uids = new ArrayList<>();
                            // The cache is cleared before the null check. A success reply with no
                            // list therefore leaves the cache empty, and devices missing from the
                            // reply are dropped.
                            DevicesManager.removeAllDevice();
                            if (resList != null) {
                                ArrayList<String> models = new ArrayList<>();
                                for (CameraDevice item : resList) {
                                    // Alert expiry is global, so each device overwrites it and the
                                    // last device in the list wins. The millisecond value is days
                                    // times 86,400,000: an alertCycle of 7 gives 604,800,000.
                                    Alert.Companion.setEXPIRE_DAY(item.alertCycle);
                                    Alert.Companion.setEXPIRE_DAY_LONG_INT(item.alertCycle * 1000* 60 * 60 * 24L);
                                    DevicesManager.putDevice(item.toDeviceInfo());
                                    // Collects each distinct non-null model once, in first-seen
                                    // order, for one combined ability query.
                                    if(item.model != null && !models.contains(item.model)){
                                        models.add(item.model);
                                    }

                                    // Every device uid, duplicates included, goes into the
                                    // settings query below.
                                    uids.add(item.uid);
                                }

                                // Joins the models with commas, so models m1 and m2 give "m1,m2".
                                // The first model is appended without a comma because the builder
                                // is still empty at that point.
                                StringBuilder joinedModels = new StringBuilder();
                                for (String model : models) {
                                    if(TextUtils.isEmpty(joinedModels)) {
                                        joinedModels.append(model);
                                    }else{
                                        joinedModels.append("," + model);
                                    }
                                }
                                // 查询型号的能力表
                                if(!TextUtils.isEmpty(joinedModels)){
                                    // Fire-and-forget on the io scheduler. The Disposable is not
                                    // kept, and the empty error consumer swallows failures, so a
                                    // failed ability query goes unreported.
                                    instance().getAbilityObtain(joinedModels.toString())
                                            .subscribeOn(Schedulers.io())
                                            .subscribe(new Consumer<List<DeviceFeatureBean>>() {
                                                @Override
                                                public void accept(List<DeviceFeatureBean> deviceFeatureBeans) throws Exception {
                                                    // Each bean's abilities are stored in DevicesManager
                                                    // under its serverModel.
                                                    for (DeviceFeatureBean bean: deviceFeatureBeans) {
                                                        // 保存对应型号对应的能力表
                                                        DevicesManager.putDeviceFeature(bean.abilities, bean.serverModel);
                                                    }
                                                }
                                            }, new Consumer<Throwable>() {
                                                @Override
                                                public void accept(Throwable throwable) throws Exception {

                                                }
                                            });
                                }

                                // 功能参数设置表查询
                                instance().getDevicesInfo(uids)
                                        .subscribeOn(Schedulers.io())
                                        .subscribe(new Consumer<JsonElement>() {
                                            @Override
                                            public void accept(JsonElement jsonElement) throws Exception {
                                                // The settings reply is an object keyed by uid. A
                                                // uid with no entry, or a null reply, leaves the
                                                // cached devices unchanged.
                                                if(jsonElement != null){
                                                    ServerDeviceInfo parser = new ServerDeviceInfo();
                                                    for(String uid : uids){
                                                        // The Gson object is re-serialised and reparsed with
                                                        // org.json once per uid, because
                                                        // ServerDeviceInfo.parse takes an org.json
                                                        // JSONObject.
                                                        org.json.JSONObject obj = new org.json.JSONObject(jsonElement.getAsJsonObject().toString());
                                                        JSONObject dataJsonObject = obj.optJSONObject(uid);
                                                        if(dataJsonObject != null){
                                                            parser.parse(uid, dataJsonObject);
                                                            // findDeviceByUID returns null when the uid is no
                                                            // longer in the cache, and the parsed settings are
                                                            // then discarded.
                                                            DeviceInfo deviceInfo = DevicesManager.findDeviceByUID(uid);
                                                            if(deviceInfo != null){

                                                                deviceInfo.timeZone = parser.mTimeZone;
                                                                deviceInfo.language = parser.mLanguage;
                                                                // Only timeZone and language are copied onto the
                                                                // cached DeviceInfo, which is then put back into the
                                                                // cache.
                                                                DevicesManager.putDevice(deviceInfo);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {

                                            }
                                        });

                            } else {
                                Log.w(TAG, "getCameraList: server return  null");
                            }
                            // Emits what DevicesManager now holds rather than resList itself.
                            return Single.just(DevicesManager.getDeviceList());
                        }else{
                            // Unlike most methods here, the failure is a
                            // RetrofitUtil.APIException, so the server code is kept.
                            return Single.error(new RetrofitUtil.APIException(response.code, response.msg));
                        }
                    }
                });

    }


    /**
     * Callback form of the list refresh. It rebuilds the cache and the alert expiry the same way,
     * but starts neither the ability query nor the settings query, and it reports on the Android
     * main thread.
     */
    public void getCameraList(YiCallback<List<DeviceInfo>> yiCallback) {
        api.getCameraList()
        .onErrorReturn(new Function<Throwable, BaseResponse<List<CameraDevice>>>() {
            @Override
            public BaseResponse<List<CameraDevice>> apply(Throwable throwable) throws Exception {
                return new BaseResponse<>(0, throwable.getMessage(), null);
            }
        })
        .flatMap(new Function<BaseResponse<List<CameraDevice>>, SingleSource<? extends List<DeviceInfo>>>() {
            @Override
            public SingleSource<? extends List<DeviceInfo>> apply(BaseResponse<List<CameraDevice>> response) throws Exception {
                if ( response.code == HTTPCODE_SUCCESS) {
                    List<CameraDevice> resList = response.data;
                    DevicesManager.removeAllDevice();
                    if (resList != null) {
                        for (CameraDevice item : resList) {
                            Alert.Companion.setEXPIRE_DAY(item.alertCycle);
                            Alert.Companion.setEXPIRE_DAY_LONG_INT(item.alertCycle * 1000* 60 * 60 * 24L);
                            DevicesManager.putDevice(item.toDeviceInfo());
                        }
                    } else {
                        Log.w(TAG, "getCameraList: server return  null");
                    }
                    return Single.just(DevicesManager.getDeviceList());
                }else{
                    return Single.error(new RetrofitUtil.APIException(response.code, response.msg));
                }
            }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new SingleObserver<List<DeviceInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<DeviceInfo> deviceInfos) {
                // A null callback is accepted, and the result is then dropped.
                if(yiCallback != null){
                    yiCallback.onSuccess(deviceInfos);
                }
            }

            @Override
            public void onError(Throwable e) {
                if(yiCallback != null){
                    // Transport failures have already become code-0 responses, so they arrive here
                    // as APIException with code 0. The generic network-error branch handles any
                    // other throwable, such as one raised while converting devices.
                    if(e instanceof RetrofitUtil.APIException){
                        RetrofitUtil.APIException apiException = (RetrofitUtil.APIException) e;
                        yiCallback.onFail(apiException.code, apiException.message);
                    }else{
                        yiCallback.onFail(0, "network error");
                    }
                }
            }
        });
    }

    /**
     * Fetches alerts between start and end, passing a fixed 100 and the value of
     * Alert.Companion.getURL_EXPIRE_MINUTE(), and emits the raw payload.
     */
    public Single<JsonElement> getAlert(long start, long end){
        return api.getAlert(start, end, 100, Alert.Companion.getURL_EXPIRE_MINUTE())
                .onErrorReturn(new Function<Throwable, BaseResponse<JsonElement>>() {
                    @Override
                    public BaseResponse<JsonElement> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<JsonElement>, SingleSource<? extends JsonElement>>() {
                    @Override
                    public SingleSource<? extends JsonElement> apply(BaseResponse<JsonElement> response) throws Exception {
                        if(response.code == HTTPCODE_SUCCESS){
                            return Single.just(response.data);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }

    /**
     * Checks a pin code for a camera and emits the server's match flag. A success reply without an
     * object payload fails with the response msg.
     */
    public Single<Boolean> checkPinCode(String uid, String code) {
        return api.checkPincode(uid, code)
                .onErrorReturn(new Function<Throwable, BaseResponse<JsonElement>>() {
            @Override
            public BaseResponse<JsonElement> apply(Throwable throwable) throws Exception {
                return new BaseResponse<>(0, throwable.getMessage(), null);
            }
        })
        .flatMap(new Function<BaseResponse<JsonElement>, SingleSource<? extends Boolean>>() {
            @Override
            public SingleSource<? extends Boolean> apply(BaseResponse<JsonElement> response) throws Exception {
                if(response.code == HTTPCODE_SUCCESS){
                    //含有返回数据
                    JsonElement data = response.data;
                    if (data instanceof JsonObject) {
                        JsonObject dataJsonObject = (JsonObject) data;
                        boolean match = dataJsonObject.get("match").getAsBoolean();
                        return Single.just(match);
                    } else {
                        return Single.error(new Throwable(response.msg));
                    }
                }else{
                    return Single.error(new Throwable(response.msg));
                }

            }
        });
    }

    /**
     * Emits true once the server accepts the delete. The DevicesManager cache is not touched here.
     */
    public Single<Boolean> deleteCamera(String uid) {
        return api.deleteCamera(uid)
                .onErrorReturn(new Function<Throwable, BaseResponse<JsonElement>>() {
                    @Override
                    public BaseResponse<JsonElement> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<JsonElement>, SingleSource<? extends Boolean>>() {
                    @Override
                    public SingleSource<? extends Boolean> apply(BaseResponse<JsonElement> response) throws Exception {
                        if(response.code == HTTPCODE_SUCCESS){

                            return Single.just(true);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }


    /**
     * Reads the push switch settings for uid and converts them with toAlertSwitchInfo.
     * getCameraInfo uses this to judge motion detection for cameras that are neither doorbell nor
     * battery models.
     */
    public Single<AlertSwitchInfo> getAlertInfo(String uid){
        return api.getCameraPush(uid)
                .onErrorReturn(new Function<Throwable, BaseResponse<CameraPushStruct>>() {
                    @Override
                    public BaseResponse<CameraPushStruct> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<CameraPushStruct>, SingleSource<? extends AlertSwitchInfo>>() {
                    @Override
                    public SingleSource<? extends AlertSwitchInfo> apply(BaseResponse<CameraPushStruct> response) throws Exception {

                        if(response.code == HTTPCODE_SUCCESS){
                            return Single.just(response.data.toAlertSwitchInfo());
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }


    /**
     * Writes push switches. The struct is filled from info, signed with userSecret and then
     * serialised by toJsonBody, in that order. Emits true on success.
     */
    public Single<Boolean> updateAlertPush(String uid, AlertSwitchInfo info){
        CameraPushStruct jsonBody = new CameraPushStruct();
        jsonBody.fromAlertSwithInfo(uid, info);
        jsonBody.generateSign(userSecret);

        return api.updateCameraPush(jsonBody.toJsonBody())
                .onErrorReturn(new Function<Throwable, BaseResponse<JsonElement>>() {
                    @Override
                    public BaseResponse<JsonElement> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<JsonElement>, SingleSource<? extends Boolean>>() {
                    @Override
                    public SingleSource<? extends Boolean> apply(BaseResponse<JsonElement> response) throws Exception {
                        if(response.code == HTTPCODE_SUCCESS){
                            return Single.just(true);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }



    //云端
    public Single<Boolean> updateCameraInfo(String uid, String nickname, String message) {
        // The edit request is built and signed with the current userSecret before any network
        // call. The returned Single emits true on success.
        CameraUpdateInfo updateInfo = new CameraUpdateInfo(uid, nickname, message);
        updateInfo.generateSign(userSecret);

        return api.editCamera(updateInfo)
                .onErrorReturn(new Function<Throwable, BaseResponse<JsonElement>>() {
                    @Override
                    public BaseResponse<JsonElement> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<JsonElement>, SingleSource<? extends Boolean>>() {
                    @Override
                    public SingleSource<? extends Boolean> apply(BaseResponse<JsonElement> response) throws Exception {
                        if(response.code == HTTPCODE_SUCCESS){
                            return Single.just(true);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }




    /**
     * Changes a camera's pin code from oldPincode to newPincode in one signed request, and emits
     * true on success.
     */
    public Single<Boolean> setPincode(String uid, String oldPincode, String newPincode) {
        PincodeInfo jsonBody = new PincodeInfo(uid, oldPincode, newPincode);
        jsonBody.generateSign(userSecret);

        return api.setPincode(jsonBody)
                .onErrorReturn(new Function<Throwable, BaseResponse<JsonElement>>() {
                    @Override
                    public BaseResponse<JsonElement> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<JsonElement>, SingleSource<? extends Boolean>>() {
                    @Override
                    public SingleSource<? extends Boolean> apply(BaseResponse<JsonElement> response) throws Exception {
                        if(response.code == HTTPCODE_SUCCESS){
                            return Single.just(true);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }


    /**
     * Emits the device info payload as a JsonObject.
     */
    public Single<JsonObject> getDeviceInfo(String uid){
        return api.getDeviceInfo(uid)
                .onErrorReturn(new Function<Throwable, BaseResponse<JsonElement>>() {
                    @Override
                    public BaseResponse<JsonElement> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<JsonElement>, SingleSource<? extends JsonObject>>() {
                    @Override
                    public SingleSource<? extends JsonObject> apply(BaseResponse<JsonElement> response) throws Exception {
                        if(response.code == HTTPCODE_SUCCESS){
                            // The cast assumes an object payload. Any other shape makes flatMap
                            // throw ClassCastException, which fails the Single.
                            return Single.just((JsonObject)response.data);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }


    /**
     * Asks for firmware information for a device, given its sname, current version and protocol,
     * and emits the FirmwareUpdateInfo as returned.
     */
    public Single<FirmwareUpdateInfo> getFirmware(String uid, String sname, String version, String protocol) {
        return api.getFirmware(uid, sname, version, protocol)
                .onErrorReturn(new Function<Throwable, BaseResponse<FirmwareUpdateInfo>>() {
                    @Override
                    public BaseResponse<FirmwareUpdateInfo> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<FirmwareUpdateInfo>, SingleSource<? extends FirmwareUpdateInfo>>() {
                    @Override
                    public SingleSource<? extends FirmwareUpdateInfo> apply(BaseResponse<FirmwareUpdateInfo> response) throws Exception {
                        if(response.code == HTTPCODE_SUCCESS){
                            return Single.just(response.data);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });

    }


    /**
     * Exchanges appid and token for an OpenIdInfo, passed through unchanged on success.
     */
    public Single<OpenIdInfo> getOpenIdInfo(String appid, String token){
        return api.getOpenId(appid, token)
                .onErrorReturn(new Function<Throwable, BaseResponse<OpenIdInfo>>() {
                    @Override
                    public BaseResponse<OpenIdInfo> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<OpenIdInfo>, SingleSource<? extends OpenIdInfo>>() {
                    @Override
                    public SingleSource<? extends OpenIdInfo> apply(BaseResponse<OpenIdInfo> response) throws Exception {
                        if(response.code == HTTPCODE_SUCCESS){
                            return Single.just(response.data);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }



    /**
     * Fetches the camera password for uid using pincode, and emits it after decryption.
     */
    public Single<String> getCameraPassword(String uid, String pincode) {
        return api.getCameraPasswordWithPincode(uid, pincode)
                .onErrorReturn(new Function<Throwable, BaseResponse<JsonElement>>() {
                    @Override
                    public BaseResponse<JsonElement> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<JsonElement>, SingleSource<? extends String>>() {
                    @Override
                    public SingleSource<? extends String> apply(BaseResponse<JsonElement> response) throws Exception {
                        // A success code with a null payload is treated as a failure that carries
                        // the response msg.
                        if ( response.code == HTTPCODE_SUCCESS && response.data != null) {
                            String password = response.data.getAsJsonObject().get("password").getAsString();
                            // The key is the first 16 characters of uid, so a shorter uid makes
                            // substring throw and the Single fails. The password field is read as
                            // hex text: "0aff", for example, stands for the bytes 0x0A and 0xFF.
                            String passwordDecrypt = AESDecrypt(uid.substring(0, 16), password);
                            return Single.just(passwordDecrypt);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }

    /**
     * Decrypts hex-encoded ciphertext with AESEnc, using key's bytes in the platform default
     * charset; 16 ASCII characters yield 16 key bytes. Any exception is printed and swallowed, so
     * a failure returns the initial empty result instead of throwing.
     */
    public static String AESDecrypt(String key ,String password){
        String data = "";
        try {
            AESEnc enc = new AESEnc(key.getBytes());
            // The decrypted bytes are turned back into text with the platform default charset.
            data = new String(enc.decrypt(hex2byte(password)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Converts hex text to bytes, two digits per byte: "0aff" gives {10, -1}, because 0xFF
     * narrowed to a byte is -1. Null or odd-length input returns null.
     */
    public static byte[] hex2byte(String hex) {
        if (hex == null) return null;

        int len = hex.length();
        if (len % 2 == 1)
            return null;

        // The output is half the input length, so 8 hex digits give 4 bytes.
        byte[] b = new byte[len / 2];
        for (int i = 0; i != len / 2; i++) {
            // Each pair is parsed as a base-16 int and then narrowed. A pair that is not hex
            // throws NumberFormatException.
            b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return b;
    }


    /**
     * Emits the raw cloud video listing for uid between startDate and endDate for cloudType.
     */
    public Single<JsonElement> getCloudVideoInfo(String uid, long startDate, long endDate, String cloudType) {
        return api.getCloudVideoInfo(uid, startDate, endDate, cloudType)
                .onErrorReturn(new Function<Throwable, BaseResponse<JsonElement>>() {
                    @Override
                    public BaseResponse<JsonElement> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<JsonElement>, SingleSource<? extends JsonElement>>() {
                    @Override
                    public SingleSource<? extends JsonElement> apply(BaseResponse<JsonElement> response) throws Exception {
                        if(response.code == HTTPCODE_SUCCESS){
                            return Single.just(response.data);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }


    /**
     * Deletes cloud records for uid from timestamp to endDate. On success no server data is passed
     * on; only completion matters.
     */
    public Single<String> deleteCloudInfo(String uid, long timestamp, long endDate) {
        return api.deleteCloudInfo(uid, timestamp, endDate)
            .onErrorReturn(new Function<Throwable, BaseResponse<String>>() {
                @Override
                public BaseResponse<String> apply(Throwable throwable) throws Exception {
                    return new BaseResponse<>(0, throwable.getMessage(), null);
                }
            })
            .flatMap(new Function<BaseResponse<String>, SingleSource<? extends String>>() {
                @Override
                public SingleSource<? extends String> apply(BaseResponse<String> response) throws Exception {
                    if(response.code == HTTPCODE_SUCCESS){
                        return Single.just("");
                    }else{
                        return Single.error(new Throwable(response.msg));
                    }
                }
            });
    }


    /**
     * Fetches the days that hold cloud video and wraps them in a QuickViewInfo with a single
     * QuickViewStat for this uid.
     */
    public Single<QuickViewInfo> getCloudVideoDates(String uid, long startDate, long endDate) {
        return api.getCloudVideoDates(uid, startDate, endDate)
                .onErrorReturn(new Function<Throwable, BaseResponse<List<QuickViewDay>>>() {
                    @Override
                    public BaseResponse<List<QuickViewDay>> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<List<QuickViewDay>>, Single<QuickViewInfo>>() {
                    @Override
                    public Single<QuickViewInfo> apply(BaseResponse<List<QuickViewDay>> response) throws Exception {
                        if ( response.code == HTTPCODE_SUCCESS) {
                            QuickViewInfo quickViewInfo = new QuickViewInfo();
                            List<QuickViewDay> resList = response.data;

                            // A null or empty day list still succeeds. The QuickViewInfo then has
                            // no stats, and its code is left at the default.
                            if (resList != null && !resList.isEmpty()) {
                                ArrayList<QuickViewStat> quickViewStats = new ArrayList<>();
                                QuickViewStat quickViewStat = new QuickViewStat();
                                quickViewStat.setUid(uid);
                                quickViewStat.setDays(resList);
                                quickViewStats.add(quickViewStat);
                                quickViewInfo.setCode(HTTPCODE_SUCCESS);
                                quickViewInfo.setStats(quickViewStats);
                            }
                            return Single.just(quickViewInfo);
                        }else{
                            // Keeps the server code through APIException, as getCameraList does.
                            return Single.error(new RetrofitUtil.APIException(response.code, response.msg));
                        }
                    }
                });
    }

    /**
     * Emits the cloud image listing for uid, startDate, endDate and cloudType, exactly as parsed
     * from the reply.
     */
    public Single<CloudImageInfoObject> getCloudImages(String uid, long startDate, long endDate, String cloudType) {
        return api.getCloudImages(uid, startDate, endDate, cloudType)
                .onErrorReturn(new Function<Throwable, BaseResponse<CloudImageInfoObject>>() {
                    @Override
                    public BaseResponse<CloudImageInfoObject> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<CloudImageInfoObject>, SingleSource<? extends CloudImageInfoObject>>() {
                    @Override
                    public SingleSource<? extends CloudImageInfoObject> apply(BaseResponse<CloudImageInfoObject> response) throws Exception {
                        if(response.code == HTTPCODE_SUCCESS){
                            return Single.just(response.data);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }


    /**
     * Switches cloud recording for uid with isOpenRecord in a signed request, and emits the
     * server's ChangeCloudBean.
     */
    public Single<ChangeCloudBean> changeCloudService(String uid, int isOpenRecord){
        ChangeCloudInfo jsonBody = new ChangeCloudInfo(uid, isOpenRecord);
        jsonBody.generateSign(userSecret);

        return api.changeCloudService(jsonBody)
                .onErrorReturn(new Function<Throwable, BaseResponse<ChangeCloudBean>>() {
                    @Override
                    public BaseResponse<ChangeCloudBean> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<ChangeCloudBean>, SingleSource<? extends ChangeCloudBean>>() {
                    @Override
                    public SingleSource<? extends ChangeCloudBean> apply(BaseResponse<ChangeCloudBean> changeCloudBeanBaseResponse) throws Exception {
                        if(changeCloudBeanBaseResponse.code == HTTPCODE_SUCCESS){
                            return Single.just(changeCloudBeanBaseResponse.data);
                        }else{
                            return Single.error(new Throwable(changeCloudBeanBaseResponse.msg));
                        }
                    }
                });
    }


    /**
     * Emits the cloud service status for uid.
     */
    public Single<CloudStatusBean> getCloudStatus(String uid){
        return api.getCloudStatus(uid)
                .onErrorReturn(new Function<Throwable, BaseResponse<CloudStatusBean>>() {
                    @Override
                    public BaseResponse<CloudStatusBean> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<CloudStatusBean>, SingleSource<? extends CloudStatusBean>>() {
                    @Override
                    public SingleSource<? extends CloudStatusBean> apply(BaseResponse<CloudStatusBean> response) throws Exception {
                        if(response.code == HTTPCODE_SUCCESS){
                            return Single.just(response.data);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }


    /**
     * Cancels order oid, choosing the endpoint by whether YiCameraSdk.URL equals RELEASE_URL. The
     * release path sends a signed body with the current time. Otherwise the demo endpoint receives
     * oid and YiCameraSdk.userid without a signature.
     */
    public Single<String> getOrderCancel(String oid){
        if(YiCameraSdk.URL.equals(YiCameraSdk.RELEASE_URL)) {
            // Unix seconds as text. Integer division drops the milliseconds, so a
            // currentTimeMillis of 5999 gives "5".
            String timestamp = System.currentTimeMillis()/1000 + "";
            OrderCodeInfo jsonBody = new OrderCodeInfo(oid, timestamp);
            // Signed with userSecret after the constructor has set oid and the timestamp.
            jsonBody.generateSign(userSecret);

            return api.getOrderCancel(jsonBody)
                    .onErrorReturn(new Function<Throwable, BaseResponse<String>>() {
                        @Override
                        public BaseResponse<String> apply(Throwable throwable) throws Exception {
                            return new BaseResponse<>(0, throwable.getMessage(), null);
                        }
                    })
                    .flatMap(new Function<BaseResponse<String>, SingleSource<? extends String>>() {
                        @Override
                        public SingleSource<? extends String> apply(BaseResponse<String> response) throws Exception {
                            if(response.code == HTTPCODE_SUCCESS){
                                return Single.just("");
                            }else{
                                return Single.error(new Throwable(response.msg));
                            }
                        }
                    });
        }else{
            // Demo path: no timestamp and no signing, only oid and the stored userid.
            return api.getOrderCancelDemo(oid, YiCameraSdk.userid)
                    .onErrorReturn(new Function<Throwable, BaseResponse<String>>() {
                        @Override
                        public BaseResponse<String> apply(Throwable throwable) throws Exception {
                            return new BaseResponse<>(0, throwable.getMessage(), null);
                        }
                    })
                    .flatMap(new Function<BaseResponse<String>, SingleSource<? extends String>>() {
                        @Override
                        public SingleSource<? extends String> apply(BaseResponse<String> response) throws Exception {
                            if(response.code == HTTPCODE_SUCCESS){
                                return Single.just("");
                            }else{
                                return Single.error(new Throwable(response.msg));
                            }
                        }
                    });
        }

    }


    /**
     * Renews order oid, with the same release/demo split and request shapes as getOrderCancel.
     */
    public Single<String> getOrderRenew(String oid){

        if(YiCameraSdk.URL.equals(YiCameraSdk.RELEASE_URL)) {
            String timestamp = System.currentTimeMillis()/1000 + "";
            OrderCodeInfo jsonBody = new OrderCodeInfo(oid, timestamp);
            jsonBody.generateSign(userSecret);
            return api.getOrderRenew(jsonBody)
                    .onErrorReturn(new Function<Throwable, BaseResponse<String>>() {
                        @Override
                        public BaseResponse<String> apply(Throwable throwable) throws Exception {
                            return new BaseResponse<>(0, throwable.getMessage(), null);
                        }
                    })
                    .flatMap(new Function<BaseResponse<String>, SingleSource<? extends String>>() {
                        @Override
                        public SingleSource<? extends String> apply(BaseResponse<String> response) throws Exception {
                            if(response.code == HTTPCODE_SUCCESS){
                                return Single.just("");
                            }else{
                                return Single.error(new Throwable(response.msg));
                            }
                        }
                    });
        }else{
            return api.getOrderRenewDemo(oid, YiCameraSdk.userid)
                    .onErrorReturn(new Function<Throwable, BaseResponse<String>>() {
                        @Override
                        public BaseResponse<String> apply(Throwable throwable) throws Exception {
                            return new BaseResponse<>(0, throwable.getMessage(), null);
                        }
                    })
                    .flatMap(new Function<BaseResponse<String>, SingleSource<? extends String>>() {
                        @Override
                        public SingleSource<? extends String> apply(BaseResponse<String> response) throws Exception {
                            if(response.code == HTTPCODE_SUCCESS){
                                return Single.just("");
                            }else{
                                return Single.error(new Throwable(response.msg));
                            }
                        }
                    });
        }
    }


    /**
     * Upgrades order oid with the same release/demo split. The release body here is an
     * UpgradeCloudInfo rather than an OrderCodeInfo.
     */
    public Single<String> getOrderUpgrade(String oid){

        if(YiCameraSdk.URL.equals(YiCameraSdk.RELEASE_URL)) {
            String timestamp = System.currentTimeMillis()/1000 + "";
            UpgradeCloudInfo jsonBody = new UpgradeCloudInfo(oid, timestamp);
            jsonBody.generateSign(userSecret);
            return api.getOrderUpgrade(jsonBody)
                    .onErrorReturn(new Function<Throwable, BaseResponse<String>>() {
                        @Override
                        public BaseResponse<String> apply(Throwable throwable) throws Exception {
                            return new BaseResponse<>(0, throwable.getMessage(), null);
                        }
                    })
                    .flatMap(new Function<BaseResponse<String>, SingleSource<? extends String>>() {
                        @Override
                        public SingleSource<? extends String> apply(BaseResponse<String> response) throws Exception {
                            if(response.code == HTTPCODE_SUCCESS){
                                return Single.just("");
                            }else{
                                return Single.error(new Throwable(response.msg));
                            }
                        }
                    });
        }else{
            return api.getOrderUpgradeDemo(oid, YiCameraSdk.userid)
                    .onErrorReturn(new Function<Throwable, BaseResponse<String>>() {
                        @Override
                        public BaseResponse<String> apply(Throwable throwable) throws Exception {
                            return new BaseResponse<>(0, throwable.getMessage(), null);
                        }
                    })
                    .flatMap(new Function<BaseResponse<String>, SingleSource<? extends String>>() {
                        @Override
                        public SingleSource<? extends String> apply(BaseResponse<String> response) throws Exception {
                            if(response.code == HTTPCODE_SUCCESS){
                                return Single.just("");
                            }else{
                                return Single.error(new Throwable(response.msg));
                            }
                        }
                    });
        }

    }


    /**
     * The verify reply is used as a bare JsonElement. There is no BaseResponse wrapper and no
     * success-code check, so the caller must interpret the body.
     */
    public Single<JsonElement> getUserVerify(){

        return api.getUserVerify()
                .onErrorReturn(new Function<Throwable, JsonElement>() {
                    @Override
                    public JsonElement apply(Throwable throwable) throws Exception {
                        return null;
                    }
                })
                .flatMap(new Function<JsonElement, SingleSource<? extends JsonElement>>() {
                    @Override
                    public SingleSource<? extends JsonElement> apply(JsonElement jsonElement) throws Exception {
                        // Identity flatMap: the element passes through unchanged.
                        return Single.just(jsonElement);
                    }
                });
    }

    // 获取能力表走这个接口，根据model 获取所有能力
    public Single<List<DeviceFeatureBean>> getAbilityObtain(String models){
        // models is a comma-separated list such as the one getCameraList builds. Emits the feature
        // list from the reply.
        return api.getAbilityObtain(models)
                .onErrorReturn(new Function<Throwable, BaseResponse<List<DeviceFeatureBean>>>() {
                    @Override
                    public BaseResponse<List<DeviceFeatureBean>> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<List<DeviceFeatureBean>>, SingleSource<? extends List<DeviceFeatureBean>>>() {
                    @Override
                    public SingleSource<? extends List<DeviceFeatureBean>> apply(BaseResponse<List<DeviceFeatureBean>> listBaseResponse) throws Exception {
                        if(listBaseResponse.code == HTTPCODE_SUCCESS){
                            return Single.just(listBaseResponse.data);
                        }else{
                            return Single.error(new Throwable(listBaseResponse.msg));
                        }
                    }
                });
    }


    /**
     * Requests a token refresh and emits the raw reply payload.
     */
    public Single<JsonElement> refreshToken() {
        return api.refreshToken()
                .onErrorReturn(new Function<Throwable, BaseResponse<JsonElement>>() {
                    @Override
                    public BaseResponse<JsonElement> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<JsonElement>, SingleSource<? extends JsonElement>>() {
                    @Override
                    public SingleSource<? extends JsonElement> apply(BaseResponse<JsonElement> response) throws Exception {
                        if(response.code == HTTPCODE_SUCCESS){
                            return Single.just(response.data);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }


    /**
     * Joins uids with commas for one batch query: [u1, u2, u3] gives "u1,u2,u3". A separator
     * follows every element except the last.
     */
    public Single<JsonElement> getDevicesInfo(List<String> uids){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < uids.size(); i++){
            sb.append(uids.get(i));
            if(i < uids.size() - 1){
                sb.append(",");
            }
        }

        return api.getDevicesInfo(sb.toString())
                .onErrorReturn(new Function<Throwable, BaseResponse<JsonElement>>() {
                    @Override
                    public BaseResponse<JsonElement> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<JsonElement>, SingleSource<? extends JsonElement>>() {
                    @Override
                    public SingleSource<? extends JsonElement> apply(BaseResponse<JsonElement> response) throws Exception {
                        if(response.code == HTTPCODE_SUCCESS){
                            return Single.just(response.data);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }

    public Single<JsonElement> setDevicesInfo(ServerDevicePostInfo setInfo){
        // The caller's setInfo is signed with userSecret before it is posted, and the raw reply
        // payload is emitted.
        setInfo.generateSign(userSecret);

        return api.setDevicesInfo(setInfo)
                .onErrorReturn(new Function<Throwable, BaseResponse<JsonElement>>() {
                    @Override
                    public BaseResponse<JsonElement> apply(Throwable throwable) throws Exception {
                        return new BaseResponse<>(0, throwable.getMessage(), null);
                    }
                })
                .flatMap(new Function<BaseResponse<JsonElement>, SingleSource<? extends JsonElement>>() {
                    @Override
                    public SingleSource<? extends JsonElement> apply(BaseResponse<JsonElement> response) throws Exception {
                        if(response.code == HTTPCODE_SUCCESS){
                            return Single.just(response.data);
                        }else{
                            return Single.error(new Throwable(response.msg));
                        }
                    }
                });
    }


    // 获取设备基础信息：建立 P2P 连接，查询基础信息、固件版本和运动侦测状态
    public Observable<CameraInfos> getCameraInfo(Context context, String uid){
        // Observable.create defers all work until subscription, and subscribeOn(Schedulers.io())
        // below runs this block, including connect(), on an io thread. The steps are chained
        // through callbacks: device info, then firmware version, then one motion-detection source,
        // and only that last step emits. The result is delivered once with onNext and onComplete
        // is not called, so the stream stays open until it is disposed or an error arrives.
        return Observable.create(new ObservableOnSubscribe<CameraInfos>() {
            @Override
            public void subscribe(ObservableEmitter<CameraInfos> emitter) throws Exception {
                // Each precondition failure ends the stream before any P2P work starts. tryOnError
                // drops an error that comes after the stream has ended or been disposed, instead
                // of passing it to the global RxJava error handler.
                if (context == null){
                    Log.e(TAG, "getCameraInfo: context is null");
                    emitter.tryOnError(new Throwable("getCameraInfo: context is null"));
                    return;
                }
                if (uid == null){
                    Log.e(TAG, "getCameraInfo: uid is null");
                    emitter.tryOnError(new Throwable("getCameraInfo: uid is null"));
                    return;
                }

                // 查询 DeviceInfo 信息
                DeviceInfo mDevice = DevicesManager.findDeviceByUID(uid);
                // The device must already be in the DevicesManager cache, so getCameraList must
                // have succeeded earlier with this uid in its reply.
                if(mDevice == null){
                    Log.e(TAG, "getCameraInfo: mDevice is null");
                    emitter.tryOnError(new Throwable("getCameraInfo: mDevice is null"));
                    return;
                }

                // 基础信息
                AntsCamera mAntsCamera = AntsCameraManagerProxy.getAntsCamera(context, mDevice.toP2PDevice());
                // The camera object comes from AntsCameraManagerProxy for the cached device's P2P
                // description; a null one ends the stream.
                if(mAntsCamera == null){
                    Log.e(TAG, "getCameraInfo: mAntsCamera is null");
                    emitter.tryOnError(new Throwable("getCameraInfo: mAntsCamera is null"));
                    return;
                }

                // connect P2P
                AntsCameraListener mAntsCameraListener = new AntsCameraListener() {
                    // Only receiveErrorState and receivePasswordError affect the stream; the other
                    // callbacks do nothing here.
                    @Override
                    public void receiveSpeakEnableInfo(boolean b) {

                    }

                    @Override
                    public void receiveConnectingProgress(int i) {

                    }

                    @Override
                    public void receiveConnectSuccess() {

                    }

                    @Override
                    public void receiveErrorState(String uid, int p2pType, int errorCode) {
                        Log.e(TAG, "p2p connect: errorCode = "+errorCode);
                        // Connection errors can come after the CameraInfos has been emitted.
                        // Because onComplete is not called, such an error still ends the open
                        // stream.
                        emitter.tryOnError(new Throwable("p2p connect: errorCode = "+errorCode));
                    }

                    @Override
                    public void receivePasswordError(int i, int i1) {
                        Log.e(TAG, "p2p connect: errorCode = "+i);
                        emitter.tryOnError(new Throwable("p2p connect: errorCode = "+i));
                    }

                    @Override
                    public void receiveVideoFrameData(AVFrame avFrame) {

                    }

                    @Override
                    public void receiveAudioFrameData(AVFrame avFrame) {

                    }

                    @Override
                    public void receiveVideoInfoChanged(AVFrame avFrame) {

                    }

                    @Override
                    public void receiveSendIOError(int i, int i1) {

                    }

                    @Override
                    public void receiveP2pTypeInfo(String s, int i) {

                    }

                    @Override
                    public void receiveStopSpeakingStatus(int i) {

                    }
                };
                // The listener is attached before connect(), so errors reported during connection
                // reach it.
                mAntsCamera.setAntsCameraListener(mAntsCameraListener);
                // The device-info command is sent right after connect(), without waiting for
                // receiveConnectSuccess.
                mAntsCamera.connect();

                // 获取基础信息
                mAntsCamera.getCommandHelper().getDeviceInfo(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp>() {
                    @Override
                    public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoResp resp) {
                        // Combines cached values from mDevice (name, network details, pin state,
                        // locale) with live settings read from resp.
                        CameraInfos yiCameraInfo = new CameraInfos();

                        yiCameraInfo.uid = uid;
                        if(mDevice != null){
                            yiCameraInfo.did = mDevice.getDid();
                            yiCameraInfo.language = mDevice.language;
                            yiCameraInfo.timeZone = mDevice.timeZone;
                            yiCameraInfo.cameraName = mDevice.nickName;
                            // hasPinCode is true only when isSetPincode() returns 1.
                            yiCameraInfo.hasPinCode = mDevice.isSetPincode() == 1 ? true: false;
                            yiCameraInfo.ssid = mDevice.ssid;
                            // rssi is stored as text.
                            yiCameraInfo.rssi = mDevice.rssi + "";
                            yiCameraInfo.mac = mDevice.mac;
                            yiCameraInfo.ip = mDevice.localIp;
                        }
                        // A null resp leaves every live setting at its CameraInfos default, but
                        // the chain still goes on to the version query.
                        if(resp != null) {
                            // The raw fields use different encodings. close_camera of 0 maps to
                            // open, alarm_ring and baby_crying_mode count as on only at 2, and
                            // close_light 1 turns ledLight off.
                            yiCameraInfo.cameraOpen = (resp.close_camera == 0 ? true :false);
                            // Person detection is on when either the v1 extended flag or the v2
                            // alarm mode equals 1.
                            yiCameraInfo.personDetection = (resp.v1_extend_human_detect == 1 || resp.v2_alarm_mode == 1) ? true : false;
                            yiCameraInfo.faceDetection = (resp.face_detect == 1 ? true : false);
                            yiCameraInfo.alarmRing = (resp.alarm_ring == 2 ? true : false);
                            yiCameraInfo.soundAbnormal = (resp.v1_extend_abnormal_sound == 1 ? true : false);
                            yiCameraInfo.babyCryingDetection = (resp.baby_crying_mode == 2 ? true : false);
                            yiCameraInfo.ledLight = (resp.close_light == 1 ? false : true);
                            yiCameraInfo.videoReverse = (resp.reverse_mode == 1 ? true : false);
                            yiCameraInfo.nightMode = resp.day_night_mode;
                            // record_mode 1 maps to false, and every other value maps to true.
                            yiCameraInfo.motionRecord = resp.record_mode == 1 ? false : true;
                            yiCameraInfo.SDState = resp.tfstat;
                            yiCameraInfo.SDTotalMemory = resp.total;
                            yiCameraInfo.SDFreeMemory = resp.free;
                            // Used space is derived: total 32000 and free 12000 give 20000, in
                            // whatever unit the camera reports.
                            yiCameraInfo.SDUsedMemory = resp.total -resp.free;
                            yiCameraInfo.alertSensitivity = resp.alarm_sensitivity;
                            yiCameraInfo.soundSensitivity = resp.v1_extend_abnormal_sound_sensitivity;
                            yiCameraInfo.speakVolume = resp.v2_speaker_volume;

                        }

                        // 版本号单独获取
                        mAntsCamera.getCommandHelper().doGetCameraVersion(new CameraCommandHelper.OnCommandResponse<String>() {
                            // The version query runs only after device info succeeds, and the
                            // motion query only after the version arrives. An error at any stage
                            // ends the stream without emitting the partial result.
                            @Override
                            public void onResult(String firmwareVersion) {
                                yiCameraInfo.firmwareVersion = firmwareVersion;
                                // 发送运动侦测查询的请求
                                if(mDevice != null && mDevice.doorbellSupport()) {
                                    // Doorbell models are checked before battery models, so a
                                    // doorbell for which poweredByBattery() is also true takes
                                    // this path and reports motion per area.
                                    mAntsCamera.getCommandHelper().getDoorBellPirMode(new CameraCommandHelper.OnCommandResponse<AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp>() {
                                        @Override
                                        public void onResult(AVIOCTRLDEFs.SMsgAVIoctrlDoorBellPirModeResp resp) {
                                            // 当前返回 true 表示开启，false 表示关闭
                                            if (resp.area != null && resp.area.length >= 4) {
                                                // 这四个方向，任意一个方向有侦测，就认为是开启了运动侦测
                                                boolean result = resp.area[0] || resp.area[1] || resp.area[2] || resp.area[3];
                                                // Any of the first four area flags turns detection
                                                // on: {false, true, false, false} gives true. A null
                                                // or shorter array leaves motionDetection at its
                                                // default, and the result is still emitted.
                                                yiCameraInfo.motionDetection = result;
                                            }
                                            // 请求完成
                                            emitter.onNext(yiCameraInfo);
                                        }

                                        @Override
                                        public void onError(int errorCode) {
                                            Log.e(TAG, "getDoorBellPirMode: errorCode = "+errorCode);
                                            // The PIR query's error code becomes the stream's
                                            // error, so no CameraInfos is emitted.
                                            emitter.tryOnError(new Throwable("getDoorBellPirMode: errorCode = "+errorCode));
                                        }
                                    });
                                }else if(mDevice != null && mDevice.poweredByBattery()){
                                    //普通电池机型，通过函数 getPIRMode 拉取
                                    mAntsCamera.getCommandHelper().getPIRMode(new CameraCommandHelper.OnCommandResponse<Boolean>() {

                                        @Override
                                        public void onResult(Boolean aBoolean) {
                                            // Battery models receive the PIR mode as a Boolean
                                            // that becomes motionDetection directly.
                                            yiCameraInfo.motionDetection = aBoolean;
                                            // 请求完成
                                            emitter.onNext(yiCameraInfo);
                                        }

                                        @Override
                                        public void onError(int errorCode) {
                                            Log.e(TAG, "getPIRMode: errorCode = "+errorCode);
                                            emitter.tryOnError(new Throwable("getPIRMode: errorCode = "+errorCode));
                                        }
                                    });
                                }else{
                                    // 通过 alert 开关判断运动侦测状态
                                    getAlertInfo(mDevice.UID).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<AlertSwitchInfo>() {
                                        @Override
                                        public void accept(AlertSwitchInfo alertSwitchInfo) throws Exception {
                                            // This branch emits on the Android main thread because
                                            // of observeOn. The other branches emit on whatever
                                            // thread the command helper calls back on.
                                            if(alertSwitchInfo != null && alertSwitchInfo.mFlag != null && alertSwitchInfo.pushFlagVideo!=null){
                                                // 开启了 alert 代表开启了运动侦测，状态为 true
                                                if(alertSwitchInfo.mFlag.equals("1") && alertSwitchInfo.pushFlagVideo.equals("1")){
                                                    // Motion detection counts as on only when both mFlag
                                                    // and pushFlagVideo equal "1", and otherwise stays
                                                    // at its default. A null info or a null flag skips
                                                    // the check, but the result is still emitted.
                                                    yiCameraInfo.motionDetection = true;
                                                }
                                            }
                                            // 请求完成
                                            emitter.onNext(yiCameraInfo);
                                        }
                                    }, new Consumer<Throwable>() {
                                        @Override
                                        public void accept(Throwable throwable) throws Exception {
                                            Log.e(TAG, "getAlertInfo: "+throwable.getMessage());
                                            // The alert request's failure becomes this stream's
                                            // error, with its message prefixed.
                                            emitter.tryOnError(new Throwable("getAlertInfo: "+throwable.getMessage()));
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(int errorCode) {
                                Log.e(TAG, "getFirmwareVersion: errorCode = "+errorCode);
                                // Without a firmware version no CameraInfos is emitted at all,
                                // even though device info was already gathered.
                                emitter.tryOnError(new Throwable("getFirmwareVersion: errorCode = "+errorCode));
                            }
                        });

                    }

                    @Override
                    public void onError(int errorCode) {
                        Log.e(TAG, "getDeviceInfo: errorCode = "+errorCode);
                        // A failed device-info command ends the stream, and nothing later in the
                        // chain runs.
                        emitter.tryOnError(new Throwable("getDeviceInfo: errorCode = "+errorCode));
                    }
                });

            }
        }).subscribeOn(Schedulers.io());
    }

}
