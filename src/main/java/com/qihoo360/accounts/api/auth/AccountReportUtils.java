/*
 * Sends diagnostic reports for SSO logins and network failures to a remote log endpoint off the
 * calling thread. The public entry points wrap their payload in a JsonConvertible and pass it to
 * submitReport, which queues a ReportRunnable on one shared single-thread executor. Reports
 * therefore go out one at a time, in submission order. Each run builds a UserCenterRpc for
 * "UserIntf.reportLog", posts its encrypted parameters with a cookie header, and ignores the
 * outcome.
 */
package com.qihoo360.accounts.api.auth;

import android.content.Context;

import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.http.HttpPostRequest;
import com.qihoo360.accounts.api.http.StringHttpRequest;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppConfig2;
import unnamed.AsyncResult;
import unnamed.JsonConvertible;

/**
 * 帐号汇报工具类
 *
 */
public class AccountReportUtils {

    /**
     * With one worker thread, a slow request holds back every later report queued behind it.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * sso登录汇报
     */
    public static void reportSso(Context context, String user, JsonConvertible conv) {
        submitReport(context, "sso", user, conv);
    }

    private static void submitReport(Context context, String type, String uuid, JsonConvertible conv) {
        executor.execute(new ReportRunnable(context, type, uuid, conv));
    }

    /**
     * 网络出错汇报
     */
    public static void reportNet(Context context, String apiPath, List<NameValuePair> params, Throwable e) {
        // Failures of the report call itself are not reported. Otherwise a failing report would
        // queue another report of the same failure, again and again. apiPath must not be null.
        if (!apiPath.equals("UserIntf.reportLog")) {
            submitReport(context, "net", apiPath, new NetReport(params, e));
        }
    }

    static class NetReport implements JsonConvertible {

        private List<NameValuePair> mParams;
        private Throwable mException;

        public NetReport(List<NameValuePair> params, Throwable e) {
            this.mParams = params;
            this.mException = e;
        }

        @Override
        public String toJson() {

            JSONObject json = new JSONObject();
            try {
                // String.valueOf turns a null message into "null". The cause chain is joined with
                // "|", so "timeout" caused by "reset" becomes "timeout|reset".
                StringBuffer errorMsg = new StringBuffer(String.valueOf(mException.getMessage()));
                Throwable cause = mException.getCause();
                while (cause != null) {
                    errorMsg.append("|");
                    errorMsg.append(cause.getMessage());
                    cause = cause.getCause();
                }

                json.put("errorMsg", errorMsg.toString());
                if (mParams != null && mParams.size() > 0) {
                    for (NameValuePair param : mParams) {
                        // Each parameter becomes a top-level key. A parameter named "errorMsg"
                        // replaces the message, and for repeated names the last one wins.
                        json.put(param.getName(), param.getValue());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }

            return json.toString();
        }
    }

    static class ReportRunnable implements Runnable {

        private Context context;
        private String logType, logKey;
        private JsonConvertible report;

        public ReportRunnable(Context context, String type, String uuid, JsonConvertible report) {

            this.context = context;
            this.logType = type;
            this.logKey = uuid;
            this.report = report;
        }

        @Override
        public void run() {

            AppConfig2 authKey = new AppConfig2("report.passport.360.cn", AppConfig2.getInstance());
            UserCenterRpc rpc = new UserCenterRpc(context, authKey, "UserIntf.reportLog");
            // toJson runs here on the executor thread, so the report is serialized when the task
            // runs, not when it was submitted.
            rpc.params("log_type", logType).params("log_key", logKey).params("log_msg", report.toJson());

            HttpPostRequest request = new HttpPostRequest();
            request.setUri(rpc.getUri());
            // add cookie
            String cookie = rpc.getCookie();
            request.addHttpHeader("Cookie", cookie);
            request.setPostParameters(rpc.getCryptedParams());

            AsyncResult<String> result = new AsyncResult<String>();
            StringHttpRequest strRequest = new StringHttpRequest(request);
            try {
                // The decrypted reply is kept only in a local. Every Throwable is ignored, so a
                // failed report is neither retried nor surfaced.
                result.data = strRequest.requestString();
                result.data = rpc.deCryptResult(result.data);
            } catch (Throwable e) {
            }
        }
    }
}
