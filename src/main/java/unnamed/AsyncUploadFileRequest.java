/*
 * Uploads one image as a multipart POST off the main thread and hands the decrypted response text
 * to a subclass. The first initialize copies the whole input stream into an in-memory buffer.
 * Every initialize then builds a new UploadFileRequest from the helper's URI, cookie and encrypted
 * parameters, plus that buffer and the image type. realRequest sends it and decrypts the reply. If
 * the reply equals one fixed error response, the upload is repeated once with the same buffered
 * bytes. onPostExecute reports failures and calls dataArrival or exceptionCaught only while the
 * caller's context is reachable.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo360.accounts.api.auth.AccountReportUtils;
import com.qihoo360.accounts.api.http.HttpRequestException;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Map;

/**
 * 上传文件请求封装 <br />
 *
 */
public abstract class AsyncUploadFileRequest extends AsyncTask<Void, Integer, AsyncResult<String>> {
    /**
     * Same values AsyncResult uses for its status: 1 for success, 0 for error.
     */
    public static final int SUCC = 1;
    public static final int ERR  = 0;

    private static final String TAG = "ACCOUNT.AsyncUploadFileRequestWrapper";

    private final WeakReference<Context> mWeakContext;
    private final RequestHelper mHelper;
    private DataInputStream mDis;
    /**
     * Size of each read chunk when copying the input stream into mBaos.
     */
    private int mBufferSize = 1024;
    private String mType;
    /**
     * Holds every byte of the file once copied, and is reused for the retry upload.
     */
    private ByteArrayOutputStream mBaos = new ByteArrayOutputStream();
    private Context mContext;
    private UploadFileRequest mPostRequest;

    public AsyncUploadFileRequest(Context context, DataInputStream dis, String type, RequestHelper helper) {
        mContext = context != null ? context.getApplicationContext() : null;
        mWeakContext = new WeakReference<Context>(context);
        mHelper = helper;
        mDis = dis;
        mType = type;
    }

    public abstract void exceptionCaught(Exception e);

    public abstract void dataArrival(String data);

    protected void initialize() throws HttpRequestException {
        mPostRequest = new UploadFileRequest();
        URI uri = mHelper.getUri();

        // The stream is copied only while the buffer is empty. An empty or null stream therefore
        // leaves it empty, and a later call tries the copy again.
        if (mBaos.size() <= 0) {
            copyDataToByteArrayOutputStream();
        }
        mPostRequest.setUri(uri);

        mPostRequest.setCookie(mHelper.getCookie());

        mPostRequest.setPostParameters(mHelper.getCryptedParams());

        mPostRequest.setFileData(mBaos);
        mPostRequest.setImageType(mType);
    }

    /**
     * Reads the cookies collected by the most recent UploadFileRequest; it needs initialize to
     * have run.
     */
    public Map<String, String> getCookie() {
        return mPostRequest.getResponseCookies();
    }

    /**
     * 将DataInputStream中的数据拷贝到ByteArrayOutputStream中
     * @throws HttpRequestException
     */
    private void copyDataToByteArrayOutputStream() throws HttpRequestException {
        byte[] buf = new byte[mBufferSize];

        try {
            if (mDis != null) {
                // Reads up to 1024 bytes per pass, appending only the rc bytes actually read,
                // until read returns -1 at end of stream.
                for (int rc = mDis.read(buf); rc != -1; rc = mDis.read(buf)) {
                    mBaos.write(buf, 0, rc);
                }
            }
        } catch (Exception e) {
            // Read failures surface as error code 20107, which doInBackground turns into an error
            // result.
            throw new HttpRequestException(20107, e.getMessage(), e);
        } finally {
            try {
                // The stream is closed whether or not copying succeeded, so later uploads rely on
                // the bytes in mBaos rather than rereading it.
                mDis.close();
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected AsyncResult<String> doInBackground(Void... params) {
        AsyncResult<String> result = new AsyncResult<String>();
        try {
            result.data = realRequest();

            // 如果解密失败则重试
            if ("{\"errno\":\"1021001\",\"errmsg\":\"RSA\u89e3\u5bc6\u9519\u8bef\"}".equals(result.data)) {
                result.data = realRequest();
            }

        } catch (Exception e) {
            result.status = ERR;
            result.exception = e;
        }

        return result;
    }

    /**
     * Builds a new request, uploads it, and decrypts the reply. initialize and the network call
     * can each throw HttpRequestException, which doInBackground catches.
     */
    private String realRequest() throws HttpRequestException {
        String result;
        initialize();
        // UploadFileRequest turns connection, status and read failures into HttpRequestException.
        result = mPostRequest.request(); // network exception
        result = mHelper.deCryptResult(result);

        return result;
    }

    @Override
    protected void onPostExecute(AsyncResult<String> result) {
        if (mWeakContext.get() != null) {
            super.onPostExecute(result);
            try {
                // Exceptions thrown from this block, including those from the callbacks, are
                // discarded.
                if (result.status == SUCC) {
                    dataArrival(result.data);
                } else {
                    // The failure is reported with the helper's method name and encrypted
                    // parameters before the subclass is told.
                    AccountReportUtils.reportNet(mWeakContext.get(), mHelper.getMethod(),
                                         mHelper.getCryptedParams(), result.exception);
                    exceptionCaught(result.exception);
                }
            } catch (Exception e) {
            }
        }
    }
}
