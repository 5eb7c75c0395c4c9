/*
 * Holds one listed app's name, description, link and image link, fixed when it is built; the four
 * getters only hand these values back and nothing changes them later.
 */
package com.pelrenia.bingotingo.ClassesAndAdapters.OtherApps;

/**
 * Another app of the developer, as listed in Apps/newApps.
 */
public class OtherApps {

    private final String name, desc, url, imgUrl;

    public OtherApps(String name, String desc, String url, String imgUrl) {
        this.name = name;
        this.desc = desc;
        this.url = url;
        this.imgUrl = imgUrl;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getUrl() {
        return url;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
