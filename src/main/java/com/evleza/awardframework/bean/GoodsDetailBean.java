/*
 * Mirrors the product-detail response as nested holders: an outer status and message, then Data
 * with the product's StoreInfo, its attribute list, a map of variants and the user's coin balance.
 * To find a variant, take one chosen value from each ProductAttr in list order, join them with
 * commas and look that string up in productValue. Each class only stores and returns values. No
 * field is checked, parsed or copied, and all amounts stay strings.
 */
package com.evleza.awardframework.bean;

import java.util.List;
import java.util.Map;

/** 商品详情：GET /api/product/detail/{id} 的返回 */
public class GoodsDetailBean {
    /** "200" 为成功 */
    private String status;
    private String msg;
    private Data data;

    /**
     * Compare the returned text with "200" using equals. It is a string, so a numeric comparison
     * needs a parse first, and the value is null when the response had no status.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /** 返回的 data */
    public static class Data {
        private StoreInfo storeInfo;
        private List<ProductAttr> productAttr;
        /** 规格值，key 为各属性所选值按 productAttr 顺序用 "," 连接 */
        private Map<String, ProductValue> productValue;
        /** 用户金币余额 */
        private String nowMoney;

        public StoreInfo getStoreInfo() {
            return storeInfo;
        }

        public void setStoreInfo(StoreInfo storeInfo) {
            this.storeInfo = storeInfo;
        }

        /**
         * Returns the stored list rather than a copy. Its order is the order the variant key's
         * values must follow.
         */
        public List<ProductAttr> getProductAttr() {
            return productAttr;
        }

        public void setProductAttr(List<ProductAttr> productAttr) {
            this.productAttr = productAttr;
        }

        /**
         * Worked case: with attributes Color [red, blue] and Size [S, M], choosing blue and M
         * looks up key "blue,M". Joining the values in any order other than productAttr's misses
         * the entry, and get then returns null.
         */
        public Map<String, ProductValue> getProductValue() {
            return productValue;
        }

        public void setProductValue(Map<String, ProductValue> productValue) {
            this.productValue = productValue;
        }

        /**
         * The balance is kept as text like every amount here, so arithmetic needs a parse, and
         * that parse fails on null or non-numeric input.
         */
        public String getNowMoney() {
            return nowMoney;
        }

        public void setNowMoney(String nowMoney) {
            this.nowMoney = nowMoney;
        }
    }

    /** 商品信息 */
    public static class StoreInfo {
        private String store_name;
        private String price;
        /** 金币价格 */
        private String gem_number;
        /** 销量 */
        private String ficti;
        /** 商品详情 HTML */
        private String description;
        private List<String> slider_image;
        private String image;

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

        public String getGem_number() {
            return gem_number;
        }

        public void setGem_number(String gem_number) {
            this.gem_number = gem_number;
        }

        public String getFicti() {
            return ficti;
        }

        public void setFicti(String ficti) {
            this.ficti = ficti;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Returns the stored list itself, which is null when the response had no such key.
         */
        public List<String> getSlider_image() {
            return slider_image;
        }

        public void setSlider_image(List<String> slider_image) {
            this.slider_image = slider_image;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }

    /** 一个属性及其可选值 */
    public static class ProductAttr {
        private String attr_name;
        /**
         * Each entry is one selectable value. The chosen entry goes into the comma-joined variant
         * key at this attribute's position.
         */
        private List<String> attr_values;

        public String getAttr_name() {
            return attr_name;
        }

        public void setAttr_name(String attr_name) {
            this.attr_name = attr_name;
        }

        public List<String> getAttr_values() {
            return attr_values;
        }

        public void setAttr_values(List<String> attr_values) {
            this.attr_values = attr_values;
        }
    }

    /** 一个规格（属性值组合） */
    public static class ProductValue {
        private String price;
        private String pay_gemstone;
        private String unique;
        /** 所选属性值，"," 连接 */
        private String suk;
        private String image;
        private String stock;

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPay_gemstone() {
            return pay_gemstone;
        }

        public void setPay_gemstone(String pay_gemstone) {
            this.pay_gemstone = pay_gemstone;
        }

        public String getUnique() {
            return unique;
        }

        public void setUnique(String unique) {
            this.unique = unique;
        }

        public String getSuk() {
            return suk;
        }

        public void setSuk(String suk) {
            this.suk = suk;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        /**
         * Stock arrives as text, so parse it before checking for zero, and expect null when it is
         * absent.
         */
        public String getStock() {
            return stock;
        }

        public void setStock(String stock) {
            this.stock = stock;
        }
    }
}
