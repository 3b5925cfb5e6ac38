/*
 * Runs one POST request off the main thread and hands the raw response bytes to a subclass.
 * onPreExecute builds the HttpPostRequest from the RequestHelper's URI, cookie and encrypted
 * parameters. doInBackground sends it and records the bytes or the exception in an AsyncResult.
 * onPostExecute then calls either dataArrival or, after reporting the failure, exceptionCaught.
 * Each step first checks that the caller's context is still reachable.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo360.accounts.api.http.BytesHttpRequest;
import com.qihoo360.accounts.api.http.HttpPostRequest;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 针对返回字节数据的Post请求做封装，通用的做一些前处理后处理操作 <br />
 *
 */
public abstract class AsyncBytesRequest extends AsyncTask<Void, Integer, AsyncResult<byte[]>> {
    private static final String TAG = "ACCOUNT.AsyncBytesWrapper";

    /**
     * Weak reference to the caller's context; once it is cleared, the pre- and post-execute steps
     * do nothing, so neither callback fires.
     */
    private final WeakReference<Context> mWeakContext;
    private final Context mContext;
    private final RequestHelper mHelper;

    private HttpPostRequest mPostRequest;

    private List<String> mParamHeaders;

    public AsyncBytesRequest(Context context, RequestHelper helper) {
        this(context, helper, null);
    }

    public AsyncBytesRequest(Context context, RequestHelper helper,
                             List<String> headers) {
        // Only the application context is held strongly, so the caller's context is not kept
        // reachable for the task's lifetime.
        mContext = context.getApplicationContext();
        mWeakContext = new WeakReference<Context>(context);
        mParamHeaders = headers;
        mHelper = helper;
    }

    public abstract void exceptionCaught(Exception e);

    protected abstract void dataArrival(byte[] data);

    /**
     * Runs on the main thread from onPreExecute, before doInBackground. getCookie and
     * getResponseHeaders read the request built here, so they need it to have run first.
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
        // With the context already cleared, initialize is skipped and mPostRequest stays null.
        if (mWeakContext.get() != null) {
            super.onPreExecute();
            initialize();
        }
    }

    @Override
    protected AsyncResult<byte[]> doInBackground(Void... params) {
        AsyncResult<byte[]> result = new AsyncResult<byte[]>();
        try {
            BytesHttpRequest request = new BytesHttpRequest(mPostRequest);
            result.data = request.request();
        } catch (Exception e) {
            // 0 marks failure; a result left untouched keeps AsyncResult's default status of 1,
            // meaning success.
            result.status = 0;
            result.exception = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(AsyncResult<byte[]> result) {
        if (mWeakContext.get() != null) {
            super.onPostExecute(result);
            // Any exception thrown by dataArrival, by the report or by exceptionCaught is
            // swallowed here.
            try {
                if (result.status == 1) {
                    dataArrival(result.data);
                } else {
                    // The failure is reported with the helper's method name and encrypted
                    // parameters before the subclass sees the exception.
                    AccountReportUtils.reportNet(mWeakContext.get(), mHelper.getMethod(),
                                         mHelper.getCryptedParams(), result.exception);
                    exceptionCaught(result.exception);
                }
            } catch (Exception e) {
            }
        }
    }
}
