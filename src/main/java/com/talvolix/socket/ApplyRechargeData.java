/*
 * isNativePayment is a string, not a boolean, so checks compare text such as "0" or "1", and any
 * other value matches neither.
 */
package com.talvolix.socket;

/**
 * 充值支付：isNativePayment "0" 时 payUrl 为网址，"1" 时为 HTML 片段。
 */
public class ApplyRechargeData {
    private String isNativePayment;
    private String payUrl;

    public String getIsNativePayment() {
        return isNativePayment;
    }

    public void setIsNativePayment(String isNativePayment) {
        this.isNativePayment = isNativePayment;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

}
