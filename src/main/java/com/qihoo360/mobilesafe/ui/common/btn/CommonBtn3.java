/*
 * Button subclass whose protected no-argument constructor passes a null context to CustomBtn.
 */
package com.qihoo360.mobilesafe.ui.common.btn;

public class CommonBtn3 extends CustomBtn {

	protected CommonBtn3() {
		super(null);
	}

}
