package com.qihoo360.newssdk.comment;

/** What the comment bar hands to the host's favourites: a page title and its address. */
public class LikeData {
    public String title;
    public String url;

    public LikeData(String title, String url) {
        this.title = title;
        this.url = url;
    }
}
