package com.qihoo360.newssdk.ui.common;

/** A loading indicator that web views start and stop. */
public interface ILoadingView {
    void startLoading();

    void stopLoading();

    void setVisibility(int visibility);
}
