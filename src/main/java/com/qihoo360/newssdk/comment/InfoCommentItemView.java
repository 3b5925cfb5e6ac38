/*
 * Displays one comment row: avatar, name, reply count, like count, relative time, and message
 * text. A "reply to" prefix is coloured when the comment answers someone. Counts and like state
 * from the comment data are merged with values kept locally in NewsStatusPersistence, and the
 * higher count is shown. A like tap updates the count and the persisted like count right away,
 * sends the request in an AsyncTask, and undoes both if the server does not return 1. Rows are
 * built through create, so onFinishInflate has found the child views before setCommentItemData
 * binds data.
 */
package com.qihoo360.newssdk.comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.AvatarIconView;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.video.net.CommentsHelper;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InfoCommentItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * The layout's root element must be this class or the cast fails. Inflating without a parent
     * leaves layout params to whoever adds the view.
     */
    public static InfoCommentItemView create(Context context) {
        return (InfoCommentItemView) View.inflate(context, R.layout.newssdk_view_comment_item, null);
    }

    private AvatarIconView mAvatarV;
    private TextView mNameV;
    private TextView mZanNumV;
    private TextView mCommentNumV;
    private TextView mContentV;
    private TextView mTimeV;
    private TextView mLookallV;

    private TextView mAniV; // 动画View

    /**
     * The currently bound comment. addReply and doAddLike read it, so they need a prior successful
     * setCommentItemData.
     */
    public InfoCommentData mCommentData;
    private String pageRawUrl;
    private String rptid;

    private OnZanListener zanLisenter;
    /**
     * Used as the line limit for the overflow check on devices below Jelly Bean, where
     * TextView.getMaxLines is unavailable.
     */
    private int maxContentLines = 8;

    public InfoCommentItemView(Context context) {
        super(context);
    }

    public InfoCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // In the layout editor the children are not looked up.
        if (!isInEditMode()) {
            initView();
        }
        super.onFinishInflate();
    }

    private void initView() {
        mAvatarV = (AvatarIconView) findViewById(R.id.citem_avatarv);
        mNameV = (TextView) findViewById(R.id.citem_name);
        mZanNumV = (TextView) findViewById(R.id.citem_zannum);
        mCommentNumV = (TextView) findViewById(R.id.citem_commentnum);
        mContentV = (TextView) findViewById(R.id.citem_commentcontent);
        mTimeV = (TextView) findViewById(R.id.citem_timestamp);
        mAniV = (TextView) findViewById(R.id.citem_aniview);

        mZanNumV.setOnClickListener(this);

        mLookallV = (TextView) findViewById(R.id.citem_lookall);

        Drawable dwZan = getResources().getDrawable(R.drawable.newssdk_ic_zan_selector);
        // setCompoundDrawables needs explicit bounds. Here the like icon is drawn at half its
        // intrinsic size.
        dwZan.setBounds(0, 0, dwZan.getIntrinsicWidth() / 2, dwZan.getIntrinsicHeight() / 2);
        mZanNumV.setCompoundDrawables(dwZan, null, null, null);
        setContentMaxline(maxContentLines);
    }

    public void setZanListener(OnZanListener zanLisenter) {
        this.zanLisenter = zanLisenter;
    }

    private boolean isParent;

    /**
     * Only hides the reply count and its separator. Passing false does not make them visible
     * again.
     */
    public void setIsParentMode(boolean isParent) {
        this.isParent = isParent;
        if (this.isParent) {
            mCommentNumV.setVisibility(GONE);
            findViewById(R.id.citem_dian).setVisibility(GONE);
        }
    }

    /**
     * Catches all exceptions, so a failure partway leaves the row partly updated. A null comment
     * changes nothing.
     */
    public void setCommentItemData(String pageRawUrl, String rptid, InfoCommentData commentData, int mThemeMode, SceneCommData sceneData) {
        try {
            if (commentData == null) {
                return;
            }

            // Same object as last time: the rebind is skipped only when the stored reply count,
            // like state and like count all still match what is shown.
            if (commentData == mCommentData) {
                // 监测到数据发生变动才进行更新
                boolean notchanged = true;
                if (notchanged) {
                    notchanged = NewsStatusPersistence.getReplyCount(mCommentData.id) == mCommentData.sub_num;
                }
                if (notchanged) {
                    // The XOR is true when stored like status and selected state disagree. For
                    // example, stored 1 with selected true gives false, so this stays unchanged.
                    notchanged = !(NewsStatusPersistence.getZanCaiStatus(mCommentData.id) > 0 ^ mZanNumV.isSelected());
                }
                if (notchanged) {
                    notchanged = NewsStatusPersistence.getZanNum(mCommentData.id) == mCommentData.likes;
                }
                if (notchanged) {
                    return;
                }
            }
            this.mCommentData = commentData;
            this.pageRawUrl = pageRawUrl;
            this.rptid = rptid;

	    /*--------------------------------------------------------------*
             *  mCommentData有值后才能，设置
	     *--------------------------------------------------------------*/
            if (mCommentData != null) {
                if (mCommentData.userInfo != null) {
                    mNameV.setText(mCommentData.userInfo.getName());
                    mAvatarV.clearCache();
                    mAvatarV.setBorderSize(DensityUtil.dip2px(getContext(), 0.5f));
                    mAvatarV.setDefaultMeasurement(DensityUtil.dip2px(getContext(), 36));
                    // sceneData is only dereferenced when the comment has user info.
                    ImageLoaderWrapper.getInstance().displayImage(mCommentData.userInfo.img_url, mAvatarV, ImageDownloaderConfig.getDefaultAvatarIconOptions(getContext()), sceneData.rootScene, sceneData.rootSubscene);
                }
                int mReplyCount = NewsStatusPersistence.getReplyCount(mCommentData.id);
                // The larger of server and stored counts wins. Server 3 with stored 5 shows 5, so
                // locally added replies stay visible.
                mCommentData.sub_num = Math.max(mCommentData.sub_num, mReplyCount);
                if (isParent) {
                    mCommentNumV.setVisibility(GONE);
                    findViewById(R.id.citem_dian).setVisibility(GONE); // 分隔点
                } else {
                    if (mCommentData.sub_num > 0) {
                        mCommentNumV.setText("" + mCommentData.sub_num + "条回复");
                        Drawable dwAllc = getResources().getDrawable(R.drawable.newssdk_comment_right_arrow);
                        dwAllc.setBounds(0, 0, dwAllc.getIntrinsicWidth(), dwAllc.getIntrinsicHeight());
                        mCommentNumV.setCompoundDrawables(null, null, dwAllc, null);
                    } else {
                        mCommentNumV.setText("回复");
                        mCommentNumV.setCompoundDrawables(null, null, null, null);
                    }
                }
                // The comment is attached as the tag so a click listener on the reply view can
                // read it.
                mCommentNumV.setTag(mCommentData);
                if (NewsStatusPersistence.getZanCaiStatus(mCommentData.id) > 0) {
                    mZanNumV.setSelected(true);
                    // A locally liked comment shows at least 1 like even when the server reports
                    // 0.
                    if (mCommentData.likes == 0) {
                        mCommentData.likes = 1;
                    }
                } else {
                    mZanNumV.setSelected(false);
                }
                int mZanNum = NewsStatusPersistence.getZanNum(mCommentData.id);
                mCommentData.likes = Math.max(mCommentData.likes, mZanNum);
                mZanNumV.setText("" + mCommentData.likes);
                try {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // If pdate does not parse, the time view keeps whatever text it had before.
                    Date pubDate = format.parse(mCommentData.pdate);
                    String time = TimeUtils.getStampDescription(getContext(), pubDate.getTime(), 1, 1, 1);
                    mTimeV.setText(time);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String mMessage = mCommentData.message;
                try {
                    // When decoding throws, the raw message is shown. A successful decode also
                    // turns '+' into a space.
                    mMessage = URLDecoder.decode(mCommentData.message, "UTF-8");
                } catch (Exception e) {
                }
                SpannableString spannableString;
                if (mCommentData.reply_to != null && mCommentData.reply_to.getName() != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("回复").append(mCommentData.reply_to.getName()).append(":").append(mMessage);
                    spannableString = new SpannableString(sb);
                    // The prefix "回复" is two characters, so the span covers only the name. With
                    // name "Tom" it colours characters 2 to 5 and leaves the colon uncoloured.
                    int endwhere = mCommentData.reply_to.getName().length() + 2;
                    int color = getResources().getColor(R.color.comment_name);
                    ForegroundColorSpan span = new ForegroundColorSpan(color);
                    spannableString.setSpan(span, 2, endwhere, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString = new SpannableString(mMessage);
                }
                mContentV.setText(spannableString);
                mLookallV.setVisibility(GONE);
                if (!isParent) {
                    // The full text is measured as one line against the row width (screen minus
                    // 65dp) times the line limit. At 1080px and density 3 that is 885px times 8
                    // lines, 7080px, and text at least that wide shows the "look all" label.
                    int screenWidth = DensityUtil.getScreenWidth(getContext());
                    screenWidth = screenWidth - DensityUtil.dip2px(getContext(), 65);
                    Paint paint = mContentV.getPaint();
                    if (paint != null) {
                        float textDis = paint.measureText(spannableString.toString());
                        // getMaxLines exists only from API 16, so older devices use the stored
                        // limit.
                        if (textDis >= screenWidth * 1.0f * (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? mContentV.getMaxLines() : maxContentLines)) {
                            mLookallV.setVisibility(VISIBLE);
                        }
                    }
                }
            }


            // Night theme uses a fixed grey, while other themes take the colour resource.
            if (mThemeMode == ThemeManager.THEME_R_STYLE_NIGHT) {
                mContentV.setTextColor(Color.parseColor("#707070"));
            } else {
                mContentV.setTextColor(getResources().getColor(R.color.comment_commontext));
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Needs initView to have run, since it sets the limit on the content view found there.
     */
    public void setContentMaxline(int count) {
        maxContentLines = count;
        mContentV.setMaxLines(count);
    }

    public boolean isZaned() {
        return mZanNumV.isSelected();
    }

    public void addReply(int newCount) {
        // The new total is stored so the next bind's max keeps it even if server data lags.
        mCommentData.sub_num += newCount;
        mCommentNumV.setText("" + mCommentData.sub_num + "条回复");

        NewsStatusPersistence.setReplyCount(mCommentData.id, mCommentData.sub_num);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.citem_zannum) {
            doAddLike();
        }
    }

    /**
     * Remembered so that no second like request starts while one is still running.
     */
    private AsyncTask<String, Integer, Integer> addLikeTask;

    /**
     * The stored like status or the selected like view blocks a second like; the status is set
     * only after the server returns 1. No second request starts while one is running.
     */
    public void doAddLike() {
        if (NewsStatusPersistence.getZanCaiStatus(mCommentData.id) > 0 || mZanNumV.isSelected()) {
            Toast.makeText(getContext(), getResources().getString(R.string.comment_zanguo), Toast.LENGTH_SHORT).show();
        } else {
            // The count and selected state change before the server answers. Failure is undone in
            // onPostExecute.
            mCommentData.likes++;
            mZanNumV.setText("" + (mCommentData.likes));
            mZanNumV.setSelected(true);

            doAddOneAni();

            // The local count is saved before the request returns and is restored if the server
            // call fails.
            NewsStatusPersistence.setZanNum(mCommentData.id, mCommentData.likes);
            if (zanLisenter != null) {
                // The listener fires once per accepted tap, before the server result is known.
                zanLisenter.onZanAdd();
            }
            if (addLikeTask == null || addLikeTask.getStatus() == AsyncTask.Status.FINISHED) {
                final InfoCommentData likedData = mCommentData;
                final String likedUrl = pageRawUrl;
                final String likedRptid = rptid;
                addLikeTask = new AsyncTask<String, Integer, Integer>() {
                    @Override
                    protected Integer doInBackground(String... params) {
                        // Runs off the UI thread; the item data is captured when the like is
                        // made, so a rebind meanwhile does not change the target.
                        int retCode = CommentsHelper.doCommentLike(getContext(), likedUrl, likedRptid, likedData.id);
                        if (retCode == 1) {
                            // Written on the background thread, and only for success. This stored
                            // status is what later blocks repeat likes.
                            NewsStatusPersistence.setZanCaiStatus(likedData.id, retCode);
                        }
                        return retCode;
                    }

                    @Override
                    protected void onPostExecute(Integer retCode) {
                        super.onPostExecute(retCode);
                        // Any result other than 1 undoes the like in data and storage. The view is
                        // changed back only if it still shows the same comment object, since the
                        // row may have been rebound meanwhile.
                        if (retCode != 1) {
                            likedData.likes--;
                            NewsStatusPersistence.setZanNum(likedData.id, likedData.likes);
                            if (mCommentData == likedData) {
                                mZanNumV.setText("" + likedData.likes);
                                mZanNumV.setSelected(false);
                            }
                        }
                    }
                };
                // onPostExecute then runs on the UI thread, where touching the views is allowed.
                addLikeTask.execute("");
            }
        }
    }

    private void doAddOneAni() {
        // The animation resource's root must be a set for this cast. Fill after keeps the end
        // state of the "+1" view once it finishes.
        AnimationSet mAniSet = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_add_score_anim);
        mAniSet.setFillAfter(true);
        mAniSet.setFillBefore(true);
        mAniV.startAnimation(mAniSet);
    }

    public interface OnZanListener {
        public void onZanAdd();
    }
}
