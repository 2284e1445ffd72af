package com.syvolin.yicamerasdkcore;

/**
 * A refusal from the cloud, with its code and message.
 */
public class YiApiException extends Exception {
    /** The camera is bound to another account and can't be bound here. */
    public static final int UNABLE_BIND = 40901;

    public int code;
    public String message;

    @Override
    public String getMessage() {
        return message;
    }
}
