/*
 * Sticky slot that opens the cleaning animation screen on tap and shows the clear-process string
 * as its title.
 */
package unnamed;

import com.qihoo.magic.clean.CleanAnimationActivity;
import com.qihoo.magicmutiple.R;

/**
 * 一键清理
 */
public class CleanNotify extends NotifyItem {

    @Override
    protected String getKey() {
        // This key matches the CleanNotification entry that loadNotifyList appends after all other
        // slots.
        return "CleanNotification";
    }

    @Override
    protected boolean isSticky() {

        return true;
    }

    @Override
    protected void onClick() {
        super.onClick();
        CleanAnimationActivity.start(context);
    }

    @Override
    protected void updateView() {
        super.updateView();
        setTitle(context.getString(R.string.clear_sdk_process_clear));
    }
}
