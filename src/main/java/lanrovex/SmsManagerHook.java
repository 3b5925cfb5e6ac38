package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.c;

/**
 * Registers handlers for SMS and MMS methods. The integer given to each c.b is 1 for the send and
 * download calls and 0 for the others.
 */
public class SmsManagerHook extends BaseHook {

	private static final String TAG = SmsManagerHook.class.getSimpleName();
	private final IBinder binder;

	SmsManagerHook(Context context, IInterface oldInterface) {
		super(context, oldInterface);
		binder = oldInterface.asBinder();
	}

	@Override
	protected boolean isSupported() {
		return true;
	}

	@Override
	protected void registerHooks() {
		hooks.put("sendMessage", new c.b(context, 1));
		hooks.put("downloadMessage", new c.b(context, 1));
		hooks.put("importTextMessage", new c.b(context, 0));
		hooks.put("importMultimediaMessage", new c.b(context, 0));
		hooks.put("deleteStoredMessage", new c.b(context, 0));
		hooks.put("deleteStoredConversation", new c.b(context, 0));
		hooks.put("updateStoredMessageStatus", new c.b(context, 0));
		hooks.put("archiveStoredConversation", new c.b(context, 0));
		hooks.put("addTextMessageDraft", new c.b(context, 0));
		hooks.put("addMultimediaMessageDraft", new c.b(context, 0));
		hooks.put("sendStoredMessage", new c.b(context, 1));
		hooks.put("setAutoPersisting", new c.b(context, 0));
	}
}
