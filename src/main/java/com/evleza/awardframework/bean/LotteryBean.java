/*
 * Serializable holder for one prize, with a numeric id and text fields for name, price, image and
 * grade; it only stores and returns values. No serialVersionUID is declared, so the runtime
 * computes one from the class shape, and adding or removing fields makes older serialized copies
 * unreadable.
 */
package com.evleza.awardframework.bean;

import java.io.Serializable;

/**
 * 奖品：盒子里的一件商品。作为 Intent 的 "data" 附加值传递，所以是 Serializable。
 */
public class LotteryBean implements Serializable {
    private int id;
    private String store_name;
    private String price;
    private String image;
    /** "1" 普通 "2" 幸运 "3" 商场会员 "4" 特等 */
    private String grade_id;

    /**
     * Stays 0 when never set.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }
}
