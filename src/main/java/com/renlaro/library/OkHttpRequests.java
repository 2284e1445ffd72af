/*
 * Provisions a camera using one OkHttp client. Device calls go to fixed addresses on the camera's
 * own access point: the Wi-Fi scan, the Wi-Fi setup and the invite-token hand-off. Cloud calls go
 * to a backend whose base address is looked up for each app environment. Each request method
 * enqueues its call, so results arrive later on OkHttp's background thread. Errors thrown while
 * the request is being built are reported on the calling thread. The five cloud methods share the
 * static BASE_URL and the per-instance mAppEnv: if the address for the requested environment is
 * unknown, they post the environment to BASE_GET_URL, store the returned url and then call
 * themselves again. Every answer is handled the same way: strip a marker text, parse it into
 * BaseResponse, check its result flag and read fields from its data through beanToJsonObject.
 */
package com.renlaro.library;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renlaro.library.http.BaseResponse;
import com.renlaro.library.http.DeviceWifi;

import java.io.IOException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.tls.OkHostnameVerifier;

import org.apache.http.conn.ssl.AllowAllHostnameVerifier;

/**
 * A fresh instance starts with mAppEnv empty. Its first cloud call with a non-empty appEnv
 * therefore runs the lookup again, even when another instance has already filled the shared
 * BASE_URL.
 */
public class OkHttpRequests {

    /**
     * JSON content type for every POST body. Each body is a Gson JsonObject turned into text with
     * String.valueOf.
     */
    private static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Built once in the constructor and used for every call. Being final, its TLS setup, header
     * interceptor and 90-second connect, read and write timeouts are fixed for the life of the
     * instance, and they apply to device and cloud calls alike.
     */
    private final OkHttpClient okHttpClient;

    //公用接口
    // Static, so that the start and the tests point the camera's soft-AP and the cloud at loopback
    public static String DEVICE_URL_APSCAN = "https://192.168.77.1/cgi-bin/apscan";  //搜索WiFi列表
    /**
     * POST target of addCameraWithInviteToken. The body carries the invite token and, once it has
     * been resolved, the cloud base address.
     */
    public static String DEVICE_URL_INVITE_TOKEN = "https://192.168.77.1/cgi-bin/device_invite_token";  //设备获取Token


    /**
     * POST target of addCameraWithWiFiSsid, which sends the SSID, the password and the addressing
     * mode.
     */
    public static String DEVICE_URL_SET_WIFI = "https://192.168.77.1/cgi-bin/wifiset";  //配置WiFi接口

    /**
     * Environment lookup endpoint. It receives {cloudName, appEnv} by POST, and the url field of
     * its data becomes BASE_URL.
     */
    public static String BASE_GET_URL = "https://env.camera-cloud.example/CloudBackend/app_env/synEnv";
    /**
     * Static, so every instance shares one value. It is empty until a lookup succeeds, and the
     * cloud methods treat empty as not yet resolved. The templates below place it in front of
     * "/camera_cloud/...".
     */
    static String BASE_URL = ""; //获取对应appEnv下的baseurl;
    /**
     * Each %s template is filled by String.format with BASE_URL. For BASE_URL "B" this gives
     * "B/camera_cloud/invite_token". Query strings are added after formatting, not through the
     * template.
     */
    String BASE_URL_INVITE_TOKEN = "%s/camera_cloud/invite_token"; //获取inviteToken
    String BASE_URL_CAMERA_AVATAR = "%s/camera_cloud/get_latest_avatar";  //获取IPC头像
    String BASE_URL_REGISTRATION_RESULT = "%s/camera_cloud/registration_result";//绑定成功上报
    String BASE_URL_IOTC_INFO = "%s/camera_cloud/get_iotc_info";//获取证书
    String BASE_URL_ABOUT_CAMERA_INFO = "%s/camera_cloud/get_about_camera_info";//获取相机信息


    //测试环境
    String TEST_BASE_URL_INVITE_TOKEN = "%s/camera_cloud/invite_token"; //获取inviteToken
    String TEST_URL_CAMERA_AVATAR = "%s/camera_cloud/get_latest_avatar";  //获取IPC头像
    String TEST_BASE_URL_REGISTRATION_RESULT = "%s/camera_cloud/registration_result";//绑定成功上报
    String TEST_BASE_URL_IOTC_INFO = "%s/camera_cloud/get_iotc_info";//获取证书

    /**
     * Returns the short name of the default time zone in its standard-time form. The false
     * argument ignores daylight saving, so the same zone gives the same text all year. The exact
     * text follows the default locale.
     */
    public static String getTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();
        return timeZone.getDisplayName(false, TimeZone.SHORT);
    }


    /**
     * The try block either assigns both the socket factory and the trust manager or throws
     * IllegalStateException out of the constructor. A failure here therefore stops construction
     * instead of leaving the client without these TLS settings.
     */
    public OkHttpRequests() {
        SSLSocketFactory socketFactory = null;
        X509TrustManager trustManager = null;
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the platform's installed CA certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory(factory, trustManager) needs the X509TrustManager itself.
            // Any result other than exactly one X509TrustManager is rejected, and the array's text
            // is put into the message.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            trustManager = (X509TrustManager) trustManagers[0];
            // A TLS context with no key managers, so no client certificate is sent, and the
            // default random source. It trusts exactly the manager found above.
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            socketFactory = sslContext.getSocketFactory();
        } catch (Exception ex) {
            throw new IllegalStateException("Default trust manager unavailable", ex);
        }
        // 使用默认信任管理器创建客户端
        // Host names are checked, but not the camera's soft-AP, a private address no trusted certificate names
        if (socketFactory != null && trustManager != null) {
            // The verifier reads the host from DEVICE_URL_APSCAN at every handshake, so
            // reassigning that static field changes which host is exempt. Every other host goes to
            // OkHttp's standard verifier. A device that does not answer can hold a call for up to
            // the 90-second timeouts before onFailure fires.
            okHttpClient = new OkHttpClient.Builder().sslSocketFactory(socketFactory, trustManager).hostnameVerifier((host, session) -> host.equals(HttpUrl.get(DEVICE_URL_APSCAN).host()) || OkHostnameVerifier.INSTANCE.verify(host, session)).addInterceptor(new AddHeaderInterceptorV2()) // 添加请求头拦截器
                    .connectTimeout(90, TimeUnit.SECONDS).readTimeout(90, TimeUnit.SECONDS).writeTimeout(90, TimeUnit.SECONDS).build();
        } else {
            okHttpClient = new OkHttpClient.Builder().sslSocketFactory(createSSLSocketFactory(), new X509TrustManager() {
                @Override
                public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {

                }

                @Override
                public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {

                }

                @Override
                public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                    return new java.security.cert.X509Certificate[0];
                }
            }).hostnameVerifier(new AllowAllHostnameVerifier()).addInterceptor(new AddHeaderInterceptorV2()) // 添加请求头拦截器
                    .connectTimeout(90, TimeUnit.SECONDS).readTimeout(90, TimeUnit.SECONDS).writeTimeout(90, TimeUnit.SECONDS).build();
        }
    }

    /**
     * The appEnv whose lookup last set BASE_URL through one of the five cloud methods. It is per
     * instance, while BASE_URL is static. Both must match before a cloud method skips the lookup.
     * getBaseUrl does not write it.
     */
    private String mAppEnv = "";

    /**
     * Resolves BASE_URL ahead of time and takes no callback. It posts the environment, and on a
     * successful answer whose data holds url it stores that url. Failures are only logged or
     * dropped. Because mAppEnv is left unchanged, a later cloud call with a non-empty appEnv still
     * runs its own lookup.
     */
    public void getBaseUrl(String appEnv) {
        try {
            // appEnv has the form "cloudName,appEnv", so "c1,prod" gives the body
            // {"cloudName":"c1","appEnv":"prod"}. Without a comma, split returns one element and
            // the body is {}. Parts after a second comma are ignored. A null appEnv throws here,
            // and this method swallows the exception.
            String[] split = appEnv.split(",");
            JsonObject jsonObject = new JsonObject();
            if (split.length > 1) {
                jsonObject.addProperty("cloudName", split[0]);
                jsonObject.addProperty("appEnv", split[1]);
            }
            // String.valueOf on a JsonObject yields its compact JSON text.
            RequestBody requestBody = RequestBody.create(MEDIA_JSON, String.valueOf(jsonObject));
            Request request = new Request.Builder().url(BASE_GET_URL).post(requestBody).build();
            Call call = okHttpClient.newCall(request);
            // enqueue returns at once, and the callbacks run later on OkHttp's background thread.
            // BASE_URL may therefore change after this method has already returned.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.i("RenlaroSdk", "The network request timed out. Please check the network");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body into memory and closes it, so the body can be
                    // read only once.
                    String result = response.body().string();
                    // String.replace removes every occurrence of this literal, wherever it
                    // appears, before Gson sees the text.
                    result = result.replace("parse fail.", "");
                    Gson gson = new Gson();
                    try {
                        BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                        Log.e("RenlaroSdk", "getCameraRegistrationResult succeed : " + baseResponse.getData().toString());
                        // Only a true result flag with a data object that contains url changes
                        // BASE_URL. Any other answer leaves the previous value in place.
                        if (baseResponse != null && baseResponse.isResult()) {
                            JsonObject dataJson = beanToJsonObject(baseResponse.getData());
                            if (dataJson.has("url")) {
                                BASE_URL = dataJson.get("url").getAsString();
                            }
                        }
                    } catch (Exception ignored) {

                    }

                }
            });
        } catch (Exception ignored) {

        }
    }

    //镜头绑定成功
    public void getCameraRegistrationResult(String appEnv, String deviceId, String cameraSn, String imei, CameraCallBack.getCameraRegistrationResult getCameraRegistrationResult) {
        // Reports the binding of deviceId, cameraSn and imei to the cloud with a GET request.
        // Every error goes to onError with code 4001: a network failure, a false result flag, a
        // parse error or an exception while building the call. Success carries no data. When the
        // base address is missing or belongs to another environment, the lookup runs first and
        // this method calls itself again.
        try {
            // The same check starts each of the five cloud methods: a resolved BASE_URL plus the
            // appEnv of the lookup that filled it. For a fresh instance mAppEnv is "", so before
            // the first lookup only an empty appEnv passes.
            if (!TextUtils.isEmpty(BASE_URL) && TextUtils.equals(mAppEnv, appEnv)) {
                // Parameters are appended as they are. With BASE_URL "B", deviceId "d", cameraSn
                // "s" and imei "i" the URL is
                // "B/camera_cloud/registration_result?deviceId=d&cameraSn=s&imei=i". A null value
                // becomes the text "null".
                Request request = new Request.Builder().url(String.format(BASE_URL_REGISTRATION_RESULT, BASE_URL) + "?deviceId=" + deviceId + "&cameraSn=" + cameraSn + "&imei=" + imei).get().build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On this path a network failure sends a fixed message instead of the
                        // exception's, and it is skipped when no callback was given.
                        if (getCameraRegistrationResult != null) {
                            getCameraRegistrationResult.onError(4001, "The network request timed out. Please check the network");
                        }

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        result = result.replace("parse fail.", "");
                        Gson gson = new Gson();
                        try {
                            BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                            Log.e("RenlaroSdk", "getCameraRegistrationResult succeed : " + (baseResponse != null ? baseResponse.getData() : null));
                            // The answer's data is only logged; success depends on the result flag
                            // alone. Any exception in this block, including one raised while
                            // reading a failed answer, reaches the catch and becomes onError(4001,
                            // message).
                            if (baseResponse != null && baseResponse.isResult()) {
                                getCameraRegistrationResult.onSuccess();
                            } else {
                                getCameraRegistrationResult.onError(4001, baseResponse.getData().toString());
                            }
                        } catch (Exception e) {
                            getCameraRegistrationResult.onError(4001, e.getMessage());
                        }
                    }
                });
            } else {
                // Lookup path, built with the same body rules as getBaseUrl. For a null appEnv
                // this split throws, and the outer catch reports it.
                String[] split = appEnv.split(",");
                JsonObject jsonObject = new JsonObject();
                if (split.length > 1) {
                    jsonObject.addProperty("cloudName", split[0]);
                    jsonObject.addProperty("appEnv", split[1]);
                }
                RequestBody requestBody = RequestBody.create(MEDIA_JSON, String.valueOf(jsonObject));
                Request request = new Request.Builder().url(BASE_GET_URL).post(requestBody).build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("RenlaroSdk", "The network request timed out. Please check the network");
                        // Here onFailure forwards the exception's own message, unlike the fixed
                        // text on the direct path.
                        getCameraRegistrationResult.onError(4001, e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        result = result.replace("parse fail.", "");
                        Gson gson = new Gson();
                        try {
                            BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                            Log.e("RenlaroSdk", "getCameraRegistrationResult succeed : " + baseResponse.getData().toString());
                            if (baseResponse != null && baseResponse.isResult()) {
                                JsonObject dataJson = beanToJsonObject(baseResponse.getData());
                                // mAppEnv and BASE_URL are written before the recursive call so
                                // that its check passes and it sends the real request. If the
                                // returned url is empty, BASE_URL stays empty and the recursive
                                // call performs the lookup again.
                                if (dataJson.has("url")) {
                                    mAppEnv = appEnv;
                                    BASE_URL = dataJson.get("url").getAsString();
                                    // The recursive call runs on OkHttp's background thread,
                                    // enqueues the registration request and passes the same
                                    // callback object through.
                                    getCameraRegistrationResult(appEnv, deviceId, cameraSn, imei, getCameraRegistrationResult);
                                } else {
                                    getCameraRegistrationResult.onError(4001, baseResponse.getData().toString());
                                }
                            } else {
                                // A false result flag reports the answer's error text, while a
                                // successful answer without url reports the text of its data.
                                getCameraRegistrationResult.onError(4001, baseResponse.getError());
                            }
                        } catch (Exception e) {
                            getCameraRegistrationResult.onError(4001, e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            getCameraRegistrationResult.onError(4001, e.getMessage());
        }
    }

    //获取IPC inviteToken
    public void getCameraInviteToken(String appEnv, String imei, String timeZone, CameraCallBack.getInviteTokenCallback2 getInviteTokenCallback) {
        // Asks the cloud for an invite token for imei in the given time zone and returns
        // inviteToken, deviceId and cameraSn. Missing fields arrive as "", never null. Errors pass
        // the server's error text, an exception message or the fixed timeout text, with no numeric
        // code.
        try {
            if (!TextUtils.isEmpty(BASE_URL) && TextUtils.equals(mAppEnv, appEnv)) {
                JsonObject jsonObject = new JsonObject();
                // For imei "i" and timeZone "T" the body is {"imei":"i","timezone":"T"}; note the
                // lowercase key. Gson's addProperty stores a null value as JSON null.
                jsonObject.addProperty("imei", imei);
                jsonObject.addProperty("timezone", timeZone);
                RequestBody requestBody = RequestBody.create(MEDIA_JSON, String.valueOf(jsonObject));
                // POSTs the body to the formatted invite_token address,
                // "B/camera_cloud/invite_token" for BASE_URL "B".
                Request request = new Request.Builder().url(String.format(BASE_URL_INVITE_TOKEN, BASE_URL)).post(requestBody).build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (getInviteTokenCallback != null) {
                            getInviteTokenCallback.onError("The network request timed out. Please check the network");
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        result = result.replace("parse fail.", "");
                        Gson gson = new Gson();
                        try {
                            BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                            if (baseResponse != null && baseResponse.isResult()) {
                                JsonObject dataJson = beanToJsonObject(baseResponse.getData());
                                String inviteToken = "";
                                String deviceId = "";
                                String cameraSn = "";
                                // Each field is read only if its key exists. getAsString throws
                                // for an object, array or null value, and the catch turns that
                                // into onError.
                                if (dataJson.has("inviteToken")) {
                                    inviteToken = dataJson.get("inviteToken").getAsString();
                                }
                                if (dataJson.has("deviceId")) {
                                    deviceId = dataJson.get("deviceId").getAsString();
                                }
                                if (dataJson.has("cameraSn")) {
                                    cameraSn = dataJson.get("cameraSn").getAsString();
                                }
                                // Called even when all three keys were missing, in which case it
                                // receives three empty strings.
                                getInviteTokenCallback.onSuccess(inviteToken, deviceId, cameraSn);
                            } else {
                                getInviteTokenCallback.onError(baseResponse.getError());
                            }
                        } catch (Exception e) {
                            getInviteTokenCallback.onError(e.getMessage());
                        }
                    }
                });
            } else {
                // Lookup path. Its body is the same as in getCameraRegistrationResult; only the
                // error reporting differs.
                String[] split = appEnv.split(",");
                JsonObject jsonObject = new JsonObject();
                if (split.length > 1) {
                    jsonObject.addProperty("cloudName", split[0]);
                    jsonObject.addProperty("appEnv", split[1]);
                }
                RequestBody requestBody = RequestBody.create(MEDIA_JSON, String.valueOf(jsonObject));
                Request request = new Request.Builder().url(BASE_GET_URL).post(requestBody).build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("RenlaroSdk", "The network request timed out. Please check the network");
                        getInviteTokenCallback.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        result = result.replace("parse fail.", "");
                        Gson gson = new Gson();
                        try {
                            BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                            if (baseResponse != null && baseResponse.isResult()) {
                                JsonObject dataJson = beanToJsonObject(baseResponse.getData());
                                if (dataJson.has("url")) {
                                    mAppEnv = appEnv;
                                    BASE_URL = dataJson.get("url").getAsString();
                                    // Re-entry after the url is stored. The direct path then sends
                                    // the token request with the original imei, time zone and
                                    // callback.
                                    getCameraInviteToken(appEnv, imei, timeZone, getInviteTokenCallback);
                                } else {
                                    // A successful lookup answer without url ends here with the
                                    // answer's error text, and the token request is never sent.
                                    getInviteTokenCallback.onError(baseResponse.getError());
                                }
                            } else {
                                getInviteTokenCallback.onError(baseResponse.getError());
                            }
                        } catch (Exception e) {
                            getInviteTokenCallback.onError(e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            getInviteTokenCallback.onError(e.getMessage());
        }

    }

    /**
     * Fetches the latest avatar for deviceId by GET and returns data.cameraImage as a string, or
     * "" when that key is missing. It uses the same resolve-then-recurse sequence as the other
     * cloud methods.
     */
    public void getCameraAvatar(String appEnv, String deviceId, CameraCallBack.getCameraAvatar getCameraAvatar) {
        try {
            if (!TextUtils.isEmpty(BASE_URL) && TextUtils.equals(mAppEnv, appEnv)) {
                // With BASE_URL "B" and deviceId "d" the URL is
                // "B/camera_cloud/get_latest_avatar?deviceId=d".
                Request request = new Request.Builder().url(String.format(BASE_URL_CAMERA_AVATAR, BASE_URL) + "?deviceId=" + deviceId).get().build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (getCameraAvatar != null) {
                            getCameraAvatar.onError("The network request timed out. Please check the network");
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        result = result.replace("parse fail.", "");
                        Gson gson = new Gson();
                        try {
                            BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                            if (baseResponse != null && baseResponse.isResult()) {
                                JsonObject dataJson = beanToJsonObject(baseResponse.getData());
                                String cameraImage = "";
                                // A null data object becomes {} in beanToJsonObject, so the
                                // callback then succeeds with "" instead of failing.
                                if (dataJson.has("cameraImage")) {
                                    cameraImage = dataJson.get("cameraImage").getAsString();
                                }
                                getCameraAvatar.onSuccess(cameraImage);
                            } else {
                                getCameraAvatar.onError(baseResponse.getError());
                            }
                        } catch (Exception e) {
                            getCameraAvatar.onError(e.getMessage());
                        }
                    }
                });
            } else {
                String[] split = appEnv.split(",");
                JsonObject jsonObject = new JsonObject();
                if (split.length > 1) {
                    jsonObject.addProperty("cloudName", split[0]);
                    jsonObject.addProperty("appEnv", split[1]);
                }
                RequestBody requestBody = RequestBody.create(MEDIA_JSON, String.valueOf(jsonObject));
                Request request = new Request.Builder().url(BASE_GET_URL).post(requestBody).build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("RenlaroSdk", "The network request timed out. Please check the network");
                        getCameraAvatar.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        result = result.replace("parse fail.", "");
                        Gson gson = new Gson();
                        try {
                            BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                            if (baseResponse != null && baseResponse.isResult()) {
                                JsonObject dataJson = beanToJsonObject(baseResponse.getData());
                                if (dataJson.has("url")) {
                                    mAppEnv = appEnv;
                                    BASE_URL = dataJson.get("url").getAsString();
                                    // Re-entry once BASE_URL and mAppEnv are stored; this time the
                                    // direct path sends the avatar request.
                                    getCameraAvatar(appEnv, deviceId, getCameraAvatar);
                                } else {
                                    getCameraAvatar.onError(baseResponse.getError());
                                }
                            } else {
                                getCameraAvatar.onError(baseResponse.getError());
                            }
                        } catch (Exception e) {
                            getCameraAvatar.onError(e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            getCameraAvatar.onError(e.getMessage());
        }

    }


    /**
     * Fetches camera details for deviceId and maps the whole data object onto CameraBaseInfo with
     * Gson. Fields are matched by that class's field names or their Gson annotations, and keys
     * without a matching field are dropped.
     */
    public void getAboutCameraInfo(String appEnv, String deviceId, CameraCallBack.getAboutCameraInfo getAboutCameraInfo) {
        try {
            // With BASE_URL "B" and deviceId "d" the request goes to
            // "B/camera_cloud/get_about_camera_info?deviceId=d".
            if (!TextUtils.isEmpty(BASE_URL) && TextUtils.equals(mAppEnv, appEnv)) {
                Request request = new Request.Builder().url(String.format(BASE_URL_ABOUT_CAMERA_INFO, BASE_URL) + "?deviceId=" + deviceId).get().build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (getAboutCameraInfo != null) {
                            getAboutCameraInfo.onError("The network request timed out. Please check the network");
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        result = result.replace("parse fail.", "");
                        Gson gson = new Gson();
                        try {
                            BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                            if (baseResponse != null && baseResponse.isResult()) {
                                JsonObject dataJson = beanToJsonObject(baseResponse.getData());
                                // Data is turned into a JsonObject and back into text before
                                // mapping. An empty data object still gives an instance whose
                                // fields keep their default values.
                                CameraBaseInfo cameraBaseInfo = gson.fromJson(dataJson.toString(), CameraBaseInfo.class);
                                if (cameraBaseInfo != null) {
                                    getAboutCameraInfo.onSuccess(cameraBaseInfo);
                                } else {
                                    getAboutCameraInfo.onError(baseResponse.getError());
                                }
                            } else {
                                getAboutCameraInfo.onError(baseResponse.getError());
                            }
                        } catch (Exception e) {
                            getAboutCameraInfo.onError(e.getMessage());
                        }
                    }
                });
            } else {
                String[] split = appEnv.split(",");
                JsonObject jsonObject = new JsonObject();
                if (split.length > 1) {
                    jsonObject.addProperty("cloudName", split[0]);
                    jsonObject.addProperty("appEnv", split[1]);
                }
                RequestBody requestBody = RequestBody.create(MEDIA_JSON, String.valueOf(jsonObject));
                Request request = new Request.Builder().url(BASE_GET_URL).post(requestBody).build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("RenlaroSdk", "The network request timed out. Please check the network");
                        getAboutCameraInfo.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        result = result.replace("parse fail.", "");
                        Gson gson = new Gson();
                        try {
                            BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                            if (baseResponse != null && baseResponse.isResult()) {
                                JsonObject dataJson = beanToJsonObject(baseResponse.getData());
                                if (dataJson.has("url")) {
                                    mAppEnv = appEnv;
                                    BASE_URL = dataJson.get("url").getAsString();
                                    // Re-entry after the lookup; deviceId and the callback are
                                    // forwarded unchanged.
                                    getAboutCameraInfo(appEnv, deviceId, getAboutCameraInfo);
                                } else {
                                    getAboutCameraInfo.onError(baseResponse.getError());
                                }
                            } else {
                                getAboutCameraInfo.onError(baseResponse.getError());
                            }
                        } catch (Exception e) {
                            getAboutCameraInfo.onError(e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            getAboutCameraInfo.onError(e.getMessage());
        }

    }

    /**
     * Requests credentials for userId by GET and returns certificateId, certificatePem,
     * privateKey, endpoint and region, each "" when its key is missing. The values go straight to
     * the callback as strings, and nothing in this class keeps them.
     */
    public void getCertificate(String appEnv, String userId, CameraCallBack.getCertificateCallback getCertificateCallback) {
        try {
            if (!TextUtils.isEmpty(BASE_URL) && TextUtils.equals(mAppEnv, appEnv)) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("userId", userId);
                RequestBody.create(MEDIA_JSON, String.valueOf(jsonObject));
                // userId travels only in the query string: "B/camera_cloud/get_iotc_info?userId=u"
                // for BASE_URL "B" and userId "u". The GET carries no body.
                Request request = new Request.Builder().url(String.format(BASE_URL_IOTC_INFO, BASE_URL) + "?userId=" + userId).get().build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (getCertificateCallback != null) {
                            getCertificateCallback.onError("The network request timed out. Please check the network");
                        }

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        result = result.replace("parse fail.", "");
                        Gson gson = new Gson();
                        try {
                            BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                            if (baseResponse != null && baseResponse.isResult()) {
                                JsonObject dataJson = beanToJsonObject(baseResponse.getData());
                                String certificateId = "";
                                String certificatePem = "";
                                String privateKey = "";
                                String endpoint = "";
                                String region = "";
                                // Like the other cloud readers, each key is checked with has()
                                // first, so a partial answer still succeeds with empty strings for
                                // the missing parts.
                                if (dataJson.has("certificateId")) {
                                    certificateId = dataJson.get("certificateId").getAsString();
                                }
                                if (dataJson.has("certificatePem")) {
                                    certificatePem = dataJson.get("certificatePem").getAsString();
                                }
                                if (dataJson.has("privateKey")) {
                                    privateKey = dataJson.get("privateKey").getAsString();
                                }
                                if (dataJson.has("endpoint")) {
                                    endpoint = dataJson.get("endpoint").getAsString();
                                }
                                if (dataJson.has("region")) {
                                    region = dataJson.get("region").getAsString();
                                }
                                // The callback takes the values in a fixed order: id, PEM, key,
                                // endpoint, region.
                                getCertificateCallback.onSuccess(certificateId, certificatePem, privateKey, endpoint, region);
                            } else {
                                getCertificateCallback.onError(baseResponse.getError());
                            }
                        } catch (Exception e) {
                            getCertificateCallback.onError(e.getMessage());
                        }
                    }
                });
            } else {
                String[] split = appEnv.split(",");
                JsonObject jsonObject = new JsonObject();
                if (split.length > 1) {
                    jsonObject.addProperty("cloudName", split[0]);
                    jsonObject.addProperty("appEnv", split[1]);
                }
                RequestBody requestBody = RequestBody.create(MEDIA_JSON, String.valueOf(jsonObject));
                Request request = new Request.Builder().url(BASE_GET_URL).post(requestBody).build();
                Call call = okHttpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.i("RenlaroSdk", "The network request timed out. Please check the network");
                        getCertificateCallback.onError(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String result = response.body().string();
                        result = result.replace("parse fail.", "");
                        Gson gson = new Gson();
                        try {
                            BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                            if (baseResponse != null && baseResponse.isResult()) {
                                JsonObject dataJson = beanToJsonObject(baseResponse.getData());
                                if (dataJson.has("url")) {
                                    mAppEnv = appEnv;
                                    BASE_URL = dataJson.get("url").getAsString();
                                    // Re-entry after the lookup; userId and the callback are
                                    // forwarded unchanged.
                                    getCertificate(appEnv, userId, getCertificateCallback);
                                } else {
                                    getCertificateCallback.onError(baseResponse.getError());
                                }
                            } else {
                                getCertificateCallback.onError(baseResponse.getError());
                            }
                        } catch (Exception e) {
                            getCertificateCallback.onError(e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            getCertificateCallback.onError(e.getMessage());
        }

    }


    //向设备下发inviteToken
    public void addCameraWithInviteToken(String inviteToken, CameraCallBack.addInviteTokenCallback addInviteTokenCallback) {
        // Sends the invite token to the camera's access point, adding the cloud base address when
        // one is known, and returns the camera's cameraUid and cameraSn. Unlike the cloud methods
        // it never looks up BASE_URL itself. The baseUrl key is therefore present only if an
        // earlier cloud call or getBaseUrl has filled it.
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("inviteToken", inviteToken);
            if (!TextUtils.isEmpty(BASE_URL)) {
                // A slash is appended, so BASE_URL "B" is sent as "B/".
                jsonObject.addProperty("baseUrl", BASE_URL + "/");
            }
            RequestBody requestBody = RequestBody.create(MEDIA_JSON, String.valueOf(jsonObject));
            Request request = new Request.Builder().url(DEVICE_URL_INVITE_TOKEN).post(requestBody).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (addInviteTokenCallback != null) {
                        addInviteTokenCallback.onError("The network request timed out. Please check the network");
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    result = result.replace("parse fail.", "");
                    Gson gson = new Gson();
                    try {
                        BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                        if (baseResponse != null && baseResponse.isResult()) {
                            JsonObject dataJson = beanToJsonObject(baseResponse.getData());
                            // Unlike the cloud readers, a missing key gives null here rather than
                            // "".
                            String cameraUid = dataJson.has("cameraUid") ? dataJson.get("cameraUid").getAsString() : null;
                            String cameraSn = dataJson.has("cameraSn") ? dataJson.get("cameraSn").getAsString() : null;
                            addInviteTokenCallback.onSuccess(cameraUid, cameraSn);
                        } else {
                            addInviteTokenCallback.onError(baseResponse.getError());
                        }

                    } catch (Exception e) {
                        addInviteTokenCallback.onError(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            addInviteTokenCallback.onError(e.getMessage());
        }
    }

    //设置WiFi信息
    public void addCameraWithWiFiSsid(String ssid, String password, boolean isStatic, String ipaddr, String netmask, String gateway, String dns, CameraCallBack.addCameraWithWiFiSsid callback) {
        // Sends Wi-Fi credentials to the camera and reports only success or an error message. For
        // DHCP the body is {"ssid":…,"password":…,"proto":"dhcp"}. When isStatic is true, ipaddr,
        // netmask, gateway and dns are added and proto becomes "static". The four address
        // arguments are ignored when isStatic is false.
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("ssid", ssid);
            jsonObject.addProperty("password", password);
            String proto;
            if (isStatic) {
                proto = "Static";
                jsonObject.addProperty("ipaddr", ipaddr);
                jsonObject.addProperty("netmask", netmask);
                jsonObject.addProperty("gateway", gateway);
                jsonObject.addProperty("dns", dns);
            } else {
                proto = "DHCP";
            }
            // The names are lowercased, so the device receives "static" or "dhcp". toLowerCase
            // uses the default locale, but these letters come out the same in every locale.
            jsonObject.addProperty("proto", proto.toLowerCase());
            RequestBody requestBody = RequestBody.create(MEDIA_JSON, String.valueOf(jsonObject));
            Request request = new Request.Builder().url(DEVICE_URL_SET_WIFI).post(requestBody).build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        callback.onError("The network request timed out. Please check the network");
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    result = result.replace("parse fail.", "");
                    Gson gson = new Gson();
                    try {
                        BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                        if (baseResponse != null && baseResponse.isResult()) {
                            // Success depends on the result flag alone; the answer's data is not
                            // read.
                            callback.onSuccess();
                        } else {
                            callback.onError(baseResponse.getError());
                        }

                    } catch (Exception e) {
                        callback.onError(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            callback.onError(e.getMessage());
        }
    }

    //获取WiFi列表
    public void getCameraSearchWiFiList(CameraCallBack.addCameraGetWiFiList callBack) {
        try {
            // Asks the camera for the access points it can see and returns them as a list of
            // DeviceWifi. A network failure here passes the exception message, not the fixed
            // timeout text used by the other device calls.
            Request request = new Request.Builder().url(DEVICE_URL_APSCAN).get().build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callBack != null) {
                        callBack.onError(e.getMessage());
                    }

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    result = result.replace("parse fail.", "");
                    Gson gson = new Gson();
                    try {
                        BaseResponse baseResponse = gson.fromJson(result, BaseResponse.class);
                        if (baseResponse != null && baseResponse.isResult()) {
                            // getData() is written back to JSON and read again with a TypeToken so
                            // that each element becomes a DeviceWifi. Data that is not a JSON
                            // array makes Gson throw, and the catch reports it. Null data
                            // serialises to "null" and parses to null.
                            ArrayList deviceWiFiList = gson.fromJson(gson.toJson(baseResponse.getData()), new TypeToken<List<DeviceWifi>>() {
                            }.getType());
                            // An empty array gives an empty list, which still counts as success.
                            // Only a null result goes to onError.
                            if (deviceWiFiList != null) {
                                callBack.onSuccess(deviceWiFiList);
                            } else {
                                callBack.onError(baseResponse.getError());
                            }
                        } else {
                            callBack.onError(baseResponse.getError());
                        }
                    } catch (Exception e) {
                        callBack.onError(e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            callBack.onError(e.getMessage());
        }
    }


    /**
     * Converts any value Gson can serialise into a JsonObject by writing it to JSON and parsing it
     * back. null gives an empty object, so the callers' has() checks simply fail. A value that
     * serialises to something other than an object, such as an array, string or number, makes
     * getAsJsonObject throw IllegalStateException. Every caller handles that inside its own try
     * block.
     */
    public static JsonObject beanToJsonObject(Object bean) {
        JsonParser parser = new JsonParser();
        Gson gson = new Gson();
        if (bean == null) {
            return new JsonObject();
        }
        return parser.parse(gson.toJson(bean)).getAsJsonObject();
    }

    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory sSLSocketFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new TrustAllCerts()}, new SecureRandom());
            sSLSocketFactory = sc.getSocketFactory();
        } catch (Exception ignored) {

        }
        return sSLSocketFactory;
    }


    private static class TrustAllCerts implements X509TrustManager {
        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) throws CertificateException {

        }

        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return new java.security.cert.X509Certificate[0];
        }
    }
}
