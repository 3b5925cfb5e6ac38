package com.qihoo360.mobilesafe.charge.plugin;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo360.mobilesafe.charge.plugin.view.GuideDialogAnimView;

/**
 * The charge screen's guide, started through ActionLauncher.startGuideActivity: it plays
 * GuideDialogAnimView and closes when the animation reports the end.
 */
public class GuideDialog extends Activity {

    /** GuideDialogAnimView's progress: the screen lights up, then the animation ends. */
    public interface LightCallback {
        void onLight();

        void onFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuideDialogAnimView animView = new GuideDialogAnimView(this);
        setContentView(animView);
        animView.setLightCallback(new LightCallback() {
            @Override
            public void onLight() {
            }

            @Override
            public void onFinish() {
                finish();
            }
        });
        animView.startAnimation();
    }
}
