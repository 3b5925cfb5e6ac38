package unnamed;

import android.content.Intent;

import com.qihoo.magicmutiple.R;

/**
 * 文件管理
 */
public class FileNotify extends NotifyItem {

    @Override
    protected String getKey() {
        return "FileNotification";
    }

    @Override
    protected boolean isSticky() {
        return true;
    }

    @Override
    protected void updateView() {
        super.updateView();
        setIconRes(R.drawable.notify_file);
        setTitle(context.getString(R.string.notify_file));
    }

    @Override
    protected void onClick() {
        super.onClick();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        // A false result from startIntent counts as a failed start. The same intent is reused with
        // its action switched to VIEW, and the second result is not checked.
        if (!startIntent(intent)) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setType("file/*");
            startIntent(intent);
        }
    }
}
