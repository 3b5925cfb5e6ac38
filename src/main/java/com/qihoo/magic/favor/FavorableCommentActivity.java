/*
 * Dialog-style screen that asks the user to rate the app, driven by the "favor_state" value read
 * from shared preferences. That state picks which statistic key is reported on show and on
 * confirm. Each way out advances the state through FavorUtil: closing or pressing back moves 0 to
 * 1 (also saving an active time) and 1 to 2, while tapping the rate button opens the store listing
 * and stores 3. Other state values report nothing and stay unchanged on close or back.
 */
package com.qihoo.magic.favor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dralerio.helper.Log;
import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import unnamed.FavorUtil;
import unnamed.StatReporter;

public class FavorableCommentActivity extends Activity implements View.OnClickListener {

    private static final String TAG = FavorableCommentActivity.class.getSimpleName();

    ImageView closeButton;
    Button favorButton;
    /**
     * Read once in onCreate; the handlers below compare against this snapshot, not the current
     * preference.
     */
    int favorState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorable_comment);
        closeButton = (ImageView) findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        favorButton = (Button) findViewById(R.id.btn_favor_comment);
        favorButton.setOnClickListener(this);
        // Touches outside the dialog do not dismiss it, so the only exits are the two buttons and
        // back, each of which updates the stored state.
        setFinishOnTouchOutside(false);

        SharedPreferences prefs = Pref.getSharedPreferences(null);
        favorState = prefs.getInt("favor_state", 0);
        if(favorState == 0) {
            StatReporter.reportShown("favorable_show_guide_dialog_first");
        }else if(favorState == 1){
            StatReporter.reportShown("favorable_show_guide_dialog_second");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_close:
                // Same state step as onBackPressed; keep the two in sync so that dismissing by
                // back and by close behave alike.
                if(favorState == 0){
                    FavorUtil.saveFavorState(1);
                    FavorUtil.saveActiveTime();
                }else if(favorState == 1){
                    FavorUtil.saveFavorState(2);
                }
                finish();
                // Zero resources turn off the exit animation.
                overridePendingTransition(0, 0);
                break;
            case R.id.btn_favor_comment:
                try {
                    // The market scheme asks an installed store app to open this package's
                    // listing. If no app handles it, startActivity throws and the catch below logs
                    // the message.
                    String url = "market://details?id=" + this.getPackageName();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    if(favorState == 0) {
                        StatReporter.reportConfirm("favorable_show_guide_dialog_first");
                    }else if(favorState == 1){
                        StatReporter.reportConfirm("favorable_show_guide_dialog_second");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "", e.getMessage());
                }
                // Runs even when launching the store failed, so any tap on the rate button marks
                // the prompt as finished.
                FavorUtil.saveFavorState(3);
                finish();
                break;
            default:break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(favorState == 0){
            FavorUtil.saveFavorState(1);
            FavorUtil.saveActiveTime();
        }else if(favorState == 1){
            FavorUtil.saveFavorState(2);
        }
    }
}
