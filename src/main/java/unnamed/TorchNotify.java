/*
 * Non-sticky slot that toggles the flashlight through the TorchController singleton on tap and
 * shows an open or closed torch icon.
 */
package unnamed;

import com.qihoo.magicmutiple.R;

/**
 * 手电筒
 */
public class TorchNotify extends NotifyItem {

    @Override
    protected String getKey() {
        return "TorchNotification";
    }

    @Override
    protected boolean isSticky() {
        return false;
    }

    @Override
    protected void updateView() {
        super.updateView();

        // check if it is on.
        try {
            // The icon follows isOn, which reads off whenever no driver is held. An exception here
            // leaves both the icon and the title unchanged.
            if (TorchController.getInstance().isOn()) {
                setIconRes(R.drawable.notify_torch_open);
            } else {
                setIconRes(R.drawable.notify_torch_close);
            }
            setTitle(context.getString(R.string.notify_torch));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
    }

    @Override
    protected void onClick() {
        super.onClick();
        TorchController ctrl = TorchController.getInstance();
        // Codes -1, 2 and 3 all show the closed icon because the controller then reports off, and
        // 1 shows the open icon. The view is pushed after every code.
        int state = ctrl.toggle();

        switch (state) {
            case -1:// 出错
            case 2:// 关闭成功
                setIconRes(R.drawable.notify_torch_close);
                break;
            case 1:// 打开成功
                setIconRes(R.drawable.notify_torch_open);
                break;
            case 3:// 打开，被锁了
                setIconRes(R.drawable.notify_torch_close);
                break;
            default:
                break;
        }
        pushUpdate();
    }
}
