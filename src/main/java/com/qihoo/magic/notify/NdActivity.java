/*
 * Invisible trampoline activity. The intent built by createIntent carries a string under
 * "from_extra_magic". On creation the activity broadcasts that string as an action restricted to
 * this app's own package, then finishes at once.
 */
package com.qihoo.magic.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class NdActivity extends Activity {

    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVisible(false);
        Intent intent = getIntent();
        from = intent.getStringExtra("from_extra_magic");

        if (null != intent) {
            sendActionBroadcast(from);
        }
        finish();
    }

    public void sendActionBroadcast(String from) {
        try {

            // A null extra makes this constructor throw; the catch absorbs it and no broadcast is
            // sent. An empty string fails the isEmpty check and is skipped too.
            StringBuilder builder = new StringBuilder(from);
            builder.append("");
            if (!TextUtils.isEmpty(builder.toString())) {
                Intent mIntent = new Intent(builder.toString());
                // Limits delivery to receivers inside this app's package.
                mIntent.setPackage(getPackageName());
                sendBroadcast(mIntent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static Intent createIntent(Context context, String from) {
        Intent intent = new Intent(context, NdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK lets a caller that is not an activity start this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The same key that onCreate reads back.
        intent.putExtra("from_extra_magic", from);
        return intent;
    }
}
