/*
 * Renders one news card with a title, a single square image and a bar of like, bury, comment,
 * favourite and share actions, and keeps that bar's counts and selection states in step with local
 * persistence and the server. updateView binds a TemplateNews once per instance, registers the
 * card with ViewStatusSync, wires the click handlers and then paints the image, text, counts,
 * colours and theme icons. Like and bury state live in NewsStatusPersistence keyed by uniqueid (0
 * none, 1 liked, 2 buried), and favourite state is keyed by rawurl, so taps write that store first
 * and the views follow. Replies to like/bury changes and to count queries come back through two
 * listener objects, which post messages to a weakly held Handler, so addZanCaiOnResponse and
 * updateZanCaiStatues run on that handler's looper. onResume re-reads persisted state through
 * refresh, and onThemeChanged repaints colours and unselected icons from the scene theme.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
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

public class ContainerNews15 extends ContainerBase {
    private static final String TAG = "ContainerNews15";
    private static final boolean DEBUG = NewsSDK.isDebug();
    /**
     * Message codes that NewsHandler switches on: one for a like/bury change reply and one for a
     * count query reply. They only need to differ from each other.
     */
    private static final int ADD_ZAN_CAI_ONRESPONSE = 0;
    private static final int ZAN_CAI_STATUS = 1;

    private ViewGroup mRoot;
    private TextView mTitle;
    private ImageView mImageA;
    private ImageView mFavorite;
    private ImageView mActionRepost;
    private ViewGroup mFavoriteLayout;
    private ViewGroup mActionRepostLayout;

    private TemplateNews mNewsTemplate;
    private ImageView mGifPlayBtn;

    /**
     * Every addZanCai call from this card sends this same type value along with the operation code
     * in mDoType.
     */
    private static final String ADD_ZAN_CAI_TYPE = "list";
    /**
     * Operation code of the last like/bury request sent: 1 like, 2 bury, 3 cancel like, 4 cancel
     * bury. Each instance keeps its own value, and addZanCaiOnResponse reads whatever value this
     * card wrote last.
     */
    private int mDoType;
    private RelativeLayout mActionLikes;
    private ImageView mActionLikesImage;
    private TextView mActionLikesNum;
    private RelativeLayout mActionBury;
    private ImageView mActionBuryImage;
    private TextView mActionBuryNum;
    private TextView mLikesAddOne;
    private TextView mBuryAddOne;
    private RelativeLayout mActionComment;
    private ImageView mActionCommentImage;
    private TextView mActionCommentNum;
    /**
     * One animation instance, loaded in initView, is started on whichever +1/-1 score label a tap
     * shows, so both labels share it.
     */
    protected Animation animation;
    /**
     * Uptime of the last accepted root click. isClickTooFast compares against it using the 500 ms
     * window held in mClickInterval.
     */
    private long mLastClick;
    private long mClickInterval = 500;
    /**
     * Created during construction through the no-argument Handler constructor, so replies are
     * delivered on the looper of the thread that built the view.
     */
    private NewsHandler mHandler = new NewsHandler(this);
    /**
     * Wall-clock time of the last toast that showToast displayed, used to allow at most one toast
     * every 2000 ms.
     */
    private long lastTime = 0;
    /**
     * Both listeners live as long as the view and are handed to ZanCaiManager. They only post
     * messages and never touch views themselves.
     */
    protected WrapperStatusListener mWrapperStatusListener = new WrapperStatusListener();
    protected WrapperResponseListener mWrapperResponseListener = new WrapperResponseListener();

    public ContainerNews15(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews15(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews15(Context context, TemplateBase tpl) {
        super(context, tpl);
    }

    @Override
    public void initView(TemplateBase tpl) {
        // Inflates the layout straight into this container, which the findViewById calls below
        // depend on.
        inflate(getContext(), R.layout.newssdk_container_news_15, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_15);
        mTitle = (TextView) findViewById(R.id.funimages_title_15);
        mImageA = (ImageView) findViewById(R.id.funimages_image_15A);

        // The image's height is set to the screen width while its width fills the parent, so on a
        // card spanning the screen the picture box is square. On a 1080 px wide screen it is 1080
        // by 1080.
        int width = DensityUtil.getScreenWidth(getContext());
        ViewGroup.LayoutParams params = mImageA.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = width;
        mGifPlayBtn = (ImageView) findViewById(R.id.gif_playbtn);

        mActionLikes = (RelativeLayout) findViewById(R.id.action_likes_container_15);
        mActionLikesImage = (ImageView) findViewById(R.id.action_likes_image_15);
        mActionLikesNum = (TextView) findViewById(R.id.likes_num_15);
        mActionBury = (RelativeLayout) findViewById(R.id.action_bury_container_15);
        mActionBuryImage = (ImageView) findViewById(R.id.action_bury_image_15);
        mActionBuryNum = (TextView) findViewById(R.id.bury_num_15);
        mActionComment = (RelativeLayout) findViewById(R.id.action_comment_container_15);
        mActionCommentImage = (ImageView) findViewById(R.id.action_comment_image_15);
        mActionCommentNum = (TextView) findViewById(R.id.comment_num_15);
        mFavorite = (ImageView) findViewById(R.id.action_favorite_15);
        mActionRepost = (ImageView) findViewById(R.id.action_repost_15);
        mFavoriteLayout = (ViewGroup) findViewById(R.id.action_favoritelayout_15);
        mActionRepostLayout = (ViewGroup) findViewById(R.id.action_repostlayout_15);


        // Share stays visible only when a share mode is enabled and a share interface is
        // registered. If either is missing, both the icon and its touch layout are hidden.
        boolean support = (NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2());
        if (support && NewsSDK.getShareInterface() == null) {
            support = false;
        }
        if (!support) {
            mActionRepost.setVisibility(GONE);
            mActionRepostLayout.setVisibility(GONE);
        }

        // Favourite is only ever switched on here. When it is unsupported or has no interface, the
        // layout's own visibility is left as is.
        support = NewsSDK.isSupportFavourite();
        if (support && NewsSDK.getFavouriteInterface() == null) {
            support = false;
        }
        if (support) {
            mFavorite.setVisibility(VISIBLE);
            mFavoriteLayout.setVisibility(VISIBLE);
        }

        mLikesAddOne = (TextView) findViewById(R.id.likes_addone_15);
        mBuryAddOne = (TextView) findViewById(R.id.bury_addone_15);
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_add_score_anim);
    }

    @Override
    public void updateView(TemplateBase tpl) {
        // Any template that is not a TemplateNews is ignored, and the card keeps showing its
        // previous content.
        if (!(tpl instanceof TemplateNews)) {
            return;
        }

        // Binding the same instance again returns early, so it does not re-register, re-wire
        // clicks or re-query counts. onResume goes through refresh to re-read state for an already
        // bound template.
        if (mNewsTemplate != tpl) {
            mNewsTemplate = (TemplateNews) tpl;
            ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);
        } else {
            return;
        }

        // Everything below touches views, so it must run on the main thread. The template field
        // and the sync registration above are already done by the time this check throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        // The comment action is reset to visible first, because an earlier binding may have hidden
        // it. It then hides again when cmt_num is empty or exactly "0".
        mActionComment.setVisibility(VISIBLE);
        if (TextUtils.isEmpty(mNewsTemplate.cmt_num) || mNewsTemplate.cmt_num.equals("0")) {
            mActionComment.setVisibility(GONE);
        }
        // Asks the host favourite store whether this news is saved and mirrors the answer into
        // NewsStatusPersistence by rawurl. Results other than 1 or 0 leave the stored state alone.
        // The callback only writes state, so the star shows the result the next time updateImage,
        // refresh or onThemeChanged reads it.
        FavouriteInterface fi = NewsSDK.getFavouriteInterface();
        if (fi != null) {
            fi.check(FavouriteUtil.buildArgs(mNewsTemplate), new FavouriteInterface.OnCheckResult() {
                @Override
                public void onCheckReturn(int ret) {
                    if (ret == 1) {
                        NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl,1);
                    } else if (ret == 0) {
                        NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl,0);
                    }
                }
            });
        }

        // Order matters here. Clicks are wired before painting, and updateZanCaiNum also sends a
        // network count query. onThemeChanged runs last so the theme icons replace the default
        // unselected images that updateImage set.
        initClick();

        updateImage();
        updateText();
        updateZanCaiNum();
        updateTextColor(sceneTheme);
        onThemeChanged();
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    /**
     * Each listener reads mNewsTemplate at click time, not when it is wired, so a later rebind to
     * another template takes effect without re-wiring.
     */
    private void initClick() {
        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the root click is debounced; the action buttons below are not.
                    if (isClickTooFast()) {
                        return;
                    }
                    if (mNewsTemplate != null) {
                        // Style 1 marks the item as read. It is written to the template cache and
                        // the title switches to the read colour before the jump, so the list shows
                        // it greyed on return.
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
                    // A like tap toggles the status between 0 and 1. While the card is buried, the
                    // tap only shows a toast and asks the server for fresh counts.
                    if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) != 2) {
                        if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 0) {
                            // Persistence is written before the request goes out, so the selected
                            // state stays even if the request fails. The reply handler only
                            // corrects the displayed count.
                            NewsStatusPersistence.setZanCaiStatus(mNewsTemplate.uniqueid, 1);
                            mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
                            mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
                            Animation translateAnimation = AnimationUtils.loadAnimation(getContext(),
                                    R.anim.newssdk_zancai_in_out);
                            translateAnimation.setFillAfter(true);
                            mActionLikesImage.startAnimation(translateAnimation);

                            mLikesAddOne.setText("+1");
                            // Stops the bury label's animation so that only the like label
                            // animates.
                            mBuryAddOne.clearAnimation();
                            mLikesAddOne.setVisibility(VISIBLE);
                            mLikesAddOne.startAnimation(animation);
                            // Hides the label after 500 ms. The Handler binds to the looper of the
                            // click thread, which is the main thread.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    mLikesAddOne.setVisibility(GONE);
                                }
                            }, 500);

                            //添加赞
                            if (NetworkUtil.isNetworkConnected(getContext())) {
                                // mDoType is set just before the request so the reply handler
                                // knows which counter to update. A second tap before the reply
                                // arrives overwrites it.
                                mDoType = 1;
                                ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl, mNewsTemplate.ucheck,
                                        ADD_ZAN_CAI_TYPE, mDoType, mWrapperResponseListener);
                            } else {
                                // Offline, the count is bumped locally and persisted per uniqueid
                                // without changing the template's zan_num. With zan_num "41" the
                                // label shows 42 and 42 is stored; an empty zan_num counts as 0.
                                long zanNum = TextUtils.isEmpty(mNewsTemplate.zan_num) ? 0 : Long.valueOf(mNewsTemplate.zan_num);
                                mActionLikesNum.setText(ConventUtil.getNumber(getContext(), zanNum + 1));
                                NewsStatusPersistence.setZanNum(mNewsTemplate.uniqueid, (int) zanNum + 1);
                            }
                        } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                            NewsStatusPersistence.setZanCaiStatus(mNewsTemplate.uniqueid, 0);
                            mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                            mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up);
                            Animation translateAnimation = AnimationUtils.loadAnimation(getContext(),
                                    R.anim.newssdk_zancai_in_out);
                            translateAnimation.setFillAfter(true);
                            mActionLikesImage.startAnimation(translateAnimation);
                            // Repaints the now unselected icon with the theme drawable, replacing
                            // the resource set just above.
                            onThemeChanged();
                            mLikesAddOne.setText("-1");
                            mLikesAddOne.setVisibility(VISIBLE);
                            mLikesAddOne.startAnimation(animation);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    mLikesAddOne.setVisibility(GONE);
                                }
                            }, 500);

                            //取消赞
                            if (NetworkUtil.isNetworkConnected(getContext())) {
                                mDoType = 3;
                                ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl, mNewsTemplate.ucheck,
                                        ADD_ZAN_CAI_TYPE, mDoType, mWrapperResponseListener);
                            } else {
                                // An offline cancel shows and stores the template's zan_num
                                // unchanged instead of subtracting one.
                                mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                                        Long.valueOf(mNewsTemplate.zan_num).longValue()));
                                NewsStatusPersistence.setZanNum(mNewsTemplate.uniqueid,Integer.valueOf(mNewsTemplate.zan_num));
                            }
                        }
                    } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid)
                            == 1) {
                        showToast("您已经赞过");
                        //联网控制赞踩状态条
                        ZanCaiManager.queryZanCai(getContext(), mNewsTemplate.rawurl, mWrapperStatusListener);
                    } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid)
                            == 2) {
                        // Reached when like is tapped on a buried card. It reports the existing
                        // bury and resyncs counts from the server instead of changing state;
                        // showToast throttles repeated toasts.
                        showToast("您已经踩过");
                        //联网控制赞踩状态条
                        ZanCaiManager.queryZanCai(getContext(), mNewsTemplate.rawurl, mWrapperStatusListener);
                    }
                }
            });
        }

        if (mActionBury != null) {
            mActionBury.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the like handler, using status 2 for bury, operation codes 2 and 4,
                    // and cai_num as the count.
                    if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) != 1) {
                        if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 0) {
                            NewsStatusPersistence.setZanCaiStatus(mNewsTemplate.uniqueid, 2);
                            mActionBuryNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
                            mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
                            Animation translateAnimation = AnimationUtils.loadAnimation(getContext(),
                                    R.anim.newssdk_zancai_in_out);
                            translateAnimation.setFillAfter(true);
                            mActionBuryImage.startAnimation(translateAnimation);

                            mBuryAddOne.setText("+1");
                            // Stops the like label's animation so that only the bury label
                            // animates.
                            mLikesAddOne.clearAnimation();
                            mBuryAddOne.setVisibility(VISIBLE);
                            mBuryAddOne.startAnimation(animation);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    mBuryAddOne.setVisibility(GONE);
                                }
                            }, 500);

                            //踩
                            if (NetworkUtil.isNetworkConnected(getContext())) {
                                mDoType = 2;
                                ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl, mNewsTemplate.ucheck,
                                        ADD_ZAN_CAI_TYPE, mDoType, mWrapperResponseListener);
                            } else {
                                // Offline bury shows and stores cai_num plus one, so "7" becomes
                                // 8, and leaves the template field unchanged.
                                mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                                        Long.valueOf(mNewsTemplate.cai_num).longValue() + 1));
                                NewsStatusPersistence.setCaiNum(mNewsTemplate.uniqueid,Integer.valueOf(mNewsTemplate.cai_num) + 1);
                            }
                        } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                            NewsStatusPersistence.setZanCaiStatus(mNewsTemplate.uniqueid, 0);
                            mActionBuryNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                            mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down);
                            Animation translateAnimation = AnimationUtils.loadAnimation(getContext(),
                                    R.anim.newssdk_zancai_in_out);
                            translateAnimation.setFillAfter(true);
                            mActionBuryImage.startAnimation(translateAnimation);
                            onThemeChanged();
                            mBuryAddOne.setText("-1");
                            mBuryAddOne.setVisibility(VISIBLE);
                            mBuryAddOne.startAnimation(animation);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    mBuryAddOne.setVisibility(GONE);
                                }
                            }, 500);

                            //取消踩
                            if (NetworkUtil.isNetworkConnected(getContext())) {
                                mDoType = 4;
                                ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl, mNewsTemplate.ucheck,
                                        ADD_ZAN_CAI_TYPE, mDoType, mWrapperResponseListener);
                            } else {
                                // An offline cancel of a bury shows and stores cai_num as is,
                                // without subtracting one.
                                mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                                        Long.valueOf(mNewsTemplate.cai_num).longValue()));
                                NewsStatusPersistence.setCaiNum(mNewsTemplate.uniqueid,Integer.valueOf(mNewsTemplate.cai_num));
                            }
                        }
                    } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid)
                            == 1) {
                        showToast("您已经赞过");
                        //联网控制赞踩状态条
                        ZanCaiManager.queryZanCai(getContext(), mNewsTemplate.rawurl, mWrapperStatusListener);
                    } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid)
                            == 2) {
                        // Reached when bury is tapped on a buried card. It only shows the toast
                        // and re-queries counts, because the toggle above handles status 2.
                        showToast("您已经踩过");
                        //联网控制赞踩状态条
                        ZanCaiManager.queryZanCai(getContext(), mNewsTemplate.rawurl, mWrapperStatusListener);
                    }
                }
            });
        }

        if (mActionComment != null) {
            mActionComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNewsTemplate != null) {
                        mNewsTemplate.native_text_style = 1;
                        TemplateCacheUtil.refresh(mNewsTemplate);
                        updateText();
                        updateTextColor(sceneTheme);

                        // The url temporarily gets the comment anchor suffix so the jump opens at
                        // the comments. It is restored before reporting, so the template and the
                        // report keep the plain url. The suffix is not added a second time if it
                        // is already there.
                        String rawUrl = mNewsTemplate.url;
                        if (!mNewsTemplate.url.endsWith("#QIHOO360COMMENT")) {
                            mNewsTemplate.url = mNewsTemplate.url + "#QIHOO360COMMENT";
                        }
                        ActionJump.actionJumpUrlByTemplate(getContext(), mNewsTemplate);
                        mNewsTemplate.url = rawUrl;
                        // Unlike the root click, which passes null, this click is reported with
                        // the comment extra from ReportMessageMaker.
                        ReportManager.reportClick(getContext(), mNewsTemplate, ReportMessageMaker.templateCommentExtra());
                    }
                }
            });
        }

        if (mFavoriteLayout != null) {
            mFavoriteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Favourite state is per rawurl, 1 saved and 0 not. A tap flips it locally and
                    // then informs the host store if one exists. Any other stored value makes the
                    // tap do nothing.
                    FavouriteInterface fi = NewsSDK.getFavouriteInterface();
                    if (NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 1) {
                        mFavorite.setImageResource(R.drawable.newssdk_favorite_normal);
                        NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl, 0);
                        if (fi != null && mNewsTemplate != null) {
                            fi.delete(FavouriteUtil.buildArgs(mNewsTemplate));
                        }
                    } else if (NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 0) {
                        mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
                        NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl, 1);
                        if (fi != null && mNewsTemplate != null) {
                            fi.add(FavouriteUtil.buildArgs(mNewsTemplate));
                        }
                    }
                }
            });
        }
        if (mActionRepostLayout != null) {
            mActionRepostLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any exception while building or showing the share popup is caught and only
                    // printed, so the click handler itself never throws.
                    try {
                        ShareNewsData share = new ShareNewsData();
                        share.title = mNewsTemplate.title;
                        share.from = mNewsTemplate.from;
                        share.type = "funpic";
                        // share_url is the news url with share query parameters appended, while
                        // url keeps the plain link.
                        share.share_url = mNewsTemplate.url + "&act=share&to=urlshare";
                        share.url = mNewsTemplate.url;
                        // The first image url is taken from the images field for the share card's
                        // picture.
                        share.first_image_url = ShareNewsUtil.getFirstImage(mNewsTemplate.images);
                        ReportData rd = new ReportData();
                        rd.scene = mNewsTemplate.scene;
                        rd.subscene = mNewsTemplate.subscene;
                        rd.referScene = mNewsTemplate.referScene;
                        rd.referSubscene = mNewsTemplate.referSubscene;
                        rd.stype = mNewsTemplate.stype;
                        share.reportData = rd;
                        share.sharePosition = "list";
                        share.reportData.source = mNewsTemplate.source;
                        share.reportData.handleUrl = mNewsTemplate.url;
                        Context c = getContext();
                        SharePopupWindow pd = SharePopupWindow.create(c, mActionRepostLayout, null, false);
                        pd.show(share);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Re-reads persisted like, bury and favourite state into the icons, then updates text,
     * colours, theme and counts. Unlike updateView, it skips registration, click wiring and the
     * image load, and it runs even for the same template.
     */
    private void refresh(TemplateNews tpl) {
        mNewsTemplate = tpl;
        if (mActionLikesImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up);
            }
        }
        if (null != mActionBuryImage) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down);
            }
        }
        // The favourite icon changes only for stored values 1 and 0; any other value leaves the
        // current icon.
        if (null != mFavorite && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl)
                == 1) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (null != mFavorite && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl)
                == 0) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_normal);
        }
        updateText();
        updateTextColor(sceneTheme);
        onThemeChanged();
        // Ends with updateZanCaiNum, so every refresh also sends one count query.
        updateZanCaiNum();
    }

    /**
     * Shows a centred toast with a custom layout, at most once every 2000 ms of wall-clock time.
     * For example, toasts requested at 10,000 and 11,500 ms show only the first, and one at 12,100
     * ms shows. Math.abs makes a large backward clock jump count as elapsed time too.
     */
    private void showToast(String message) {

        long crruenttime = System.currentTimeMillis();
        if (Math.abs(crruenttime - lastTime) >= 2000) {
            lastTime = crruenttime;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.newssdk_toast_layout,
                    (ViewGroup) findViewById(R.id.news_toast_layout));
            TextView text = (TextView) view.findViewById(R.id.news_toast_text);
            text.setText(message);

            Toast toast = new Toast(getContext());
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
        }

    }

    /**
     * Sets the three state icons from persistence and then loads the first image into mImageA.
     * onThemeChanged later swaps the unselected icons for theme drawables.
     */
    private void updateImage() {
        if (mActionLikesImage != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up);
            }
        }
        if (null != mActionBuryImage) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down);
            }
        }
        if (null != mFavorite && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl)
                == 1) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (null != mFavorite && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl)
                == 0) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_normal);
        }
        if (mImageA == null) {
            return;
        }
        if (mNewsTemplate == null || TextUtils.isEmpty(mNewsTemplate.images)) {
            return;
        }
        // images holds urls separated by '|', and only the first is shown: "a.jpg|b.jpg" loads
        // a.jpg.
        List<String> urlList = StringUtils.dividerString(mNewsTemplate.images, "|");
        if (urlList.size() >= 1) {
            ImageLoaderWrapper.getInstance().displayImage(
                    urlList.get(0),
                    mImageA,
                    ImageDownloaderConfig.getNewsDefaultLargeIconOptions(getContext(), mNewsTemplate.type),
                    getTemplate().scene, getTemplate().subscene);
        }
    }

    /**
     * The comment count is updated only when cmt_num is non-empty; otherwise the label keeps its
     * previous text. The title hides when there is no template or no title.
     */
    private void updateText() {
        if (null != mActionCommentNum && !TextUtils.isEmpty(mNewsTemplate.cmt_num)) {
            mActionCommentNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(mNewsTemplate.cmt_num).longValue()));
        }
        if (mTitle != null) {
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.title)) {
                mTitle.setText(mNewsTemplate.title);
                mTitle.setVisibility(VISIBLE);
            } else {
                mTitle.setVisibility(GONE);
            }
        }
    }

    /**
     * Shows the template's counts immediately and then queries the server. The answer arrives
     * through WrapperStatusListener and may overwrite both counts in updateZanCaiStatues.
     */
    protected void updateZanCaiNum() {
        //赞踩添加赞踩数量
        if (mActionLikesNum != null && !TextUtils.isEmpty(mNewsTemplate.zan_num)) {
            mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(mNewsTemplate.zan_num).longValue()));
        }
        if (mActionBuryNum != null && !TextUtils.isEmpty(mNewsTemplate.cai_num)) {
            mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(mNewsTemplate.cai_num).longValue()));
        }
        ZanCaiManager.queryZanCai(getContext(), mNewsTemplate.rawurl,mWrapperStatusListener);
    }

    /**
     * finalTheme is a theme array resource id. Each count uses the highlight colour when its own
     * status is selected. Otherwise it gets the normal colour, replaced by the theme's
     * second-level colour when that colour is non-zero.
     */
    protected void updateTextColor(int finalTheme) {
        if (null != mActionLikesNum) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {
                mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                int color = getThemeSecordLevelColor(getContext(), finalTheme);
                if (color != 0) {
                    mActionLikesNum.setTextColor(color);
                }
            }

        }
        if (null != mActionBuryNum) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                mActionBuryNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {
                mActionBuryNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                int color = getThemeSecordLevelColor(getContext(), finalTheme);
                if (color != 0) {
                    mActionBuryNum.setTextColor(color);
                }
            }
        }
        // Title colour follows read state. Style 0 uses dark text or the theme font colour, style
        // 1 uses grey or the theme read colour, and any other value leaves the title colour
        // untouched.
        switch (mNewsTemplate.native_text_style) {
            case 0:
                if (null != mTitle && !TextUtils.isEmpty(mNewsTemplate.title)) {
                    mTitle.setTextColor(Color.parseColor("#2c2c2c"));
                    int color = getThemeColor(getContext(), finalTheme);
                    if (color != 0) {
                        mTitle.setTextColor(color);
                    }
                }
                break;
            case 1:
                if (null != mTitle && !TextUtils.isEmpty(mNewsTemplate.title)) {
                    mTitle.setTextColor(Color.parseColor("#878787"));
                    int color = getThemeReadedColor(getContext(), finalTheme);
                    if (color != 0) {
                        mTitle.setTextColor(color);
                    }
                }
                break;
        }
    }

    /**
     * Resolves the main font colour from the theme array and returns 0 when the array cannot be
     * obtained. Callers treat 0 as "keep the default", so a theme colour that is exactly 0 is
     * ignored as well.
     */
    private static int getThemeColor(Context context, int finalTheme) {
        TypedArray ta = null;
        try {
            ta = context.getResources().obtainTypedArray(finalTheme);
        } catch (Exception e) {
        }
        if (ta == null) {
            return 0;
        }
        int color = ta.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, 0x2c2c2c);
        // The TypedArray is recycled once the colour is read, because the returned int does not
        // depend on it.
        ta.recycle();
        return color;

    }

    /**
     * Same lookup and 0 convention, but reads the has-read font colour used for titles with style
     * 1.
     */
    private static int getThemeReadedColor(Context context, int finalTheme) {
        TypedArray ta = null;
        try {
            ta = context.getResources().obtainTypedArray(finalTheme);
        } catch (Exception e) {
        }
        if (ta == null) {
            return 0;
        }
        int color = ta.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_hasread, 0x2c2c2c);
        ta.recycle();
        return color;

    }

    /**
     * Same lookup and 0 convention for the second-level text colour used by the like and bury
     * counts. It is public and static, so it needs no instance.
     */
    public static int getThemeSecordLevelColor(Context context, int finalTheme) {
        TypedArray ta = null;
        try {
            ta = context.getResources().obtainTypedArray(finalTheme);
        } catch (Exception e) {
        }
        if (ta == null) {
            return 0;
        }
        int color = ta.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0x979797);
        ta.recycle();
        return color;

    }

    /**
     * Runs on the handler's looper for each add or cancel reply and uses mDoType to pick the
     * counter. On success for operations 1 or 3, the server count in data is shown, stored in
     * zan_num and cached. A failed like shows zan_num plus one without storing it, so "41" shows
     * 42, and a failed cancel (3) shows zan_num unchanged.
     */
    private void addZanCaiOnResponse(ZanCaiManager.ZanCaiResponse mResult) {
        if (mResult.errno == 0 && (mDoType == 1 || mDoType == 3)) {
            mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(mResult.data).longValue()));
            mNewsTemplate.zan_num = mResult.data;
            TemplateCacheUtil.refresh(mNewsTemplate);
        } else if ((mResult != null && mResult.errno == 0) || (mDoType != 1)) {
            if ((mResult == null || mResult.errno != 0) && mDoType == 3) {
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(mNewsTemplate.zan_num).longValue()));
            }
        } else {
            mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(mNewsTemplate.zan_num).longValue() + 1));
        }

        // Applies the same rules to the bury counter with operations 2 and 4 and cai_num. Because
        // mDoType selects one counter, each reply changes at most one of the two labels.
        if (mResult.errno == 0 && (mDoType == 2 || mDoType == 4)) {
            mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(mResult.data).longValue()));
            mNewsTemplate.cai_num = mResult.data;
            TemplateCacheUtil.refresh(mNewsTemplate);
        } else if ((mResult != null && mResult.errno == 0) || (mDoType != 2)) {
            if ((mResult == null || mResult.errno != 0) && mDoType == 4) {
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(mNewsTemplate.cai_num).longValue()));
            }
        } else {
            mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                    Long.valueOf(mNewsTemplate.cai_num).longValue() + 1));
        }

        // Recolours both counts, since the reply may follow a state change made by the tap.
        updateTextColor(sceneTheme);
    }

    /**
     * Forwards only RequestZanCaiAdd replies to the handler; other request types are dropped here.
     */
    class WrapperResponseListener implements ZanCaiManager.ResponseListener {
        private WrapperResponseListener() {
        }

        @Override
        public void onResponse(RequestBase r, ZanCaiManager.ZanCaiResponse result) {
            if (r instanceof RequestZanCaiAdd) {
                Message message = new Message();
                message.what = ADD_ZAN_CAI_ONRESPONSE;
                message.obj = result;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Forwards every status reply to the handler, so the views are updated on its looper rather
     * than on the callback thread.
     */
    class WrapperStatusListener implements ZanCaiManager.StatusListener {
        private WrapperStatusListener() {
        }

        @Override
        public void onStatus(RequestBase r, List<ZanCaiManager.ZanCaiStatus> status) {
            Message message = new Message();
            message.what = ZAN_CAI_STATUS;
            message.obj = status;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Uses the reply only when it holds exactly one entry; other sizes leave counts and colours
     * untouched. If both counts are "0", the template counts are shown instead. Otherwise the
     * server counts are shown, written to the template and cached: zan "12" and cai "3" give
     * labels 12 and 3, and zan_num becomes "12".
     */
    private void updateZanCaiStatues(List<ZanCaiManager.ZanCaiStatus> status) {
        if (status.size() == 1) {
            if (status.get(0).zan.equals("0") && status.get(0).cai.equals("0")) {
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(mNewsTemplate.zan_num).longValue()));
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(mNewsTemplate.cai_num).longValue()));
            } else {
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(status.get(0).zan).longValue()));
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(),
                        Long.valueOf(status.get(0).cai).longValue()));

                mNewsTemplate.zan_num = status.get(0).zan;
                mNewsTemplate.cai_num = status.get(0).cai;
                TemplateCacheUtil.refresh(mNewsTemplate);
            }
            updateTextColor(sceneTheme);
        }
    }

    @Override
    public void onResume() {
        if (DEBUG)
            LogX.logDebug(TAG, "onResume " + (mNewsTemplate != null ? mNewsTemplate.title : " unknown"));
        if (mNewsTemplate != null) {
            // Goes through refresh rather than updateView, because updateView returns early for
            // the template it already holds.
            refresh(mNewsTemplate);
        }
    }

    @Override
    public void onPause() {
        if (DEBUG)
            LogX.logDebug(TAG, "onPause " + (mNewsTemplate != null ? mNewsTemplate.title : " unknown"));
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean focus) {

    }

    /**
     * Reloads text and colours, then reads unselected-state icons and the second-level colour from
     * the sceneTheme array. If the array cannot be obtained, the icons keep their current images.
     * Selected like, bury and favourite icons always use fixed resources whatever the theme.
     */
    @Override
    public void onThemeChanged() {
        updateText();
        updateTextColor(sceneTheme);

        TypedArray ta = null;
        try {
            ta = getResources().obtainTypedArray(sceneTheme);
        } catch (Exception e) {
        }
        if (null == ta) {
            return;
        }
        Drawable likes = ta.getDrawable(R.styleable.NewsSDKTheme_newssdk_likes_normal_white);
        Drawable bury = ta.getDrawable(R.styleable.NewsSDKTheme_newssdk_bury_normal_white);
        Drawable commentimage = ta.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_comment_white);
        Drawable shareimage = ta.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_share_normal_white);
        Drawable favorite = ta.getDrawable(R.styleable.NewsSDKTheme_newssdk_favorite_normal_white);
        // 0x979797 is the fallback when the theme lacks this colour.
        int commentColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0x979797);
        // The array is recycled right after reading; the Drawable objects it returned are used
        // below.
        ta.recycle();

        if (null != mActionLikesImage) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
            } else {
                mActionLikesImage.setImageDrawable(likes);
            }
        }

        if (null != mActionBuryImage) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
            } else {
                mActionBuryImage.setImageDrawable(bury);
            }
        }

        // As in updateImage, the favourite icon changes only for stored values 1 and 0.
        if (null != mFavorite && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl)
                == 1) {
            mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
        } else if (null != mFavorite && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl)
                == 0) {
            mFavorite.setImageDrawable(favorite);
        }

        if (null != mActionCommentNum) {
            mActionCommentNum.setTextColor(commentColor);
        }
        if (null != mActionCommentImage) {
            mActionCommentImage.setImageDrawable(commentimage);
        }
        if (null != mActionRepost) {
            mActionRepost.setImageDrawable(shareimage);
        }
    }

    /**
     * Reloads the first image url into mImageA with the same options as the end of updateImage,
     * using the template's scene and subscene directly.
     */
    @Override
    public void onImageEnableChange(boolean enable) {
        if (mImageA == null) {
            return;
        }
        if (mNewsTemplate == null || TextUtils.isEmpty(mNewsTemplate.images)) {
            return;
        }
        List<String> urlList = StringUtils.dividerString(mNewsTemplate.images, "|");
        if (urlList.size() >= 1) {
            ImageLoaderWrapper.getInstance().displayImage(
                    urlList.get(0),
                    mImageA,
                    ImageDownloaderConfig.getNewsDefaultLargeIconOptions(getContext(), mNewsTemplate.type),
                    mNewsTemplate.scene, mNewsTemplate.subscene);
        }
    }

    /**
     * Rejects a click within 500 ms of the last accepted one, and rejected clicks do not move
     * mLastClick. With clicks at 1000, 1300 and 1550 ms, the second is ignored and the third
     * passes, since 550 is at least 500.
     */
    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = now;
        return false;
    }

    /**
     * Static and holding only a weak reference, so queued replies do not keep the card alive. If
     * the card has been collected, the message is dropped.
     */
    static class NewsHandler extends Handler {
        WeakReference<ContainerNews15> mContainerNews15;

        public NewsHandler(ContainerNews15 container) {
            mContainerNews15 = new WeakReference<ContainerNews15>(container);
        }

        @Override
        public void handleMessage(Message msg) {
            ContainerNews15 c = mContainerNews15.get();
            if (c != null) {
                switch (msg.what) {
                    case ADD_ZAN_CAI_ONRESPONSE:
                        c.addZanCaiOnResponse((ZanCaiManager.ZanCaiResponse) msg.obj);
                        break;
                    case ZAN_CAI_STATUS:
                        // The cast is unchecked. In this class only WrapperStatusListener posts
                        // ZAN_CAI_STATUS, always with its status list.
                        c.updateZanCaiStatues((List<ZanCaiManager.ZanCaiStatus>) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
