package com.syvolin.cloud.newCloud.event;

/**
 * 微信支付结果
 */
public class WXPayResultEvent {
    /**
     * Result code exactly as passed in; it cannot change after construction.
     */
    private int payResult;

    public WXPayResultEvent(int payResult) {
        this.payResult = payResult;
    }

    public int getPayResult() {
        return payResult;
    }

}
