package com.syvolin.yicamerasdkcore.http;

/**
 * Errors of the HTTP layer.
 */
public class RetrofitUtil {

    /** The cloud answered with an error code. */
    public static class APIException extends Exception {
        public int code;
        public String message;

        public APIException(int code, String msg) {
            super(msg);
            this.code = code;
            this.message = msg;
        }
    }
}
