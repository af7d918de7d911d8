package com.app.ringtone.Item;

import java.io.Serializable;

public class Category2 implements Serializable {

    private String cid;
    private String categoryName;
    private String categoryImage;
    private String extra;

    public Category2(String cid, String categoryName, String categoryImage, String extra) {
        this.cid = cid;
        this.categoryName = categoryName;
        this.categoryImage = categoryImage;
        this.extra = extra;
    }

    public String getCid() {
        return cid;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
