package com.evleza.haihecomponet.bean;

import java.util.List;

/**
 * A category's rows as the API envelope gives them: status 200 and the boxes in data.
 */
public class HomePageBoxListBean {

    private int status;
    private List<HomePageBoxBean> data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<HomePageBoxBean> getData() {
        return data;
    }

    public void setData(List<HomePageBoxBean> data) {
        this.data = data;
    }
}
