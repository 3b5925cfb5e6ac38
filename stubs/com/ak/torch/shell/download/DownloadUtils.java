// Stand-in for the Torch ad SDK (com.ak.torch.shell.download.DownloadUtils): starts the download
// of an advertised app through the core. No core ships here, so nothing is downloaded.
package com.ak.torch.shell.download;

import android.content.Context;

public class DownloadUtils {
    public static void startDownload(Context context, String adSpaceId, String adKey) {
    }
}
