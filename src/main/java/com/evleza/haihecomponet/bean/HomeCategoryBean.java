package com.evleza.haihecomponet.bean;

import java.io.Serializable;

/**
 * One home category: its id goes out with "reload" and its title names the tab. Serializable so a
 * fragment keeps it in its arguments.
 */
public class HomeCategoryBean implements Serializable {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
