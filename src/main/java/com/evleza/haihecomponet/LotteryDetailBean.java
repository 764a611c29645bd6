/*
 * Plain data holder for a blind box, made of a grade config map, the prize list, box info and a
 * description. Each field has a getter and a setter with no checks, so any of them may be null.
 * Three nested holders describe a grade, the box itself and a multi-open price. Every value except
 * the two BoxInfo flags is kept as a String.
 */
package com.evleza.haihecomponet;

import java.util.List;
import java.util.Map;

/**
 * The box data JSON that setBoxData parses: grade config keyed "1" to "4", the prize list, the box
 * info and the description.
 */
public class LotteryDetailBean {

    private Map<String, LotteryTypeBean> config;
    /**
     * The list keeps whatever order it was set in, because nothing here sorts or filters it.
     */
    private List<LotteryBean> list;
    private BoxInfo box_info;
    private String desc;

    public Map<String, LotteryTypeBean> getConfig() {
        return config;
    }

    public void setConfig(Map<String, LotteryTypeBean> config) {
        this.config = config;
    }

    public List<LotteryBean> getList() {
        return list;
    }

    public void setList(List<LotteryBean> list) {
        this.list = list;
    }

    public BoxInfo getBox_info() {
        return box_info;
    }

    public void setBox_info(BoxInfo box_info) {
        this.box_info = box_info;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /** 奖项等级: grade icon and its probability in percent. */
    public static class LotteryTypeBean {
        private String images;
        /**
         * The probability is held as text, so callers must parse it before doing arithmetic with
         * it.
         */
        private String probability;

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public String getProbability() {
            return probability;
        }

        public void setProbability(String probability) {
            this.probability = probability;
        }
    }

    /** 盲盒信息: is_zero marks a free box that is received instead of bought. */
    public static class BoxInfo {
        private String box_image;
        private String box_name;
        private String box_price;
        /**
         * As primitives, these flags read false when never set, unlike the String fields, which
         * read null.
         */
        private boolean is_zero;
        private boolean is_receive;

        public String getBox_image() {
            return box_image;
        }

        public void setBox_image(String box_image) {
            this.box_image = box_image;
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

        /**
         * The getter adds the usual is in front of the field's own is_ prefix, which gives
         * isIs_zero.
         */
        public boolean isIs_zero() {
            return is_zero;
        }

        public void setIs_zero(boolean is_zero) {
            this.is_zero = is_zero;
        }

        public boolean isIs_receive() {
            return is_receive;
        }

        public void setIs_receive(boolean is_receive) {
            this.is_receive = is_receive;
        }
    }

    /** Price of opening a given number of boxes at once. */
    public static class ConfigInfo {
        /**
         * Both the count and the price are text, so a caller must parse them to compute a total.
         */
        private String number;
        private String price;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
