/*
 * Base for vertical template views that pick a theme for the template's root scene and subscene.
 * They then build and fill themselves through the subclass hooks and register for theme and
 * global-setting changes under the template's uniqueid. Theme callbacks pass through
 * onThemeChanged(int, int), which applies the same detail-page rule as the constructor before
 * calling the subclass hook. The no-image setting goes to onImageEnableChange. Most other
 * lifecycle and notify callbacks do nothing here.
 */
package com.qihoo360.newssdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.GlobalControlInterface;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.page.sync.ViewControlInterface;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

public abstract class ContainerBase extends LinearLayout implements GlobalControlInterface, ThemeChangeInterface,
        ViewControlInterface {

    /**
     * Style resource for the current theme, kept in step with sceneThemeId.
     */
    public int sceneTheme;
    public int sceneThemeId;

    public ContainerBase(Context context, TemplateBase tpl) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        this.sceneThemeId = ThemeManager.getThemeIdWithScene(tpl.rootScene, tpl.rootSubscene);
        this.sceneTheme = ThemeManager.getThemeRStyleWithScene(tpl.rootScene, tpl.rootSubscene);
        // 详情页不使用主题1，回退到默认主题
        if ((tpl.scene == NewsSDK.getNewsInfoPageScene() || tpl.scene == NewsSDK.getVideoInfoPageScene() || tpl.scene == NewsSDK.getAppInfoPageScene())
                && sceneThemeId == 1) {
            sceneThemeId = 0;
            sceneTheme = ThemeManager.THEME_R_STYLE_DEFAULT;
        }

        // Both hooks run inside this constructor, before any subclass field initializers, so they
        // must not rely on those fields. initView builds the views and updateView fills them from
        // the template.
        initView(tpl);

        updateView(tpl);

        // Registration happens last, after the views exist, so change callbacks only reach a view
        // that is already built.
        ThemeManager.registerSceneThemeChangeByUniqueid(tpl.rootScene, tpl.rootSubscene, tpl.uniqueid, this);
        GlobalControlManager.registerGlobalChangeByUniqueid(tpl.rootScene, tpl.rootSubscene, tpl.uniqueid, this);
    }


    /**
     * The layout-inflation constructors skip theme selection, view setup and registration.
     */
    public ContainerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void forceShowOnTopNotify(boolean force) {
    }

    @Override
    public void forceShowFullscreenNotify(boolean force) {
    }

    public abstract void initView(TemplateBase tpl);

    public abstract TemplateBase getTemplate();

    @Override
    public void onThemeChanged(int sceneThemeId, int styleid) {
        this.sceneThemeId = sceneThemeId;
        this.sceneTheme = styleid;
        // Repeats the constructor's detail-page fallback, so a theme change cannot bring theme 1
        // back to those scenes; this needs getTemplate to return a non-null template.
        if ((getTemplate().scene == NewsSDK.getNewsInfoPageScene() ||
                getTemplate().scene == NewsSDK.getVideoInfoPageScene() ||
                getTemplate().scene == NewsSDK.getAppInfoPageScene()) &&
                this.sceneThemeId == 1) {
            this.sceneThemeId = 0;
            this.sceneTheme = ThemeManager.THEME_R_STYLE_DEFAULT;
        }
        onThemeChanged();
    }

    public abstract void onThemeChanged();

    public int getSceneTheme() {
        return this.sceneTheme;
    }

    @Override
    public void forceHideIgnoreButtonNotify(boolean forceType) {

    }

    @Override
    public void enableNoImageModeNotify(boolean enableNoImg) {
        onImageEnableChange(enableNoImg);
    }

    @Override
    public void forceJumpVideoDetailNotify(boolean jump) {

    }

    public abstract void onImageEnableChange(boolean enableNoImg);

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onFocus(boolean isdesc) {
    }

    public abstract void updateView(TemplateBase tpl);

    @Override
    public void onTimer() {
    }

}
