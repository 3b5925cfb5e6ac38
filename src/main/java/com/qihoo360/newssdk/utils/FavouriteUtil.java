package com.qihoo360.newssdk.utils;

import android.os.Bundle;

import com.qihoo360.newssdk.comment.LikeData;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;

/**
 * The Bundle handed to the host's FavouriteInterface for one article.
 */
public class FavouriteUtil {

    public static final String KEY_TITLE = "title";
    public static final String KEY_URL = "url";

    public static Bundle buildArgs(TemplateNews news) {
        Bundle args = new Bundle();
        if (news != null) {
            args.putString(KEY_TITLE, news.title);
            args.putString(KEY_URL, news.url);
        }
        return args;
    }

    public static Bundle buildArgs(LikeData data) {
        Bundle args = new Bundle();
        if (data != null) {
            args.putString(KEY_TITLE, data.title);
            args.putString(KEY_URL, data.url);
        }
        return args;
    }
}
