/*
 * Declares, inside an otherwise empty class, a three-value result enum for a size-limited zip
 * step.
 */
package com.qihoo360.mobilesafe.utils.basic;

public class ZipUtil {
	public enum SizeLimitZipResult {SizeLimitZipResult_OK, SizeLimitZipResult_TooBig, SizeLimitZipResult_NotFound}
}
