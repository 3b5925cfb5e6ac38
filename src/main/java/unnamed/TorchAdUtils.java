/*
 * Reads a named text element from a TorchNativeAd's content, keyed by
 * TorchElement.getElementName(). It returns "" when the ad is null or the lookup throws.
 */
package unnamed;

import com.ak.torch.shell.nati.TorchNativeAd;
import com.qihoo.msadsdk.ads.adfactorys.torch.TorchElement;

public class TorchAdUtils {
    public static String getElementText(TorchNativeAd nativeAd, TorchElement elementName) {
        String text = "";
        try {
            if (nativeAd == null) {
                return text;
            }
            return nativeAd.getContent().getString(elementName.getElementName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return text;
    }


}
