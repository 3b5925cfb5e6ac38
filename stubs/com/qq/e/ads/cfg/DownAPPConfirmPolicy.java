// Stand-in for the GDT ad SDK (com.qq.e.ads.cfg.DownAPPConfirmPolicy): whether an app download
// is confirmed first.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default
}
