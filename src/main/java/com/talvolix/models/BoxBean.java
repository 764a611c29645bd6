/*
 * Box message payload that carries only a numeric id, filled through its setter.
 */
package com.talvolix.models;

/**
 * 盒子消息内容（type 6 的 content）。
 */
public class BoxBean {
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
