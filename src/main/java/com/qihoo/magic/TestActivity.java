/*
 * Activity that only shows the activity_test layout.
 */
package com.qihoo.magic;

import android.app.Activity;
import android.os.Bundle;

import com.qihoo.magicmutiple.R;

public class TestActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }
}
