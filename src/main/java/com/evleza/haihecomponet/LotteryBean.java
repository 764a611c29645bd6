package com.evleza.haihecomponet;

/**
 * One prize of a blind box, as the "list" of the box data JSON gives it. grade_id "1" to "4" keys
 * the grade config.
 */
public class LotteryBean {

    private int id;
    private String store_name;
    private String price;
    private String image;
    private String grade_id;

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
