/*
 * Wraps a string request whose reply only signals success or failure. The reply is parsed as
 * GeneralInfo and the result is reported to an ActionCallback.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;

public class ResultDispatcher {

	private ActionCallback listener;

	public ResultDispatcher(final ActionCallback listener) {
		this.listener = listener;
	}

	class ResultRequest extends AsyncStringRequest {

		ResultRequest(final Context context, final RequestHelper helper) {
			super(context, helper);
		}

		@Override
		protected void dataArrival(final String jp) {
			final GeneralInfo info = new GeneralInfo();
			// A parse failure and a non-zero errno both go to onError with category 10000, using
			// the errno and message exactly as info holds them.
			if (!info.from(jp) || info.errno != 0) {
				// 设置异常信息
				int errno = info.errno;
				String errmsg = null;
				if (!TextUtils.isEmpty(info.errmsg)) {
					errmsg = info.errmsg;
				}
				ResultDispatcher.this.listener.onError(10000, errno, errmsg);
			}
			else {
				ResultDispatcher.this.listener.onSuccess();
			}
		}

		@Override
		public void exceptionCaught(final Exception e) {
			// Code 20107 is used unless the exception is an HttpRequestException with its own
			// code.
			int errorCode = 20107;
			if (e instanceof HttpRequestException) {
				errorCode = ((HttpRequestException) e).getErrorCode();
			}
			ResultDispatcher.this.listener.onError(10001, errorCode, e.getMessage());
		}

	}

}
