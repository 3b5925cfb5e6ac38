package com.qihoo.magic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

/**
 * Settings, opened from the home screen's settings button: the user centre and feedback, with a
 * mark when the home screen saw a new version (extra "update").
 */
public class SetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addRow(root, R.string.set_user_center, CenterActivity.class);
        addRow(root, R.string.set_feedback, FeedbackActivity.class);
        if (getIntent().getBooleanExtra("update", false)) {
            TextView update = new TextView(this);
            update.setId(R.id.set_update_mark);
            update.setText(R.string.set_new_version);
            root.addView(update);
        }
        setContentView(root);
    }

    private void addRow(LinearLayout root, int textRes, final Class<? extends Activity> target) {
        TextView row = new TextView(this);
        row.setText(textRes);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SetActivity.this, target));
            }
        });
        root.addView(row);
    }
}
