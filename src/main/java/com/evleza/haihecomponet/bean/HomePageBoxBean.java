/*
 * Holds one box record as plain fields with a getter and setter for each and no other logic.
 * Nothing here checks, parses or converts any value, so every field is stored and returned exactly
 * as set. It implements Serializable so a whole record can go through Java serialization, for
 * example between Android components.
 */
package com.evleza.haihecomponet.bean;

import java.io.Serializable;
import java.util.List;

public class HomePageBoxBean implements Serializable {

    /**
     * Both ids are primitive ints, so a record whose ids were never set reads 0 rather than null,
     * unlike every String field.
     */
    private int id;
    private int category_id;
    private String box_name;
    /**
     * Prices are kept as text and nothing here parses or compares them, so any arithmetic on them
     * must convert the strings first.
     */
    private String box_price;
    private String cost_price;
    /**
     * This is the only boolean field, so its getter is named isActivity_status, while is_predict
     * is a String and keeps a plain get prefix.
     */
    private boolean activity_status;
    private String activity_title;
    private String end_time;
    private String price_range;
    private String is_predict;
    private String image;
    /**
     * Quantity and use_number are also Strings, so counts arrive and leave as text and may be null
     * when unset.
     */
    private String quantity;
    private String desc;
    private String label_id;
    private String label_name;
    private String use_number;
    /**
     * Starts as null until setProduct_image is called, so callers must handle a missing list as
     * well as an empty one.
     */
    private List<String> product_image;

    public String getLabel_id() {
        return label_id;
    }

    public void setLabel_id(String label_id) {
        this.label_id = label_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getBox_name() {
        return box_name;
    }

    public void setBox_name(String box_name) {
        this.box_name = box_name;
    }

    public String getBox_price() {
        return box_price;
    }

    public void setBox_price(String box_price) {
        this.box_price = box_price;
    }

    public String getCost_price() {
        return cost_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }

    public List<String> getProduct_image() {
        return product_image;
    }

    public void setProduct_image(List<String> product_image) {
        // The caller's list is stored as given, not copied, so later edits to that list show
        // through getProduct_image.
        this.product_image = product_image;
    }

    public boolean isActivity_status() {
        return activity_status;
    }

    public void setActivity_status(boolean activity_status) {
        this.activity_status = activity_status;
    }

    public String getActivity_title() {
        return activity_title;
    }

    public void setActivity_title(String activity_title) {
        this.activity_title = activity_title;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getPrice_range() {
        return price_range;
    }

    public void setPrice_range(String price_range) {
        this.price_range = price_range;
    }

    public String getIs_predict() {
        return is_predict;
    }

    public void setIs_predict(String is_predict) {
        this.is_predict = is_predict;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }

    public String getUse_number() {
        return use_number;
    }

    public void setUse_number(String use_number) {
        this.use_number = use_number;
    }
}
