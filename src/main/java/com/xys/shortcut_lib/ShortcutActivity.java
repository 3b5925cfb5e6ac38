/*
 * Activity that only shows the shortcut_main layout when created.
 */
package com.xys.shortcut_lib;

import android.app.Activity;
import android.os.Bundle;

import unnamed.R;

public class ShortcutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shortcut_main);
    }

}
