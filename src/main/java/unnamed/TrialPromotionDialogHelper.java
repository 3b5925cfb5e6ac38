/*
 * Shows the current trial promotion as a two-button dialog and records the showing in
 * TrialPromotionPrefs. Only a promotion of type 1 builds a dialog. Confirming dismisses the
 * dialog, passes the promotion's package to the listener and marks the promotion as clicked.
 */
package unnamed;

import android.content.Context;
import android.text.Html;

import com.qihoo.magic.DockerApplication;

public class TrialPromotionDialogHelper {
    private Context context;
    private TwoButtonDialog dialog;

    public TrialPromotionDialogHelper() {
        this.context = DockerApplication.getAppContext();
    }

    public interface PromotionSelectListener {
        void onPackageSelected(String pkg);
    }

    /**
     * Returns at once when no promotion is loaded. Whenever a dialog is shown, the show count goes
     * up by one and the next allowed showing moves 24 hours ahead, both of which
     * shouldShowPromotion checks.
     */
    public void show(Context context,final PromotionSelectListener listener) {
        TrialConfigManager manager = TrialConfigManager.getInstance();
        final TrialConfigManager.TrialPromotion promotion = manager.getPromotion();
        if (promotion == null) {
            return;
        }

        if (promotion.type == 1) {
            // promotion.content is rendered from HTML markup.
            dialog = new TwoButtonDialog(context,
                    Html.fromHtml(promotion.content),
                    promotion.title,
                    promotion.buttonText, null);
            dialog.setConfirmListener(new TwoButtonDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onPackageSelected(promotion.packageName);
                    }
                    TrialPromotionPrefs.markPromotionOnce();
                }
            });
        }

        if (dialog != null) {
            dialog.show();
            TrialPromotionPrefs.incrementPromotionCount();
            TrialPromotionPrefs.setPromotionDuration();
        }
    }
}
