package com.syvolin.yicamerasdkcore.bean;

/**
 * The cloud's answer to the user check: its code, and whether the user is verified.
 */
public class UserVerifyBean {
    public int code;
    public boolean data;
}
