/*
 * Mutable red-packet payload in which every field is a string, including the numeric ones. Values
 * need parsing before arithmetic; amount "1050" is 1050 cents, which is 10.50 in whole units.
 */
package com.talvolix.models;

/**
 * 红包消息内容（type 5 的 content），金额单位分，forecastDuration 单位秒。
 */
public class RpBean {
    private String id;
    private String amount;
    private String remarks;
    private String forecastDuration;
    /**
     * Kept as given; no range or count is enforced here.
     */
    private String number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getForecastDuration() {
        return forecastDuration;
    }

    public void setForecastDuration(String forecastDuration) {
        this.forecastDuration = forecastDuration;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
