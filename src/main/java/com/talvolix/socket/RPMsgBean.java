/*
 * Serializable red-packet state held as three strings; status and amount arrive as text and must
 * be parsed by callers, for example an amount of "150" cents is 1.50 in yuan.
 */
package com.talvolix.socket;

import java.io.Serializable;

/**
 * 红包状态：id 为 red_packet_log_id，status 0-5，amount 单位分。
 */
public class RPMsgBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String status;
    private String amount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

}
