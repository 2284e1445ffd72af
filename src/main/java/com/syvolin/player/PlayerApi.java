/*
 * Declares Retrofit endpoints for the player: one form-encoded POST that uploads a share visit
 * record, and three GETs for the newest firmware version, the share password and device info. Each
 * takes its parameters as a map and returns a Gson JsonObject in an RxJava Single.
 */
package com.syvolin.player;

import com.google.gson.JsonObject;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface PlayerApi {

    @FormUrlEncoded
    @POST("/v5/deviceshare/record")
    Single<JsonObject> uploadVisitRecord(@FieldMap Map<String, String> maps);

    @GET("/vmanager/upgrade")
    Single<JsonObject> getDeviceNewestVersion(@QueryMap Map<String, String> map);

    @GET("/v4/devices/sharepassword")
    Single<JsonObject> getDeviceSharedPassword(@QueryMap Map<String, String> map);

    @GET("/v4/tnp/device_info")
    Single<JsonObject> getTNPDeviceInfo(@QueryMap Map<String, String> map);


}
