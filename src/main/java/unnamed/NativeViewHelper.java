/*
 * Static helpers that find the views of a custom ad layout by their tags and fill them from a
 * native ad. hasCustomLayout tells callers whether such a layout is present. bindContent sets the
 * logo, content image, title and description, then records the exposure. It then attaches the
 * shared touch and click listeners to each tagged view it found, and to the close view.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ak.torch.shell.nati.TorchNativeAd;
import com.androidquery.AQuery;
import com.qihoo.msadsdk.ads.adfactorys.torch.TorchElement;

public class NativeViewHelper {

	// use this layout to bind resource
	public static boolean hasCustomLayout(View layout) {
		// Any descendant tagged expKey marks the layout as custom; with none, the result is false.
		View test = layout.findViewWithTag(AdLayoutKeys.expKey);
		return test != null;
	}

	public static void bindContent(View layout, AQuery query, final TorchNativeAd adItem, View.OnClickListener clickListener, View.OnTouchListener touchListener) {
		AdLog.debug("NativeCustomViewHelper: setContent");
		ImageView icon = (ImageView) layout.findViewWithTag(AdLayoutKeys.iconKey);
		String url = TorchAdUtils.getElementText(adItem, TorchElement.LOGO);
		// An image view is skipped when it is missing or its URL is empty. The text views below
		// are set whenever they exist, even with empty text.
		if (icon != null && !TextUtils.isEmpty(url)) {
			query.id(icon).image(url, false, true);
		}

		ImageView bigIcon = (ImageView) layout.findViewWithTag(AdLayoutKeys.iconBigKey);
		url = TorchAdUtils.getElementText(adItem, TorchElement.CONTENT_IMG);
		if (bigIcon != null && !TextUtils.isEmpty(url)) {
			query.id(bigIcon).image(url, false, true);
		}

		TextView title = (TextView) layout.findViewWithTag(AdLayoutKeys.titleKey);
		if (title != null) {
			query.id(title).text(TorchAdUtils.getElementText(adItem, TorchElement.TITLE));
		}

		TextView desc = (TextView) layout.findViewWithTag(AdLayoutKeys.descKey);
		if (desc != null) {
			query.id(desc).text(TorchAdUtils.getElementText(adItem, TorchElement.DESC));
		}

		// The exposure is recorded after content is bound and before any listener is attached.
		adItem.onAdShowed(layout);

		if (icon != null) {
			icon.setOnTouchListener(touchListener);
			query.id(icon).clicked(clickListener);
		}

		if (bigIcon != null) {
			bigIcon.setOnTouchListener(touchListener);
			query.id(bigIcon).clicked(clickListener);
		}
		if (title != null) {
			title.setOnTouchListener(touchListener);
			query.id(title).clicked(clickListener);
		}
		if (desc != null) {
			desc.setOnTouchListener(touchListener);
			query.id(desc).clicked(clickListener);
		}

		// The close view gets the same click listener as the content views, so that listener also
		// receives close clicks.
		View close = layout.findViewWithTag(AdLayoutKeys.closeKey);
		if (close != null) {
			close.setOnTouchListener(touchListener);
			close.setOnClickListener(clickListener);
		}
	}
}
