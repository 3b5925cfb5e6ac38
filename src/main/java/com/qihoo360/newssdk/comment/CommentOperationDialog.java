/*
 * Shows a small dialog of actions for one comment. Its one handled action copies the comment's
 * message to the system clipboard and then closes the dialog. Callers pass the comment with
 * setOperationData before the user taps.
 */
package com.qihoo360.newssdk.comment;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.model.InfoCommentData;

public class CommentOperationDialog extends Dialog implements View.OnClickListener {

    public CommentOperationDialog(Context context) {
        // The one-argument constructor applies the shared common_dialog style.
        super(context, R.style.common_dialog);
    }

    public CommentOperationDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.newssdk_dialog_comment_operation);
        initView();
        // A tap outside the dialog closes it without copying.
        this.setCanceledOnTouchOutside(true);
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        findViewById(R.id.operation_copy).setOnClickListener(this);
    }

    private InfoCommentData mCommentData;

    public void setOperationData(InfoCommentData commentData) {
        mCommentData = commentData;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.operation_copy) {
            doCopy();
            // The dialog closes after a copy tap even when no comment was set and nothing was
            // copied.
            dismiss();
        }
    }

    private void doCopy() {
        // Nothing is copied until setOperationData has supplied a comment.
        if (mCommentData != null) {
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(mCommentData.message);
        }
    }
}
