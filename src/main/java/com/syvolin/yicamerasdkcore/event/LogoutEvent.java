/*
 * Event carrying one int code, expected to be one of the three constants below; the constructor
 * does not check the value.
 */
package com.syvolin.yicamerasdkcore.event;

public class LogoutEvent {

    public int mMiYiLogout;
    public static final int MiLogout = 1;
    public static final int YiLogoutAccountExpired = 2;
    public static final int YiLogoutAccountDelete = 3;
    public LogoutEvent(int miYiLogout) {
        mMiYiLogout = miYiLogout;
    }
}
