package com.valvifen.wallet.thirdpay;

import android.app.Activity;
import android.content.Intent;

import com.valvifen.wallet.thirdpay.model.TradeResult;

/**
 * Base of the wallet's pay screens: hands the trade outcome back to the caller of
 * startActivityForResult and closes.
 */
public class BaseThirdPayActivity extends Activity {

	public void finishTrade(int state, String resultCode, String resultMsg) {
		Intent data = new Intent(TradeResult.ACTION_RESULT);
		data.putExtra(TradeResult.KEY_STATE, state);
		data.putExtra(TradeResult.KEY_RESULT_CODE, resultCode);
		data.putExtra(TradeResult.KEY_RESULT_MSG, resultMsg);
		setResult(RESULT_OK, data);
		finish();
	}
}
