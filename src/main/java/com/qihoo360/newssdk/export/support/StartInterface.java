package com.qihoo360.newssdk.export.support;

import android.os.Bundle;

import java.util.List;

/**
 * What the host may ask of an embedded news view: start it with its arguments
 * (NewsExportArgsUtil keys), put items on top, and change how it shows.
 */
public interface StartInterface {
    void manualStart(Bundle args);

    List<String> getViewDatas();

    void addOnTop(Bundle args);

    void addOnTop(String data);

    void addOnChannelTop(String channel, Bundle args);

    void addOnChannelTop(String channel, String data);

    void changeSceneTheme(int theme);

    void changeSceneTitlePos(int pos);

    void changeStype(String stype);

    void refreshRefer(int referScene, int referSubscene);

    void forceHideIgnoreButton(boolean state);

    void forceJumpVideoDetail(boolean state);

    void forceShowOnTop(boolean state);

    void forceShowFullscreen(boolean state);

    void enableNoImageMode(boolean state);
}
