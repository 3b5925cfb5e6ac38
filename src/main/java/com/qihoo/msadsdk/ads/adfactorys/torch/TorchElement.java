/*
 * Lists the parts of a native ad, each paired with a lowercase key that getElementName returns;
 * for example, CONTENT_IMG gives "contentimg".
 */
package com.qihoo.msadsdk.ads.adfactorys.torch;

/**
 * Torch原生广告的元素
 */
public enum TorchElement {

    LOGO("logo"),

    CONTENT_IMG("contentimg"),

    TITLE("title"),

    DESC("desc");

    private String elementName;

    TorchElement(String elementName) {
        this.elementName = elementName;
    }

    public String getElementName() {
        return elementName;
    }

}
