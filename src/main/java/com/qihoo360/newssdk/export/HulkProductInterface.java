/*
 * Declares the two strings an implementer supplies: a product name and a version.
 */
package com.qihoo360.newssdk.export;

public interface HulkProductInterface {
    public String getHulkProduct();

    public String getMagicVersion();
}
