/*
 * Three callbacks reporting authorization state, authorization errors and withdrawal outcome.
 */
package com.talvolix.socket;

/**
 * 红包提现：微信授权查询与提现的返回
 */
public interface WsWithDrawListener {
    void hasAuth(boolean auth);

    void errAuth(String msg);

    void sendMoneySuccess(Boolean status, String msg);
}
