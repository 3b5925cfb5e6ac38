package lanrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PluginPackageParseTest {

    /** The app's own APK as aapt built it for the tests. */
    static File hostApk() throws Exception {
        Properties p = new Properties();
        try (InputStream in = PluginPackageParseTest.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            p.load(in);
        }
        return new File(p.getProperty("android_resource_apk"));
    }

    @Test
    public void parsesAnApkIntoPackageAndComponentInfo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PluginPackageBase pkg = PluginPackageBase.create(context, hostApk());
        assertTrue(pkg instanceof PackageParserApi28);
        pkg.parse(0);

        assertEquals(context.getPackageName(), pkg.getPackageName());
        PackageInfo info = pkg.generatePackageInfo(0, Collections.<String>emptyList());
        assertEquals(context.getPackageName(), info.packageName);
        assertNotNull(pkg.generateApplicationInfo(0));
        assertTrue(pkg.getActivities().size() > 0);
        Object first = pkg.getActivities().get(0);
        ActivityInfo activity = pkg.generateActivityInfo(first, 0);
        assertEquals(pkg.getClassName(first), activity.name);
    }

    @Test
    public void aFileThatIsNoApkGivesNoPackage() throws Exception {
        File bad = File.createTempFile("bad", ".apk");
        try (FileOutputStream out = new FileOutputStream(bad)) {
            out.write("not a zip".getBytes());
        }
        PluginPackageBase pkg = PluginPackageBase.create(RuntimeEnvironment.getApplication(), bad);
        pkg.parse(0);
        assertNull(pkg.getPackageName());
    }
}
