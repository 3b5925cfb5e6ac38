/*
 * Sticky slot with a gallery icon and title. A tap opens the external image collection.
 */
package unnamed;

import android.content.Intent;
import android.provider.MediaStore;

import com.qihoo.magicmutiple.R;

/**
 * 相册
 */
public class PhotoNotify extends NotifyItem {

    @Override
    protected String getKey() {
        return "PhotoNotification";
    }

    @Override
    protected boolean isSticky() {
        return true;
    }

    @Override
    protected void updateView() {
        super.updateView();
        setIconRes(R.drawable.notify_gallery);
        setTitle(context.getString(R.string.notify_gallery));
    }

    @Override
    protected void onClick() {
        super.onClick();

        // ACTION_VIEW on the external images URI lets any app that handles that content open it.
        Intent intent = new Intent(
                Intent.ACTION_VIEW, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startIntent(intent);
    }
}
