/*
 * Declares the camera cloud's REST endpoints for Retrofit, each returning an RxJava Single. Paths
 * are relative to the base URL YiCameraHttp gives its Retrofit. That client also adds the identity
 * headers, so no method here takes them. Most answers are wrapped in BaseResponse with data either
 * as a bean or as a raw JsonElement for the caller to parse. GET and DELETE calls send their
 * arguments as query parameters; POST calls send a body serialized by the client's Gson converter.
 */
package com.syvolin.yicamerasdkcore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import com.syvolin.yicamerasdkcore.bean.ServerDevicePostInfo;
import com.syvolin.yicamerasdkcore.bean.UpgradeCloudInfo;
import com.syvolin.yicamerasdkcore.device.CameraDevice;

import java.util.List;

import io.reactivex.Single;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The camera cloud's REST API.
 */
public interface YiCameraApi {

    /**
     * data is left as raw JSON, so the caller picks the code out itself.
     */
    @GET("v1/bind/code")
    Single<BaseResponse<JsonElement>> getBindCode(@Query("did") String did);

    @GET("v1/bind/check")
    Single<BaseResponse<JsonElement>> checkBindCode(@Query("bindCode") String bindCode);

    /**
     * The only endpoint whose data Gson maps straight to a device type.
     */
    @GET("v1/devices")
    Single<BaseResponse<List<CameraDevice>>> getCameraList();

    /**
     * Alerts of all the user's devices in the from/to window. The limit and expire values go to
     * the server unchanged.
     */
    @GET("v1/alerts")
    Single<BaseResponse<JsonElement>> getAlert(@Query("from") long start, @Query("to") long end,
                                               @Query("limit") int limit, @Query("expire") int urlExpireMinutes);

    @GET("v1/devices/pincode/check")
    Single<BaseResponse<JsonElement>> checkPincode(@Query("uid") String uid, @Query("pincode") String code);

    /**
     * Removes by uid passed as a query parameter; DELETE here carries no body.
     */
    @DELETE("v1/devices")
    Single<BaseResponse<JsonElement>> deleteCamera(@Query("uid") String uid);

    @GET("v1/devices/push")
    Single<BaseResponse<CameraPushStruct>> getCameraPush(@Query("uid") String uid);

    /**
     * Takes an arbitrary JsonObject, so the caller is responsible for the body's field names.
     */
    @POST("v1/devices/push")
    Single<BaseResponse<JsonElement>> updateCameraPush(@Body JsonObject body);

    @POST("v1/devices/edit")
    Single<BaseResponse<JsonElement>> editCamera(@Body CameraUpdateInfo body);

    @POST("v1/devices/pincode")
    Single<BaseResponse<JsonElement>> setPincode(@Body PincodeInfo body);

    /**
     * Answers with raw JSON for the device whose uid is queried.
     */
    @GET("v1/devices/tnp")
    Single<BaseResponse<JsonElement>> getDeviceInfo(@Query("uid") String uid);

    @GET("v1/firmware")
    Single<BaseResponse<FirmwareUpdateInfo>> getFirmware(@Query("uid") String uid, @Query("sname") String sname,
                                                         @Query("version") String version, @Query("protocol") String protocol);

    @GET("v1/users/openid")
    Single<BaseResponse<OpenIdInfo>> getOpenId(@Query("appId") String appid, @Query("token") String token);

    @GET("v1/devices/password")
    Single<BaseResponse<JsonElement>> getCameraPasswordWithPincode(@Query("uid") String uid, @Query("pincode") String pincode);

    @GET("v1/cloud/videos")
    Single<BaseResponse<JsonElement>> getCloudVideoInfo(@Query("uid") String uid, @Query("from") long startDate,
                                                        @Query("to") long endDate, @Query("type") String cloudType);

    /**
     * Unlike most calls, data is a plain String.
     */
    @DELETE("v1/cloud/videos")
    Single<BaseResponse<String>> deleteCloudInfo(@Query("uid") String uid, @Query("from") long timestamp, @Query("to") long endDate);

    /**
     * Days that hold cloud video for one device within the window, returned as QuickViewDay items.
     */
    @GET("v1/cloud/days")
    Single<BaseResponse<List<QuickViewDay>>> getCloudVideoDates(@Query("uid") String uid, @Query("from") long startDate,
                                                               @Query("to") long endDate);

    @GET("v1/cloud/images")
    Single<BaseResponse<CloudImageInfoObject>> getCloudImages(@Query("uid") String uid, @Query("from") long startDate,
                                                             @Query("to") long endDate, @Query("type") String cloudType);

    /**
     * The request body and the typed reply are both beans, which Gson converts in each direction.
     */
    @POST("v1/cloud/switch")
    Single<BaseResponse<ChangeCloudBean>> changeCloudService(@Body ChangeCloudInfo body);

    @GET("v1/cloud/status")
    Single<BaseResponse<CloudStatusBean>> getCloudStatus(@Query("uid") String uid);

    @POST("v1/orders/cancel")
    Single<BaseResponse<String>> getOrderCancel(@Body OrderCodeInfo body);

    @POST("v1/orders/renew")
    Single<BaseResponse<String>> getOrderRenew(@Body OrderCodeInfo body);

    @POST("v1/orders/upgrade")
    Single<BaseResponse<String>> getOrderUpgrade(@Body UpgradeCloudInfo body);

    /**
     * The demo order calls send the order code and a numeric user id as query parameters on GET,
     * whereas the calls above POST a body.
     */
    @GET("v1/demo/orders/cancel")
    Single<BaseResponse<String>> getOrderCancelDemo(@Query("orderCode") String oid, @Query("userid") long userid);

    @GET("v1/demo/orders/renew")
    Single<BaseResponse<String>> getOrderRenewDemo(@Query("orderCode") String oid, @Query("userid") long userid);

    @GET("v1/demo/orders/upgrade")
    Single<BaseResponse<String>> getOrderUpgradeDemo(@Query("orderCode") String oid, @Query("userid") long userid);

    /**
     * Not wrapped in BaseResponse: the caller gets the whole JSON document and must find any code
     * inside it.
     */
    @GET("v1/users/verify")
    Single<JsonElement> getUserVerify();

    @GET("v1/abilities")
    Single<BaseResponse<List<DeviceFeatureBean>>> getAbilityObtain(@Query("models") String models);

    /**
     * Sends no parameters or body; only the identity headers added by the client identify the
     * user.
     */
    @POST("v1/users/token")
    Single<BaseResponse<JsonElement>> refreshToken();

    /**
     * Several uids travel in a single query string, whose format the caller builds.
     */
    @GET("v1/devices/params")
    Single<BaseResponse<JsonElement>> getDevicesInfo(@Query("uids") String uids);

    @POST("v1/devices/params")
    Single<BaseResponse<JsonElement>> setDevicesInfo(@Body ServerDevicePostInfo body);
}
