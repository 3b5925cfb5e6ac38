/*
 * Banner height in dip: getDip's switch has only a default branch, so it returns 200.
 */
package com.qihoo.msadsdk.ads.banner;

/**
 * banner广告高度定义的枚举
 */
public enum MSAdSize {

    BANNER;

    public int getDip() {
        switch (this) {

            default:
                return 200;
        }
    }

}
