/*
 * Shows a two-button tip about data transfer, with two content lines, a sub line and button labels
 * set through its setters, and passes button taps to a listener. The constructor applies the
 * window settings and then calls initViews, which inflates the layout and wires both buttons, so
 * the setters work right after construction. Each button dismisses the dialog if it is showing and
 * then calls the matching listener method when a listener was given.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo.magicmutiple.R;

public class DataTransferTipDialog extends Dialog {

    /**
     * May be null; the buttons then only dismiss the dialog.
     */
    private TipDialogListener listener;
    public interface TipDialogListener{
        void onLeftClick();
        void onRightClick();
    }

    public DataTransferTipDialog(Activity activity, TipDialogListener listener) {
        super(activity);
        // The window feature must be requested before initViews sets the content view, which is
        // why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // With outside touches and the back key both disabled, a button is the only way the dialog
        // closes.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.listener = listener;
        initViews();
    }

    /**
     * These setters find views in the layout that initViews inflated, so they rely on the
     * constructor having run it.
     */
    public void setContentTexts(String text1, String text2) {
        TextView textView1 = (TextView) findViewById(R.id.common_txt_content11);
        textView1.setText(text1);
        TextView textView2 = (TextView) findViewById(R.id.common_txt_content12);
        textView2.setText(text2);
    }

    public void setSubContentText(String text) {
        TextView textView = (TextView) findViewById(R.id.common_txt_content2);
        textView.setText(text);
    }

    public void setLeftButtonText(String text) {
        Button button = (Button) findViewById(R.id.btn_left);
        button.setText(text);
    }

    public void setRightButtonText(String text) {
        Button button = (Button) findViewById(R.id.btn_right);
        button.setText(text);
    }

    private void initViews(){
        this.setContentView(R.layout.dialog_data_transfer_tip);
        Button btnLeft= (Button) findViewById(R.id.btn_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so the listener sees it
                // already closed.
                if (isShowing()){
                    dismiss();
                }
                if(listener !=null){
                    listener.onLeftClick();
                }
            }
        });
        Button btnRight= (Button) findViewById(R.id.btn_right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()){
                    dismiss();
                }
                if(listener !=null){
                    listener.onRightClick();
                }
            }
        });
    }
}
