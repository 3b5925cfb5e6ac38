/*
 * Error dialog contract. setDialogInfo sets the title, message and button labels, and its listener
 * reports the tapped button's position. An optional ErrorDialogInterceptor receives each button by
 * index as an ErrorDialogButton and may change its text and enabled state.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

public interface ErrorDialogView {

    public void setOnErrorDialogBtnInterceptor(ErrorDialogInterceptor errorDialogInterceptor);

    public void setDialogInfo(ErrorDialogClickListener listener, String title, CharSequence msg, String... button);

    /**
     * @return dialog加载的view
     */
    public View onCreateDialogView(LayoutInflater inflater);

    public interface ErrorDialogButton {
        public String getText();

        public void setText(String text);

        public void setEnable(boolean enable);
    }

    /**
     * whichButton is the button's index, and errorDialogButton lets the interceptor read or
     * rewrite that button.
     */
    public interface ErrorDialogInterceptor{
        public void update(int whichButton, ErrorDialogButton errorDialogButton);
    }
    /**
     * error对话框Button回调接口
     */
    public interface ErrorDialogClickListener {
        /**
         * 点击回调
         * @param position
         */
        public void onClick(int position);
    }



}
