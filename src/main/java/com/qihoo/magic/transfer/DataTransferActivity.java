/*
 * Lets one fixed calling package, whose signing certificate MD5 must also match a fixed value, ask
 * this activity to move a plugin's user data, and reports the outcome through the activity result.
 * onCreate checks the platform level, and verifyCallerAndTransfer checks the caller and reads the
 * extras. Either showConfirmDialog or startTransfer then turns a single CommonDialog into a
 * progress view, and runTransfer hands the work to PluginDataSender. Its callbacks update that
 * same dialog on the UI thread and finally install buttons that set the result and finish.
 */
package com.qihoo.magic.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.ui.common.loading.CommonProgressBar1;

import unnamed.CommonDialog;
import unnamed.Environment2;
import unnamed.PackageUtils;
import unnamed.PluginDataSender;
import unnamed.StatReporter;

/**
 * 校验调用方后迁移插件用户数据
 */
public class DataTransferActivity extends Activity {
    private static final String TAG = DataTransferActivity.class.getSimpleName();
    /**
     * Gates the debug logs below, which include the caller package and its signature hash.
     */
    private static final boolean DEBUG = Environment2.debug;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below Lollipop the caller is refused at once with RESULT_CANCELED.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            verifyCallerAndTransfer();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onPause() {
        // Passing 0 for both animations suppresses the window transition whenever the activity
        // pauses, including when it finishes.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    private void verifyCallerAndTransfer() {
        // getCallingPackage is null unless the activity was started with startActivityForResult; a
        // null name fails the equals check below, so such callers are refused.
        String callerPkgName = getCallingPackage();
        String callerSignature = PackageUtils.getSignatureMd5(this, callerPkgName);
        if (DEBUG) Log.d(TAG, " callPkgName: " + callerPkgName + ", " + callerSignature);
        final String callMagicPackage = "com.qihoo.magic";

        // Both the package name and the signature MD5 must match; only the hash comparison ignores
        // case.
        if (!callMagicPackage.equals(callerPkgName) ||
                !"898E39E0DCE87A5CED8BCDBA460907BB".equalsIgnoreCase(callerSignature)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent intent = getIntent();
        if (DEBUG) Log.d(TAG, " intent: " + intent);

        // Exceptions from reading the extras or from building the dialogs are caught below and end
        // the activity with RESULT_CANCELED.
        if (intent != null) {
            try {
                final String pluginPkgName = intent.getStringExtra("plugin_pkg_name");
                final String pkgName = intent.getStringExtra("pkg_name");
                // user_id falls back to -1 and need_user_confirm falls back to true, so a caller
                // that omits the flag gets the confirm dialog.
                final int userId = intent.getIntExtra("user_id", -1);
                boolean needConfirm = intent.getBooleanExtra("need_user_confirm", true);
                if (needConfirm) {
                    showConfirmDialog(pluginPkgName, pkgName, userId);
                } else {
                    // 无需用户确认，直接迁移数据
                    startTransfer(pluginPkgName, pkgName, userId);
                }
                // Reported on both branches, after the dialog is shown or the transfer is started.
                StatReporter.reportEventForPackage("magic_multiple_0007");
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void showConfirmDialog(final String pluginPkgName, final String pkgName, final int userId) {
        // The dialog is not cancelable, so the back key cannot dismiss it and the user leaves only
        // through its buttons.
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setCancelable(false);

        dialog.setTitle(getString(R.string.user_data_transfer_title));
        dialog.setContentText(getString(R.string.user_data_transfer_title_confirm));
        dialog.setOkButton(getString(R.string.user_data_transfer), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatReporter.reportEventForPackage("magic_multiple_0008");
                // No second dialog is opened; this one is reshaped instead, with its buttons,
                // content and title hidden and the progress layout added as its body.
                dialog.getButtonBar().setVisibility(View.GONE);
                dialog.hideContent();
                dialog.setTitleVisible(false);
                View progressView = LayoutInflater.from(DataTransferActivity.this).inflate(R.layout.dialog_progress_bar_with_progress, null);
                TextView infoView = (TextView) progressView.findViewById(R.id.info_text);
                infoView.setText(R.string.plugin_data_transtering);
                CommonProgressBar1 progressBar = (CommonProgressBar1) progressView.findViewById(R.id.progress_bar);
                TextView progressText = (TextView) progressView.findViewById(R.id.progress_text);
                dialog.addBodyView(progressView);
                runTransfer(dialog, progressView, progressBar, progressText, pluginPkgName, pkgName, userId);
            }
        });
        // On failure, runTransfer replaces only the OK button, so this exit listener is still on
        // the cancel button then.
        dialog.setCancelButton(getString(R.string.exit_app), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Builds the same progress dialog as the confirm path but shows it at once. The exit listener
     * is registered while the button bar is hidden, so it becomes reachable only after onResult
     * shows the bar, and on failure it is still the cancel listener.
     */
    private void startTransfer(final String pluginPkgName, final String pkgName, final int userId) {
        final CommonDialog dialog = new CommonDialog(this);
        dialog.setCancelable(false);
        dialog.getButtonBar().setVisibility(View.GONE);
        dialog.hideContent();
        dialog.setTitleVisible(false);
        View progressView = LayoutInflater.from(DataTransferActivity.this).inflate(R.layout.dialog_progress_bar_with_progress, null);
        TextView infoView = (TextView) progressView.findViewById(R.id.info_text);
        infoView.setText(R.string.plugin_data_transtering);
        CommonProgressBar1 progressBar = (CommonProgressBar1) progressView.findViewById(R.id.progress_bar);
        TextView progressText = (TextView) progressView.findViewById(R.id.progress_text);
        dialog.addBodyView(progressView);
        dialog.setCancelButton(getString(R.string.exit_app), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        dialog.show();
        // Started after show because both callbacks return early while the dialog is not showing.
        runTransfer(dialog, progressView, progressBar, progressText, pluginPkgName, pkgName, userId);
    }

    /**
     * Hands the transfer to PluginDataSender and maps its callbacks onto the dialog. UI changes go
     * through runOnUiThread, which runs them at once when already on the UI thread and queues them
     * otherwise.
     */
    private void runTransfer(final CommonDialog dialog, final View progressView,
                             final CommonProgressBar1 progressBar, final TextView progressText,
                             String pluginPkgName, String pkgName, int userId) {
        PluginDataSender pluginDataSender = new PluginDataSender();
        pluginDataSender.sendPluginData(this, pluginPkgName, pkgName, userId, new PluginDataSender.TransferCallback() {
            @Override
            public void onProgress(final int progress) {
                final Activity activity = DataTransferActivity.this;
                // The check is made before posting and again inside the Runnable, because the
                // activity can finish or the dialog can be dismissed in between; updates arriving
                // then are dropped.
                if (activity.isFinishing() || !dialog.isShowing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing() || !dialog.isShowing()) {
                            return;
                        }
                        // A progress of 42 shows "42%" and sets the bar to 42.
                        progressText.setText(progress + "%");
                        progressBar.setProgress(progress);
                    }
                });
            }

            @Override
            public void onResult(final boolean success) {
                final Activity activity = DataTransferActivity.this;
                if (activity.isFinishing() || !dialog.isShowing()) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isFinishing() || !dialog.isShowing()) {
                            return;
                        }
                        // Turns the progress dialog back into a message dialog: the button bar,
                        // title and content return and the progress view is hidden.
                        dialog.getButtonBar().setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                        dialog.setTitleVisible(true);
                        dialog.setTitle(R.string.sweet_tip);
                        dialog.showContent();
                        dialog.setButtonVisible(R.id.common_btn_middle, true);
                        dialog.setButtonVisible(R.id.common_btn_left, true);

                        // Both success buttons return RESULT_OK and differ only in
                        // continue_launch_plugin, which is true for the OK button and false for
                        // the cancel button.
                        if (success) {
                            dialog.setContentText(getString(R.string.plugin_data_transter_scuccess));
                            dialog.setOkButton(getString(R.string.plugin_data_transter_login), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("continue_launch_plugin", true);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });

                            dialog.setCancelButton(getString(R.string.plugin_data_transter_not_login), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("continue_launch_plugin", false);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            });
                        } else {
                            // Only the OK button is replaced here; it returns RESULT_CANCELED with
                            // feedback set to true, while the cancel button keeps the exit
                            // listener set earlier.
                            dialog.setContentText(getString(R.string.plugin_data_transter_fail));
                            dialog.setOkButton(getString(R.string.plugin_data_transter_feedback), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("feedback", true);
                                    setResult(RESULT_CANCELED, intent);
                                    finish();
                                }
                            });
                        }
                    }
                });
            }
        });
    }
}
