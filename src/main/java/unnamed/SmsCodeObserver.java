package unnamed;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS inbox while an SMS-code page is open: when a message arrives, the code in the
 * newest message (its first run of 4 to 6 digits) is handed to the page to fill in. Without the
 * READ_SMS permission nothing is read.
 */
public class SmsCodeObserver extends ContentObserver {

    public interface SmsCodeListener {
        void fillSmsCode(String smsCode);
    }

    private static final Pattern CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    private final Context mContext;
    private final SmsCodeListener mListener;

    public SmsCodeObserver(Context context, SmsCodeListener listener) {
        super(new Handler(Looper.getMainLooper()));
        mContext = context.getApplicationContext();
        mListener = listener;
    }

    @Override
    public void onChange(boolean selfChange) {
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                    new String[] {Telephony.Sms.BODY}, null, null, Telephony.Sms.DEFAULT_SORT_ORDER);
            if (cursor != null && cursor.moveToFirst()) {
                Matcher m = CODE.matcher(cursor.getString(0));
                if (m.find() && mListener != null) {
                    mListener.fillSmsCode(m.group(1));
                }
            }
        } catch (SecurityException e) {
            // READ_SMS not granted: the user types the code
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
