/*
 * Describes one storage location as a mutable holder of its kind (system, internal or external),
 * its total and free sizes, and its path, with a toString that prints all four fields.
 */
package com.qihoo360.mobilesafe.utils.device;

public class StorageDeviceUtils {

	public static class StorageDevice {
		public StorageDeviceType storageType;
		public long totalSize;
		public long freeSize;
		public String path;
		
		public enum StorageDeviceType { SYSTEM, INTERNAL, EXTERNAL };

		@Override
		public String toString() {
			return "StorageDevice [type=" + storageType + ", totalSize="
					+ totalSize + ", freeSize=" + freeSize + ", path=" + path
					+ "]";
		}
	}

}
