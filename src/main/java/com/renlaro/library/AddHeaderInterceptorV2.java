/*
 * OkHttp interceptor that adds an Authorization header to each outgoing request. It encrypts
 * "renlaro" followed by the current time in milliseconds with AESUtils and sends the token
 * followed by "@" and that same time. Everything else in the request passes through unchanged.
 */
package com.renlaro.library;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddHeaderInterceptorV2 implements Interceptor {
    private final String TAG = "AddHeaderInterceptorV2";
    private Context mContext;

    public AddHeaderInterceptorV2() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Request.Builder requestBuilder = originalRequest.newBuilder();

        long nowTime = System.currentTimeMillis();
        String authInfo = "renlaro" + nowTime;
        String token = AESUtils.encrypt("AES_KEY_16_CHARS",authInfo);

        // A null or empty token sends the request without the header instead of failing.
        if(!TextUtils.isEmpty(token)){
            // For example, at time 1000 the value is the encryption of "renlaro1000" followed by
            // "@1000".
            requestBuilder.addHeader("Authorization", token + "@" + nowTime);
            Log.d(TAG, "Authorization header added");
        }
        Request request = requestBuilder.build();
        return chain.proceed(request);
    }
}
