package com.dralerio.droidplugin.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginDirHelperTest {

    @Before
    public void resetRoot() {
        // The root is computed once per process; each test has its own data folder.
        ReflectionHelpers.setStaticField(PluginDirHelper.class, "pluginRoot", null);
    }

    @Test
    public void userZeroSharesTheRootAndOtherUsersGetANumberedFolder() {
        Context context = RuntimeEnvironment.getApplication();
        File root = new File(context.getCacheDir().getParentFile(), "Plugin");

        assertEquals(new File(root, "com.a").getPath(), PluginDirHelper.getPluginDir(context, 0, "com.a"));
        assertEquals(new File(root, "3/com.a").getPath(), PluginDirHelper.getPluginDir(context, 3, "com.a"));
        assertEquals(new File(root, "3/com.a/apk/base-1.apk").getPath(),
                PluginDirHelper.getBaseApkPath(context, 3, "com.a"));
        assertEquals(new File(root, "com.a/data/com.a").getPath(), PluginDirHelper.getDataDir(context, 0, "com.a"));
        assertEquals(new File(root, "com.a/data/com.a/lib").getAbsolutePath(),
                PluginDirHelper.getLibPath(context, 0, "com.a"));
        assertTrue(new File(root, "3/com.a/apk").isDirectory());
    }

    @Test
    public void parseUserIdReadsTheFourthSegmentFromTheEnd() {
        assertEquals(3, PluginDirHelper.parseUserId("/data/data/host/Plugin/3/pkg/data/x"));
        assertEquals(0, PluginDirHelper.parseUserId("/data/data/host/Plugin/pkg/data/x"));
        assertEquals(-1, PluginDirHelper.parseUserId("/a/b/c"));
    }
}
