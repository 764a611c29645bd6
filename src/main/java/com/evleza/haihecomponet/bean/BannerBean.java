package com.evleza.haihecomponet.bean;

/**
 * One banner page: the image shown and the link handed back to the script on a tap.
 */
public class BannerBean {

    private String img;
    private String link;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
