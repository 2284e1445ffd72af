/*
 * Builds the Retrofit client for the camera cloud and keeps it in the static retrofit field. init
 * first hands the identity values to PostBody and then replaces retrofit with a new client. That
 * client's OkHttp interceptor sets the six X-Yi headers on each request and leaves out any that
 * are null. Responses are parsed by a Gson that uses DeviceFeatureAdapter for DeviceFeatureInfo,
 * and calls are subscribed on the io scheduler. Anything built from an earlier retrofit keeps
 * sending the earlier headers.
 */
package com.syvolin.yicamerasdkcore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syvolin.yicamerasdkcore.bean.PostBody;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureAdapter;
import com.syvolin.yicamerasdkcore.feature.DeviceFeatureInfo;

import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The HTTP client of the camera cloud. Every request carries the app's and the user's identity in
 * its headers; signed bodies carry it too (PostBody). init runs again whenever the user or the host
 * changes, and YiCameraSdkService.reset then takes the new client.
 */
public class YiCameraHttp {
    public static final String HEADER_UUID = "X-Yi-Uuid";
    public static final String HEADER_OPENID = "X-Yi-OpenId";
    public static final String HEADER_TOKEN = "X-Yi-Token";
    public static final String HEADER_APPID = "X-Yi-AppId";
    public static final String HEADER_APPPACKAGE = "X-Yi-AppPackage";
    public static final String HEADER_APPSIGN = "X-Yi-AppSign";

    /**
     * Null until the first init; each init replaces it.
     */
    public static Retrofit retrofit;

    public static void init(String uuid, String openId, String userSecret, String appId, String appPackage, String appSign, String baseUrl) {
        PostBody.setParam(uuid, appId, openId, appPackage, appSign);
        retrofit = build(uuid, openId, userSecret, appId, appPackage, appSign, baseUrl);
    }

    private static Retrofit build(String uuid, String openId, String userSecret, String appId, String appPackage, String appSign, String baseUrl) {
        // The lambda captures the values passed to build, so a client keeps its identity for life
        // and a new identity needs a new client.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            header(request, HEADER_UUID, uuid);
            header(request, HEADER_OPENID, openId);
            // The user secret travels as the token header.
            header(request, HEADER_TOKEN, userSecret);
            header(request, HEADER_APPID, appId);
            header(request, HEADER_APPPACKAGE, appPackage);
            header(request, HEADER_APPSIGN, appSign);
            return chain.proceed(request.build());
        }).build();
        Gson gson = new GsonBuilder().registerTypeAdapter(DeviceFeatureInfo.class, new DeviceFeatureAdapter()).create();
        // Retrofit rejects a base URL without a trailing slash, so one is appended: "host/api"
        // becomes "host/api/".
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }

    /**
     * header() replaces any header of the same name already on the request. A null value is
     * skipped, since OkHttp would reject it.
     */
    private static void header(Request.Builder request, String name, String value) {
        if (value != null) {
            request.header(name, value);
        }
    }
}
