package com.qihoo360.newssdk.export;

import android.os.Bundle;

/**
 * Implemented by the host: its favourites (args from FavouriteUtil.buildArgs).
 */
public interface FavouriteInterface {
    void add(Bundle extras);

    void delete(Bundle extras);

    void check(Bundle extras, OnCheckResult result);

    /** code: 1 a favourite, 0 not. */
    interface OnCheckResult {
        void onCheckReturn(int code);
    }
}
