/*
 * Defines the keys, actions and code values used to report a trade outcome. Each int state pairs
 * with a string result code.
 */
package com.valvifen.wallet.thirdpay.model;

public final class TradeResult {

    public static final String KEY_RESULT_CODE = "result_code";

    public static final String KEY_RESULT_MSG = "result_msg";

    public static final String KEY_STATE = "pay_state";

    public static final String ACTION_RESULT = "com.qihoopay.result";
    public static final String ACTION_RESULT_INTERNAL = "com.qihoopay.result.internal";

    public static final String RESULT_CODE_SUCCESS = "0";

    /** 用户取消了支付 */
    public static final String RESULT_CODE_CANCEL = "-1";

    /** 支付失败 */
    public static final String RESULT_CODE_FAILED = "-2";

    /** 支付超时 */
    public static final String RESULT_CODE_TIMEOUT = "-3";

    /** 支付信息待确定（无法确定是否支付成功） */
    public static final String RESULT_CODE_PROCESSING = "-4";

    /** 支付状态未知 */
    public static final String RESULT_CODE_UNKNOWN = "-5";

    /**
     * ThirdPartyPayActivity passes these as pairs: 100 with "0", 200 with "-2", 300 with "-1", 500
     * with "-4" and 600 with "-5".
     */
    public static final int STATE_SUCCESS = 100;

    public static final int STATE_FAILED = 200;

    public static final int STATE_CANCEL = 300;

    public static final int STATE_QUIT = 400;

    public static final int STATE_PROCESSING = 500;

    public static final int STATE_UNKNOWN = 600;

}
