/*
 * Runs a POST request off the main thread, decrypts the text response through the RequestHelper,
 * and hands the result to a subclass. Unlike the bytes variant, the request is built inside
 * doInBackground, so building happens on the worker thread. If the decrypted text equals one fixed
 * error response, a fresh request is built and sent once more. onPostExecute then calls
 * dataArrival or, after reporting the failure, exceptionCaught. It does so only while the caller's
 * context is still reachable.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo360.accounts.api.http.HttpPostRequest;
import com.qihoo360.accounts.api.http.StringHttpRequest;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * 针对Post请求类型的接口做封装，通用的做一些前处理后处理操作 <br />
 *
 */
public abstract class AsyncStringRequest extends AsyncTask<Void, Integer, AsyncResult<String>> {
    private static final String TAG = "ACCOUNT.AsyncStringPostRequestWrapper";
    private final WeakReference<Context> mWeakContext;
    private Context mContext;
    private final RequestHelper mHelper;
    private HttpPostRequest mPostRequest;
    private List<String> mParamHeaders;

    public AsyncStringRequest(Context context, RequestHelper helper) {
        this(context, helper, null);
    }

    public AsyncStringRequest(Context context, RequestHelper helper, List<String> headers) {
        // A null context is tolerated here; the weak reference then starts out empty, so
        // onPostExecute never calls either callback.
        mContext = context != null ? context.getApplicationContext() : null;
        mWeakContext = new WeakReference<Context>(context);
        mHelper = helper;
        mParamHeaders = headers;
    }

    public abstract void exceptionCaught(Exception e);

    protected abstract void dataArrival(String data);

    /**
     * Builds a new HttpPostRequest each call, so the retry sends a request separate from the
     * first. getCookie and getResponseHeaders read whichever request was built last.
     */
    protected void initialize() {
        mPostRequest = new HttpPostRequest(mParamHeaders);
        URI uri = mHelper.getUri();
        mPostRequest.setUri(uri);
        mPostRequest.addHttpHeader("Cookie", mHelper.getCookie());

        mPostRequest.setPostParameters(mHelper.getCryptedParams());
    }

    public Map<String, String> getCookie() {
        return mPostRequest.getResponseCookie();
    }

    public Map<String, String> getResponseHeaders() {
        return mPostRequest.getResponseHeaders();
    }

    @Override
    protected void onPreExecute() {
        if (mWeakContext.get() != null) {
            super.onPreExecute();
        }
    }

    @Override
    protected AsyncResult<String> doInBackground(Void... params) {
        AsyncResult<String> result = new AsyncResult<String>();
        try {
            // Building here rather than in onPreExecute means it runs on the background thread,
            // and any exception from it becomes an error result.
            initialize();
            StringHttpRequest request = new StringHttpRequest(mPostRequest);
            result.data = request.requestString();

            // The decrypted text, not the raw response, is what the retry check and dataArrival
            // see.
            result.data = mHelper.deCryptResult(result.data);

            // 如果解密失败则重试
            if ("{\"errno\":\"1021001\",\"errmsg\":\"RSA\u89e3\u5bc6\u9519\u8bef\"}".equals(result.data)) {
                initialize();
                request = new StringHttpRequest(mPostRequest);
                result.data = request.requestString();

                result.data = mHelper.deCryptResult(result.data);
            }

        } catch (Exception e) {
            // Any failure, from building, sending, or decrypting, lands here with status 0.
            result.status = 0;
            result.exception = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(AsyncResult<String> result) {
        if (mWeakContext.get() != null) {
            super.onPostExecute(result);
            // Exceptions thrown by the callbacks or the report are discarded.
            try {
                if (result.status == 1) {
                    dataArrival(result.data);
                } else {
                    // The failure is reported with the helper's method name and encrypted
                    // parameters before exceptionCaught runs.
                    AccountReportUtils.reportNet(mWeakContext.get(), mHelper.getMethod(),
                                         mHelper.getCryptedParams(), result.exception);
                    exceptionCaught(result.exception);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation is forwarded only while the caller's context is still reachable.
        if (mWeakContext.get() != null) {
            super.onCancelled();
        }
    }
}
