package com.qihoo360.newssdk.page.sync;

/**
 * A view told of its page's life cycle by ViewStatusSync.
 */
public interface ViewControlInterface {
    void onResume();

    void onPause();

    void onDestroy();

    boolean onBackPressed();

    void onTimer();

    void onFocus(boolean gainFocus);
}
