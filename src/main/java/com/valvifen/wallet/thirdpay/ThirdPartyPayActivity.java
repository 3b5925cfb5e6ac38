/*
 * Runs one third-party payment for the caller and turns the outcome into a state and a result
 * code. launch puts the order model and pay type into extras and starts this activity for a
 * result. onCreate reads them back and hands the order either to an Alipay runnable on a new
 * thread or to the WeChat dispatcher along with mHandler. onActivityResult maps each returned
 * result to a finishTrade call whose state and code pair matches TradeResult, such as 100 with "0"
 * for success.
 */
package com.valvifen.wallet.thirdpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.valvifen.wallet.thirdpay.model.MobilePayModel;

import unnamed.AlipayRunnable;
import unnamed.LogUtil;
import unnamed.PayResultHandler;
import unnamed.WechatPayDispatcher;

public class ThirdPartyPayActivity extends BaseThirdPayActivity {
	
	//数据
	public static final String THIRD_TYPE = "third_type";
	public static final String ORDER_DATA = "order_data";
	private MobilePayModel payModel;
	/**支付方式，MOBILE_ZFB代表支付宝支付，MOBILE_WEIXIN代表微信支付*/
	private String thirdType;
	/**支付常量，代表支付宝支付*/
	public static final String TYPE_ZFB = "MOBILE_ZFB";
	/**支付常量，代表微信支付*/
	public static final String TYPE_WEIXIN = "MOBILE_WEIXIN";
	public Handler mHandler = new PayResultHandler(ThirdPartyPayActivity.this);

	/**
	 * The extra keys must match the ones read in onCreate. The model can travel in a Bundle
	 * because ResponseModel is Serializable.
	 */
	public static void launch(Activity context, MobilePayModel lmodel,
			String payType, int requestCode) {
		Bundle data = new Bundle();
		data.putSerializable(ORDER_DATA, lmodel);
		data.putString(THIRD_TYPE, payType);
		Intent it = new Intent(context, ThirdPartyPayActivity.class);
		it.putExtras(data);
		context.startActivityForResult(it, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// A null result intent only shows a toast and finishes, without calling finishTrade.
		if(intent==null){
			Toast.makeText(this, "交易出错", Toast.LENGTH_SHORT).show();
			finish();
		}else if (responseCode ==0x1020 ) {
			String paystatus = intent.getExtras().getString("respCode");
			String msg = intent.getExtras().getString("respMessage");

			LogUtil.logDebug("respCode", paystatus);
			if ("1".equals(paystatus)) {
				finishTrade( 100, "0", "支付成功");
			} else if ("-1".equals(paystatus) || "-2".equals(paystatus)) {
				finishTrade( 200, "-2", "支付失败");
			} else if ("0".equals(paystatus)) {
				boolean isCancel = false;
				if (!TextUtils.isEmpty(msg) && msg.contains("取消")) {
					isCancel = true;
				}
				if (isCancel) {
					finishTrade( 300, "-1", "支付取消");
				} else {
					finishTrade( 500, "-4", "处理中");
				}
			} else {
				finishTrade( 600, "-5", "未知状态");
			}
		} else {
			// Other response codes carry a two-digit respCode: "00" is success, "02" cancel, "01"
			// failure and "03" unknown. Failure and unknown put errorCode and respMsg into the
			// message.
			String paySta = intent.getExtras().getString("respCode");
			String res_err_code = intent.getExtras().getString("errorCode");
			String res_err_msg = intent.getExtras().getString("respMsg");
			StringBuilder info = new StringBuilder();
			if (paySta.equals("00")) {
				// 支付成功
				finishTrade( 100, "0", null);
			} else if (paySta.equals("02")) {
				// 支付取消
				finishTrade( 300, "-1", "用户取消支付");
			} else if (paySta.equals("01")) {
				// 支付失败
				info.append("交易状态:失败").append("\n").append("错误码:").append(res_err_code).append("原因:" + res_err_msg);
				finishTrade( 200, "-2", info.toString());
			} else if (paySta.equals("03")) {
				info.append("交易状态:未知").append("\n").append("错误码:").append(res_err_code).append("原因:" + res_err_msg);
				finishTrade( 600, "-5", info.toString());
			} else {
				// 未知状态
				finishTrade( 600, "-5", "未知状态");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getIntent().getExtras();
		if (data == null) {
			return;
		}

		payModel = (MobilePayModel) data.getSerializable(ORDER_DATA);
		thirdType = data.getString(THIRD_TYPE);

		LogUtil.logDebug(ThirdPartyPayActivity.class.getSimpleName(), ThirdPartyPayActivity.class.getSimpleName() + "====================");

		// A missing order model finishes the activity at once, with no finishTrade result.
		if (payModel == null) {
			finish();
			return;
		}
		MobilePayModel model = payModel;
		String type = thirdType;
		// These type strings equal QPWalletPlugin's TYPE_PAY_* values. Any other type ends as a
		// failure (200, "-2").
		if (TYPE_ZFB.equals(type)) {
			new Thread(new AlipayRunnable(ThirdPartyPayActivity.this, model)).start();
		} else if (TYPE_WEIXIN.equals(type)) { // 微信管理器回调
			new WechatPayDispatcher();
			WechatPayDispatcher.pay(ThirdPartyPayActivity.this, model, mHandler);
		} else {
			finishTrade(200, "-2", "请选择其他支付方式");
		}
	}

}
