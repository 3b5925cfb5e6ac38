/*
 * Builds a modal dialog from one fixed layout: a title bar, a text body, a container for extra
 * body views, and a bottom bar with three buttons. Every constructor runs through the one that
 * sets the layout and calls initViews, so all view fields are filled before any setter uses them.
 * The setters are chainable and change the text, listeners and visibility of those parts. By
 * default the title bar's right image and every bottom button only dismiss the dialog; a listener
 * passed to a setter takes over that button.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.ui.common.layout.CommonBottomBar2;

public class CommonDialog extends SafeDialog {

    /**
     * Body text view. hideContent and showContent switch it between VISIBLE and GONE and do not
     * touch views added through addBodyView.
     */
    protected TextView contentText;

    /**
     * Found by id in initViews. Its OK, Cancel and option buttons are the targets of every button
     * setter below.
     */
    protected CommonBottomBar2 bottomBar;
    /**
     * Unlike the title views, these are looked up with ids from a second resource class.
     */
    protected LinearLayout contentContainer, bottomContainer;
    private TextView titleText;
    private ImageButton leftButton, rightButton;
    private RelativeLayout titleBar;

    /**
     * One shared listener that only dismisses. initViews attaches it to the title-bar right image
     * and to all three bottom buttons, so each closes the dialog until a caller sets its own
     * listener on it.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public CommonDialog(final Context context) {
        // The layout must be set before initViews, because findViewById searches the dialog's
        // content view.
        super(context, R.style.common_dialog);
        setContentView(R.layout.common_dialog);
        // A tap outside the window does not close the dialog.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    public CommonDialog(final Context context, final CharSequence title, final CharSequence content) {
        this(context);
        titleText.setText(title);
        contentText.setText(content);
    }

    /**
     * Zero means "no resource": the view keeps its layout text instead of looking up id 0, which
     * getString would reject with an exception.
     */
    public CommonDialog(final Context context, final int titleResId, final int contentResId) {
        this(context);
        if (titleResId != 0) titleText.setText(context.getString(titleResId));
        if (contentResId != 0) contentText.setText(context.getString(contentResId));
    }

    public CommonDialog setOkTextRes(final int resId) {
        return setOkText(getContext().getString(resId));
    }

    /**
     * Changes only the label and leaves the listener as it is. setOkButton sets both at once.
     */
    public CommonDialog setOkText(final CharSequence text) {
        bottomBar.getButtonOK().setText(text);
        return this;
    }

    /**
     * A view holds one click listener, so this replaces the default dismiss. The dialog then stays
     * open on OK unless l dismisses it.
     */
    public CommonDialog setOkListener(final View.OnClickListener l) {
        bottomBar.getButtonOK().setOnClickListener(l);
        return this;
    }

    public CommonDialog setCancelTextRes(final int resId) {
        return setCancelText(getContext().getString(resId));
    }

    public CommonDialog setCancelText(final CharSequence text) {
        bottomBar.getButtonCancel().setText(text);
        return this;
    }

    /**
     * Replaces the dismiss listener on Cancel, in the same way as setOkListener.
     */
    public CommonDialog setCancelListener(final View.OnClickListener l) {
        bottomBar.getButtonCancel().setOnClickListener(l);
        return this;
    }

    public CommonDialog setOkButton(final String text, final View.OnClickListener l) {
        bottomBar.getButtonOK().setText(text);
        bottomBar.getButtonOK().setOnClickListener(l);
        return this;
    }

    public CommonDialog setCancelButton(final String text, final View.OnClickListener l) {
        bottomBar.getButtonCancel().setText(text);
        bottomBar.getButtonCancel().setOnClickListener(l);
        return this;
    }

    public CommonBottomBar2 getButtonBar() {
        return bottomBar;
    }

    /**
     * Also passes the title to Dialog, so the window title matches the custom title view.
     */
    @Override
    public void setTitle(final CharSequence title) {
        super.setTitle(title);
        titleText.setText(title);
    }

    @Override
    public void setTitle(final int titleId) {
        // Uses getText rather than getString, which keeps styled spans from the resource, then
        // goes through the CharSequence overload.
        setTitle(getContext().getText(titleId));
    }

    public CommonDialog setContentTextRes(final int resId) {
        return setContentText(getContext().getString(resId));
    }

    public CommonDialog setContentText(final CharSequence text) {
        contentText.setText(text);
        return this;
    }

    public TextView getContentText() {
        return contentText;
    }

    /**
     * Maps layout ids to bar buttons: the middle id is OK, the left id is Cancel, the right id is
     * the option button. Any other id is ignored. A hidden button is set to GONE, so it gives up
     * its space in the bar.
     */
    public void setButtonVisible(final int buttonId, final boolean visibility) {
        if (buttonId == R.id.common_btn_middle) {
            bottomBar.getButtonOK().setVisibility(visibility ? View.VISIBLE : View.GONE);
        } else if (buttonId == R.id.common_btn_left) {
            bottomBar.getButtonCancel().setVisibility(visibility ? View.VISIBLE : View.GONE);
        } else if (buttonId == R.id.common_btn_right) {
            bottomBar.getButtonOption().setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    public void hideContent() {
        contentText.setVisibility(View.GONE);
    }

    public void showContent() {
        contentText.setVisibility(View.VISIBLE);
    }

    /**
     * The view is added after the container's existing children. Use it with hideContent to
     * replace the text body.
     */
    public void addBodyView(final View view) {
        contentContainer.addView(view);
    }

    /**
     * 默认配置
     */
    private void initViews() {
        // Some ids come from this app's R and others from a second R class. Each id must resolve
        // in the inflated layout; otherwise the field is null and the listener calls below throw.
        titleText = (TextView) findViewById(R.id.common_txt_title);
        contentText = (TextView) findViewById(R.id.common_txt_content);

        leftButton = (ImageButton) findViewById(R.id.common_img_title_left);
        rightButton = (ImageButton) findViewById(com.qihoo360.newssdk.R.id.common_img_title_right);

        titleBar = (RelativeLayout) findViewById(R.id.common_ll_title_bar);
        contentContainer = (LinearLayout) findViewById(com.qihoo360.newssdk.R.id.common_ll_content);
        bottomContainer = (LinearLayout) findViewById(com.qihoo360.newssdk.R.id.common_ll_bottom);
        bottomBar = (CommonBottomBar2) findViewById(com.qihoo360.newssdk.R.id.common_btn_bar);

        // Only the right title image gets a listener. The left one is stored but not wired here.
        rightButton.setOnClickListener(clickListener);

        bottomBar.getButtonOK().setOnClickListener(clickListener);
        bottomBar.getButtonCancel().setOnClickListener(clickListener);
        bottomBar.getButtonOption().setOnClickListener(clickListener);
    }

    /**
     * 设置title bar高度，调整为20dp
     */
    public void adjustTitleBarHeight() {
        // The cast requires titleBar's parent to be a LinearLayout. At density 2.0, 20dp becomes
        // 40px. The params are set again so the new height is applied on the next layout.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();
        params.height = ViewUtils.dpToPx(getContext(), 20);
        titleBar.setLayoutParams(params);
    }

    /**
     * 标题栏折叠方法
     */
    public void setTitleVisible(boolean visible){
        // A visible title gives a 48dp bar and a hidden one the 20dp height used by
        // adjustTitleBarHeight; at density 3.0 that is 144px versus 60px. The height is written
        // into the existing params object.
        if (titleText != null) {
            titleText.setVisibility(visible ? View.VISIBLE : View.GONE);
            titleBar.getLayoutParams().height = visible ? ViewUtils.dpToPx(getContext(), 48) : ViewUtils.dpToPx(getContext(), 20);
        }
    }
}
