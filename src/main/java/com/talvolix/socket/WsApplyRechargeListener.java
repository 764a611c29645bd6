package com.talvolix.socket;

/**
 * applyRecharge 的返回：成功时 bean 非空、message 为 ""；失败时 bean 为 null、message 为服务端的 msg
 */
public interface WsApplyRechargeListener {
    void applyRecharge(ApplyRechargeData bean, String message);
}
