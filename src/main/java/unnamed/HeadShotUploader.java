/*
 * Uploads an avatar file and reports the result to a LegacyAccountCallback. The inner
 * HeadShotRequest parses the server's string reply under the "head_shot" key, with the response
 * cookies attached. It then reports success with the parsed string and the Q and T cookies, or it
 * reports an error.
 */
package unnamed;

import android.content.Context;

import com.qihoo360.accounts.api.CoreConstant;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;

import java.io.DataInputStream;

public class HeadShotUploader {

	private LegacyAccountCallback listener;

	public HeadShotUploader(final LegacyAccountCallback listener) {
		this.listener = listener;
	}

	class HeadShotRequest extends AsyncUploadFileRequest {

		HeadShotRequest(final Context context, final DataInputStream stream, final String fileName, final RequestHelper helper) {
			super(context, stream, fileName, helper);
		}

		@Override
		public void dataArrival(final String jp) {
			final RpcResponseInfo info = new RpcResponseInfo(CoreConstant.ResponseDataType.RESPONSE_STRING);
			info.setReponseInfoKeyName("head_shot");
			info.setCookies(getCookie());
			// A reply that fails to parse, or that parses with a non-zero errno, is reported with
			// category 10000 and the server's own errno and message.
			if (!info.from(jp) || info.errno != 0) {
				HeadShotUploader.this.listener.onError(10000, info.errno, info.errmsg);
			}
			else {
				HeadShotUploader.this.listener.onSuccess(info.getString(), info.getCookies().get("Q"), info
						.getCookies().get("T"));
			}
		}

		@Override
		public void exceptionCaught(final Exception e) {
			int errorCode = 20107;
			if (e instanceof HttpRequestException) {
				errorCode = ((HttpRequestException) e).getErrorCode();
			}
			HeadShotUploader.this.listener.onError(10001, errorCode, e.getMessage());
		}
	}

}
