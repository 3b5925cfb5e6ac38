package com.qihoo360.newssdk.scratch;

import android.content.res.TypedArray;

import com.qihoo360.newssdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScratchThemeTest {
    @Test
    public void probe() {
        TypedArray a = RuntimeEnvironment.getApplication().getResources().obtainTypedArray(R.style.DefaultTheme);
        System.out.println("PROBE len=" + a.length());
        for (int i = 0; i < 100; i++) {
            try {
                System.out.println("PROBE " + i + " type=" + a.getType(i) + " color=" + Integer.toHexString(a.getColor(i, 0x12345)));
            } catch (Throwable t) {
                System.out.println("PROBE " + i + " EXC " + t);
            }
        }
    }
}
