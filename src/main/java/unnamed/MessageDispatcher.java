/*
 * Moves the results of a cookie-returning request onto the main thread for a LegacyCallback.
 * CookieRequest parses the reply as GeneralInfo and posts one of two messages. Message 0 carries
 * the response cookie map; message 1 carries category, errno and message in arg1, arg2 and obj.
 * ResponseHandler, bound to the main looper, unpacks these and calls onSuccess with the Q and T
 * cookies, or onError.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;

import java.util.Map;

@Deprecated
public class MessageDispatcher {

    /**
     * The handler is created with the object on the main looper, so callbacks run on the UI thread
     * whichever thread posts the message.
     */
    private ResponseHandler handler = new ResponseHandler();

    public MessageDispatcher(final LegacyCallback listener) {
        this.listener = listener;
    }

    public class ResponseHandler extends Handler {
        ResponseHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String Q = null;
                    String T = null;
                    Map<String, String> cookie = (Map<String, String>) msg.obj;
                    // A missing map or a missing key leaves Q or T null rather than failing.
                    if (cookie != null && cookie.containsKey("Q")) {
                        Q = cookie.get("Q");
                    }
                    if (cookie != null && cookie.containsKey("T")) {
                        T = cookie.get("T");
                    }
                    listener.onSuccess(Q, T);
                    break;

                case 1: // 错误信息
                    String errmsg = null;
                    // Only a String obj is used as the error message; anything else is passed on
                    // as null.
                    if (msg.obj != null && msg.obj instanceof String) {
                        errmsg = (String) msg.obj;
                    }
                    listener.onError(msg.arg1, msg.arg2, errmsg);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    class CookieRequest extends AsyncStringRequest {

        CookieRequest(final Context context, final RequestHelper helper) {
            super(context, helper);
        }

        @Override
        protected void dataArrival(final String jp) {
            final GeneralInfo info = new GeneralInfo();
            if (!info.from(jp) || info.errno != 0) {
                // 设置异常信息
                final int errno = info != null ? info.errno : 0;
                String errmsg = null;
                if (info != null && !TextUtils.isEmpty(info.errmsg)) {
                    errmsg = info.errmsg;
                }
                // The message is built as what=1, arg1=10000, arg2=server errno, and obj=message
                // or null, which matches the case 1 branch above.
                MessageDispatcher.this.handler.obtainMessage(1, 10000, errno, errmsg).sendToTarget();
            }
            else {
                final Map<String, String> cookie = getCookie();
                MessageDispatcher.this.handler.obtainMessage(0, cookie).sendToTarget();
            }
        }

        @Override
        public void exceptionCaught(final Exception e) {
            int errorCode = 20107;
            if (e instanceof HttpRequestException) {
                errorCode = ((HttpRequestException) e).getErrorCode();
            }
            // Transport failures use category 10001, with code 20107 when the exception carries no
            // HTTP error code.
            MessageDispatcher.this.handler.obtainMessage(1, 10001, errorCode, e.getMessage()).sendToTarget();
        }
    }


    private LegacyCallback listener;
}
