// Stand-in for the GDT ad SDK (com.qq.e.ads.cfg.BrowserType): how a clicked ad opens.
package com.qq.e.ads.cfg;

public enum BrowserType {
    Default
}
