/*
 * Plain mutable holder for one QQ share, with five string fields and a getter and setter for each.
 * Nothing is checked or defaulted: every field starts null and stays null until its setter is
 * called. Callers must fill whichever fields the share needs before using it.
 */
package com.cydavel.core.util.share;

/**
 * QQ 分享内容：网页标题、描述、链接、图片地址和应用名
 */
public class QQShareData {
    private String name;
    private String imageUrl;
    private String url;
    private String title;
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
