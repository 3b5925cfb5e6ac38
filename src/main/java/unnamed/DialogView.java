/*
 * Generic dialog contract: setDialogInfo takes a message and a varargs list of button labels, the
 * listener's onClick reports the tapped button's position, and onCreateDialogView inflates the
 * content.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

public interface DialogView {

    public void setDialogInfo(DialogClickListener listener, CharSequence msg, String... button);

    /**
     * @return dialog加载的view
     */
    public View onCreateDialogView(LayoutInflater inflater);

    /**
     * Dialog通用回调接口
     *
     */
    public interface DialogClickListener {
        /**
         * @param position 回调
         */
        public void onClick(int position);
    }

}
