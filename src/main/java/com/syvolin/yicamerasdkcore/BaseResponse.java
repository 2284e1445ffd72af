package com.syvolin.yicamerasdkcore;

/**
 * The cloud's answer: a code (YiCameraSdkService.HTTPCODE_SUCCESS on success), a message and the
 * data.
 */
public class BaseResponse<T> {
    public int code;
    public String msg;
    public T data;

    public BaseResponse(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }
}
