package com.qihoo360.accounts.ui.base.tools;

import android.os.Handler;
import android.os.Looper;

import unnamed.ErrorDialogView;

/**
 * Keeps one button of an error dialog disabled for a few seconds, counting down on its label, so
 * the user reads the message before confirming.
 */
public class SampleErrorDialogCountDownInterceptor implements ErrorDialogView.ErrorDialogInterceptor {

    private static final int SECONDS = 3;

    private final int mButton;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public SampleErrorDialogCountDownInterceptor(int button) {
        mButton = button;
    }

    @Override
    public void update(int whichButton, final ErrorDialogView.ErrorDialogButton button) {
        if (whichButton != mButton || button == null) {
            return;
        }
        final String label = button.getText();
        button.setEnable(false);
        for (int i = 0; i <= SECONDS; i++) {
            final int left = SECONDS - i;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (left > 0) {
                        button.setText(label + " (" + left + ")");
                    } else {
                        button.setText(label);
                        button.setEnable(true);
                    }
                }
            }, i * 1000L);
        }
    }
}
