/*
 * A bottom bar for an article page that shows the comment count, opens a comment input dialog and
 * posts the text in the background, and toggles a favourite state. initView finds the child views
 * after inflation, so the other setters need the layout inflated first. startInitData stores the
 * page URL and rptid that later sends, count loads and favourite toggles all use. A favourite
 * check reply travels as a WeakHandler message to handleMsg, and both background tasks are
 * cancelled when the view leaves the window.
 */
package com.qihoo360.newssdk.comment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.utils.ConventUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.FavouriteUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.video.widget.WeakHandler;

public class InfoPageCommentBar extends FrameLayout implements View.OnClickListener, WeakHandler.IWeakHandleMsg {

	private ImageView mLikeBtn;// 收藏按钮
	private ImageView mShareBtn;
	/**
	 * Message code used to hand the favourite check result to handleMsg.
	 */
	private final int MSG_CHECK = 241;
	private TextView mCountText;
	private ImageView mCommentLogoV;

	private int screenHeight;

	private TextView mHintText;

	private View mHintContainer;
	/**
	 * Passed with pageRawUrl to CommentsHelper when sending a comment and when loading the count.
	 */
	private String rptid;

	/**
	 * Key for the locally stored comment count and like status in NewsStatusPersistence; set by
	 * startInitData.
	 */
	private String pageRawUrl;

	/**
	 * Kept so that a dialog created later by showCommentInput gets the same style as the bar.
	 */
	private boolean isBlackType;

	private WeakHandler mHandler;

	private OnCommentDone commentListener;

	public InfoPageCommentBar(Context context) {
		super(context);
	}

	public InfoPageCommentBar(Context context, AttributeSet attr) {
		super(context, attr);
	}

	@Override
	protected void onFinishInflate() {
		// Skipped in the layout editor preview, where NewsSDK and resources the bar reads are not
		// set up.
		if (!isInEditMode())
			initView();
		super.onFinishInflate();
	}

	private AsyncTask<String, String, Object> sendTask;
	private AsyncTask<String, Integer, Integer> loadNumTask;

	@Override
	protected void onDetachedFromWindow() {
		// Cancels any send or count task so their callbacks do not update a detached view.
		Tools.checkTaskAndCancle(true, sendTask, loadNumTask);
		super.onDetachedFromWindow();
	}

	private void initView() {
		mHintContainer = findViewById(R.id.cbar_hintcontainer);

		mCountText = (TextView) findViewById(R.id.cbar_commentnumV);
		mCommentLogoV = (ImageView) findViewById(R.id.cbar_commenticon);

		mLikeBtn = (ImageView) findViewById(R.id.cbar_likebtn);
		mLikeBtn.setOnClickListener(this);

		mShareBtn = (ImageView) findViewById(R.id.cbar_sharebtn);

		screenHeight = DensityUtil.getScreenHeight(getContext());

		mHintText = (TextView) findViewById(R.id.cbar_inputhinttext);// 输入弹出框
		mHintText.setHintTextColor(getResources().getColor(R.color.news_comment_inputhint)); // 设置提示字体颜色
		mHintText.setOnClickListener(this);

		this.findViewById(R.id.cbar_cnumcontainer).setOnClickListener(this);

		mHandler = new WeakHandler(this);

		
		// The favourite button is shown only when the SDK reports favourite support.
		if (!NewsSDK.isSupportFavourite()) {
			mLikeBtn.setVisibility(GONE);
		} else {
			mLikeBtn.setVisibility(VISIBLE);
		}
		
		// Share is hidden only when neither share version is supported; otherwise the layout's
		// visibility is kept.
		if (!NewsSDK.isSupportShareV1() && !NewsSDK.isSupportShareV2()) {
			mShareBtn.setVisibility(GONE);
		}
		
	}

	/**
	 * Needs initView to have run, since every view touched here is found there.
	 */
	public void setStyle(boolean isBlackType) {
		this.isBlackType = isBlackType;

		if (isBlackType) {
			mHintContainer.setBackgroundColor(getResources().getColor(R.color.commentbar_bg_black));
			mHintText.setBackgroundResource(R.drawable.newssdk_hint_bg_black);
			mCommentLogoV.setImageResource(R.drawable.newssdk_icon_comment_w);

			mLikeBtn.setImageResource(R.drawable.newssdk_collection_w_selector);
			mShareBtn.setImageResource(R.drawable.newssdk_icon_share_w);

			findViewById(R.id.cbar_divider).setVisibility(View.GONE);
		} else {
			mHintContainer.setBackgroundColor(getResources().getColor(R.color.commentbar_bg_gray));
			mHintText.setBackgroundResource(R.drawable.newssdk_hint_whitebg);
			mCommentLogoV.setImageResource(R.drawable.newssdk_icon_reply);
			mLikeBtn.setImageResource(R.drawable.newssdk_collection_b_selector);
			mShareBtn.setImageResource(R.drawable.newssdk_ic_videoshare);
			findViewById(R.id.cbar_divider).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The null checks let this be called before initView has found the children.
		if (mLikeBtn != null) {
			mLikeBtn.setEnabled(enabled);
		}
		if (mShareBtn != null) {
			mShareBtn.setEnabled(enabled);
		}
		if (mHintText != null) {
			mHintText.setEnabled(enabled);
		}
		super.setEnabled(enabled);
	}

	public void onResume() {
		// Only raises the shown count: stored 12 with 10 shown shows 12, while stored 8 with 10
		// shown leaves 10.
		if (!TextUtils.isEmpty(pageRawUrl)) {
			int num = NewsStatusPersistence.getCommentNum(pageRawUrl);
			if (num > getCommentNum())
				setCommentNum(num);
		}
	}

	public void setCommentDoneListener(OnCommentDone listener) {
		commentListener = listener;
	}

	public void setCommentNum(int num) {
		// Zero or a negative number hides the count instead of showing it.
		if (num > 0) {
			mCountText.setVisibility(View.VISIBLE);
			String format = ConventUtil.getNumber(getContext(), num);
			mCountText.setText(format);
		} else {
			mCountText.setText("");
			mCountText.setVisibility(View.GONE);
		}
	}

	public interface OnCommentDone {
		public void onCommentDone(CommentSendReturn ret);
	}

	private CommentInputDialog mCommentInputDialog;

	public void showCommentInput() {
		// The dialog is built once and reused; its send button routes the typed text to
		// sendComment.
		if (mCommentInputDialog == null) {

			mCommentInputDialog = new CommentInputDialog(getActivity(getContext()));
			mCommentInputDialog.setOnCommentListener(new CommentInputDialog.OnCommentSendListener() {
				@Override
				public void onSendClick(String comment) {
					sendComment(getContext(), comment);
				}
			});
		}
		mCommentInputDialog.show();
		// The style is applied after each show, so a theme change since the last show is picked
		// up.
		mCommentInputDialog.setStyle(isBlackType);
	}

	/**
	 * When the context is not an Activity, walks up the parents and returns the first parent whose
	 * context is one, or null if none is.
	 */
	private Activity getActivity(Context context) {

		if (context instanceof Activity) {
			return (Activity) context;
		}

		// 获得上下文的 context
		View v = this;

		while (v != null) {
			ViewParent parent = v.getParent();
			if (parent == null || !(parent instanceof View)) {
				break;
			}
			Context tempContext = ((View) parent).getContext();
			if (tempContext != null && (tempContext instanceof Activity)) {
				return (Activity) tempContext;
			}

			v = (View) parent;
		}
		return null;
	}

	public int getCommentNum() {
		int count = 0;
		try {
			// Reads the count back from the shown text; if that text is empty or not a plain
			// integer, the parse fails and 0 is returned.
			count = Integer.valueOf(mCountText.getText().toString());
		} catch (Exception e) {
		}
		return count;
	}

	public void setCommentBtnClickL(android.view.View.OnClickListener listener) {
		// A null listener is ignored, so any listener already set stays.
		if (listener != null)
			mCommentLogoV.setOnClickListener(listener);
	}

	public void setOnShareClick(OnClickListener l) {
		if (l != null)
			mShareBtn.setOnClickListener(l);
	}

	private LikeData mLikeData;
	public void startInitData(String pageRawUrl, String rptid, LikeData likeData) {
		this.pageRawUrl = pageRawUrl;
		this.rptid = rptid;
		
		// The stored like status is shown at once; if a favourite interface exists, the button
		// stays disabled until its check reply reaches handleMsg.
		int isFav = NewsStatusPersistence.getLikeStatus(pageRawUrl);
		boolean select = isFav > 0;
		mLikeBtn.setSelected(select);
		
		mLikeData = likeData;
		FavouriteInterface inter = NewsSDK.getFavouriteInterface();
		if (inter != null) {
			mLikeBtn.setEnabled(false);
			inter.check(FavouriteUtil.buildArgs(mLikeData), new FavouriteInterface.OnCheckResult() {

				@Override
				public void onCheckReturn(int code) {
					// The reply is posted through mHandler so that handleMsg applies it on the
					// handler's thread.
					Message msg = mHandler.obtainMessage(MSG_CHECK);
					msg.arg1 = code;
					msg.sendToTarget();
				}

			});

		}
		
	}

	/**
	 * Replaces this bar's own click listener, so a tap on the hint no longer opens the comment
	 * dialog.
	 */
	public void setInputOnclick(android.view.View.OnClickListener listener) {
		mHintText.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		try {
			// Any exception from the click handling is swallowed.
			if (v.getId() == R.id.cbar_likebtn) {
				onLikeClick();
			} else if (v.getId() == R.id.cbar_inputhinttext) {
				showCommentInput();
			}
		} catch (Exception e) {
		}
	}

	private void sendComment(final Context context, final String message) {
		// Checks run in order: network, empty text, then length, where 200 characters pass and 201
		// are rejected; each failure shows a toast and sends nothing.
		if (!NetUtil.isConnected(context)) {
			Toast.makeText(getContext(), getResources().getString(R.string.tip_comment_nonet), Toast.LENGTH_SHORT)
					.show();
		} else {
			if (TextUtils.isEmpty(message)) {
				Toast.makeText(getContext(), getResources().getString(R.string.tip_inputnone), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (message.length() > 200) {
				Toast.makeText(getContext(), getResources().getString(R.string.tip_comment_overlength),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Only one send runs at a time; a send request while one is still running is dropped
			// without a message.
			if (sendTask == null || sendTask.getStatus() == AsyncTask.Status.FINISHED) {
				sendTask = new AsyncTask<String, String, Object>() {
					@Override
					protected Object doInBackground(String... params) {
						return CommentsHelper.sendComment(context, null, pageRawUrl, rptid, null, message);
					}

					@Override
					protected void onPreExecute() {
						// The dialog's progress is shown before the request and hidden in
						// onPostExecute.
						if (mCommentInputDialog != null) {
							mCommentInputDialog.showProgress();
						}
						super.onPreExecute();
					}

					@Override
					protected void onPostExecute(Object result) {
						try {
							if (mCommentInputDialog != null) {
								mCommentInputDialog.hideProgress();
							}
							if (result != null) {
								CommentSendReturn ret = (CommentSendReturn) result;
								commentListener.onCommentDone(ret);
								// An errno of 0 means success; it shows a success toast and tells
								// the dialog the send is done.
								if (ret.errno == 0) {
									Toast.makeText(
											getContext(),
											getResources().getString(R.string.tip_comment_success),
											Toast.LENGTH_SHORT).show();
									if (mCommentInputDialog != null) {
										mCommentInputDialog.onSendDone();
									}
								} else {
									// The server's message is shown when present, else the generic
									// failure text.
									String str = TextUtils.isEmpty(ret.message) ? getResources().getString(
											R.string.tip_comment_fail) : ret.message;
									Toast.makeText(getContext(),
											str, Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								// A null result also counts as a failure.
								Toast.makeText(getContext(),
										getResources().getString(R.string.tip_comment_fail), Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
						}
						super.onPostExecute(result);

					}
				};
				sendTask.execute("");
			}
		}
	}

	public void refreshCommentNum() {
		// Any earlier load is cancelled first, so an older result cannot overwrite a newer one.
		Tools.checkTaskAndCancle(true, loadNumTask);
		loadNumTask = new AsyncTask<String, Integer, Integer>() {

			@Override
			protected Integer doInBackground(String... params) {
				int num = CommentsHelper.getCommentNum(getContext(), pageRawUrl, rptid);
				int localNum = NewsStatusPersistence.getCommentNum(pageRawUrl);
				// Takes the larger of the server and local counts: server 5 with local 7 gives 7,
				// which onPostExecute then shows and stores back.
				return Math.max(num, localNum);
			}

			@Override
			protected void onPostExecute(Integer result) {
				try {
					setCommentNum(result);
					NewsStatusPersistence.setCommentNum(pageRawUrl, result);
				} catch (Exception e) {
				}
				super.onPostExecute(result);
			}

		};
		loadNumTask.execute("");
	}

	/**
	 * Flips the selected state and stores 1 or 0 locally even when no favourite interface exists;
	 * the interface is told only when both it and mLikeData are present.
	 */
	public void onLikeClick() {
		try {

			FavouriteInterface inter = NewsSDK.getFavouriteInterface();
			if (mLikeBtn.isSelected()) {
				mLikeBtn.setSelected(false);
				NewsStatusPersistence.setLikeStatus(pageRawUrl, 0);
				if (inter != null && mLikeData != null) 
					inter.delete(FavouriteUtil.buildArgs(mLikeData));
			} else {
				mLikeBtn.setSelected(true);
				NewsStatusPersistence.setLikeStatus(pageRawUrl, 1);
				if (inter != null && mLikeData != null) {
					inter.add(FavouriteUtil.buildArgs(mLikeData));
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void handleMsg(Message msg) {
		if (msg == null)
			return;
		if (msg.what == MSG_CHECK) {
			mLikeBtn.setEnabled(true);
			// A nonzero check code means favourited; the button is re-enabled, undoing the disable
			// set in startInitData.
			mLikeBtn.setSelected(msg.arg1 == 0 ? false : true);
		}
	}

	/**
	 * Only the night theme gives the black style; every other theme id gives the light style.
	 */
	public void initTheme(int mCurThemeId) {
		if (mCurThemeId == ThemeManager.THEME_R_STYLE_NIGHT)
			setStyle(true);
		else
			setStyle(false);
	}

}
