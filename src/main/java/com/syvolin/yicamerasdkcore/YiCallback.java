package com.syvolin.yicamerasdkcore;

/**
 * The result of an SDK call: the value, or an error code and message.
 */
public interface YiCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String msg);
}
