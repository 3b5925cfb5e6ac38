/*
 * Shows a modal confirm dialog with an optional title, a body inflated into a ViewStub, and
 * optional confirm and cancel buttons on a fixed frame layout. The texts are fixed at
 * construction, as strings or as resource ids, and onCreate hides each view whose text is empty.
 * Subclasses can swap the body by overriding getLayoutResource or initStubContent. The confirm
 * button runs the listener and then dismisses; the cancel button cancels the dialog.
 */
package com.qihoo360.newssdk.extra;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

public class ConfirmDialog extends Dialog {
	
    /**
     * Callback run when the confirm button is tapped, just before the dialog is dismissed.
     */
    public interface OnConfirmListener {
    	public void onConfirm();
    }
    
    private final CharSequence mTitle;
    private final CharSequence mTxtTips;
    private final CharSequence mTxtConfirm;
    private final CharSequence mTxtCancel;
    
    private OnConfirmListener mOnConfirmListener;
    
    /**
     * The tips text comes before the title in the argument order. A null or empty value hides the
     * matching view once onCreate runs.
     */
    public ConfirmDialog(Context context, CharSequence txtTips, CharSequence title, CharSequence txtConfirm, CharSequence txtCancel) {
    	super(context, R.style.common_dialog);
        this.mTitle = title;
        this.mTxtTips = txtTips;
        this.mTxtConfirm = txtConfirm;
        this.mTxtCancel = txtCancel;
	}
    
    /**
     * An id of zero or below becomes null, so passing 0 hides that piece; for example, titleRes 0
     * leaves the title view gone.
     */
    public ConfirmDialog(Context context, int txtTipsRes, int titleRes, int txtConfirmRes, int txtCancelRes) {
    	this(context, 
    			txtTipsRes>0 ? context.getText(txtTipsRes) : null, 
    			titleRes>0 ? context.getText(titleRes) : null, 
    			txtConfirmRes>0 ? context.getText(txtConfirmRes) : null, 
    			txtCancelRes>0 ? context.getText(txtCancelRes) : null);
	}
    
    /**
     * The field is read only at click time, so the listener may be set even after show().
     */
    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
    	this.mOnConfirmListener = onConfirmListener;
	}
    
    protected int getLayoutResource() {
    	return R.layout.layout_txt_tips;
    }
    
    /**
     * Inflates the stub, and a ViewStub can only be inflated once, so this runs a single time per
     * dialog. Empty tips text hides the tips view instead of showing a blank line.
     */
    protected View initStubContent(ViewStub viewStub) {
    	viewStub.setLayoutResource(getLayoutResource());
    	View v = viewStub.inflate();
		TextView txt = (TextView) v.findViewById(R.id.txt_confirm_tips);
		if(TextUtils.isEmpty(mTxtTips)) {
			txt.setVisibility(View.GONE);
		}else {
			txt.setText(mTxtTips);
		}
		return v;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dialog);// 设定dialog的layout资源
        
        TextView title = (TextView) findViewById(R.id.txt_confirm_title);
        if(TextUtils.isEmpty(mTitle)) {
            title.setVisibility(View.GONE);
        }else {
		    title.setText(mTitle);
        }
        
	    ViewStub stub = (ViewStub) findViewById(R.id.stub_content);
	    // The returned view is not kept, so an override must finish its own setup inside
	    // initStubContent.
	    initStubContent(stub);
        
	    Button confirmButton = (Button) findViewById(R.id.btn_confirm);
        if(!TextUtils.isEmpty(mTxtConfirm)) {
	    	confirmButton.setText(mTxtConfirm);
        }else {
	    	confirmButton.setVisibility(View.GONE);
        }
	    confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The listener runs before dismiss, so it still sees the dialog showing.
            	if(mOnConfirmListener != null){
            		mOnConfirmListener.onConfirm();
            	}
            	dismiss();
            	
            }
        });
        
	    Button cancelButton = (Button) findViewById(R.id.btn_cancel);
        if(!TextUtils.isEmpty(mTxtCancel)) {
	    	cancelButton.setText(mTxtCancel);
        }else {
	    	cancelButton.setVisibility(View.GONE);
        }
	    cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Uses cancel() rather than dismiss(), so any cancel listener set on the dialog
            	// fires before it closes.
            	cancel();
            }
        });
    }

}
