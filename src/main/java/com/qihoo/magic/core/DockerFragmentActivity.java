package com.qihoo.magic.core;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the host's screens that hold fragments (home grid, add animation).
 */
public class DockerFragmentActivity extends FragmentActivity {
}
