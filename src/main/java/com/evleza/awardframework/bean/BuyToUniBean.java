/*
 * Plain mutable holder for one purchase: each value is set through its setter and read back
 * through the matching getter, with nothing checked or derived in between. Every field is text, so
 * amounts and counts come in and go out as strings, and a field that was never set stays null.
 */
package com.evleza.awardframework.bean;

/**
 * 购买信息：转成 JSON 作为 "buy" 事件的 detail 交给 JS，所以每个字段都要有 getter。
 */
public class BuyToUniBean {
    private String num;
    /** "yqs" 金币购买 "xj" 现金购买 */
    private String paytype;
    private String price;
    private String gemNum;
    private String unique;
    private String user_gemstone;
    private String[] sku;

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPaytype() {
        return paytype;
    }

    public void setPaytype(String paytype) {
        this.paytype = paytype;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGemNum() {
        return gemNum;
    }

    public void setGemNum(String gemNum) {
        this.gemNum = gemNum;
    }

    public String getUnique() {
        return unique;
    }

    public void setUnique(String unique) {
        this.unique = unique;
    }

    public String getUser_gemstone() {
        return user_gemstone;
    }

    public void setUser_gemstone(String user_gemstone) {
        this.user_gemstone = user_gemstone;
    }

    /**
     * Hands out the stored array itself rather than a copy, so changing its elements changes this
     * bean.
     */
    public String[] getSku() {
        return sku;
    }

    public void setSku(String[] sku) {
        this.sku = sku;
    }
}
