/*
 * Gives the news SDK a product name, the QconfConfig node name plus "_newssdk", and a fixed
 * version string.
 */
package unnamed;

import com.qihoo360.newssdk.export.HulkProductInterface;

public class NewsProductInfo implements HulkProductInterface {
    @Override
    public String getHulkProduct() {
        return QconfConfig.getInstance().getNodeName() + "_newssdk";
    }

    @Override
    public String getMagicVersion() {
        return "1.3.1.1010";
    }
}
