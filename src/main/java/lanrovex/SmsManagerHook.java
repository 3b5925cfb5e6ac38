/*
 * Wraps the SMS and MMS service so that each listed method is handled by a
 * MethodHook.HostPackageArgHook built with an argument index, the same handler type the other
 * service wrappers here use for package arguments. isSupported returns true, so every name is
 * registered on every release. The binder of the wrapped interface is read in the constructor and
 * kept in binder.
 */
package lanrovex;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;

import com.dralerio.droidplugin.hook.MethodHook;

/**
 * Registers handlers for SMS and MMS methods. The integer given to each MethodHook.HostPackageArgHook is 1 for the send and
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
		// Each method name gets its own handler instance, and each instance holds only its context
		// and index.
		hooks.put("sendMessage", new MethodHook.HostPackageArgHook(context, 1));
		hooks.put("downloadMessage", new MethodHook.HostPackageArgHook(context, 1));
		hooks.put("importTextMessage", new MethodHook.HostPackageArgHook(context, 0));
		hooks.put("importMultimediaMessage", new MethodHook.HostPackageArgHook(context, 0));
		hooks.put("deleteStoredMessage", new MethodHook.HostPackageArgHook(context, 0));
		hooks.put("deleteStoredConversation", new MethodHook.HostPackageArgHook(context, 0));
		hooks.put("updateStoredMessageStatus", new MethodHook.HostPackageArgHook(context, 0));
		hooks.put("archiveStoredConversation", new MethodHook.HostPackageArgHook(context, 0));
		hooks.put("addTextMessageDraft", new MethodHook.HostPackageArgHook(context, 0));
		hooks.put("addMultimediaMessageDraft", new MethodHook.HostPackageArgHook(context, 0));
		hooks.put("sendStoredMessage", new MethodHook.HostPackageArgHook(context, 1));
		hooks.put("setAutoPersisting", new MethodHook.HostPackageArgHook(context, 0));
	}
}
