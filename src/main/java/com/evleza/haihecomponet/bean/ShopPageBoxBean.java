package com.evleza.haihecomponet.bean;

/**
 * One box of the shop list: image, name, how many exchanged it (ficti) and its price.
 */
public class ShopPageBoxBean {

    private String image;
    private String store_name;
    private String ficti;
    private String price;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStore_name() {
        return store_name;
    }

    public void setStore_name(String store_name) {
        this.store_name = store_name;
    }

    public String getFicti() {
        return ficti;
    }

    public void setFicti(String ficti) {
        this.ficti = ficti;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
