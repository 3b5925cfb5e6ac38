/*
 * Shows a cleaning animation, force-stops apps on a background thread and then slides one of two
 * result dialogs onto the screen. onCreate reads the dialog type and picks which dialog is
 * visible. It parks that dialog below the screen through its top margin and starts the spinning
 * progress. For type 2 the rocket runs after a fixed 600 ms. Other types wait for a worker thread
 * to post the stopped-app count to the handler, which calls showResult; type 0 also waits for
 * message 258, 259 or a 5 s timeout 260. The rocket then schedules moveDialogUp, which centres the
 * dialog and, for types 2 and 4, finishes the activity 2 s later through the close listener.
 */
package com.qihoo.magic.clean;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerio.helper.Log;
import com.qihoo.magic.clean.dialog.CleanFloatBestStateDialog;
import com.qihoo.magic.clean.dialog.CleanFloatDialog;
import com.qihoo.magic.core.DockerActivity;
import com.qihoo.magicmutiple.R;

import unnamed.NavigationBarUtils;
import unnamed.ScreenUtils;
import unnamed.RuntimeFlag;
import unnamed.AdStrategy;
import unnamed.ForceStopper;
import unnamed.StatReporter;

public class CleanAnimationActivity extends DockerActivity {
    private static final String logTag = CleanAnimationActivity.class.getSimpleName();

    CleanFloatDialog floatDialog;
    CleanFloatBestStateDialog bestStateDialog;

    TextView cleanHint;
    ImageView progressBgLarge, progressBgSmall, progressCircle, rocket;
    AnimationDrawable progressAnimation;
    View.OnClickListener closeListener;
    /**
     * cleanCount holds the count last delivered by message 257. resultReady becomes 1 only in the
     * type 0 path, when that count has arrived but adState has not yet decided how to show it.
     */
    private int cleanCount, resultReady;

    // 2 shows the best-state dialog
    private int dialogType = 2;

    /**
     * 0 until a message arrives: 258 sets 1, 259 sets 2 and the 5 s timeout 260 sets 3. Once it is
     * 3, later 258 and 259 messages are ignored, so a late message cannot change what the timeout
     * already decided.
     */
    private int adState;
    /**
     * Built without a Looper argument during field initialisation on the UI thread, so every
     * message runs on the UI thread. The worker thread only posts to it, and all view changes
     * happen here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 257:
                    // the clean thread delivers its result count here
                    CleanAnimationActivity.this.cleanCount = (Integer) msg.obj;
                    // Any type other than 0 shows at once. Type 0 shows only if adState is already
                    // decided; otherwise it sets resultReady and waits for 258, 259 or 260.
                    if (CleanAnimationActivity.this.dialogType != 0) {
                        showResult(cleanCount);
                    } else {
                        resultReady = 1;
                        if (adState != 0) {
                            if (adState == 1) {
                                showResult(cleanCount);
                                if (cleanCount > 0) {
                                    StatReporter.reportEventForPackage(
                                        "show_clean_dialog_ad");
                                }
                            } else if (adState == 2
                                || adState == 3) {
                                // Switching to type 4 before showing makes moveDialogUp dismiss
                                // the dialog 2 s after it slides up.
                                setDialogType(4);
                                showResult(cleanCount);
                            }
                        }
                    }
                    break;
                case 258:
                    if (adState == 3) {
                        break;
                    }
                    adState = 1;
                    if (resultReady != 0 && resultReady == 1) {
                        showResult(cleanCount);
                        if (cleanCount > 0) {
                            StatReporter.reportEventForPackage("show_clean_dialog_ad");
                        }
                    }
                    // Cancels the pending 5 s timeout so it cannot later overwrite adState with 3.
                    removeMessages(260);
                    break;
                case 259:
                    if (adState == 3) {
                        break;
                    }
                    adState = 2;
                    if (resultReady != 0 && resultReady == 1) {
                        setDialogType(4);
                        showResult(cleanCount);
                    }
                    removeMessages(260);
                    break;
                case 260:
                    adState = 3;
                    // If the count has not arrived yet, only adState is recorded; the later 257
                    // then sees adState 3 and shows type 4.
                    if (resultReady != 0) {
                        setDialogType(4);
                        showResult(cleanCount);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_floatwin);

        Intent intent = getIntent();
        if (intent != null) {
            dialogType = intent.getIntExtra("dialog_type",
                2);
        }

        Log.d(logTag, "dialog type: " + dialogType);

        progressBgLarge = (ImageView) findViewById(R.id.progress_circle_bg_large);
        progressBgSmall = (ImageView) findViewById(R.id.progress_circle_bg_small);
        progressCircle = (ImageView) findViewById(R.id.progress_circle);

        rocket = (ImageView) findViewById(R.id.rocket);
        cleanHint = (TextView) findViewById(R.id.clean_hint);

        floatDialog = (CleanFloatDialog) findViewById(R.id.clean_float_dialog);
        floatDialog.setMsgHandler(handler);
        bestStateDialog = (CleanFloatBestStateDialog) findViewById(R.id.clean_float_best_state_dialog);

        setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setDialogType(dialogType);
        if (dialogType == 0) {
            // Fallback: if neither 258 nor 259 arrives within 5000 ms, message 260 forces type 4.
            handler.sendEmptyMessageDelayed(260, 5000);
        }

        // A top margin equal to the screen height puts the chosen dialog just below the visible
        // area, and moveDialogUp later translates it back up.
        int statusBarBgSize = ScreenUtils.getScreenHeight(this);
        if (dialogType != 2) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatDialog.getLayoutParams();
            layoutParams.topMargin = statusBarBgSize;
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bestStateDialog.getLayoutParams();
            layoutParams.topMargin = statusBarBgSize;
        }

        if (dialogType == 2) {
            startProgress(true);
        } else {
            // forceStopApps runs off the UI thread, and its count is boxed into msg.obj and
            // unboxed in case 257. The message is handled on the UI thread only after onCreate
            // returns, so startProgress below has already set the progressAnimation that
            // showResult stops.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(logTag, "before result");
                    int cleanCount = ForceStopper.getInstance().forceStopApps(
                        CleanAnimationActivity.this);
                    Log.d(logTag, "after result " + cleanCount);
                    Message msg = handler.obtainMessage();
                    msg.what = 257;
                    msg.obj = cleanCount;
                    handler.sendMessage(msg);
                }
            }).start();

            startProgress(false);
        }
    }

    /**
     * Two rings spin forever in opposite directions, one full turn every 600 ms around their own
     * centres, until moveDialogUp clears them.
     */
    private void startCircleAnimation() {
        RotateAnimation progressBgLargeAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        progressBgLargeAnimation.setDuration(600);
        progressBgLargeAnimation.setRepeatCount(-1);
        progressBgLargeAnimation.setRepeatMode(Animation.RESTART);
        progressBgLarge.startAnimation(progressBgLargeAnimation);

        RotateAnimation progressBgSmallAnimation = new RotateAnimation(0, -360, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        progressBgSmallAnimation.setDuration(600);
        progressBgSmallAnimation.setRepeatCount(-1);
        progressBgSmallAnimation.setRepeatMode(Animation.RESTART);
        progressBgSmall.startAnimation(progressBgSmallAnimation);
    }

    /**
     * Fades the rocket in over 500 ms; the alpha listener then translates it up over 1000 ms, and
     * fill-after keeps both end states. moveDialogUp is posted at 1200 ms, before the 1500 ms
     * total, so the dialog starts rising while the rocket is still moving.
     */
    public void startRocketAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1.0f);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setDuration(500);

        final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0,
            -1 * rocket.getY() - rocket.getHeight());
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(1000);

        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rocket.startAnimation(translateAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        rocket.startAnimation(alphaAnimation);
        rocket.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveDialogUp();
            }
        }, 1200);
    }

    /**
     * The translation counts from the below-screen top margin and places the dialog's centre at
     * half the screen height minus the navigation bar height. Example: screen 1920, dialog 600 and
     * bar 0 give -(960 + 300 + 0) = -1260, so the top ends at 660 and the centre at 960.
     */
    private void moveDialogUp() {
        int screenHeight = ScreenUtils.getScreenHeight(this);
        int navigationBarHeight = NavigationBarUtils.getNavigationBarHeight(this);
        if (dialogType != 2) {
            int dialogEndY = (-1) * (screenHeight / 2 + floatDialog.getHeight() / 2 + navigationBarHeight);
            ObjectAnimator animator = ObjectAnimator.ofFloat(floatDialog, "translationY", dialogEndY);
            animator.setDuration(1000);
            animator.start();

            // Among the float-dialog types only 4 is dismissed here; types 0, 1, 3 and 5 stay
            // until something calls the close listener.
            if (dialogType == 4) {
                dismissAfter(2000);
            }
        } else {
            int dialogEndY = (-1) * (screenHeight / 2 + bestStateDialog.getHeight() / 2 + navigationBarHeight);
            ObjectAnimator animator = ObjectAnimator.ofFloat(bestStateDialog, "translationY", dialogEndY);
            animator.setDuration(1000);
            animator.start();

            dismissAfter(2000);
        }

        // The progress rings and circle are removed once the dialog moves, so they are not left
        // spinning behind it.
        progressBgLarge.clearAnimation();
        progressBgLarge.setVisibility(View.GONE);
        progressBgSmall.clearAnimation();
        progressBgSmall.setVisibility(View.GONE);
        progressCircle.setVisibility(View.GONE);
    }

    /**
     * Calls the stored close listener with a null view, so any listener given to setCloseListener
     * must ignore its argument. The listener set in onCreate finishes the activity.
     */
    private void dismissAfter(long duration) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeListener.onClick(null);
            }
        }, duration);
    }

    /**
     * isAnimate is true only for type 2, where the result is shown after a fixed 600 ms. Otherwise
     * the frame animation keeps running until showResult stops it, which needs progressAnimation
     * assigned here first.
     */
    public void startProgress(boolean isAnimate) {
        progressCircle.setImageResource(R.drawable.clean_circle_progress);
        progressAnimation = (AnimationDrawable) progressCircle.getDrawable();
        progressAnimation.start();

        if (isAnimate) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressAnimation.stop();
                    progressCircle.setBackgroundResource(R.drawable.clean_circle_progress_6);
                    startRocketAnimation();
                    cleanHint.setVisibility(View.GONE);
                }
            }, 600);
        }
        startCircleAnimation();
    }

    /**
     * Back is ignored, so the activity closes only through the close listener, either directly or
     * via dismissAfter.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * A positive count fills the float dialog. A count of zero switches to the best-state dialog
     * and re-applies the below-screen margin for it. The final steps match the timed branch in
     * startProgress, so both paths end with the rocket and moveDialogUp.
     */
    public void showResult(int count) {
        if (count > 0) {
            setCleanResult(count);
        } else {
            // 无应用被清理的时候
            dialogType = 2;
            setDialogType(dialogType);
            setTopMargin(ScreenUtils.getScreenHeight(this));
        }

        // Only types 1, 3 and 5 report a show event here; type 0 reports from the handler, and
        // types 2 and 4 report nothing.
        switch (dialogType) {
            case 1:
                StatReporter.reportEventForPackage("show_clean_dialog_white_list");
                break;
            case 3:
                StatReporter.reportEventForPackage("show_clean_diaolog_deep_clean");
                break;
            case 5:
                StatReporter.reportEventForPackage("show_clean_dialog_download_ms_show");
                break;
        }

        progressAnimation.stop();
        progressCircle.setBackgroundResource(R.drawable.clean_circle_progress_6);
        startRocketAnimation();
        cleanHint.setVisibility(View.GONE);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeListener = listener;
        floatDialog.setCloseListener(listener);
    }

    public void setTopMargin(int size) {
        // Targets whichever dialog the current dialogType selects, so setDialogType must run
        // first, as it does in showResult.
        if (dialogType != 2) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) floatDialog.getLayoutParams();
            layoutParams.topMargin = size;
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bestStateDialog.getLayoutParams();
            layoutParams.topMargin = size;
        }
    }

    /**
     * Types 3 and 5 get the white rounded background. Every type other than 2 is passed to the
     * float dialog and hides the best-state dialog; type 2 hides the float dialog and shows the
     * best-state one.
     */
    public void setDialogType(int type) {
        dialogType = type;
        if (type != 2) {
            if (type == 3
                || type == 5) {
                floatDialog.setBackgroundResource(R.drawable.clean_dialog_corner_bg_white);
            }
            floatDialog.setDialogType(type);
            bestStateDialog.setVisibility(View.GONE);
        } else {
            floatDialog.setVisibility(View.GONE);
            bestStateDialog.setVisibility(View.VISIBLE);
        }
    }

    public void setCleanResult(int cleanCount) {
        floatDialog.setCleanResult(cleanCount);
    }

    /**
     * Chooses the dialog type before launch. With apps to force-stop it asks AdStrategy and turns
     * 0 into 4 when RuntimeFlag is off; with none it always uses 2.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, CleanAnimationActivity.class);
            if (ForceStopper.getInstance().hasForceStopApps()) {
                int dialogType = AdStrategy.pickStrategy();
                if (dialogType == 0) {
                    if (!RuntimeFlag.isEnabled()) {
                        dialogType = 4;
                    }
                }
                intent.putExtra("dialog_type", dialogType);
            } else {
                android.util.Log.e(logTag, "TYPE_BEST_STATE_DIALOG");
                intent.putExtra("dialog_type", 2);
            }

            // NEW_TASK lets this start from a Context that is not an Activity. Any exception is
            // printed and swallowed, so callers get no signal that the launch failed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            StatReporter.reportSleep();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
