/*
 * Shows a permission tip as both a long toast and a pair of overlay windows, driven from a
 * dedicated looper thread. showTip hands the text to a lazily created singleton, whose handler
 * calls showToastTip and showFloatTip on that thread. The overlay is a full-width banner that can
 * collapse into a small float. A timer reveals the close icon after 2 seconds and collapses the
 * banner 6 seconds later. The views and an activity-change receiver sit in static fields, so each
 * new tip replaces the old overlay.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magicmutiple.R;

public class TipToastHelper {
    public static final String TAG = TipToastHelper.class.getSimpleName();

    /**
     * Always sends message type 2; the handler treats types 1 and 2 alike.
     */
    public static void showTip(String tip) {
        ShowTipToastHelper toastHelper = ShowTipToastHelper.getInstance();
        toastHelper.sendShowToastMessage(2, tip);
    }

    static class ShowTipToastHelper {
        /**
         * Volatile so that the double-checked getInstance sees a fully built instance.
         */
        private static volatile ShowTipToastHelper instance = null;

        // 最新的包名
        private static String currentPackage = "";

        // 广播接收者
        private static BroadcastReceiver changeReceiver = null;

        /**
         * Assigned on looperThread; volatile so that the constructor's polling loop sees the
         * assignment.
         */
        volatile Handler uiHandler = null;

        /**
         * Banner view currently added to the window manager, or null; it is static so that the
         * next showFloatTip can remove it.
         */
        private static RelativeLayout mLayout = null;

        /**
         * Small float view paired with mLayout; the two are added and removed together.
         */
        private static RelativeLayout mFloat = null;

        Thread looperThread = null;

        /**
         * Blocks the caller, sleeping 100 ms at a time, until the new thread has prepared its
         * looper and created uiHandler. An interrupt does not end the wait. Once getInstance
         * returns, sendShowToastMessage can use the handler.
         */
        private ShowTipToastHelper() {
            LogUtil.logDebug(TipToastHelper.TAG, "ShowTipToastHelper()");
            looperThread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    // Looper.prepare must run before the Handler is created, because the Handler
                    // binds to this thread's looper.
                    Looper.prepare();
                    uiHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Messages with no tip value are ignored, including those sent with a
                            // null tip.
                            Object obj = msg.getData().get("tip");
                            if (obj != null) {
                                String tip = obj.toString();
                                switch (msg.what) {
                                    case 1:
                                    case 2:
                                        // Exceptions are swallowed so that one failed tip does not
                                        // end the looper.
                                        try {
                                            showToastTip(DockerApplication.getAppContext(), tip);
                                            showFloatTip(tip);
                                        } catch (Exception e) {
                                        }
                                        break;
                                    default:
                                        break;

                                }
                            }
                        }
                    };
                    try {
                        Looper.loop();
                    } catch (Exception e) {
                    }
                }
            };
            looperThread.start();
            while (uiHandler == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                if (uiHandler != null) break;
            }
        }

        public static ShowTipToastHelper getInstance() {
            LogUtil.logDebug(TipToastHelper.TAG, "getInstance()");
            if (instance == null) {
                synchronized (ShowTipToastHelper.class) {
                    if (instance == null) {
                        instance = new ShowTipToastHelper();
                    }
                }
            }
            return instance;
        }

        public void sendShowToastMessage(int type, String tip) {
            LogUtil.logDebug(TipToastHelper.TAG, "sendShowToastMessage()");
            // The message targets uiHandler, so sendToTarget queues the work on the looper thread
            // whatever thread calls this.
            Message msg = uiHandler.obtainMessage(type);
            Bundle data = new Bundle();
            data.putString("tip", tip);
            msg.setData(data);
            msg.sendToTarget();
        }

        private void showToastTip(Context context, String strTip) {
            // A local view separate from the static mLayout; the toast gets its own inflated
            // banner.
            RelativeLayout mLayout = null;
            LayoutInflater inflate = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            mLayout = (RelativeLayout) inflate.inflate(R.layout.auth_guide_tip_layout, null, false);
            TextView toastText = (TextView) mLayout.findViewById(R.id.auth_guide_text);
            // The shown text is the authguide_float_tip_nothing string followed directly by the
            // tip.
            toastText.setText(DockerApplication.getAppContext().getString(R.string.authguide_float_tip_nothing).concat(strTip));
            try {
                Toast toast = new Toast(DockerApplication.getAppContext());
                // Placed full width at the bottom, lifted 18 dp.
                toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, DisplayUtils.dpToPx(DockerApplication.getAppContext(), 18));
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(mLayout);
                toast.show();
            } catch (Exception e) {
            }

        }

        private static void showFloatTip(final String strTip) {
            // Uses TYPE_TOAST windows. The same params object is reused for the second view, with
            // its width and gravity changed.
            int TYPE_TOAST = LayoutParams.TYPE_TOAST;
            LayoutParams params = new LayoutParams(TYPE_TOAST);

            params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.BOTTOM;
            params.format = PixelFormat.TRANSLUCENT;
            params.type = TYPE_TOAST;
            //设置window type
            params.height = LayoutParams.WRAP_CONTENT;
            //设置悬浮窗口长宽数据
            params.width = LayoutParams.MATCH_PARENT;
            params.y = DisplayUtils.dpToPx(DockerApplication.getAppContext(), 18);

            final WindowManager windowManager = (WindowManager) DockerApplication.getAppContext().getSystemService(DockerApplication.getAppContext().WINDOW_SERVICE);

            LayoutInflater inflate = (LayoutInflater) DockerApplication.getAppContext().getSystemService(DockerApplication.getAppContext().LAYOUT_INFLATER_SERVICE);
            // Removes any overlay from an earlier tip before inflating new views, so the static
            // fields hold only the newest pair.
            if (mLayout != null) {
                windowManager.removeView(mLayout);
            }
            if (mFloat != null) {
                windowManager.removeView(mFloat);
            }
            mLayout = (RelativeLayout) inflate.inflate(R.layout.auth_guide_tip_layout, null, false);
            mFloat = (RelativeLayout) inflate.inflate(R.layout.auth_guide_toast_float_layout, null, false);
            TextView mText = (TextView) mLayout.findViewById(R.id.auth_guide_text);
            mText.setText(DockerApplication.getAppContext().getString(R.string.authguide_float_tip_nothing).concat(strTip));
            final RelativeLayout mOpen = (RelativeLayout) mLayout.findViewById(R.id.auth_guide_toast_float_open_layout);
            final ImageView mClose = (ImageView) mLayout.findViewById(R.id.auth_guide_img);
            ImageView floatClose = (ImageView) mFloat.findViewById(R.id.auth_guide_toast_float_close_float_windows);
            TextView toastText = (TextView) mFloat.findViewById(R.id.auth_guide_toast_float_small_text);

            // The banner is added full width at the bottom; the float is then added wrap-content
            // at the bottom right and starts hidden.
            windowManager.addView(mLayout, params);
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            windowManager.addView(mFloat, params);
            mLayout.setVisibility(View.VISIBLE);
            mFloat.setVisibility(View.GONE);

            // The close icon collapses the banner into the float; tapping the float's text expands
            // it back.
            mClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLayout.setVisibility(View.GONE);
                    mFloat.setVisibility(View.VISIBLE);
                }
            });

            toastText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLayout.setVisibility(View.VISIBLE);
                    mFloat.setVisibility(View.GONE);
                }
            });

            // The float's close button removes both views and unregisters the receiver, ignoring
            // any exception.
            floatClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        LocalBroadcastManager.getInstance((DockerApplication.getAppContext())).unregisterReceiver(changeReceiver);
                        changeReceiver = null;
                        if (mLayout != null) {
                            windowManager.removeView(mLayout);
                            mLayout = null;
                        }
                        if (mFloat != null) {
                            windowManager.removeView(mFloat);
                            mFloat = null;
                        }

                    } catch (Exception e) {
                    }

                }
            });

            // Reset for each new tip so that the next activity-change event is recorded instead of
            // ending the overlay.
            currentPackage = "";
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.qihoo360.mobilesafe.api.ACTIVITY_CHANGE_EVENT");
            // Only one receiver is registered at a time. A later tip keeps the existing one, which
            // reads the static fields and so acts on the newest views.
            if (changeReceiver == null) {
                changeReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        boolean isCurrentPackage = intent.getAction().equals("com.qihoo360.mobilesafe.api.ACTIVITY_CHANGE_EVENT");
                        try {
                            if (isCurrentPackage) {
                                // The first event after a tip records its package name. Any later
                                // event, whatever package it carries, removes both views and
                                // unregisters, so the overlay lasts until the second activity
                                // change.
                                if (currentPackage.equals("")) {
                                    String packageName = intent.getStringExtra("packageName");
                                    currentPackage = packageName;
                                } else {
                                    LocalBroadcastManager.getInstance((DockerApplication.getAppContext())).unregisterReceiver(changeReceiver);
                                    changeReceiver = null;
                                    if (mLayout != null) {
                                        windowManager.removeView(mLayout);
                                        mLayout = null;
                                    }
                                    if (mFloat != null) {
                                        windowManager.removeView(mFloat);
                                        mFloat = null;
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                };
                LocalBroadcastManager.getInstance(DockerApplication.getAppContext()).registerReceiver(changeReceiver, intentFilter);
            }

            // Created inside the looper thread's handler, so this Handler binds to that looper and
            // its messages run on the thread that added the views.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        if (msg.what == 1) {
                            mClose.setVisibility(View.VISIBLE);
                        } else if (msg.what == 2) {
                            // Collapses only while the banner still exists and its open layout is
                            // not gone; if everything was already closed, mLayout is null and
                            // nothing happens.
                            if (mLayout != null && mOpen.getVisibility() != View.GONE) {
                                mLayout.setVisibility(View.GONE);
                                mFloat.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            };
            // Sleeps on its own thread: the close icon appears at 2 s and the collapse request
            // follows at 8 s after the tip.
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2 * 1000);
                        Message msg = new Message();
                        msg.what = 1;
                        handler.sendMessage(msg);
                        Thread.sleep(6 * 1000);
                        Message msg2 = new Message();
                        msg2.what = 2;
                        handler.sendMessage(msg2);
                    } catch (InterruptedException e) {
                    }
                }
            };
            new Thread(mRunnable).start();
        }
    }
}
