/*
 * Mutable bean for a timed red-packet notice, with one getter and one setter per field. Every
 * field is stored as a string, including the times and the amount, so arithmetic needs parsing
 * first. send_at and its getSend_at and setSend_at accessors keep the underscore, which matters to
 * JSON mappers that bind by property name.
 */
package com.talvolix.models;

/**
 * 定时（系统）红包通知：推送 m==2 的 "d" 与 sysNoticeList 列表项。时间均为秒。
 */
public class NoticeRP {
    private String id;
    private String nickname;
    private String avatar;
    private String type;
    private String content;
    private String send_at;
    /**
     * startTime, now and forecastDuration share the seconds unit, so their differences are also
     * seconds, e.g. startTime 1000 and now 940 are 60 s apart.
     */
    private String startTime;
    private String now;
    private String amount;
    private String forecastDuration;
    private String remarks;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSend_at() {
        return send_at;
    }

    public void setSend_at(String send_at) {
        this.send_at = send_at;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getNow() {
        return now;
    }

    public void setNow(String now) {
        this.now = now;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getForecastDuration() {
        return forecastDuration;
    }

    public void setForecastDuration(String forecastDuration) {
        this.forecastDuration = forecastDuration;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

}
