package com.qihoo360.newssdk.page.sync;

/**
 * Told by TabStatusSync when another channel tab of its scene is selected.
 */
public interface TabControlInterface {
    void onTabSelected(int position, String channel);
}
