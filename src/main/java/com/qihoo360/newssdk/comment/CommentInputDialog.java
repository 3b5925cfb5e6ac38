/*
 * A full-screen dialog for typing and sending a comment. The constructors set the window to keep
 * the soft keyboard open and resize with it. onCreate inflates the layout and wires the views.
 * show() slides the input group in after a delay, and a layout listener on the root treats the
 * keyboard closing as a request to slide out and dismiss. The send button goes through a login
 * check and passes the text to OnCommentSendListener. The caller then drives showProgress,
 * hideProgress and onSendDone. All view fields stay null until onCreate runs, which Dialog does on
 * the first show() or create(), so setInputHint, setStyle and the progress methods need that
 * first.
 */
package com.qihoo360.newssdk.comment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.video.net.CommentsHelper;

public class CommentInputDialog extends Dialog implements TextWatcher, View.OnClickListener {
	private View mInputContainer;
	private View mRootView;
	private EditText mInputText;
	private TextView mNumTipV;
	private TextView mSendBtn;
	private OnCommentSendListener mSendL;
	private View loadingView;
    /**
     * Set when the root's bottom shrinks (keyboard up) and cleared when it grows again or on
     * show(); only a grow that follows a recorded shrink dismisses the dialog.
     */
    private boolean isSoftShowing;

	public CommentInputDialog(Context context) {
		super(context, R.style.dialog_fullscreen);
		init();
	}

	public CommentInputDialog(Context context, int theme) {
		super(context, theme);
		init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initView, because findViewById returns nothing until it is
		// inflated.
		setContentView(R.layout.newssdk_dialog_comment_input);
		initView();
		super.onCreate(savedInstanceState);
	}

	private void init() {
		// ALWAYS_VISIBLE opens the keyboard with the window, and ADJUST_RESIZE shrinks the window
		// for it, which is what makes the root's bottom change in the layout listener.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
	}

	private void initView() {
		mInputContainer = findViewById(R.id.inputd_inputgroup);
		// Starts hidden; show() reveals it with an animation after its delay.
		mInputContainer.setVisibility(View.INVISIBLE);
		mInputText = (EditText) findViewById(R.id.inputd_edittext);
		mInputText.setHintTextColor(getContext().getResources().getColor(R.color.news_comment_inputhint));
		mInputText.addTextChangedListener(this);
		mNumTipV = (TextView) findViewById(R.id.inputd_couttip);
		mSendBtn = (TextView) findViewById(R.id.inputd_sendbtn);
		mSendBtn.setOnClickListener(this);
		loadingView = findViewById(R.id.inputd_loading);
		mRootView = findViewById(R.id.inputd_root);
		mRootView.setOnClickListener(this);
		//宽高发生变化时调用
        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            
            @Override
            //第一个参数：左边距离；第二个参数：顶部距离；第三个参数：右边距离；第四个参数：底部距离
            //第五个参数：左边距离；第六个参数：顶部距离；第七个参数：右边距离；第八个参数：底部距离
            /**
             * 引起界面变化的原因主要是：1、输入框硬键盘的切换；2、输入法的显示/隐藏；3、横竖屏的切换
             * 点击输入法切换时：左边、顶部、右边距离没有变化，键盘显示-->隐藏，宽X高：增大；键盘隐藏-->显示，宽X高：减小
             * 横竖屏切换时：左边、顶部、右边距离没有变化；由竖屏-->横屏，高宽减小；由横屏-->竖屏，高宽增大
             */
            public void onLayoutChange(View v,int left, int top, int right,int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // A zero bottom comes from a view not yet laid out, so it is ignored; a drop such
                // as 1920 to 1100 means the keyboard appeared.
                if (oldBottom!=0&&bottom!=0&&oldBottom>bottom) {
                    isSoftShowing = true;
                }
                // The isShowing check keeps a layout pass after dismissal from starting the exit
                // animation again.
                if (isShowing()&& isSoftShowing&& oldBottom!=0 && oldBottom < bottom) {//隐藏键盘
                    isSoftShowing = false;
                    final Context c = getContext();
                    AnimationSet inanim = (AnimationSet) AnimationUtils.loadAnimation(c, R.anim.newssdk_activity_bottom_out);
                    mInputContainer.startAnimation(inanim);
                    mRootView.setBackgroundResource(R.color.transparent);
                    // The 250 ms wait lets the slide-out animation play before the window goes
                    // away.
                    mInputContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 250);
                }
            }
        });
	}

	@Override
	public void onClick(View v) {
		// Any throwable from the login check, the listener or dismiss is caught here and not
		// passed on.
		try{
			if (v.getId() == R.id.inputd_sendbtn) {
				// Text is handed over only when CommentsHelper.isLogin returns true; the button
				// itself is disabled for empty input by afterTextChanged.
				if (CommentsHelper.isLogin(getContext(), true)) {
					if (mSendL != null) {
						mSendL.onSendClick(mInputText.getText().toString());
					}
				}
			} else if (v.getId() == R.id.inputd_root) {
				// A tap on the root outside the input group closes the dialog at once, without the
				// slide-out.
				dismiss();
			}
		}catch (Throwable t){

		}
	}

	@Override
	public void show() {
	    // Reset so a flag left from an earlier showing cannot turn the first layout of this one
	    // into a dismissal.
	    isSoftShowing = false;
		super.show();
		// Hidden again on every show so the entrance animation replays each time the dialog
		// reopens.
		mInputContainer.setVisibility(View.INVISIBLE);
		mRootView.setBackgroundResource(R.color.transparent);
		// 窗口弹出后延迟开始输入框的动画
		mInputContainer.postDelayed(new Runnable() {
			@Override
			public void run() {
				mRootView.setBackgroundColor(Color.parseColor("#66000000"));//透明度40%
				mInputContainer.setVisibility(View.VISIBLE);
				final AnimationSet inanim = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim
						.newssdk_ani_bottom_in);
				inanim.setDuration(200);
				mInputContainer.startAnimation(inanim);
			}
		}, 200);
	}

	/**
	 * Disabling the send button while the request runs stops a second tap from sending the same
	 * comment twice.
	 */
	public void showProgress() {
		loadingView.setVisibility(View.VISIBLE);
		mSendBtn.setEnabled(false);
	}

	public void hideProgress() {
		loadingView.setVisibility(View.GONE);
		mSendBtn.setEnabled(true);
	}

	/**
	 * Clearing the text makes afterTextChanged disable the send button, so the next show starts
	 * empty.
	 */
	public void onSendDone() {
		mInputText.setText("");
		dismiss();
	}

	public void setInputHint(String hint) {
		mInputText.setHint(hint);
	}

	public void setOnCommentListener(OnCommentSendListener l) {
		this.mSendL = l;
	}

	/**
	 * Switches only the input box's background and text color.
	 */
	public void setStyle(boolean isNight) {
		if (isNight) {
			mInputText.setBackgroundResource(R.drawable.newssdk_input_bg_black);
			mInputText.setTextColor(getContext().getResources().getColor(R.color.news_comment_input_night));
		} else {
			mInputText.setBackgroundResource(R.drawable.newssdk_input_whitebg);
			mInputText.setTextColor(getContext().getResources().getColor(R.color.comment_commontext));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Empty input disables sending and hides the counter.
		if (s == null || s.length() <= 0) {
			mSendBtn.setEnabled(false);
			mNumTipV.setVisibility(View.GONE);
		} else {
			mSendBtn.setEnabled(true);
			if (s.length() > 200) {
				// Past 200 characters the counter shows how far over the text is, for example 215
				// characters shows "-15". Sending stays enabled.
				mNumTipV.setText("" + (200 - s.length()));
				mNumTipV.setVisibility(View.VISIBLE);
			} else {
				mNumTipV.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public interface OnCommentSendListener {
		public void onSendClick(String content);
	}
}
