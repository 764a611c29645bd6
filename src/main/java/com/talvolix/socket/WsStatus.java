/*
 * Three connection states: connecting, connected, and failed to connect.
 */
package com.talvolix.socket;

/**
 * WebSocket 连接状态
 */
public enum WsStatus {
    CONNECTING, CONNECT_SUCCESS, CONNECT_FAIL
}
