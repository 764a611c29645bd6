/*
 * Serializable bundle of red-packet sending limits: a nested SendCount holding min and max, a
 * minimum amount and a payment method string. Every value is a string, so callers must parse the
 * numbers before comparing them. Both classes fix serialVersionUID at 1L, so serialized instances
 * stay readable while the field layout stays compatible.
 */
package com.talvolix.socket;

import java.io.Serializable;

/**
 * 发红包的配置：个数范围、最小金额（分）、支付方式（含 weixin / alipay）。
 */
public class RPConfigBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private SendCount sendCount;
    private String sendMinAmount;
    private String paymentMethod;

    public SendCount getSendCount() {
        return sendCount;
    }

    public void setSendCount(SendCount sendCount) {
        this.sendCount = sendCount;
    }

    public String getSendMinAmount() {
        return sendMinAmount;
    }

    public void setSendMinAmount(String sendMinAmount) {
        this.sendMinAmount = sendMinAmount;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * Static nested so it serializes without an outer instance; nothing here enforces min being at
     * most max.
     */
    public static class SendCount implements Serializable {
        private static final long serialVersionUID = 1L;
        private String min;
        private String max;

        public String getMin() {
            return min;
        }

        public void setMin(String min) {
            this.min = min;
        }

        public String getMax() {
            return max;
        }

        public void setMax(String max) {
            this.max = max;
        }
    }

}
