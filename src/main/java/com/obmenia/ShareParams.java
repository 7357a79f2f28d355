/*
 * Plain holder for the four share values, title, content text, link and image link; each starts
 * null and is set and read only through its accessors, which do no checks.
 */
package com.obmenia;

/**
 * 分享参数，交给 ShareInterface 插件。
 */
public class ShareParams {
    private String title;
    private String content;
    private String url;
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
