/*
 * Calls the pay server for the current account. Each request loads the account through
 * AccountManager2.loadAccount, appends its qid, usually with both token fields, plus the arguments
 * to a query string, and sends it with signKey through NetworkManager.sendRequest to a script
 * under serverUrl. A non-empty reply is parsed into a result class whose negative default error
 * code the reply's error_code usually replaces, or -9002 for invalid JSON. pay creates the order
 * in a SafeAsyncTask and hands paydata to QPWalletPlugin; onPayResult turns the result intent into
 * PayCallback calls.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.dralerio.helper.Log;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.SafeAsyncTask;
import com.valvifen.wallet.QPWalletPlugin;
import com.valvifen.wallet.thirdpay.model.MobilePayModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 消费支付API
 */
public class PayApi {

    static final String TAG = PayApi.class.getSimpleName();

    /**
     * Base address of the pay server; the system property "magic.pay.server" points it elsewhere.
     */
    public static String serverUrl = System.getProperty("magic.pay.server", "https://api.example/");

    /**
     * pay calls onOrderFailed when no result came back, onAccountInvalid for error code -202, and
     * onPayFailed for other order errors or an unknown pay type. onPayResult calls onPaySuccess or
     * onPayFailed.
     */
    public static interface PayCallback{
        public void onOrderFailed();
        public void onPayFailed(String errorMessage);
        public void onPaySuccess();
        public void onAccountInvalid();
    }

    public static class CreateOrderResult {
        public static int getErrorCode(CreateOrderResult result) {
            return result.errorCode;
        }
        /**
         * [error_code] => -202    账号过期
         * [error_code] => -9002    解析错误
         * [order_number]/[number] => 订单号
         * [token] => {json}
         */
        public String rawResponse;
        /**
         * Default until the constructor parses. optInt reads a missing error_code as 0, so a JSON
         * reply without that key counts as success.
         */
        private int errorCode = -9001;
        private String errorMsg;
        /**
         * orderNumber and orderJson are package-private, so only code in this package reads the
         * order number and the parsed reply.
         */
        String orderNumber;
        public String payData;
        JSONObject orderJson;

        /**
         * Only JSONException is caught here; requestCreateOrder catches anything else thrown from
         * here and returns null instead.
         */
        private CreateOrderResult(String result){
            try {
                Log.d(TAG,"sdk-new order ="+result);
                JSONObject json = new JSONObject(result);
                this.orderJson = json;
                // Set only after the body parses as a JSON object, so a -9002 result keeps it null
                // and toString then returns null.
                this.rawResponse = result;
                errorCode = json.optInt("error_code");
                if (errorCode == 0) {
                    // optString gives "" for a missing key, so number is used when order_number is
                    // absent or empty.
                    orderNumber = json.optString("order_number");
                    if(TextUtils.isEmpty(orderNumber))
                    {
                        orderNumber = json.optString("number");
                    }
                    // token holds a nested JSON string. payData stays null without it, and a
                    // malformed token turns the result into -9002 even though error_code was 0.
                    String token = json.optString("token");
                    if(!TextUtils.isEmpty(token)){
                        JSONObject payTokenJSON = new JSONObject(token);
                        payData = payTokenJSON.optString("paydata");
                        Log.d(TAG,"sdk-new paydata="+payData);
                    }
                } else {
                    errorMsg = json.optString("error_msg");
                    Log.d(TAG,"error="+errorMsg+"("+errorCode+")");
                }
            } catch (JSONException e) {
                this.errorCode = -9002;
                this.errorMsg = e.getLocalizedMessage();
                Log.e(TAG, "", e);
            }
        }

        public boolean hasError() {
            return errorCode != 0;
        }

        public String toString() {
            return rawResponse;
        }

        public String getErrorMessage(){
            // Falls back to the code as text; for example, the reply {"error_code":-202} without
            // error_msg gives "-202".
            return TextUtils.isEmpty(this.errorMsg) ? String.valueOf(errorCode) : errorMsg;
        }
    }

    // 占位密钥，替换为实际的签名密钥
    static final byte[][] signKey = {
{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0}
    };

    /**
     * Returns null when no account passes account.isValid() or the response is empty. Values are
     * appended without URL encoding, so callers must pass strings that are already valid in a
     * query. "extra" is omitted entirely when it is empty. Network I/O happens here, so this must
     * not run on the main thread.
     */
    private static CreateOrderResult requestCreateOrder(Context context, String extra, String payMode, String price, String discount, String count, String unit_price) {
        CreateOrderResult result = null;
        // A cache hit returns the account without touching preferences, but isValid is still
        // checked here on every call.
        QihooAccount account = AccountManager2.loadAccount(context);
        if (account!=null && account.isValid()) {
            // For example, payMode "MOBILE_ZFB", price "8.8", empty extra, count "1", discount "1"
            // and unit_price "8.8" give, after the three account fields,
            // "&bank_code=MOBILE_ZFB&rec_amount=8.8&flag=new&count=1&discount=1&unit_price=8.8".
            StringBuilder paramsb = new StringBuilder();
            paramsb.append("qid=").append(account.qid);
            paramsb.append("&_Q=").append(account.qCookie);
            paramsb.append("&_T=").append(account.tCookie);
            paramsb.append("&bank_code=").append(payMode);
            paramsb.append("&rec_amount=").append(price);
            paramsb.append("&flag=").append("new");
            if(!TextUtils.isEmpty(extra)){
                paramsb.append("&extra=").append(extra);
            }
            paramsb.append("&count=").append(count);
            paramsb.append("&discount=").append(discount);
            paramsb.append("&unit_price=").append(unit_price);
            NetworkManager manager = new NetworkManager(context);
            String url = serverUrl + "CreateOrder.php";
            String resp = manager.sendRequest(paramsb.toString(), url, signKey, null);
            Log.d(TAG,"sdk-new order requestCreateOrder receive:"+resp);
            try {
                if (!TextUtils.isEmpty(resp)) {
                    // An empty reply and an exception from the constructor both leave result null,
                    // which pay reports through onOrderFailed.
                    result = new CreateOrderResult(resp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Only pay_state 100 counts as success. Any other value, including a missing key that getInt
     * reads as 0, goes to onPayFailed with result_msg, which is null when absent. The intent must
     * carry extras, since getInt is called on the bundle directly.
     */
    public static void onPayResult(PayCallback callback,Intent intent){
        Bundle bundle = intent.getExtras();
        int state = bundle.getInt("pay_state");
        String resultMsg = bundle.getString("result_msg");
        Log.d(TAG,"onPayResultCallback---state:"+state+" resultMsg:"+resultMsg);
        if(callback!=null){
            if(state == 100) {
                callback.onPaySuccess();
            } else {
                callback.onPayFailed(resultMsg);
            }
        }
    }

    /**
     * createOrder runs in doInBackground, and onPostExecute makes at most one callback from its
     * result. The argument order differs from createOrder's: payType is passed as payMode and
     * unitPrice as unit_price.
     */
    public static void pay(final Activity activity,final String discount,final String count,final String unitPrice,final String payType,final String extra,final PayCallback callback,final String price,final int requestCode){

        new SafeAsyncTask<Void, Void, CreateOrderResult>(){
            @Override
            protected CreateOrderResult doInBackground(Void... voids) {
                return createOrder(activity, extra, payType, price, discount, count, unitPrice);
            }

            @Override
            protected void onPostExecute(CreateOrderResult result) {
                if(result == null) {//创建订单失败
                    if(callback!=null) {
                        callback.onOrderFailed();
                    }
                }else if(result.hasError()){//创建订单返回错误
                    if(callback!=null) {
                        // Only -202 goes to onAccountInvalid. A parse error (-9002) and every
                        // other server code go to onPayFailed with getErrorMessage.
                        if(result.getErrorCode(result)==-202){
                            callback.onAccountInvalid();
                        }else {
                            callback.onPayFailed(result.getErrorMessage());
                        }
                    }
                } else {//创建订单成功
                    try {
                        // payData may be null when the reply had no token. JSONObject.put with a
                        // null value removes the key instead of storing it, so "data" is then
                        // absent.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("isurl", "N");
                        jsonObject.put("data", result.payData);//支付服务器返回的paydata
                        // The order already exists on the server by the time an unknown payType is
                        // detected here.
                        if("MOBILE_ZFB".equals(payType)){
                            QPWalletPlugin.walletThirdPay(activity, new MobilePayModel(jsonObject), "MOBILE_ZFB", requestCode);//手机支付宝支付
                        }else if("MOBILE_WEIXIN".equals(payType)){
                            QPWalletPlugin.walletThirdPay(activity, new MobilePayModel(jsonObject), "MOBILE_WEIXIN", requestCode);//手机微信支付
                        } else {
                            if(callback!=null) {
                                callback.onPayFailed("no select pay type!");
                            }
                        }
                    } catch (Exception e) {
                        // A failure here, including one from the wallet call, is only printed, and
                        // no callback is made.
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }
    /**
     * 请求订单
     *
     * @param context
     * @param extra 额外数据
     * @param payMode 银行简码(支付宝:MOBILE_ZFB、微信：MOBILE_WEIXIN)
     * @param price 支付金额
     * @param discount 折扣
     * @param count 购买个数
     * @param unit_price 单价
     * @return 返回订单，null表示创建失败
     */
    public static CreateOrderResult createOrder(Context context, String extra, String payMode, String price, String discount, String count, String unit_price) {
        return requestCreateOrder(context, extra, payMode, price,discount, count, unit_price);
    }

    /**
     * Built by getLoginDeviceInfo from the IsValidUser.php reply. Only hasError and isIllegal
     * expose its parsed state, while the counts stay private.
     */
    public static class ValidityResult {
        /**
         * Default until parsing. It is replaced by the reply's error_code, or by -9002 when the
         * reply is not JSON.
         */
        private int errorCode = -100;
        private String errorMsg;
        private boolean illegality;
        private int totalPosition;
        private int deviceCount;
        public String rawResponse;

        private ValidityResult(String result){
            try {
                JSONObject json = new JSONObject(result);
                this.errorCode = json.optInt("error_code");
                if (errorCode == 0) {
                    this.totalPosition = json.optInt("total_position");
                    this.deviceCount = json.optInt("device_count");
                    // optBoolean reads a missing illegality key as false, and the optInt calls
                    // above read missing counts as 0.
                    this.illegality = json.optBoolean("illegality");
                } else {
                    this.errorMsg = json.optString("error_msg");
                    Log.d(TAG,"error="+this.errorMsg+"("+errorCode+")");
                }
            } catch (JSONException e) {
                this.errorCode = -9002;
                this.errorMsg = e.getLocalizedMessage();
                Log.e(TAG, "", e);
            }
        }

        public boolean hasError() {
            return errorCode != 0;
        }

        public boolean isIllegal(){
            return this.illegality;
        }

        public String toString() {
            return rawResponse;
        }

    }

    public static class PriceResult {
        /**
         [error_code]
         [price]
         [discount]
         */
        private int errorCode = -100;
        private String errorMsg;
        private String discount;
        /**
         * Null when the reply reports an error. On success, optDouble gives NaN for a missing or
         * non-numeric price.
         */
        private Double price;
        public String rawResponse;

        private PriceResult(String result){
            try {
                JSONObject json = new JSONObject(result);
                this.errorCode = json.optInt("error_code");
                if (errorCode == 0) {
                    this.price = json.optDouble("price");
                    this.discount = json.optString("discount");
                } else {
                    this.errorMsg = json.optString("error_msg");
                    Log.d(TAG,"error="+this.errorMsg+"("+errorCode+")");
                }
            } catch (JSONException e) {
                this.errorCode = -9002;
                this.errorMsg = e.getLocalizedMessage();
                Log.e(TAG, "", e);
            }
        }

        public boolean hasError() {
            return errorCode != 0;
        }

        /**
         * May return null or NaN, as the field note describes.
         */
        public Double getPrice(){
            return price;
        }

        public String getDiscount(){
            return  discount;
        }

        public String toString() {
            return rawResponse;
        }

        public String getErrorMessage(){
            return TextUtils.isEmpty(this.errorMsg) ? String.valueOf(errorCode):errorMsg;
        }
    }

    /**
     * Sends the device identifiers with both account tokens. It blocks on the network and returns
     * null when no account passes account.isValid() or the body is empty.
     */
    public static ValidityResult getLoginDeviceInfo(Context context){
        // [error_code] => 0错误码
        // [device_count] => 设备数
        // [total_position]
        // [illegality] 是否非法
        ValidityResult r = null;
        QihooAccount account = AccountManager2.loadAccount(context);
        if (account!=null && account.isValid()) {
            String qid = account != null ? account.qid : "0";
            String imei = DeviceInfo.getImei(context);
            String device = Build.MODEL;
            String mac = DeviceInfo.getMacAddress();
            String token = account.qCookie;
            String tokenToo = account.tCookie;
            StringBuilder builder = new StringBuilder();
            builder.append("qid=").append(qid);
            builder.append("&imei=").append(imei);
            builder.append("&device=").append(device);
            builder.append("&mac=").append(mac);
            builder.append("&_Q=").append(token);
            builder.append("&_T=").append(tokenToo);
            NetworkManager manager = new NetworkManager(context);
            String url = serverUrl + "IsValidUser.php";
            String result = manager.sendRequest(builder.toString(), url, signKey, null);
            Log.d(TAG, "getLoginDeviceInfo receive:" + result);
            try {
                if (!TextUtils.isEmpty(result)) {
                    r = new ValidityResult(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    /**
     * This is fire-and-forget on a new thread: the response is only logged and no result reaches
     * the caller. Nothing is sent when no account passes account.isValid().
     */
    public static void recordLoginInfo(final Context context, final int loginState){
        // The account is loaded on the calling thread, so on a cache miss the preference read and
        // decryption happen before the new thread starts.
        final QihooAccount account = AccountManager2.loadAccount(context);
        if (account!=null && account.isValid()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The thread uses the account captured before it started, so a clearAccount
                    // call in the meantime does not change what is sent.
                    String qid = account != null ? account.qid : "0";
                    String imei = DeviceInfo.getImei(context);
                    String device = Build.MODEL;
                    String mac = DeviceInfo.getMacAddress();
                    StringBuilder builder = new StringBuilder();
                    builder.append("qid=").append(qid);
                    builder.append("&imei=").append(imei);
                    builder.append("&device=").append(device);
                    builder.append("&mac=").append(mac);
                    // loginState is appended as a decimal number; for example, 1 gives "&login=1".
                    builder.append("&login=").append(loginState);
                    NetworkManager manager = new NetworkManager(context);
                    String url = serverUrl + "AdjustLoginStatus.php";
                    String result = manager.sendRequest(builder.toString(), url, signKey, null);
                    Log.d(TAG, "recordLoginInfo receive:" + result);
                }
            }).start();//异步请求
        }
    }

    /**
     * Built by queryOrderCount from the GetOrder.php reply. On success only total_position is
     * kept, read as 0 when absent.
     */
    public static class OrderCountResult {
        /**
         [total_position]
         [error_code] => 0    成功
         */
        public int errorCode = -100;
        private String errorMsg;
        private int totalPosition;
        public String rawResponse;

        private OrderCountResult(String result){
            try {
                JSONObject json = new JSONObject(result);
                this.errorCode = json.optInt("error_code");
                if (errorCode == 0) {
                    this.totalPosition = json.optInt("total_position");
                } else {
                    this.errorMsg = json.optString("error_msg");
                    Log.d(TAG,"error="+this.errorMsg+"("+errorCode+")");
                }
            } catch (JSONException e) {
                this.errorCode = -9002;
                this.errorMsg = e.getLocalizedMessage();
                Log.e(TAG, "", e);
            }
        }

        public boolean hasError() {
            return errorCode != 0;
        }

        public int getTotalPosition(){
            return totalPosition;
        }

        public String toString() {
            return rawResponse;
        }

        public String getErrorMessage(){
            return TextUtils.isEmpty(this.errorMsg) ? String.valueOf(errorCode):errorMsg;
        }
    }

    /**
     * Filled only by OrderHistory. status is private, so code outside PayApi sees count, discount,
     * unitPrice and createTime.
     */
    public static class OrderItem{
        /**
         [status]
         [create_time]
         [count]
         [discount] （缺省时默认值1）
         [unit_price] （缺省时默认值8.8）
         */
        private String status;
        public int count;
        public Double discount;
        public Double unitPrice;
        public String createTime;

        /**
         * Returns Object's default identity text, not the field values.
         */
        public String toString(){
            return super.toString();
        }
    }

    /**
     * Parses GetOrderHistory.php replies, which come either as a JSON object describing an error
     * or as a JSON array of orders.
     */
    public static class OrderHistory {

        public String rawResponse;
        public int errorCode = -100;
        private String errorMsg;
        List<OrderItem> items = new ArrayList<OrderItem>();

        private OrderHistory(String result){
            try {
                // nextValue decides the shape. Any other top-level value, such as a bare string or
                // number, leaves errorCode at -100 and items empty.
                Object obj = new JSONTokener(result).nextValue();
                if (obj instanceof JSONObject){
                    JSONObject json = (JSONObject)obj;
                    // The object's own error_code is kept, so an object with error_code 0 counts
                    // as success with no items.
                    this.errorCode = json.optInt("error_code");
                    this.errorMsg = json.optString("error_msg");
                    Log.d(TAG,"error="+this.errorMsg+"("+errorCode+")");
                }else if (obj instanceof JSONArray){
                    JSONArray array = (JSONArray )obj;
                    this.errorCode = 0;
                    for (int i = 0 ,s=array.length(); i < s; i++) {
                        // getJSONObject throws for an element that is not an object, and the catch
                        // then discards the whole list.
                        JSONObject json = array.getJSONObject(i);
                        OrderItem item = new OrderItem();
                        item.status = json.optString("status");
                        item.createTime = json.optString("create_time");
                        item.count = json.optInt("count");
                        // isNull is true for a missing key or JSON null, so both get the default.
                        // For example, {"count":2} yields discount 1.0 and unitPrice 8.8, while a
                        // present non-numeric value becomes NaN through optDouble.
                        if (json.isNull("discount")){
                            item.discount = 1.0d;
                        }else {
                            item.discount = json.optDouble("discount");
                        }
                        if(json.isNull("unit_price")){
                            item.unitPrice = 8.8;
                        } else{
                            item.unitPrice = json.optDouble("unit_price");
                        }
                        items.add(item);
                    }
                }

            } catch (JSONException e) {
                this.errorCode = -9002;
                this.errorMsg = e.getLocalizedMessage();
                // After a parse error getItems returns null, whereas a reply of another shape
                // leaves an empty list.
                items= null;
                Log.e(TAG, "", e);
            }
        }



        public boolean hasError() {
            return errorCode != 0;
        }


        public String toString() {
            return rawResponse;
        }

        public List<OrderItem> getItems(){
            return items;
        }
    }


    /**
     * Blocks on the network and returns null when no account passes isValid or the reply is empty.
     * The range is sent only when start is positive and end is later. Both are epoch milliseconds
     * formatted in the device's time zone as "yyyy-MM-dd HH:mm:ss", so start 0 sends the account
     * fields alone.
     */
    public static OrderHistory requestOrderList(Context context, long start, long end){
        OrderHistory r = null;
        QihooAccount account = AccountManager2.loadAccount(context);
        if (account!=null && account.isValid()) {
            StringBuilder paramsb = new StringBuilder();
            paramsb.append("qid=").append(account.qid);
            paramsb.append("&_Q=").append(account.qCookie);
            paramsb.append("&_T=").append(account.tCookie);
            if (start >0 && end > start){
                paramsb.append("&start=").append(DateFormat.format("yyyy-MM-dd HH:mm:ss",start));
                paramsb.append("&end=").append(DateFormat.format("yyyy-MM-dd HH:mm:ss",end));
            }
            NetworkManager manager = new NetworkManager(context);
            String url = serverUrl + "GetOrderHistory.php";
            String resp = manager.sendRequest(paramsb.toString(), url, signKey, null);
            Log.d(TAG,"requestOrderList receive:"+resp);
            try {
                if (!TextUtils.isEmpty(resp)) {
                    r = new OrderHistory(resp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return r;
    }

    /**
     * Blocks on the network and returns null without a valid account or with an empty reply. Only
     * count varies, because the unit price is always sent as 8.8; for example, count 3 gives
     * "&count=3&unit_price=8.8".
     */
    public static PriceResult queryDiscount(Context context,int count){
        PriceResult r = null;
        QihooAccount account = AccountManager2.loadAccount(context);
        if (account!=null && account.isValid()) {
            String qid = account.qid;
            String token = account.qCookie;
            String tokenToo = account.tCookie;
            StringBuilder builder = new StringBuilder();
            builder.append("qid=").append(qid);
            builder.append("&_Q=").append(token);
            builder.append("&_T=").append(tokenToo);
            builder.append("&count=").append(count+"");
            builder.append("&unit_price=").append(8.8+"");
            NetworkManager manager = new NetworkManager(context);
            String url = serverUrl + "GetPrice.php";
            String result = manager.sendRequest(builder.toString(), url, signKey, null);
            Log.d(TAG, "queryDiscount receive:" + result);
            try {
                if (!TextUtils.isEmpty(result)) {
                    r = new PriceResult(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    /**
     * Uses the same account check, range rule and null cases as requestOrderList, but adds
     * flag=new and posts to GetOrder.php.
     */
    public static OrderCountResult queryOrderCount(Context context, long start, long end){
        OrderCountResult r = null;
        QihooAccount account = AccountManager2.loadAccount(context);
        if (account!=null && account.isValid()) {
            StringBuilder paramsb = new StringBuilder();
            paramsb.append("qid=").append(account.qid);
            paramsb.append("&_Q=").append(account.qCookie);
            paramsb.append("&_T=").append(account.tCookie);
            paramsb.append("&flag=").append("new");
            if (start >0 && end > start){
                paramsb.append("&start=").append(DateFormat.format("yyyy-MM-dd HH:mm:ss",start));
                paramsb.append("&end=").append(DateFormat.format("yyyy-MM-dd HH:mm:ss",end));
            }
            NetworkManager manager = new NetworkManager(context);
            String url = serverUrl + "GetOrder.php";
            String resp = manager.sendRequest(paramsb.toString(), url, signKey, null);
            Log.d(TAG,"https://api.example/GetOrder.phpqueryCount receive:"+resp);
            try {
                if (!TextUtils.isEmpty(resp)) {
                    // Only a non-empty reply is parsed. A reply that is not JSON still yields a
                    // result, with error code -9002.
                    r = new OrderCountResult(resp);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }
}
