/*
 * Shows one news item as a list card: a title, a large image sized from dimensions parsed out of
 * its URL, and like, bury, comment, favourite and share actions. updateView binds a TemplateNews,
 * sizes the image, attaches the click listeners and then repaints icons, counts and colours;
 * onResume and onThemeChanged repaint from the same stored state. Like and bury state is kept in
 * NewsStatusPersistence under uniqueid, and favourite state under rawurl. Counts live on the
 * template and are written back through TemplateCacheUtil. Replies from ZanCaiManager go through a
 * weakly referencing Handler on the looper of the thread that built the view.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.ZanCaiManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.protocol.report.util.ReportMessageMaker;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestZanCaiAdd;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.ShareNewsUtil;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.ConventUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.FavouriteUtil;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.NetworkUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.lang.ref.WeakReference;
import java.util.List;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Most methods read mNewsTemplate fields directly, and updateView uses the views found in initView
 * without null checks. So initView must have run and a TemplateNews must be bound through
 * updateView before onThemeChanged or any click handler runs.
 */
public class ContainerNews16 extends ContainerBase {
    private static final String TAG = "ContainerNews16";
    private static final boolean DEBUG = NewsSDK.isDebug();
    /**
     * Sent as the type argument of every addZanCai call this container makes.
     */
    private static final String ADD_ZAN_CAI_TYPE = "list";
    /**
     * Minimum gap, in uptime milliseconds, between two accepted taps on the whole card;
     * isClickTooFast checks it.
     */
    private long mClickInterval = 500;
    /**
     * Message what codes handled by NewsHandler: one for the reply to a like or bury add, one for
     * the result of a count query.
     */
    private static final int ADD_ZAN_CAI_ONRESPONSE = 0;
    private static final int ZAN_CAI_STATUS = 1;
    /**
     * Each instance keeps its own value. addZanCaiOnResponse reads it when
     * the reply arrives, not when the request was sent. The values set below are 1 = like, 3 =
     * undo like, 2 = bury, 4 = undo bury.
     */
    private int mDoType;
    private TextView mTitle;
    private ImageView mImageBeauty;
    private View mLoadingView;
    private RelativeLayout mActionLikes;
    private RelativeLayout mActionBury;
    private RelativeLayout mActionComment;
    private ImageView mActionLikesImage;
    private ImageView mActionBuryImage;
    private ImageView mActionCommentImage;
    private TextView mActionLikesNum;
    private TextView mActionBuryNum;
    private TextView mActionCommentNum;
    private TemplateNews mNewsTemplate;
    private ViewGroup mRoot;
    /**
     * Created as a field initializer, so it binds to the looper of the thread that constructs the
     * container; both listener wrappers post their replies here.
     */
    private NewsHandler mHandler = new NewsHandler(this);
    /**
     * Wall-clock time of the last toast that showToast actually showed, used for its two-second
     * throttle.
     */
    private long lastTime = 0;
    private ImageView mFavorite;
    private ViewGroup mFavoriteLayout;

    private ViewGroup mActionRepostLayout;
    private ImageView mActionRepost;

    private TextView mLikesAddOne;

    private TextView mBuryAddOne;
    /**
     * Score animation shared by the +1 and -1 labels; loaded once in initView and restarted on
     * each like or bury tap.
     */
    protected Animation animation;
    /**
     * Uptime of the last accepted card tap; a rejected tap does not move it.
     */
    private long mLastClick;
    /**
     * Pixel size parsed from the image URL by getImageWidthHeight; zero in either field means
     * unknown, and then the image view wraps its content.
     */
    private int mImageBeautyWidth = 0;
    private int mImageBeautyHeight = 0;
    /**
     * Set in updateView and read later by the image load listeners to compute the crop fraction.
     */
    private int screenHeight;
    /**
     * Image height after scaling to the card width but before clamping; the divisor of the crop
     * fraction passed to BitmapUtil.
     */
    private int mImageBeautyHeightLast = 0;
    /**
     * True only when the scaled height was clamped to 60% of the screen height; only then is the
     * loaded bitmap handed to BitmapUtil for cropping.
     */
    private boolean isExceedEightyPercent = false;

    /**
     * Holds the container through a WeakReference, so a message still queued after the view is
     * discarded does not keep it reachable; once it is collected, messages are dropped.
     */
    static class NewsHandler extends Handler {
        WeakReference<ContainerNews16> mContainerNews16;

        public NewsHandler(ContainerNews16 refresh) {
            this.mContainerNews16 = new WeakReference<ContainerNews16>(refresh);
        }

        public void handleMessage(Message msg) {
            ContainerNews16 n = mContainerNews16.get();
            if (n != null) {
                // msg.obj carries the listener payload unchanged; the list cast in the status case
                // is unchecked and depends on WrapperStatusListener posting a List of
                // ZanCaiStatus.
                switch (msg.what) {
                    case ADD_ZAN_CAI_ONRESPONSE:
                        n.addZanCaiOnResponse((ZanCaiManager.ZanCaiResponse) msg.obj);
                        break;
                    case ZAN_CAI_STATUS:
                        n.updateZanCaiStatues((List<ZanCaiManager.ZanCaiStatus>) msg.obj);
                        break;
                }
            }
        }
    }

    public ContainerNews16(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews16(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerNews16(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // - init view ----------------------------
    @Override
    public void initView(TemplateBase template) {
        // Inflates the card layout into this container itself, so each findViewById below searches
        // this view's own children.
        inflate(getContext(), R.layout.newssdk_container_news_16, this);

        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_16);
        mTitle = (TextView) findViewById(R.id.beauty_title_16);
        mImageBeauty = (ImageView) findViewById(R.id.beauty_image_16A);
        mLoadingView = findViewById(R.id.newssdk_imag_loading_16);

        mActionLikes = (RelativeLayout) findViewById(R.id.action_likes_container_16);
        mActionLikesImage = (ImageView) findViewById(R.id.action_likes_image_16);
        mActionLikesNum = (TextView) findViewById(R.id.likes_num_16);

        mActionBury = (RelativeLayout) findViewById(R.id.action_bury_container_16);
        mActionBuryImage = (ImageView) findViewById(R.id.action_bury_image_16);
        mActionBuryNum = (TextView) findViewById(R.id.bury_num_16);

        mActionComment = (RelativeLayout) findViewById(R.id.action_comment_container_16);
        mActionCommentImage = (ImageView) findViewById(R.id.action_comment_image_16);
        mActionCommentNum = (TextView) findViewById(R.id.comment_num_16);

        mFavorite = (ImageView) findViewById(R.id.action_favorite_16);
        mActionRepost = (ImageView) findViewById(R.id.action_repost_16);
        mFavoriteLayout = (ViewGroup) findViewById(R.id.action_favoritelayout_16);
        mActionRepostLayout = (ViewGroup) findViewById(R.id.action_repostlayout_16);

        // Share is offered only when a share mode is enabled and a share interface is registered;
        // otherwise both the icon and its tap area are set to GONE.
        boolean shareEnable = NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2();
        if (shareEnable && NewsSDK.getShareInterface() == null) {
            shareEnable = false;
        }
        if (shareEnable == false) {
            mActionRepost.setVisibility(GONE);
            mActionRepostLayout.setVisibility(GONE);
        }

        // Favourite is made visible only when it is enabled and a favourite interface exists;
        // nothing here hides it, so otherwise its visibility is whatever the layout declares.
        boolean favouriteEnable = NewsSDK.isSupportFavourite();
        if (favouriteEnable && NewsSDK.getFavouriteInterface() == null) {
            favouriteEnable = false;
        }
        if (favouriteEnable == true) {
            mFavorite.setVisibility(VISIBLE);
            mFavoriteLayout.setVisibility(VISIBLE);
        }

        mLikesAddOne = (TextView) findViewById(R.id.likes_addone_16);
        mBuryAddOne = (TextView) findViewById(R.id.bury_addone_16);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_add_score_anim);

    }

    @Override
    public void updateView(TemplateBase template) {
        // A null template is ignored and the current binding stays.
        if (template == null) {
            return;
        }

        if (template instanceof TemplateNews) {
            // Binding the same object again returns at once, so repeated calls do not resize,
            // re-register, reload the image or query the counts again.
            if (mNewsTemplate == template) {
                return;
            }
            mNewsTemplate = (TemplateNews) template;

            // 获取图片宽高
            if (!TextUtils.isEmpty(mNewsTemplate.bimg)) {
                // Dimensions come from bimg when it is non-empty; the images string is parsed only
                // as the fallback.
                getImageWidthHeight(mNewsTemplate.bimg);
            } else if (!TextUtils.isEmpty(mNewsTemplate.images)) {
                getImageWidthHeight(mNewsTemplate.images);
            }

            // 计算显示的图片的高度
            int screenWidth = DensityUtil.getScreenWidth(getContext());
            screenHeight = DensityUtil.getScreenHeight(getContext());
            ViewGroup.LayoutParams layoutParams = mImageBeauty.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            if ((mImageBeautyWidth != 0) && (mImageBeautyHeight != 0)) {
                // Scales the image to the card width, which is the screen width minus a 15dp
                // margin on each side. Example: a 1080px screen where 15dp is 45px gives 1080 - 90
                // = 990, and a 600x800 image gives 990 * 800 / 600 = 1320.
                mImageBeautyHeightLast = (screenWidth - DensityUtil.dip2px(getContext(), 15) * 2) * mImageBeautyHeight / mImageBeautyWidth;
                // Continuing the example, a 1920px-high screen caps the height at 1920 * 0.6 =
                // 1152, so 1320 is clamped to 1152 and the flag is set. A 600x400 image would give
                // 660 and be used as is.
                if (mImageBeautyHeightLast > screenHeight * 0.6) {
                    // 显示图片的高度和展示图片的宽度成比例，超出最大值时限制为最大值
                    layoutParams.height = (int) (screenHeight * 0.6);
                    isExceedEightyPercent = true;
                } else {
                    layoutParams.height = mImageBeautyHeightLast;
                    isExceedEightyPercent = false;
                }
            }
            else {
                // Size unknown: the image view takes its height from the content, and no cropping
                // happens later.
                layoutParams.height = LayoutParams.WRAP_CONTENT;
                isExceedEightyPercent = false;
            }
            mImageBeauty.setLayoutParams(layoutParams);

            ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

            // The rest of binding touches views; a call from any thread other than the main one
            // throws a RuntimeException here. The layout change and ViewStatusSync registration
            // above have already run by then.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("must called in Main thread");
            }

            mActionComment.setVisibility(VISIBLE);
            // The comment action is reset to VISIBLE first, because an earlier item may have
            // hidden it. It is then hidden when cmt_num is empty or exactly the string "0".
            if (TextUtils.isEmpty(mNewsTemplate.cmt_num)
                    || mNewsTemplate.cmt_num.equals("0")) {
                mActionComment.setVisibility(GONE);
            }

            FavouriteInterface favouriteInterface = NewsSDK.getFavouriteInterface();
            if (favouriteInterface != null) {
                // The check result only updates the stored favourite flag for rawurl. The icon
                // shows it the next time updateImage, refresh or onThemeChanged runs, and results
                // other than 0 and 1 leave the flag as it was.
                favouriteInterface.check(FavouriteUtil.buildArgs(mNewsTemplate), new FavouriteInterface.OnCheckResult() {
                    @Override
                    public void onCheckReturn(int result) {
                        if (result == 1) {
                            NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl, 1);
                        }else if (result == 0) {
                            NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl, 0);
                        }
                    }
                });
            }
            // Order of steps: listeners first, then icons and image, title and comment count, like
            // and bury counts (which also starts a server query), colours, and finally
            // onThemeChanged, which replaces the unselected icons with the theme's drawables.
            initClick();
            updateImage();
            updateText();
            updateZanCaiNum();
            updateTextColor(sceneTheme);
            onThemeChanged();
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    /**
     * Each listener reads mNewsTemplate only when tapped, so it acts on whichever item is bound at
     * that moment, not the one bound when the listener was attached.
     */
    private void initClick() {
        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the whole-card tap is throttled; the like, bury, comment, favourite and
                    // share actions below have no tap throttle.
                    if (isClickTooFast()) {
                        return;
                    }
                    // 整个条目的点击事件
                    if (mNewsTemplate != null) {
                        // Marks the item as read before jumping: style 1 makes updateTextColor use
                        // the read colour for the title, and TemplateCacheUtil.refresh stores the
                        // changed template.
                        mNewsTemplate.native_text_style = 1;
                        TemplateCacheUtil.refresh(mNewsTemplate);
                        updateText();
                        updateTextColor(sceneTheme);
                        ActionJump.actionJumpUrlByTemplate(getContext(), mNewsTemplate);
                        ReportManager.reportClick(getContext(), mNewsTemplate, null);
                    }
                }
            });
        }
        if (mActionLikes != null) {
            mActionLikes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点赞
                    if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                        if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                            showToast("您已经赞过");
                            ZanCaiManager.queryZanCai(getContext(),
                                    mNewsTemplate.rawurl, mWrapperStatusListener);
                        } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                            showToast("您已经踩过");
                            ZanCaiManager.queryZanCai(getContext(),
                                    mNewsTemplate.rawurl, mWrapperStatusListener);
                        }
                        return;
                    }
                    // Status 0 means neither liked nor buried. Liking stores 1 and repaints the
                    // icon before any request goes out, so the card responds at once whether or
                    // not the network is up.
                    if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 0) {
                        NewsStatusPersistence.setZanCaiStatus(mNewsTemplate.uniqueid, 1);
                        mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
                        mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
                        // A fresh animation is loaded for each tap; setFillAfter keeps the icon in
                        // the animation's end state after it finishes.
                        Animation zancaiAnim = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                        zancaiAnim.setFillAfter(true);
                        mActionLikesImage.startAnimation(zancaiAnim);

                        mLikesAddOne.setText("+1");
                        // Stops any animation still running on the bury label so that only the
                        // like label animates.
                        mBuryAddOne.clearAnimation();
                        mLikesAddOne.setVisibility(VISIBLE);
                        mLikesAddOne.startAnimation(animation);

                        // Hides the label 500 ms later; a second tap within that time posts
                        // another hide of its own.
                        Handler mHandler = new Handler(); // 主线程handler
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLikesAddOne.setVisibility(GONE);
                            }
                        }, 500);

                        // Online, the shown count is left to addZanCaiOnResponse. mDoType is set
                        // just before sending because that method reads it only when the reply
                        // arrives.
                        if (NetworkUtil.isNetworkConnected(getContext())) {
                            mDoType = 1;
                            ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl,
                                    mNewsTemplate.ucheck, ADD_ZAN_CAI_TYPE, mDoType,
                                    mWrapperResponseListener);
                        } else {
                            // An empty zan_num counts as 0; Long.valueOf throws NumberFormatException
                            // if zan_num is not numeric.
                            long zanNum = TextUtils.isEmpty(mNewsTemplate.zan_num) ? 0 : Long.valueOf(mNewsTemplate.zan_num);
                            // Offline, the count goes up locally: zan_num "12" shows 13 and stores
                            // 13 for uniqueid. The template's zan_num itself stays "12".
                            mActionLikesNum.setText(ConventUtil.getNumber(getContext(), zanNum + 1));
                            NewsStatusPersistence.setZanNum(mNewsTemplate.uniqueid, (int) zanNum + 1);
                        }
                    } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                        NewsStatusPersistence.setZanCaiStatus(mNewsTemplate.uniqueid, 0);// 点赞取消
                        mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                        mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up);
                        Animation zancaiAnim = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                        zancaiAnim.setFillAfter(true);
                        mActionLikesImage.startAnimation(zancaiAnim);
                        // 恢复点赞时明亮之前的颜色效果
                        onThemeChanged();
                        mLikesAddOne.setText("-1");
                        mLikesAddOne.setVisibility(VISIBLE);
                        mLikesAddOne.startAnimation(animation);

                        Handler mHandler = new Handler(); // 主线程handler
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mLikesAddOne.setVisibility(GONE);
                            }
                        }, 500);

                        if (NetworkUtil.isNetworkConnected(getContext())) {
                            mDoType = 3;
                            ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl,
                                    mNewsTemplate.ucheck, ADD_ZAN_CAI_TYPE, mDoType,
                                    mWrapperResponseListener);
                        } else {
                            // Offline undo shows the template's zan_num unchanged, which is the
                            // count from before the local +1; for "12" it shows and stores 12. An
                            // empty or non-numeric zan_num makes Long.valueOf throw here.
                            mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                                    Long.valueOf(mNewsTemplate.zan_num)));

                            NewsStatusPersistence.setZanNum(mNewsTemplate.uniqueid,
                                    Integer.valueOf(mNewsTemplate.zan_num));
                        }
                    }
                }
            });
        }
        if (mActionBury != null) {
            // 踩
            mActionBury.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A bury tap while the item is stored as liked (status 1) shows a toast, asks
                    // the server for fresh counts and returns without changing state.
                    if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                        if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                            showToast("您已经赞过");
                            ZanCaiManager.queryZanCai(getContext(),
                                    mNewsTemplate.rawurl, mWrapperStatusListener);
                        } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                            showToast("您已经踩过");
                            ZanCaiManager.queryZanCai(getContext(),
                                    mNewsTemplate.rawurl, mWrapperStatusListener);
                        }
                        return;
                    }
                    // Same steps as liking, but with status 2, the bury icon and label, and
                    // request type 2.
                    if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 0) {
                        NewsStatusPersistence.setZanCaiStatus(mNewsTemplate.uniqueid, 2);
                        mActionBuryNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
                        mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
                        Animation zancaiAnim = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                        zancaiAnim.setFillAfter(true);
                        mActionBuryImage.startAnimation(zancaiAnim);

                        mBuryAddOne.setText("+1");
                        mLikesAddOne.clearAnimation();
                        mBuryAddOne.setVisibility(VISIBLE);
                        mBuryAddOne.startAnimation(animation);
                        Handler mHandler = new Handler(); // 主线程handler
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBuryAddOne.setVisibility(GONE);
                            }
                        }, 500);

                        if (NetworkUtil.isNetworkConnected(getContext())) {
                            mDoType = 2;
                            ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl,
                                    mNewsTemplate.ucheck, ADD_ZAN_CAI_TYPE, mDoType,
                                    mWrapperResponseListener);
                        } else {
                            // Offline bury goes up locally: cai_num "5" shows and stores 6. An
                            // empty or non-numeric cai_num makes Long.valueOf throw.
                            mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                                    Long.valueOf(mNewsTemplate.cai_num) + 1));
                            NewsStatusPersistence.setCaiNum(mNewsTemplate.uniqueid,
                                    Integer.valueOf(mNewsTemplate.cai_num) + 1);
                        }

                    } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                        NewsStatusPersistence.setZanCaiStatus(mNewsTemplate.uniqueid, 0);
                        mActionBuryNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                        mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down);
                        Animation zancaiAnim = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                        zancaiAnim.setFillAfter(true);
                        mActionBuryImage.startAnimation(zancaiAnim);
                        // 恢复点赞时明亮之前的颜色效果
                        onThemeChanged();
                        mBuryAddOne.setText("-1");

                        mBuryAddOne.setVisibility(VISIBLE);
                        mBuryAddOne.startAnimation(animation);
                        Handler mHandler = new Handler(); // 主线程handler
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBuryAddOne.setVisibility(GONE);
                            }
                        }, 500);

                        if (NetworkUtil.isNetworkConnected(getContext())) {
                            mDoType = 4;
                            ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl,
                                    mNewsTemplate.ucheck, ADD_ZAN_CAI_TYPE, mDoType,
                                    mWrapperResponseListener);
                        } else {
                            // Offline undo shows and stores the template's cai_num as it is, the
                            // count from before the local +1.
                            mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                                    Long.valueOf(mNewsTemplate.cai_num)));
                            NewsStatusPersistence.setCaiNum(mNewsTemplate.uniqueid,
                                    Integer.valueOf(mNewsTemplate.cai_num));
                        }
                    }

                }
            });
        }
        if (mActionComment != null) {
            // 评论
            mActionComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNewsTemplate != null) {

                        // Marks the item as read in the same way as a whole-card tap.
                        mNewsTemplate.native_text_style = 1;
                        TemplateCacheUtil.refresh(mNewsTemplate);
                        updateText();
                        updateTextColor(sceneTheme);
                        // The comment suffix is appended only for the jump, and the saved url is
                        // put back afterwards, so the stored template and the click report keep
                        // the plain url. The endsWith check stops the suffix being added twice.
                        String url = mNewsTemplate.url;
                        if (!mNewsTemplate.url.endsWith("#QIHOO360COMMENT")) {
                            mNewsTemplate.url += "#QIHOO360COMMENT";
                        }
                        ActionJump.actionJumpUrlByTemplate(getContext(),
                                mNewsTemplate);
                        mNewsTemplate.url = url;
                        // Reported with the comment extra, where a whole-card tap reports with
                        // null.
                        ReportManager.reportClick(getContext(), mNewsTemplate,
                                ReportMessageMaker.templateCommentExtra());
                    }
                }
            });
        }
        if (mFavoriteLayout != null) {
            mFavoriteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the stored flag under rawurl and swaps the icon, then tells the
                    // favourite interface to add or delete the item. A stored value other than 0
                    // or 1 leaves the icon, the flag and the interface untouched.
                    FavouriteInterface favouriteInterface = NewsSDK
                            .getFavouriteInterface();
                    if (NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 1) {
                        mFavorite.setImageResource(R.drawable.newssdk_favorite_normal);
                        NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl, 0);
                        if (favouriteInterface != null && mNewsTemplate != null) {
                            favouriteInterface.delete(FavouriteUtil.buildArgs(mNewsTemplate));
                        }
                    } else if (NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 0) {
                        mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
                        NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl, 1);
                        if (favouriteInterface != null && mNewsTemplate != null) {
                            favouriteInterface.add(FavouriteUtil.buildArgs(mNewsTemplate));
                        }
                    }
                }
            });
        }
        if (mActionRepostLayout != null) {
            mActionRepostLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the share payload from the template and opens the share popup
                    // anchored on the repost area; any exception while building or showing is
                    // printed and the tap ends there.
                    try {
                        try {
                            ShareNewsData data = new ShareNewsData();
                            // Only two channels set a type: "beauty" stays "beauty" and "pic"
                            // becomes "funpic". Any other channel, or an empty one, leaves type
                            // unset.
                            if (!TextUtils.isEmpty(mNewsTemplate.channel)) {
                                if (mNewsTemplate.channel.equals("beauty")) {
                                    data.type = "beauty";
                                } else if (mNewsTemplate.channel.equals("pic")) {
                                    data.type = "funpic";
                                }
                            }
                            data.title = mNewsTemplate.title;
                            data.from = mNewsTemplate.from;
                            // The share url is the item url with "&act=share&to=urlshare"
                            // appended; for example ".../a?id=1" becomes
                            // ".../a?id=1&act=share&to=urlshare".
                            data.share_url = mNewsTemplate.url + "&act=share&to=urlshare";
                            data.url = mNewsTemplate.url;
                            // The shared image is bimg when present; otherwise ShareNewsUtil picks
                            // the first image from the images string.
                            if (!TextUtils.isEmpty(mNewsTemplate.bimg)) {
                                data.first_image_url = mNewsTemplate.bimg;
                            } else {
                                data.first_image_url = ShareNewsUtil.getFirstImage(mNewsTemplate.images);
                            }

                            // Report data copies the scene, subscene and refer fields and the
                            // stype from the template; source and handle url are filled in below.
                            ReportData reportData = new ReportData();
                            reportData.scene = mNewsTemplate.scene;
                            reportData.subscene = mNewsTemplate.subscene;
                            reportData.referScene = mNewsTemplate.referScene;
                            reportData.referSubscene = mNewsTemplate.referSubscene;
                            reportData.stype = mNewsTemplate.stype;
                            data.reportData = reportData;
                            data.sharePosition = "list";
                            data.reportData.source = mNewsTemplate.source;
                            data.reportData.handleUrl = mNewsTemplate.url;
                            SharePopupWindow.create(getContext(), mActionRepostLayout, null, false).show(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Repaints icons, title, colours and counts for the given template from stored status, without
     * reloading the image; onResume calls it so that state stored while the page was away shows
     * again.
     */
    private void refresh(TemplateNews template) {
        mNewsTemplate = template;

        if (mActionLikesImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up);
            }

        }
        if (mActionBuryImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down);
            }
        }
        // A favourite flag other than 0 or 1 leaves the icon as it was.
        if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 1) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 0) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_normal);
        }

        updateText();
        updateTextColor(sceneTheme);
        onThemeChanged();
        // Runs last and also starts a server count query, whose reply later repaints the counts
        // through NewsHandler.
        updateZanCaiNum();

    }

    /**
     * Throttled by wall-clock time: a message within 2000 ms of the last shown toast is dropped,
     * and only a toast that is shown moves lastTime. Math.abs makes a backward clock jump of two
     * seconds or more count as enough time.
     */
    private void showToast(String message) {
        long current = System.currentTimeMillis();
        long time = Math.abs(current - lastTime);
        if (time >= 2000) {
            lastTime = current;
            View layout = LayoutInflater.from(getContext()).inflate(
                    R.layout.newssdk_toast_layout,
                    (ViewGroup) findViewById(R.id.news_toast_layout));
            TextView text = (TextView) layout.findViewById(R.id.news_toast_text);
            text.setText(message);
            Toast toastStart = new Toast(getContext());
            toastStart.setGravity(Gravity.CENTER, 0, 0);
            toastStart.setDuration(Toast.LENGTH_SHORT);
            toastStart.setView(layout);
            toastStart.show();
        }
    }

    /**
     * Sets the action icons from stored status, then loads the card image. bimg takes priority;
     * from images, only the first "|"-separated entry is loaded.
     */
    private void updateImage() {
        if (mActionLikesImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up);
            }

        }
        if (mActionBuryImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down);
            }
        }
        if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 1) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 0) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_normal);
        }

        if (mImageBeauty != null) {
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.bimg)) {
                ImageLoaderWrapper.getInstance().displayImage(mNewsTemplate.bimg,
                        mImageBeauty, ImageDownloaderConfig.getQutuBeautyOptions(getContext()),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                                // The default icon fills the view while loading only when the URL
                                // gave no size; with a known size the view already has its final
                                // height.
                                if (mImageBeautyWidth == 0 || mImageBeautyHeight == 0) {
                                    mImageBeauty.setImageResource(R.drawable.newssdk_large_default_icon);
                                }
                                mLoadingView.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                // Failure and cancellation only hide the loading view; whatever
                                // image was already set stays.
                                mLoadingView.setVisibility(GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                    Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                // Only clamped images are cropped. With the 1320px scaled height
                                // and the 1152px cap, the fraction passed is 1152 / 1320, about
                                // 0.87. If BitmapUtil returns null, the uncropped bitmap is shown.
                                if (loadedImage != null && isExceedEightyPercent) {
                                    Bitmap mRoundBitmap = BitmapUtil.interceptionRatioBitmap(loadedImage, (float) (0.6 * screenHeight) / mImageBeautyHeightLast);
                                    if (mRoundBitmap != null) {
                                        mImageBeauty.setImageBitmap(mRoundBitmap);
                                    } else {
                                        mImageBeauty.setImageBitmap(loadedImage);
                                    }
                                } else {
                                    mImageBeauty.setImageBitmap(loadedImage);
                                }
                                mLoadingView.setVisibility(GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                super.onLoadingCancelled(imageUri, view);
                                mLoadingView.setVisibility(GONE);
                            }
                        }, getTemplate().scene, getTemplate().subscene);
            } else if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.images)) {
                // Splits images on "|"; the size check keeps get(0) from running on an empty
                // result.
                List<String> images = StringUtils.dividerString(mNewsTemplate.images, "|");

                if (images.size() >= 1) {
                    ImageLoaderWrapper.getInstance().displayImage(images.get(0),
                            mImageBeauty, ImageDownloaderConfig.getQutuBeautyOptions(getContext()),
                            new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    super.onLoadingStarted(imageUri, view);
                                    if (mImageBeautyWidth == 0 || mImageBeautyHeight == 0) {
                                        mImageBeauty.setImageResource(R.drawable.newssdk_large_default_icon);
                                    }
                                    mLoadingView.setVisibility(VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                    mLoadingView.setVisibility(GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                        Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    if (loadedImage != null && isExceedEightyPercent) {
                                        Bitmap mRoundBitmap = BitmapUtil.interceptionRatioBitmap(loadedImage, (float) (0.6 * screenHeight) / mImageBeautyHeightLast);
                                        if (mRoundBitmap != null) {
                                            mImageBeauty.setImageBitmap(mRoundBitmap);
                                        } else {
                                            mImageBeauty.setImageBitmap(loadedImage);
                                        }
                                    } else {
                                        mImageBeauty.setImageBitmap(loadedImage);
                                    }
                                    mLoadingView.setVisibility(GONE);

                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    super.onLoadingCancelled(imageUri, view);
                                    mLoadingView.setVisibility(GONE);
                                }
                            }, getTemplate().scene, getTemplate().subscene);
                }
            }
        }
    }

    /**
     * The title is hidden when it is empty, and shown again when a view is recycled for a titled
     * item.
     */
    private void updateText() {
        // The comment count is shown through ConventUtil.getNumber. An empty cmt_num leaves the
        // previous text in place, and a non-numeric one makes Long.valueOf throw.
        if (mActionCommentNum != null) {
            if (!TextUtils.isEmpty(mNewsTemplate.cmt_num)) {
                mActionCommentNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(mNewsTemplate.cmt_num)));
            }
        }

        if (mTitle != null) {
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.title)) {
                mTitle.setText(mNewsTemplate.title);
                mTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the template's counts at once, then asks ZanCaiManager for fresh counts by rawurl; the
     * result comes back later through WrapperStatusListener and updateZanCaiStatues. An empty
     * count leaves that field's previous text.
     */
    protected void updateZanCaiNum() {
        if (mActionLikesNum != null) {
            if (!TextUtils.isEmpty(mNewsTemplate.zan_num)) {
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(mNewsTemplate.zan_num)));
            }
        }

        if (mActionBuryNum != null) {
            if (!TextUtils.isEmpty(mNewsTemplate.cai_num)) {
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(mNewsTemplate.cai_num)));
            }
        }
        ZanCaiManager.queryZanCai(getContext(), mNewsTemplate.rawurl,
                mWrapperStatusListener);
    }

    /**
     * Each colour is a fixed value first, then replaced by the theme colour only when the theme
     * lookup returns nonzero. A like or bury count that matches the stored status uses the
     * highlight colour and ignores the theme.
     */
    protected void updateTextColor(int theme) {
        if (mActionLikesNum != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {
                mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                int secondLevelThemeColor = getThemeSecordLevelColor(getContext(), theme);
                if (secondLevelThemeColor != 0) {
                    mActionLikesNum.setTextColor(secondLevelThemeColor);
                }
            }
        }
        if (mActionBuryNum != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                mActionBuryNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {
                mActionBuryNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                int secondLevelThemeColor = getThemeSecordLevelColor(getContext(), theme);
                if (secondLevelThemeColor != 0) {
                    mActionBuryNum.setTextColor(secondLevelThemeColor);
                }
            }
        }
        // native_text_style 0 is unread and 1 is read; any other value leaves the title colour
        // unchanged. An empty title is not recoloured, since updateText hides it.
        switch (mNewsTemplate.native_text_style) {
            case 0:
                if (mTitle != null && !TextUtils.isEmpty(mNewsTemplate.title)) {
                    mTitle.setTextColor(Color.parseColor("#2c2c2c"));
                    int themeColor = getThemeColor(getContext(), theme);
                    if (themeColor != 0) {
                        mTitle.setTextColor(themeColor);
                    }
                }
                break;
            case 1:
                if (mTitle != null && !TextUtils.isEmpty(mNewsTemplate.title)) {
                    mTitle.setTextColor(Color.parseColor("#878787"));
                    int readedColor = getThemeReadedColor(getContext(), theme);
                    if (readedColor != 0) {
                        mTitle.setTextColor(readedColor);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the unread title colour from the theme's typed array. A theme id that cannot be
     * resolved is caught and returns 0, which callers take as no theme colour. The array is
     * recycled after the single read.
     */
    private static int getThemeColor(Context context, int theme) {
        TypedArray typedArray = null;
        try {
            typedArray = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {}
        if (typedArray == null) {
            return 0;
        } else {
            int color = typedArray.getColor(
                    R.styleable.NewsSDKTheme_newssdk_common_font_color, 0x2c2c2c);
            typedArray.recycle();
            return color;
        }
    }

    /**
     * Same lookup as getThemeColor, but for the read title colour; it returns 0 only when the
     * typed array cannot be obtained.
     */
    private static int getThemeReadedColor(Context context, int theme) {
        TypedArray typedArray = null;
        try {
            typedArray = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {}
        if (typedArray == null) {
            return 0;
        } else {
            int color = typedArray.getColor(
                    R.styleable.NewsSDKTheme_newssdk_common_font_color_hasread, 0x2c2c2c);
            typedArray.recycle();
            return color;
        }
    }

    /**
     * Same lookup for the second-level colour, used for unselected like and bury counts; it
     * returns 0 only when the typed array cannot be obtained.
     */
    public static int getThemeSecordLevelColor(Context context, int theme) {
        TypedArray typedArray = null;
        try {
            typedArray = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {}
        if (typedArray == null) {
            return 0;
        } else {
            int color = typedArray
                    .getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level,
                            0x979797);
            typedArray.recycle();
            return color;
        }
    }

    /**
     * Forwards only replies to RequestZanCaiAdd to NewsHandler and ignores other request types;
     * each reply gets its own Message, so replies are applied in the order they are posted.
     */
    class WrapperResponseListener implements ZanCaiManager.ResponseListener {

        private WrapperResponseListener() {}

        @Override
        public void onResponse(RequestBase request, ZanCaiManager.ZanCaiResponse obj) {
            if (request instanceof RequestZanCaiAdd) {
                Message message = new Message();
                message.what = ADD_ZAN_CAI_ONRESPONSE;
                message.obj = obj;
                mHandler.sendMessage(message);
            }

        }

    }

    /**
     * Forwards every count query result to NewsHandler for updateZanCaiStatues, whichever request
     * produced it.
     */
    class WrapperStatusListener implements ZanCaiManager.StatusListener {

        private WrapperStatusListener() {}

        @Override
        public void onStatus(RequestBase request, List<ZanCaiManager.ZanCaiStatus> obj) {
            Message message = new Message();
            message.what = ZAN_CAI_STATUS;
            message.obj = obj;
            mHandler.sendMessage(message);
        }

    }

    /**
     * One instance of each wrapper serves every request this container sends.
     */
    protected WrapperStatusListener mWrapperStatusListener = new WrapperStatusListener();
    protected WrapperResponseListener mWrapperResponseListener = new WrapperResponseListener();

    /**
     * On success, the server count in response.data replaces the template's count, is shown and is
     * cached. On failure, the display falls back to the local value: after a like (type 1) it
     * shows zan_num + 1, after an undo (type 3) it shows zan_num. Example: zan_num "12" and a
     * failed like shows 13.
     */
    private void addZanCaiOnResponse(ZanCaiManager.ZanCaiResponse response) {
        if (response.errno == 0 && (mDoType == 1 || mDoType == 3)) {
            mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(response.data)));
            mNewsTemplate.zan_num = response.data;
            TemplateCacheUtil.refresh(mNewsTemplate);
        } else if (response != null && response.errno != 0 && mDoType == 1) {
            mActionLikesNum.setText(ConventUtil
                    .getNumber(getContext(), Long.valueOf(mNewsTemplate.zan_num) + 1));
        } else if (response != null && response.errno != 0 && mDoType == 3) {
            mActionLikesNum.setText(ConventUtil
                    .getNumber(getContext(), Long.valueOf(mNewsTemplate.zan_num)));
        }

        // The same rule for bury, with types 2 and 4 and cai_num; since mDoType holds one value,
        // at most one of the two blocks acts for a given reply.
        if (response.errno == 0 && (mDoType == 2 || mDoType == 4)) {
            mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(response.data)));
            mNewsTemplate.cai_num = response.data;
            TemplateCacheUtil.refresh(mNewsTemplate);
        } else if (response != null && response.errno != 0  && mDoType == 2) {
            mActionBuryNum.setText(ConventUtil
                    .getNumber(getContext(), Long.valueOf(mNewsTemplate.cai_num) + 1));
        } else if (response != null && response.errno != 0 && mDoType == 4) {
            mActionBuryNum.setText(ConventUtil
                    .getNumber(getContext(), Long.valueOf(mNewsTemplate.cai_num)));
        }
        // Recolours both counts against the stored status after their numbers change.
        updateTextColor(sceneTheme);
    }

    /**
     * Only a one-element result is applied; any other size is ignored. If either count is not "0",
     * the server counts replace the template's and are cached. If both are "0", the template's own
     * counts are shown. Example: zan "7", cai "0" shows 7 and 0 and stores both.
     */
    private void updateZanCaiStatues(List<ZanCaiManager.ZanCaiStatus> response) {
        if (response.size() == 1) {
            if (!response.get(0).zan.equals("0") || !response.get(0).cai.equals("0")) {
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(response.get(0).zan)));
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(response.get(0).cai)));
                mNewsTemplate.zan_num = response.get(0).zan;
                mNewsTemplate.cai_num = response.get(0).cai;
                TemplateCacheUtil.refresh(mNewsTemplate);
            } else {
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(mNewsTemplate.zan_num)));
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(mNewsTemplate.cai_num)));
            }
            updateTextColor(sceneTheme);
        }
    }

    /**
     * Repaints from stored state; before a template is bound it only logs, and only in debug
     * builds.
     */
    @Override
    public void onResume() {
        if (DEBUG) {
            LogX.logDebug(TAG, "onResume " + (mNewsTemplate != null ? mNewsTemplate.title : " unknown"));
        }
        if (mNewsTemplate != null) {
            refresh(mNewsTemplate);
        }
    }

    /**
     * Only logs, and only in debug builds; no state is saved on pause.
     */
    @Override
    public void onPause() {
        if (DEBUG) {
            LogX.logDebug(TAG, "onPause " + (mNewsTemplate != null ? mNewsTemplate.title : " unknown"));
        }
    }

    @Override
    public void onDestroy() {}

    /**
     * Returns false so back presses are left to the host.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {}

    @Override
    public void onFocus(boolean isFocus) {}

    /**
     * Repaints title and colours, then takes the icon drawables and the comment count colour from
     * the sceneTheme typed array. Selected like, bury and favourite icons keep their fixed
     * selected resources, and only unselected ones take the theme drawable. If the theme cannot be
     * resolved, the exception is swallowed and the icons stay as they were.
     */
    @Override
    public void onThemeChanged() {
        updateText();
        updateTextColor(sceneTheme);

        TypedArray typedArray = null;
        try {
            typedArray = getResources().obtainTypedArray(sceneTheme);
        } catch (Exception e) {
        }
        if (typedArray != null) {
            Drawable up = typedArray
                    .getDrawable(R.styleable.NewsSDKTheme_newssdk_likes_normal_white);
            Drawable down = typedArray
                    .getDrawable(R.styleable.NewsSDKTheme_newssdk_bury_normal_white);
            Drawable commentDrawable = typedArray
                    .getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_comment_white);
            Drawable shareDrawable = typedArray
                    .getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_share_normal_white);
            Drawable favorite = typedArray
                    .getDrawable(R.styleable.NewsSDKTheme_newssdk_favorite_normal_white);
            int commentColor = typedArray
                    .getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0x979797);
            // All values are read out before recycle; the typed array must not be touched after
            // this line.
            typedArray.recycle();

            if (mActionLikesImage != null) {
                if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                    mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
                } else {
                    mActionLikesImage.setImageDrawable(up);
                }
            }
            if (mActionBuryImage != null) {
                if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                    mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
                } else {
                    mActionBuryImage.setImageDrawable(down);
                }
            }
            if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 1) {
                mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
            } else if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 0) {
                mFavorite.setImageDrawable(favorite);
            }
            if (mActionCommentNum != null) {
                mActionCommentNum.setTextColor(commentColor);
            }
            if (mActionCommentImage != null) {
                mActionCommentImage.setImageDrawable(commentDrawable);
            }
            if (mActionRepost != null) {
                mActionRepost.setImageDrawable(shareDrawable);
            }
        }
    }

    /**
     * Reloads the card image with the same source choice, loading view handling and cropping as
     * updateImage.
     */
    @Override
    public void onImageEnableChange(boolean isEnabled) {
        if (mImageBeauty != null) {
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.bimg)) {
                ImageLoaderWrapper.getInstance().displayImage(mNewsTemplate.bimg,
                        mImageBeauty, ImageDownloaderConfig.getQutuBeautyOptions(getContext()),
                        new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                super.onLoadingStarted(imageUri, view);
                                if (mImageBeautyWidth == 0 || mImageBeautyHeight == 0) {
                                    mImageBeauty.setImageResource(R.drawable.newssdk_large_default_icon);
                                }
                                mLoadingView.setVisibility(VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                mLoadingView.setVisibility(GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                    Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                if (loadedImage != null && isExceedEightyPercent) {
                                    Bitmap mRoundBitmap = BitmapUtil.interceptionRatioBitmap(loadedImage, (float) (0.6 * screenHeight) / mImageBeautyHeightLast);
                                    if (mRoundBitmap != null) {
                                        mImageBeauty.setImageBitmap(mRoundBitmap);
                                    } else {
                                        mImageBeauty.setImageBitmap(loadedImage);
                                    }
                                } else {
                                    mImageBeauty.setImageBitmap(loadedImage);
                                }
                                mLoadingView.setVisibility(GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                super.onLoadingCancelled(imageUri, view);
                                mLoadingView.setVisibility(GONE);
                            }
                        }, getTemplate().scene, getTemplate().subscene);
            } else if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.images)) {
                List<String> images = StringUtils.dividerString(mNewsTemplate.images, "|");

                if (images.size() >= 1) {
                    ImageLoaderWrapper.getInstance().displayImage(images.get(0),
                            mImageBeauty, ImageDownloaderConfig.getQutuBeautyOptions(getContext()),
                            new SimpleImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    super.onLoadingStarted(imageUri, view);
                                    if (mImageBeautyWidth == 0 || mImageBeautyHeight == 0) {
                                        mImageBeauty.setImageResource(R.drawable.newssdk_large_default_icon);
                                    }
                                    mLoadingView.setVisibility(VISIBLE);
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                                    super.onLoadingFailed(imageUri, view, failReason);
                                    mLoadingView.setVisibility(GONE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view,
                                        Bitmap loadedImage) {
                                    super.onLoadingComplete(imageUri, view, loadedImage);
                                    if (loadedImage != null && isExceedEightyPercent) {
                                        Bitmap mRoundBitmap = BitmapUtil.interceptionRatioBitmap(loadedImage, (float) (0.6 * screenHeight) / mImageBeautyHeightLast);
                                        if (mRoundBitmap != null) {
                                            mImageBeauty.setImageBitmap(mRoundBitmap);
                                        } else {
                                            mImageBeauty.setImageBitmap(loadedImage);
                                        }
                                    } else {
                                        mImageBeauty.setImageBitmap(loadedImage);
                                    }
                                    mLoadingView.setVisibility(GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    super.onLoadingCancelled(imageUri, view);
                                    mLoadingView.setVisibility(GONE);
                                }
                            }, getTemplate().scene, getTemplate().subscene);
                }
            }
        }
    }

    /**
     * Example with the 500 ms interval: an accepted tap at 1000, then one at 1300, gives a gap of
     * 300, so it is rejected and mLastClick stays 1000; a tap at 1600 gives 600 and is accepted,
     * moving mLastClick to 1600.
     */
    private boolean isClickTooFast() {
        long current = SystemClock.uptimeMillis();
        boolean tooFast = Math.abs(current - mLastClick) < mClickInterval;
        if (!tooFast) {
            mLastClick = current;
        }
        return tooFast;
    }

    /**
     * This expects a URL that ends in "size=WxH". For "...size=600x800", the text after "size="
     * is split on "x", giving 600 and 800. Any parse failure is swallowed, and the fields are
     * left at zero.
     */
    private void getImageWidthHeight(String bimg) {
        // Both fields are reset first, so a failed parse cannot leave the size of a previously
        // bound item. For "size=600x800&w=1", height "800&w=1" fails in Integer.valueOf before
        // either field is set. If only the width failed, the height would stay set with width 0,
        // and updateView would still fall back to wrap content.
        mImageBeautyWidth = 0;
        mImageBeautyHeight = 0;
        try {
            String height = null;
            String width = null;
            if (bimg != null) {
                // Only the text after "size=" is split on "x", so an earlier "x" in the URL does
                // not shift which piece is read.
                String sizeStr = bimg.split("size=")[1];
                height = sizeStr.split("x")[1];
                width = sizeStr.split("x")[0];
            }
            // The fields are assigned only when both pieces were found. A string without "size="
            // throws inside the try, so the fields are left at zero.
            if (height != null && width != null) {
                mImageBeautyHeight = Integer.valueOf(height);
                mImageBeautyWidth = Integer.valueOf(width);
            }
        }catch (Exception e) {}
    }
}
