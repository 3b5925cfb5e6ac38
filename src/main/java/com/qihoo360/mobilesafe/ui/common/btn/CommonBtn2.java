/*
 * Button subclass whose protected no-argument constructor passes a null context to CustomBtn.
 */
package com.qihoo360.mobilesafe.ui.common.btn;

public class CommonBtn2 extends CustomBtn {

	protected CommonBtn2() {
		super(null);
	}
}
