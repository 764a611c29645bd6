/*
 * Holds the lottery parameters parsed from the params string the script passes: box details, the
 * chosen mode and draw count, the drawn prize ids in order, and the box's whole prize list. It
 * stores and returns values only and checks none of them.
 */
package com.evleza.awardframework.bean;

import java.util.List;

/**
 * 抽奖参数：JS 传入的 params 字符串。
 */
public class ParamsBean {
    private String box_name;
    private String box_image;
    private String box_price;
    /** 1 试玩 2 抽物 3 兑换 4 回收 */
    private int lotteryMode;
    /** 选择的抽奖次数 */
    private int number;
    /** 抽中的奖品 id，按顺序 */
    private List<Integer> lotteryIds;
    /** 盒子里的全部奖品 */
    private List<LotteryBean> list;

    public String getBox_name() {
        return box_name;
    }

    public void setBox_name(String box_name) {
        this.box_name = box_name;
    }

    public String getBox_image() {
        return box_image;
    }

    public void setBox_image(String box_image) {
        this.box_image = box_image;
    }

    public String getBox_price() {
        return box_price;
    }

    public void setBox_price(String box_price) {
        this.box_price = box_price;
    }

    /**
     * This is an int, like number, so a missing key reads as 0, which is none of the modes 1 to 4.
     */
    public int getLotteryMode() {
        return lotteryMode;
    }

    public void setLotteryMode(int lotteryMode) {
        this.lotteryMode = lotteryMode;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    /**
     * The ids are boxed, so a null element throws when unboxed to compare with
     * LotteryBean.getId(). Repeated ids are kept as given.
     */
    public List<Integer> getLotteryIds() {
        return lotteryIds;
    }

    public void setLotteryIds(List<Integer> lotteryIds) {
        this.lotteryIds = lotteryIds;
    }

    public List<LotteryBean> getList() {
        return list;
    }

    public void setList(List<LotteryBean> list) {
        this.list = list;
    }
}
