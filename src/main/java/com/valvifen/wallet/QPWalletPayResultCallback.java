package com.valvifen.wallet;

import android.os.Bundle;

/**
 * 支付结果回调接口，接入方实现此接口，用于获得支付结果
 */
public interface QPWalletPayResultCallback {
	/**
	 * 支付结果返回回调
	 * 
	 * @param result 结果明细
	 */
	public void onPayResultCallback(Bundle result);
}
