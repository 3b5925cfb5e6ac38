/*
 * Holds a single component-name constant, typed as CharSequence.
 */
package com.qihoo.plugin;

public class Constants {

    public static final CharSequence mainComponentName = "com.qihoo.lanrovex.main.i";
}
