package unnamed;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.InViewNewsManager;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.page.sync.TabStatusSync;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

/**
 * The news SDK keeps what the host's NewsSdkController sets in process-wide statics; tests that
 * bring the SDK up the host's way put them back afterwards, so later tests see a plain SDK.
 */
public final class HostNewsSdkState {
    private HostNewsSdkState() {
    }

    public static void reset() {
        NewsSdkInitializer.uninitNewsSdk();
        if (NewsSDK.getContext() != null) {
            NewsSDK.uninit(NewsSDK.getContext());
        }
        ReflectionHelpers.<Map<?, ?>>getStaticField(PolicyConfig.class, "sLocalPolicies").clear();
        // The pages of a test's portal stay registered (weakly, until collected): left there they
        // would take the next test's tab and lifecycle calls and fetch from its server.
        ReflectionHelpers.<Map<?, ?>>getStaticField(TabStatusSync.class, "sceneTabMap").clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(ViewStatusSync.class, "sceneViewMap").clear();
        // So does the portal as a view for pushed news: its activity never paused, it would take the
        // next test's item.
        ReflectionHelpers.<List<?>>getStaticField(InViewNewsManager.class, "sViews").clear();
        ReflectionHelpers.setStaticField(NewsSDK.class, "bSupportMixAdPolicy", false);
        ReflectionHelpers.setStaticField(NewsSDK.class, "bSupportDownload", false);
        ReflectionHelpers.setStaticField(NewsSDK.class, "bSupportStartActivity", false);
        NewsSDK.setHulkProductInterface(null);
        NewsSDK.setDownloadInterface(null);
        NewsSDK.setStartActivityInterface(null);
        NewsSDK.setLoginInterface(null);
        NewsSDK.setShareInterface(null);
    }
}
