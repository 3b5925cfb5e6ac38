package com.ak.torch.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.ak.torch.shell.base.SdkConfig2;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.splash.TorchNativeSplashAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The Torch ad shell without its core (no assets/tcore.jar ships): a splash request ends on the
 * no-ad callback and no native loader is handed out, so callers take their no-ad path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TorchAdTest {

    @Test
    public void withoutCoreSplashFailsAndNoLoader() {
        Application app = RuntimeEnvironment.getApplication();
        SdkConfig2.appKey = "test-app-key";
        final List<String> failures = new ArrayList<>();

        TorchAd.getNativeSplashAd(app, "space", TorchAd.LOAD_TYPE_ALL, new TorchAdLoaderListener<TorchNativeSplashAd>() {
            @Override
            public void onAdLoadSuccess(List<TorchNativeSplashAd> ads) {
                failures.add("loaded");
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
                failures.add("failed");
            }
        });

        assertEquals(1, failures.size());
        assertEquals("failed", failures.get(0));
        assertNull(TorchAd.getNativeAdLoader(app, new TorchAdLoaderListener<TorchNativeAd>() {
            @Override
            public void onAdLoadSuccess(List<TorchNativeAd> ads) {
            }

            @Override
            public void onAdLoadFailed(int code, String msg) {
            }
        }, new TorchAdSpace("space")));
    }
}
