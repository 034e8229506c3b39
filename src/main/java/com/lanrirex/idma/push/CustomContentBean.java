/*
 * Holds the url, tag and lotId strings carried as extra key-value content of a push. Each field
 * stays null until its setter is called.
 */
package com.lanrirex.idma.push;

/**
 * 推送的附加键值对内容
 */
public class CustomContentBean {

    private String url;
    private String tag;
    private String lotId;

    public String getUrl() {
        return url;
    }

    public String getTag() {
        return tag;
    }

    public String getLotId() {
        return lotId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setLotId(String lotId) {
        this.lotId = lotId;
    }

    /**
     * Quotes every field, so an unset one prints as url='null'.
     */
    @Override
    public String toString() {
        return "CustomContentBean{" +
                "url='" + url + '\'' +
                ", tag='" + tag + '\'' +
                ", lotId='" + lotId + '\'' +
                '}';
    }
}
