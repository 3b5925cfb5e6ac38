package com.qihoo360.newssdk.export.support;

/**
 * The host hands its activity's life cycle to an embedded news view.
 */
public interface LifeCycleInterface {
    void callOnCreate();

    void callOnNewIntent();

    void callOnResume();

    void callOnPause();

    void callOnDestroy();

    boolean callOnBackPressed();

    void callOnFocus(boolean focus);
}
