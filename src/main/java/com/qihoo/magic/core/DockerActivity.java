package com.qihoo.magic.core;

import android.app.Activity;

/**
 * Base of the host's own plain screens (user centre, order history, feedback, clean...).
 */
public class DockerActivity extends Activity {
}
