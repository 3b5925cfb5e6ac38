package com.qihoo360.newssdk.control;

/**
 * A view that can show a pushed news item in place; true when it did.
 */
public interface InViewNewsInterface {
    boolean showNews(long taskId, String source);
}
