/*
 * Shows a drop-down popup under a given view whose button opens the charge settings through the
 * app's PageLauncher and reports the click to StatisticsReporter.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

public class ChargePopup {
	
	public static void showChargePopup(final Context context, View parent)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		final View popupView = inflater.inflate(ResourceIds4.Layouts.chargescreen_popup, null);
		final PopupWindow popupWindow = new PopupWindow(popupView , ViewGroup.LayoutParams.WRAP_CONTENT ,  ViewGroup.LayoutParams.WRAP_CONTENT , true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// Outside touches dismiss the popup only when a background is set, hence the transparent
		// drawable.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.showAsDropDown(parent);
		Button button = (Button)popupView.findViewById(ResourceIds4.Views.chargescreen_setting_popup_button);
		button.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openChargeSettings(context);
				popupWindow.dismiss();
				StatisticsReporter.reportString("chargescreen_setting_click");
			}});
	}

	public static void openChargeSettings(Context context)
	{
		Intent intent = new Intent();
		// NEW_TASK is needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PageLauncher eventListener = SecurityAppManager.getEventListener();
		// The event is reported even when no listener is registered and nothing opens.
		StatisticsReporter.reportEvent(8, 1);
		if(eventListener != null) {
			eventListener.startSettingActivity(context, intent);
		}
	}

}
