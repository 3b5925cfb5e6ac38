package com.valvifen.wallet;

import android.app.Activity;

import com.valvifen.wallet.thirdpay.ThirdPartyPayActivity;
import com.valvifen.wallet.thirdpay.model.MobilePayModel;

/**
 * 电子钱包接入的入口类，接入方所有操作的入口
 * 
 */
public final class QPWalletPlugin {

	/**
	 * Only static members are used; any instantiation attempt, including by reflection, throws.
	 */
	private QPWalletPlugin() {
		throw new AssertionError();
	}

	/**支付方式常量，代表微信支付*/
	public static final String TYPE_PAY_WEIXIN="MOBILE_WEIXIN";
	/**支付方式常量，代表支付宝支付*/
	public static final String TYPE_PAY_ZFB="MOBILE_ZFB";
	
	/**
	 * 进行第三方支付交易，结果通过调用方activity的onActivityResult返回
	 * @param context
	 * 			启动支付activity的activity的引用
	 * @param payInfo
	 *          订单支付参数
     * @param payType
     *          支付方式
	 * @param requestCode
	 * 			请求码
	 */
	public static void walletThirdPay(Activity context,
									  MobilePayModel payInfo,
                                      String payType,
			int requestCode) {
		// The result arrives in the caller's onActivityResult under requestCode. Any payType other
		// than the two constants ends as a failure.
		ThirdPartyPayActivity.launch(context,payInfo,payType,requestCode);
	}
	
	/**
	 * 获取版本号
	 * @return : 当前支持的版本号
	 */
	public static String getSDKVersion() {
		return "1.1.0";
	}
	
	/**
	 * 获取支持的银行通道号码
	 * @return ：当前支持的银行号码
	 */
   public static String getSupportChannel() {
   	return "A11111010";
   }
}
