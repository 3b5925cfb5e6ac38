package com.qihoo.magic.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Full-screen window shown while a clone starts: the clone's icon and name. UserPluginHelper adds it
 * to the WindowManager and removes it when the closing animation ends.
 */
public class LaunchingFloatwin extends FrameLayout {

    private static final long ANIMATION_DURATION = 300;

    private final ImageView iconView;
    private final TextView labelView;
    private Animation.AnimationListener animationListener;
    private String launchPackageName;
    private int launchGroupId;
    private boolean showing;

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public LaunchingFloatwin(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        iconView = new ImageView(context);
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        content.addView(iconView);
        content.addView(labelView);
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /** Shows the icon and label of the clone being started; throws if the package is unknown. */
    public void setLaunchPackage(String packageName, int groupId) throws PackageManager.NameNotFoundException {
        launchPackageName = packageName;
        launchGroupId = groupId;
        PackageManager pm = getContext().getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
        iconView.setImageDrawable(info.loadIcon(pm));
        labelView.setText(info.loadLabel(pm));
    }

    public String getLaunchPackageName() {
        return launchPackageName;
    }

    public void setAnimationListener(Animation.AnimationListener listener) {
        animationListener = listener;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        showing = true;
        setVisibility(View.VISIBLE);
        AlphaAnimation in = new AlphaAnimation(0f, 1f);
        in.setDuration(ANIMATION_DURATION);
        startAnimation(in);
    }

    /** Fades the window out; the listener's onAnimationEnd removes it. */
    public void dismiss() {
        removeCallbacks(dismissTask);
        if (!showing) {
            return;
        }
        showing = false;
        AlphaAnimation out = new AlphaAnimation(1f, 0f);
        out.setDuration(ANIMATION_DURATION);
        out.setFillAfter(true);
        out.setAnimationListener(animationListener);
        startAnimation(out);
    }

    public void dismissDelayed(long delayMillis) {
        removeCallbacks(dismissTask);
        postDelayed(dismissTask, delayMillis);
    }

    /** Hides the window at once, without the closing animation, and lets the listener remove it. */
    public void hide() {
        removeCallbacks(dismissTask);
        showing = false;
        setVisibility(View.GONE);
        if (animationListener != null) {
            animationListener.onAnimationEnd(null);
        }
    }
}
