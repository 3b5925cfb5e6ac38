/*
 * Maps numeric template type codes to the container view class that renders each one, an optional
 * detail page class, and a running index. Each enum constant takes its index from a shared counter
 * in declaration order. A static block then fills three SparseArray tables keyed by type code:
 * class name, detail class name, and view type (that index). Lookups by type code therefore need
 * no scan over the enum. A code missing from the enum makes all three tables return null from get.
 */
package com.qihoo360.newssdk.view;

import android.util.SparseArray;

public class ContainerDefine {

	/**
	 * Each constant supplies its type code, the fully qualified class name of its container, and a
	 * detail page class name or null. The constructor adds a sequential index.
	 */
	public enum ContainerType {
		/**
		 * CT0 through CT33 use codes 1200 to 1233 in order. Only the constants given a non-null
		 * third argument have a detail page; the rest store null, which TYPE_2_DETAIL_CLASS_NAME
		 * returns just as it does for an unknown code.
		 */
		CT0(1200, "com.qihoo360.newssdk.view.impl.ContainerMark", null),
		CT1(1201, "com.qihoo360.newssdk.view.impl.ContainerNews1", "com.qihoo360.newssdk.page.NewsWebViewPage"),
		CT2(1202, "com.qihoo360.newssdk.view.impl.ContainerNews2", "com.qihoo360.newssdk.page.NewsWebViewPage"),
		CT3(1203, "com.qihoo360.newssdk.view.impl.ContainerNews3", "com.qihoo360.newssdk.page.NewsWebViewPage"),
		CT4(1204, "com.qihoo360.newssdk.view.impl.ContainerNews4", "com.qihoo360.newssdk.page.NewsWebViewPage"),
		CT5(1205, "com.qihoo360.newssdk.view.impl.ContainerNews5", "com.qihoo360.newssdk.page.NewsImagePage"),
		CT6(1206, "com.qihoo360.newssdk.view.impl.ContainerNews6", "com.qihoo360.newssdk.page.NewsImagePage"),
		CT7(1207, "com.qihoo360.newssdk.view.impl.ContainerNews7", "com.qihoo360.newssdk.page.NewsImagePage"),
		CT8(1208, "com.qihoo360.newssdk.view.impl.ContainerNews8", "com.qihoo360.newssdk.page.NewsVideoPage"),
		CT9(1209, "com.qihoo360.newssdk.view.impl.ContainerNews9", "com.qihoo360.newssdk.page.NewsVideoPage"),
		CT10(1210, "com.qihoo360.newssdk.view.impl.ContainerNews10", null),
		CT11(1211, "com.qihoo360.newssdk.view.impl.ContainerNews11", null),
		CT12(1212, "com.qihoo360.newssdk.view.impl.ContainerNews12", null),
		CT13(1213, "com.qihoo360.newssdk.view.impl.ContainerNews13", null),
		CT14(1214, "com.qihoo360.newssdk.view.impl.ContainerNews14", null),
		CT15(1215, "com.qihoo360.newssdk.view.impl.ContainerNews15", null),
		CT16(1216, "com.qihoo360.newssdk.view.impl.ContainerNews16", null),
		CT17(1217, "com.qihoo360.newssdk.view.impl.ContainerNews17", null),
		CT18(1218, "com.qihoo360.newssdk.view.impl.ContainerNews18", null),
		CT19(1219, "com.qihoo360.newssdk.view.impl.ContainerNews19", null),
		CT20(1220, "com.qihoo360.newssdk.view.impl.ContainerNews20", null),
		CT21(1221, "com.qihoo360.newssdk.view.impl.ContainerNews21", "com.qihoo360.newssdk.page.NewsVideoPage"),
		CT22(1222, "com.qihoo360.newssdk.view.impl.ContainerNews22", null),
		CT23(1223, "com.qihoo360.newssdk.view.impl.ContainerNews23", null),
		CT24(1224, "com.qihoo360.newssdk.view.impl.ContainerNews24", null),
		CT25(1225, "com.qihoo360.newssdk.view.impl.ContainerNews25", null),
		CT26(1226, "com.qihoo360.newssdk.view.impl.ContainerNews26", null),
		CT27(1227, "com.qihoo360.newssdk.view.impl.ContainerRelateNews", null),
		CT28(1228, "com.qihoo360.newssdk.view.impl.ContainerNews28", null),
		CT29(1229, "com.qihoo360.newssdk.view.impl.ContainerNews29", null),
		CT30(1230, "com.qihoo360.newssdk.view.impl.ContainerNews30", null),
		CT31(1231, "com.qihoo360.newssdk.view.impl.ContainerNews31", null),
		CT32(1232, "com.qihoo360.newssdk.view.impl.ContainerNews32", null),
		CT33(1233, "com.qihoo360.newssdk.view.impl.ContainerNews33", null),

		/**
		 * Type codes need not be contiguous or ordered. From here they jump to small values such
		 * as 8 and 505, and the view index still follows declaration order, so CT34 with code 8
		 * gets index 34.
		 */
		CT34(8, "com.qihoo360.newssdk.apull.view.impl.ContainerApullApp8", null),
		CT35(14, "com.qihoo360.newssdk.apull.view.impl.ContainerApullApp14", null),
		CT36(20, "com.qihoo360.newssdk.apull.view.impl.ContainerApullApp20", null),
		CT37(48, "com.qihoo360.newssdk.apull.view.impl.ContainerApullApp48", null),
		CT38(49, "com.qihoo360.newssdk.apull.view.impl.ContainerApullApp49", null),
		CT39(50, "com.qihoo360.newssdk.apull.view.impl.ContainerApullApp50", null),
		CT40(51, "com.qihoo360.newssdk.apull.view.impl.ContainerApullApp51", null),
		CT41(52, "com.qihoo360.newssdk.apull.view.impl.ContainerApullApp52", null),
		CT42(56, "com.qihoo360.newssdk.apull.view.impl.ContainerApullApp56", null),
		CT43(57, "com.qihoo360.newssdk.apull.view.impl.ContainerApullApp57", null),
		CT44(58, "com.qihoo360.newssdk.apull.view.impl.ContainerApullApp58", null),
		CT45(505, "com.qihoo360.newssdk.apull.view.impl.ContainerApullMv505", null),
		CT46(506, "com.qihoo360.newssdk.apull.view.impl.ContainerApullMv506", null),
		CT47(509, "com.qihoo360.newssdk.apull.view.impl.ContainerApullMv509", null),
		CT48(510, "com.qihoo360.newssdk.apull.view.impl.ContainerApullMv510", null),

		CT49(1002, "com.qihoo360.newssdk.apull.view.impl.ContainerApullNews1002", null),
		CT50(1003, "com.qihoo360.newssdk.apull.view.impl.ContainerApullNews1003", null),
		CT51(1023, "com.qihoo360.newssdk.apull.view.impl.ContainerApullNews1023", null),

		CT52(1501, "com.qihoo360.newssdk.apull.view.impl.ContainerApullActivity1501", null),
		CT53(1502, "com.qihoo360.newssdk.apull.view.impl.ContainerApullActivity1502", null),
		CT54(1506, "com.qihoo360.newssdk.apull.view.impl.ContainerApullActivity1506", null),

		CT55(1701, "com.qihoo360.newssdk.apull.view.impl.ContainerMvSdk1701", null),
		CT56(1702, "com.qihoo360.newssdk.apull.view.impl.ContainerMvSdk1702", null),
		CT57(1703, "com.qihoo360.newssdk.apull.view.impl.ContainerMvSdk1703", null),
		CT58(1704, "com.qihoo360.newssdk.apull.view.impl.ContainerMvSdk1704", null),

		CT59(1601, "com.qihoo360.newssdk.view.impl.ContainerTtNews1601", null),
		CT60(1602, "com.qihoo360.newssdk.view.impl.ContainerTtNews1602", null),
		CT61(1603, "com.qihoo360.newssdk.view.impl.ContainerTtNews1603", null),
		CT62(1604, "com.qihoo360.newssdk.view.impl.ContainerTtNews1604", null),

		CT63(1801, "com.qihoo360.newssdk.apull.view.impl.ContainerApullTongCheng1801", null),
		CT64(1802, "com.qihoo360.newssdk.apull.view.impl.ContainerApullTongCheng1802", null),

		/**
		 * inmobi SDK
		 */
		CT65(2001, "com.qihoo360.newssdk.apull.view.impl.ContainerApullInmobi2001", null),

		/**
		 * gdt SDK
		 */
		CT66(2101, "com.qihoo360.newssdk.apull.view.impl.ContainerGdt2101", null),
		CT67(2102, "com.qihoo360.newssdk.apull.view.impl.ContainerGdt2102", null),
		CT68(2103, "com.qihoo360.newssdk.apull.view.impl.ContainerGdt2103", null),
		CT69(2104, "com.qihoo360.newssdk.apull.view.impl.ContainerGdt2104", null),


		/**
		 * Adx SDK
		 */
		CT70(2201, "com.qihoo360.newssdk.apull.view.impl.ContainerAdx2201", null),
		CT71(2202, "com.qihoo360.newssdk.apull.view.impl.ContainerAdx2202", null),
		CT72(2203, "com.qihoo360.newssdk.apull.view.impl.ContainerAdx2203", null),
		CT73(2204, "com.qihoo360.newssdk.apull.view.impl.ContainerAdx2204", null),
		CT74(2301, "com.qihoo360.newssdk.apull.view.impl.ContainerGdt2301", null),
		CT75(2302, "com.qihoo360.newssdk.apull.view.impl.ContainerGdt2302", null),

		CT76(2401, "com.qihoo360.newssdk.apull.view.impl.ContainerAdx2401", null),
		CT77(2402, "com.qihoo360.newssdk.apull.view.impl.ContainerAdx2402", null),
		/**
		 * New constants belong above this semicolon. Inserting one in the middle shifts the index,
		 * and so the view type, of every constant after it.
		 */
		;



		public final int type;
		public final String className;
		/**
		 * Null for most constants, meaning no detail page is registered for that type.
		 */
		public final String detailClassName;
		/**
		 * Zero-based position in declaration order: CT0 is 0 and CT77 is 77, so the values form a
		 * dense range over all 78 constants.
		 */
		public final int index;

		ContainerType(int type, String className, String detailClassName) {
			// An enum constructor may not read a non-constant static field of its own enum,
			// because constants are built before those fields are set. The counter therefore lives
			// in the nested Counter class, which is initialized on first use with count at 0.
			this.index = Counter.count++;
			this.type = type;
			this.className = className;
			this.detailClassName = detailClassName;
		}

		/**
		 * Field initializers and the static block run after all constants exist, so values() below
		 * already returns every constant.
		 */
		public static final SparseArray<String> TYPE_2_CLASS_NAME = new SparseArray<>();
		public static final SparseArray<String> TYPE_2_DETAIL_CLASS_NAME;
		public static final SparseArray<Integer> TYPE_2_VIEW_TYPE;

		static {
			ContainerType[] typeArray = ContainerType.values();
			for (ContainerType type : typeArray) {
				// If two constants shared a code, put would keep the later one. Each table holds
				// exactly one entry per distinct code.
				TYPE_2_CLASS_NAME.put(type.type, type.className);
			}
			TYPE_2_DETAIL_CLASS_NAME = new SparseArray<>();
			for (ContainerType type : ContainerType.values()) {
				TYPE_2_DETAIL_CLASS_NAME.put(type.type, type.detailClassName);
			}
			TYPE_2_VIEW_TYPE = new SparseArray<>();
			for (ContainerType type : ContainerType.values()) {
				// Example: code 1200 maps to view type 0, and code 8 maps to view type 34.
				TYPE_2_VIEW_TYPE.put(type.type, type.index);
			}
		}

		static class Counter {
			/**
			 * Incremented once per constructed constant, so it ends at the number of constants.
			 */
			protected static int count = 0;

			private Counter() {
			}
		}

	}
}
