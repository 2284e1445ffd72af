package com.renlaro.library.http;

/**
 * The body of every answer of the cloud and of the camera: {"result":bool,"data":...,"error":"..."}.
 */
public class BaseResponse {
    private boolean result;
    private Object data;
    private String error;

    public boolean isResult() {
        return result;
    }

    public Object getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
