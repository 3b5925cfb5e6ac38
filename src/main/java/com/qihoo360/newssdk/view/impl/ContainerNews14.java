/*
 * Renders one joke-style news card with like, bury, comment, favourite and share actions, and
 * keeps the persisted per-item vote and favourite state in step with the server. updateView binds
 * a TemplateNews, attaches the click listeners, then paints icons, text, counts and theme colours;
 * updateZanCaiNum also starts a server status query. Network replies come back through the two
 * wrapper listeners, which post messages to NewsHandler; the handler drops any reply whose
 * template is no longer the bound one before it touches the counts. Vote status lives in
 * NewsStatusPersistence keyed by uniqueid (0 none, 1 liked, 2 buried), favourite status keyed by
 * rawurl. Icons and colours are re-derived from those stored values on every refresh. updateView
 * uses the views that initView looks up without null checks, so initView must have run first.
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
import com.qihoo360.newssdk.support.share.ShareNewsData;
import com.qihoo360.newssdk.support.share.SharePopupWindow;
import com.qihoo360.newssdk.utils.ConventUtil;
import com.qihoo360.newssdk.utils.FavouriteUtil;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.NetworkUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * Card container for a single TemplateNews. mNewsTemplate is the only bound item, and all click
 * handlers, refreshes and reply checks read it at the time they run, so they follow any rebinding.
 */
public class ContainerNews14 extends ContainerBase {
    private final static String TAG = "ContainerNews14";
    /**
     * Read once when the class loads; it only gates the debug logging in onResume and onPause.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    private ViewGroup mRoot;

    private RelativeLayout mActionLikes;
    private ImageView mActionLikesImage;
    private TextView mActionLikesNum;

    private RelativeLayout mActionBury;
    private ImageView mActionBuryImage;
    private TextView mActionBuryNum;

    private RelativeLayout mActionComment;
    private ImageView mActionCommentImage;
    private TextView mActionCommentNum;

    private ImageView mActionRepost;

    private ViewGroup mFavoriteLayout;
    private ViewGroup mActionRepostLayout;
    private ImageView mFavorite;

    private TemplateNews mNewsTemplate;
    private TextView mTitle;
    private TextView mContent;
    /**
     * Message codes for NewsHandler: ADD_ZAN_CAI_ONRESPONSE carries a vote-add reply and
     * ZAN_CAI_STATUS carries a status-query reply. Both put an Object[] of {template, payload} in
     * obj.
     */
    private static final int ADD_ZAN_CAI_ONRESPONSE = 0;
    private static final int ZAN_CAI_STATUS = 1;
    /**
     * Debounce window in milliseconds for the card's root click. mLastClick holds the uptime of
     * the last accepted click.
     */
    private long mClickInterval = 500;
    private long mLastClick;

    /**
     * Passed as the type argument on every addZanCai call made from this card.
     */
    private static final String ADD_ZAN_CAI_TYPE = "list";

    /**
     * Created when the field is initialised, so it is bound to the looper of the thread that
     * constructs the view. It holds the view through a WeakReference, so a queued reply does not
     * keep a discarded card reachable.
     */
    private NewsHandler mHandler = new NewsHandler(this);
    /**
     * Wall-clock time of the last toast actually shown; showToast compares against it for its 2000
     * ms throttle.
     */
    private long lastTime = 0;
    /**
     * Delay in milliseconds before a +1/-1 label is hidden again after a vote click.
     */
    private final static int BIND_TIME = 500;
    /**
     * Static, so every ContainerNews14 shares it; the handler sets it from each reply's own vote
     * type just before that reply is applied.
     */
    private static int mDoType;
    /**
     * Floating "+1"/"-1" labels above the like and bury counts. They are shown briefly on each
     * vote toggle and hidden by a delayed runnable.
     */
    private TextView mLikesAddOne;
    private TextView mBuryAddOne;
    /**
     * Score animation loaded once in initView and reused for both labels. The vote click handlers
     * also create a local animation with the same name for the hand icons.
     */
    protected Animation animation;

    /**
     * Applies network replies on the handler's looper. Each message carries the template that was
     * bound when the request was sent, so replies can be matched against the current binding.
     */
    static class NewsHandler extends Handler {
        WeakReference<ContainerNews14> mContainerNews14;

        public NewsHandler(ContainerNews14 s) {
            mContainerNews14 = new WeakReference<>(s);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the view has already been collected, the message is dropped silently.
            ContainerNews14 containerNews14 = mContainerNews14.get();
            if (containerNews14 != null) {

                switch (msg.what) {
                    case ADD_ZAN_CAI_ONRESPONSE:
                        Object[] reply = (Object[]) msg.obj;
                        // Identity compare, not equals. If the card has been rebound to another
                        // item since the request was sent, the reply belongs to the old item and
                        // is ignored so its counts cannot overwrite the new one.
                        if (reply[0] == containerNews14.mNewsTemplate) {
                            // arg1 holds the vote type the listener was built with (1 like, 3
                            // cancel like, 2 bury, 4 cancel bury). It is copied into mDoType
                            // because addZanCaiOnResponse reads the type from that field rather
                            // than from a parameter.
                            mDoType = msg.arg1;
                            containerNews14.addZanCaiOnResponse((ZanCaiManager.ZanCaiResponse) reply[1]);
                        }
                        break;
                    case ZAN_CAI_STATUS:
                        Object[] statusReply = (Object[]) msg.obj;
                        // Same identity check for status replies. The listener built in updateView
                        // captures the bound template, so only replies for the current item get
                        // through.
                        if (statusReply[0] == containerNews14.mNewsTemplate) {
                            containerNews14.updateZanCaiStatues((List<ZanCaiManager.ZanCaiStatus>) statusReply[1]);
                        }
                        break;
                    default:
                        break;

                }

            }
        }
    }

    /**
     * Default instance with a null template. updateView replaces it with one bound to the new item
     * before any query is issued from there.
     */
    protected WrapperStatusListener mWrapperStatusListener = new WrapperStatusListener();
    /**
     * Default instance with type 0 and a null template. The vote click handlers build a fresh
     * listener for each request, carrying that request's type and template.
     */
    protected WrapperResponseListener mWrapperResponseListener = new WrapperResponseListener();

    public ContainerNews14(Context context, TemplateBase t) {
        super(context, t);

    }

    public ContainerNews14(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

    }

    public ContainerNews14(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);

    }

    /**
     * Inflates the card layout, caches every child view, and decides once whether the share and
     * favourite controls are shown for this view's lifetime.
     */
    @Override
    public void initView(TemplateBase t) {
        // Inflating with this as root attaches the layout's children to the card, which is why the
        // findViewById calls below can run on this.
        inflate(this.getContext(), R.layout.newssdk_container_news_14, this);
        mRoot = (ViewGroup) this.findViewById(R.id.news_root_layout_14);
        mContent = (TextView) this.findViewById(R.id.jokes_content_14);

        mActionLikes = (RelativeLayout) findViewById(R.id.action_likes_container_14);
        mActionLikesImage = (ImageView) findViewById(R.id.action_likes_image_14);
        mActionLikesNum = (TextView) findViewById(R.id.likes_num_14);

        mActionBury = (RelativeLayout) findViewById(R.id.action_bury_container_14);
        mActionBuryImage = (ImageView) findViewById(R.id.action_bury_image_14);
        mActionBuryNum = (TextView) findViewById(R.id.bury_num_14);

        mActionComment = (RelativeLayout) findViewById(R.id.action_comment_container_14);
        mActionCommentImage = (ImageView) findViewById(R.id.action_comment_image_14);
        mActionCommentNum = (TextView) findViewById(R.id.comment_num_14);

        mFavorite = (ImageView) this.findViewById(R.id.action_favorite_14);
        mActionRepost = (ImageView) this.findViewById(R.id.action_repost_14);
        mFavoriteLayout = (ViewGroup) this.findViewById(R.id.action_favoritelayout_14);
        mActionRepostLayout = (ViewGroup) this.findViewById(R.id.action_repostlayout_14);

        // 检查是否需要显示转发按钮
        boolean canShow = NewsSDK.isSupportShareV1() || NewsSDK.isSupportShareV2();
        // Even when a share version is enabled, a missing share interface hides the control. Both
        // the icon and its tappable layout are hidden so no empty touch area remains.
        if (canShow && NewsSDK.getShareInterface() == null) {
            canShow = false;
        }
        if (!canShow) {
            mActionRepost.setVisibility(View.GONE);
            mActionRepostLayout.setVisibility(View.GONE);
        }

        // Favourite is made visible only when it is both supported and an interface is registered.
        // Otherwise the code leaves the visibility the layout XML gives it.
        boolean canFavorite = NewsSDK.isSupportFavourite();
        if (canFavorite && NewsSDK.getFavouriteInterface() == null) {
            canFavorite = false;
        }
        if (canFavorite) {
            mFavorite.setVisibility(View.VISIBLE);
            mFavoriteLayout.setVisibility(View.VISIBLE);
        }

        mLikesAddOne = (TextView) findViewById(R.id.likes_addone_14);
        mBuryAddOne = (TextView) findViewById(R.id.bury_addone_14);
        // Shared score animation for the +1/-1 labels; it is loaded once here rather than on every
        // click.
        animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_add_score_anim);

    }

    /**
     * Binds a TemplateNews to the card. Any other template type, or null, is ignored and the
     * previous binding stays.
     */
    @Override
    public void updateView(TemplateBase t) {
        if (t != null && t instanceof TemplateNews) {
            // Rebinding the same instance returns early, so no second registration, listener set
            // or status query is made for it.
            if (mNewsTemplate == t) {
                return;
            }
            mNewsTemplate = (TemplateNews) t;
            // Replaces the status listener with one that captures this template, so NewsHandler
            // can tell its replies apart from replies for an earlier binding.
            mWrapperStatusListener = new WrapperStatusListener(mNewsTemplate);
            // Registers this view with ViewStatusSync under the item's scene, subscene and
            // uniqueid.
            ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);
            // All following steps touch views, so a call from any thread other than the main
            // thread fails here with a RuntimeException. At that point the template and
            // registration above have already been applied.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("must called in Main thread");
            }
            // Reset to VISIBLE first because an earlier binding may have hidden it. A comment
            // count that is empty or exactly "0" hides the comment action again.
            mActionComment.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(mNewsTemplate.cmt_num) || mNewsTemplate.cmt_num.equals("0")) {
                mActionComment.setVisibility(GONE);
            }
            FavouriteInterface api = NewsSDK.getFavouriteInterface();
            if (api != null) {
                // Stores the host's favourite result under rawurl: 1 and 0 are written, and any
                // other status is ignored. updateImage and onThemeChanged read the stored value,
                // so a result that arrives after they run shows up on the next refresh.
                api.check(FavouriteUtil.buildArgs(mNewsTemplate), new FavouriteInterface.OnCheckResult() {
                    @Override
                    public void onCheckReturn(int status) {
                        if (status == 1) {
                            NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl, 1);
                        } else if (status == 0) {
                            NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl, 0);
                        }
                    }
                });
            }

            // Order matters: listeners first, then icons, text, counts (which also sends a status
            // query), colours, and finally onThemeChanged, which swaps the unselected icons for
            // the theme's drawables.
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
     * Attaches listeners to the root, like, bury, comment, favourite and share controls. Each
     * control is skipped when it was not found in the layout.
     */
    private void initClick() {

        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the root card is debounced; the action buttons react to every tap.
                    if (isClickTooFast()) {
                        return;
                    }
                    if (mNewsTemplate != null) {
                        mNewsTemplate.native_text_style = 1;//字体变色
                        // Marks the item as read in the cache and recolours the text before
                        // opening it, so the read colour is already in place when the user
                        // returns.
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

                    // Like state machine on the persisted status: 0 becomes 1 (like), 1 becomes 0
                    // (cancel). When the item is buried (2), the code falls through to the toast
                    // branches, which also re-query the server counts.
                    if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) != 2) {
                        if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 0) {
                            NewsStatusPersistence.setZanCaiStatus(mNewsTemplate.uniqueid, 1);
                            mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
                            mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                            animation.setFillAfter(true);
                            mActionLikesImage.startAnimation(animation);
                            mLikesAddOne.setText("+1");
                            // Stops any running bury label animation so only the like label
                            // animates.
                            mBuryAddOne.clearAnimation();
                            mLikesAddOne.setVisibility(View.VISIBLE);
                            // Uses the shared score animation field, not the local hand animation
                            // declared just above.
                            mLikesAddOne.startAnimation(ContainerNews14.this.animation);

                            // A local Handler on the click thread's looper hides the label
                            // BIND_TIME (500 ms) later.
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mLikesAddOne.setVisibility(View.GONE);
                                }
                            }, BIND_TIME);
                            if (NetworkUtil.isNetworkConnected(getContext())) {
                                // Type 1 is add-like. The listener captures both the type and the
                                // template, so the reply can be matched and interpreted once it
                                // arrives.
                                mDoType = 1;
                                ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl, mNewsTemplate.ucheck, ADD_ZAN_CAI_TYPE, mDoType, new WrapperResponseListener(mDoType, mNewsTemplate));
                            } else {
                                // Offline path: an empty zan_num counts as 0. The display and the
                                // persisted count advance by one, for example "41" shows 42 and
                                // stores 42, while the template's zan_num stays "41".
                                long zanNum = TextUtils.isEmpty(mNewsTemplate.zan_num) ? 0 : Long.valueOf(mNewsTemplate.zan_num);
                                mActionLikesNum.setText(ConventUtil.getNumber(getContext(), zanNum + 1));
                                NewsStatusPersistence.setZanNum(mNewsTemplate.uniqueid, (int) zanNum + 1);
                            }
                        } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                            NewsStatusPersistence.setZanCaiStatus(mNewsTemplate.uniqueid, 0);
                            mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                            mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up);
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                            animation.setFillAfter(true);
                            mActionLikesImage.startAnimation(animation);
                            onThemeChanged();
                            mLikesAddOne.setText("-1");
                            mLikesAddOne.setVisibility(View.VISIBLE);
                            mLikesAddOne.startAnimation(ContainerNews14.this.animation);

                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mLikesAddOne.setVisibility(View.GONE);
                                }
                            }, BIND_TIME);
                            if (NetworkUtil.isNetworkConnected(getContext())) {
                                // Type 3 is cancel-like.
                                mDoType = 3;
                                ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl, mNewsTemplate.ucheck, ADD_ZAN_CAI_TYPE, mDoType, new WrapperResponseListener(mDoType, mNewsTemplate));
                            } else {
                                // Offline cancel shows the template's zan_num unchanged. Because
                                // an offline like never changed the template, this is the count
                                // from before the like, for example back to 41.
                                mActionLikesNum.setText(ConventUtil.getNumber(getContext(), (Long.valueOf(mNewsTemplate.zan_num))));
                                NewsStatusPersistence.setZanNum(mNewsTemplate.uniqueid, Integer.valueOf(mNewsTemplate.zan_num));
                            }
                        }
                    } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                        showToast("您已经赞过");
                        ZanCaiManager.queryZanCai(getContext(), mNewsTemplate.rawurl, mWrapperStatusListener);
                    } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                        showToast("您已经踩过");
                        ZanCaiManager.queryZanCai(getContext(), mNewsTemplate.rawurl, mWrapperStatusListener);
                    }

                }
            });
        }
        if (mActionBury != null) {
            mActionBury.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Bury state machine, mirroring the like one: 0 becomes 2, 2 becomes 0. A
                    // liked item falls through to the toast branches.
                    if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) != 1) {
                        if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 0) {
                            NewsStatusPersistence.setZanCaiStatus(mNewsTemplate.uniqueid, 2);
                            mActionBuryNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
                            mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                            animation.setFillAfter(true);
                            mActionBuryImage.startAnimation(animation);
                            mBuryAddOne.setText("+1");
                            // Stops any running like label animation so only the bury label
                            // animates.
                            mLikesAddOne.clearAnimation();

                            mBuryAddOne.setVisibility(View.VISIBLE);
                            mBuryAddOne.startAnimation(ContainerNews14.this.animation);

                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mBuryAddOne.setVisibility(View.GONE);
                                }
                            }, BIND_TIME);
                            if (NetworkUtil.isNetworkConnected(getContext())) {
                                // Type 2 is add-bury.
                                mDoType = 2;
                                ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl, mNewsTemplate.ucheck, ADD_ZAN_CAI_TYPE, mDoType, new WrapperResponseListener(mDoType, mNewsTemplate));
                            } else {
                                // Offline bury: cai_num "7" shows 8 and stores 8 under uniqueid,
                                // while the template keeps "7".
                                mActionBuryNum.setText(ConventUtil.getNumber(getContext(), (Long.valueOf(mNewsTemplate.cai_num) + 1)));
                                NewsStatusPersistence.setCaiNum(mNewsTemplate.uniqueid, Integer.valueOf(mNewsTemplate.cai_num) + 1);
                            }
                        } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                            NewsStatusPersistence.setZanCaiStatus(mNewsTemplate.uniqueid, 0);
                            mActionBuryNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                            mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down);
                            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_zancai_in_out);
                            animation.setFillAfter(true);
                            mActionBuryImage.startAnimation(animation);
                            onThemeChanged();
                            mBuryAddOne.setText("-1");
                            mBuryAddOne.setVisibility(View.VISIBLE);
                            mBuryAddOne.startAnimation(ContainerNews14.this.animation);

                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mBuryAddOne.setVisibility(View.GONE);
                                }
                            }, BIND_TIME);
                            if (NetworkUtil.isNetworkConnected(getContext())) {
                                // Type 4 is cancel-bury.
                                mDoType = 4;
                                ZanCaiManager.addZanCai(getContext(), mNewsTemplate.rawurl, mNewsTemplate.ucheck, ADD_ZAN_CAI_TYPE, mDoType, new WrapperResponseListener(mDoType, mNewsTemplate));
                            } else {
                                // Offline cancel shows the template's cai_num, which is the count
                                // from before the offline bury.
                                mActionBuryNum.setText(ConventUtil.getNumber(getContext(), (Long.valueOf(mNewsTemplate.cai_num))));
                                NewsStatusPersistence.setCaiNum(mNewsTemplate.uniqueid, Integer.valueOf(mNewsTemplate.cai_num));
                            }
                        }
                    } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                        showToast("您已经赞过");
                        ZanCaiManager.queryZanCai(getContext(), mNewsTemplate.rawurl, mWrapperStatusListener);
                    } else if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                        showToast("您已经踩过");
                        ZanCaiManager.queryZanCai(getContext(), mNewsTemplate.rawurl, mWrapperStatusListener);
                    }

                }
            });
        }

        // Opens the item scrolled to its comments. Like the root click, it first marks the item
        // read and recolours the text.
        if (mActionComment != null) {
            mActionComment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNewsTemplate != null) {
                        mNewsTemplate.native_text_style = 1;//字体变色
                        TemplateCacheUtil.refresh(mNewsTemplate);
                        updateText();
                        updateTextColor(sceneTheme);
                        String url = mNewsTemplate.url;
                        // The anchor is appended only when it is not already present, so the url
                        // never carries it twice.
                        if (!mNewsTemplate.url.endsWith("#QIHOO360COMMENT")) {
                            mNewsTemplate.url = mNewsTemplate.url + "#QIHOO360COMMENT";
                        }
                        ActionJump.actionJumpUrlByTemplate(getContext(), mNewsTemplate);
                        // Restores the original url so the cached template, shares and later jumps
                        // use the plain url without the anchor.
                        mNewsTemplate.url = url;
                        ReportManager.reportClick(getContext(), mNewsTemplate, ReportMessageMaker.templateCommentExtra());
                    }
                }
            });
        }
        // Toggles the favourite: stored 1 becomes 0 with a delete on the host interface, stored 0
        // becomes 1 with an add. Any other stored value changes neither the icon nor the store.
        if (mFavoriteLayout != null) {
            mFavoriteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavouriteInterface api = NewsSDK.getFavouriteInterface();
                    if (NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 1) {
                        mFavorite.setImageResource(R.drawable.newssdk_favorite_normal);
                        NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl, 0);
                        if (api != null) {
                            if (mNewsTemplate != null) {
                                api.delete(FavouriteUtil.buildArgs(mNewsTemplate));
                            }
                        }
                    } else if (NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 0) {
                        mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
                        NewsStatusPersistence.setLikeStatus(mNewsTemplate.rawurl, 1);
                        if (api != null) {
                            if (mNewsTemplate != null) {
                                api.add(FavouriteUtil.buildArgs(mNewsTemplate));
                            }
                        }
                    }
                }
            });
        }
        // Builds the share payload and opens the share popup anchored at the repost layout.
        if (mActionRepostLayout != null) {
            mActionRepostLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String textStr = "";
                        // Only the "duanzi" channel supplies body text, taken from the "text"
                        // field of the ex data JSON. Other channels share with empty content.
                        if (mNewsTemplate.channel.equals("duanzi")) {
                            JSONObject exinfo1 = new JSONObject(mNewsTemplate.getExData());
                            textStr = exinfo1.optString("text");
                        }
                        ShareNewsData data = new ShareNewsData();
                        data.title = mNewsTemplate.title;
                        data.url = mNewsTemplate.url;
                        // The share url is the item url with "&act=share&to=urlshare" appended
                        // as-is.
                        data.share_url = mNewsTemplate.url + "&act=share&to=urlshare";
                        data.content = textStr;
                        data.type = "joke";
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

                }
            });

        }
    }

    /**
     * 刷新赞踩、收藏状态与文案
     *
     * @param t
     */
    private void refresh(TemplateNews t) {
        // Re-reads the persisted vote and favourite status and redraws the whole card for t. It
        // uses the same icon rules as updateImage, then refreshes text, colours, theme icons and
        // counts.
        mNewsTemplate = t;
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
        updateText();
        updateTextColor(sceneTheme);
        onThemeChanged();
        updateZanCaiNum();

    }

    /**
     * Shows a centred custom toast at most once per 2000 ms. For example, calls at t=0, 1500 and
     * 2100 show toasts at 0 and 2100 only, because 1500 is less than 2000 after the last shown
     * toast.
     */
    private void showToast(String str) {
        long currentTime = System.currentTimeMillis();
        if ((Math.abs(currentTime - lastTime) >= 2000)) {
            lastTime = currentTime;
            Toast mToast;
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.newssdk_toast_layout, (ViewGroup) findViewById(R.id.news_toast_layout));
            TextView toastText = (TextView) view.findViewById(R.id.news_toast_text);
            toastText.setText(str);
            mToast = new Toast(getContext());
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setView(view);
            mToast.show();
        }
    }

    /**
     * 更新赞踩与收藏图标
     */
    private void updateImage() {
        // A liked status (1) selects the up hand, and a buried status (2) selects the down hand;
        // every other status shows both hands unselected. The favourite icon changes only for a
        // stored 1 or 0.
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

    }

    /**
     * 更新文案
     */
    private void updateText() {
        // The comment count is formatted by ConventUtil.getNumber. An empty cmt_num leaves the
        // previous text in place.
        if (mActionCommentNum != null && !TextUtils.isEmpty(mNewsTemplate.cmt_num)) {
            mActionCommentNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cmt_num)));
        }
        if (mTitle != null) {
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.title)) {
                mTitle.setText(mNewsTemplate.title);
                mTitle.setVisibility(VISIBLE);
            } else {
                mTitle.setVisibility(GONE);
            }
        }
        if (mContent != null) {
            // The body comes from the "text" field of the ex data JSON. An empty field keeps the
            // current content, and a parse failure clears it.
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
                try {
                    JSONObject exInfo = new JSONObject(mNewsTemplate.getExData());
                    if (exInfo != null) {
                        String textStr = exInfo.optString("text");
                        if (!TextUtils.isEmpty(textStr)) {
                            mContent.setText(textStr);
                        }
                    }
                } catch (Throwable e) {
                    mContent.setText("");
                }
            }
        }

    }

    /**
     * 更新赞和踩数量
     */
    protected void updateZanCaiNum() {
        // Shows the template's counts immediately, then asks the server for fresh ones. The reply
        // goes through mWrapperStatusListener, then NewsHandler, then updateZanCaiStatues.
        if (mActionLikesNum != null && !TextUtils.isEmpty(mNewsTemplate.zan_num)) {
            mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.zan_num)));
        }
        if (mActionBuryNum != null && !TextUtils.isEmpty(mNewsTemplate.cai_num)) {
            mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cai_num)));
        }
        ZanCaiManager.queryZanCai(getContext(), mNewsTemplate.rawurl, mWrapperStatusListener);

    }

    /**
     * Selected counts use likes_bury_num. Unselected counts use likes_bury_num_normal, which is
     * replaced by the theme's second-level colour whenever that colour is nonzero.
     */
    protected void updateTextColor(int sTheme) {
        if (mActionLikesNum != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {

                mActionLikesNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                int commonSecondLevelColor = getThemeSecordLevelColor(getContext(), sTheme);
                if (commonSecondLevelColor != 0) {
                    mActionLikesNum.setTextColor(commonSecondLevelColor);
                }
            }

        }

        if (mActionBuryNum != null) {
            if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                mActionBuryNum.setTextColor(getResources().getColor(R.color.likes_bury_num));
            } else {

                mActionBuryNum.setTextColor(getResources().getColor(R.color.likes_bury_num_normal));
                int commonSecondLevelColor = getThemeSecordLevelColor(getContext(), sTheme);
                if (commonSecondLevelColor != 0) {
                    mActionBuryNum.setTextColor(commonSecondLevelColor);
                }
            }

        }

        // native_text_style 0 draws title and body in the normal colour and 1 in the read colour;
        // a nonzero theme colour overrides the hardcoded one. Any other style leaves both colours
        // as they were.
        switch (mNewsTemplate.native_text_style) {
            case 0:
                //正常
                if (mTitle != null && !TextUtils.isEmpty(mNewsTemplate.title)) {
                    mTitle.setTextColor(Color.parseColor("#2c2c2c"));
                    int commonColor = getThemeColor(getContext(), sTheme);
                    if (commonColor != 0) {
                        mTitle.setTextColor(commonColor);
                    }
                }
                if (mContent != null) {
                    if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
                        mContent.setTextColor(Color.parseColor("#2c2c2c"));
                        int commonColor = getThemeColor(getContext(), sTheme);
                        if (commonColor != 0) {
                            mContent.setTextColor(commonColor);
                        }
                    }
                }
                break;
            case 1:
                //已读变色
                if (mTitle != null && !TextUtils.isEmpty(mNewsTemplate.title)) {
                    mTitle.setTextColor(Color.parseColor("#878787"));
                    int commonHasReadColor = getThemeReadedColor(getContext(), sTheme);
                    if (commonHasReadColor != 0) {
                        mTitle.setTextColor(commonHasReadColor);
                    }
                }
                if (mContent != null) {
                    if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
                        mContent.setTextColor(Color.parseColor("#878787"));
                        int commonHasReadColor = getThemeReadedColor(getContext(), sTheme);
                        if (commonHasReadColor != 0) {
                            mContent.setTextColor(commonHasReadColor);
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Treats theme as a typed-array resource id. Any exception while loading it yields 0, which
     * callers take as "keep the hardcoded colour".
     */
    private static int getThemeColor(Context context, int theme) {

        TypedArray a = null;
        try {
            a = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
            a = null;
        }
        int color = 0;
        if (a == null) {
            color = 0;
        } else {

            color = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, 0x2c2c2c);
            // A TypedArray must be recycled once read; the colour has already been copied out at
            // this point.
            a.recycle();
        }
        return color;

    }

    /**
     * Same lookup as getThemeColor, but for the read-state font colour.
     */
    private static int getThemeReadedColor(Context context, int theme) {
        TypedArray a = null;
        try {
            a = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
            a = null;
        }
        int color = 0;
        if (a == null) {
            color = 0;
        } else {
            color = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_hasread, 0x2c2c2c);
            a.recycle();
        }
        return color;
    }

    /**
     * Same lookup for the second-level font colour, used for unselected vote counts.
     */
    public static int getThemeSecordLevelColor(Context context, int theme) {
        int color = 0;
        TypedArray a = null;
        try {
            a = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
            a = null;
        }
        if (a == null) {
            color = 0;
        } else {
            color = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0x979797);
            a.recycle();
        }

        return color;
    }

    /**
     * Interprets a vote reply using mDoType. On success, types 1 and 3 show the server's like
     * count and store it in the template and cache. On failure, type 1 shows template+1 (zan_num
     * "41" shows 42) and type 3 shows the template count. The bury side follows the same rules for
     * types 2 and 4.
     */
    private void addZanCaiOnResponse(ZanCaiManager.ZanCaiResponse response) {
        if (response.errno == 0 && (mDoType == 1 || mDoType == 3)) {
            mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(response.data)));
            mNewsTemplate.zan_num = response.data;
            TemplateCacheUtil.refresh(mNewsTemplate);
        } else if ((response == null || response.errno != 0) && mDoType == 1) {
            mActionLikesNum.setText(ConventUtil.getNumber(getContext(), (Long.valueOf(mNewsTemplate.zan_num)) + 1));
        } else if ((response == null || response.errno != 0) && mDoType == 3) {
            mActionLikesNum.setText(ConventUtil.getNumber(getContext(), (Long.valueOf(mNewsTemplate.zan_num))));
        }

        if (response.errno == 0 && (mDoType == 2 || mDoType == 4)) {
            mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(response.data)));
            mNewsTemplate.cai_num = response.data;
            TemplateCacheUtil.refresh(mNewsTemplate);
        } else if ((response == null || response.errno != 0) && mDoType == 2) {
            mActionBuryNum.setText(ConventUtil.getNumber(getContext(), (Long.valueOf(mNewsTemplate.cai_num)) + 1));
        } else if ((response == null || response.errno != 0) && mDoType == 4) {
            mActionBuryNum.setText(ConventUtil.getNumber(getContext(), (Long.valueOf(mNewsTemplate.cai_num))));
        }

        // Recolours afterwards because the displayed count and the persisted status may no longer
        // match the colours set by the click.
        updateTextColor(sceneTheme);
    }

    /**
     * Acts only on a list with exactly one entry. Zan and cai both "0" are treated as no server
     * data and the template counts stay. Otherwise the server values are shown and written back,
     * for example zan "12" and cai "3" make zan_num "12" and cai_num "3", then the cache is
     * refreshed.
     */
    private void updateZanCaiStatues(List<ZanCaiManager.ZanCaiStatus> zanCaiStatuses) {
        if (zanCaiStatuses.size() == 1) {
            if ((zanCaiStatuses.get(0).zan.equals("0") && zanCaiStatuses.get(0).cai.equals("0"))) {
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.zan_num)));
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(mNewsTemplate.cai_num)));
            } else {
                mActionLikesNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(zanCaiStatuses.get(0).zan)));
                mActionBuryNum.setText(ConventUtil.getNumber(getContext(), Long.valueOf(zanCaiStatuses.get(0).cai)));
                mNewsTemplate.zan_num = zanCaiStatuses.get(0).zan;
                mNewsTemplate.cai_num = zanCaiStatuses.get(0).cai;
                TemplateCacheUtil.refresh(mNewsTemplate);
            }
            updateTextColor(sceneTheme);
        }

    }

    @Override
    public void onResume() {
        if (DEBUG) {
            LogX.logDebug(TAG, "onResume " + (mNewsTemplate != null ? mNewsTemplate.title : " unknown"));
        }
        if (mNewsTemplate != null) {
            refresh(mNewsTemplate);
        }

    }

    @Override
    public void onPause() {
        if (DEBUG) {
            LogX.logDebug(TAG, "onPause " + (mNewsTemplate != null ? mNewsTemplate.title : " unknown"));
        }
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
     * Re-applies text and colours, then loads icons from the sceneTheme typed array. Selected
     * states keep the fixed selected drawables; unselected like, bury, favourite, comment and
     * share icons use the theme's drawables. If the array cannot be loaded, only the text and
     * colours are updated.
     */
    @Override
    public void onThemeChanged() {
        updateText();
        updateTextColor(sceneTheme);
        TypedArray a = null;
        try {
            a = getContext().getResources().obtainTypedArray(sceneTheme);
        } catch (Exception e) {
            a = null;
        }
        if (a != null) {
            Drawable likes_normal_white = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_likes_normal_white);
            Drawable bury_normal_white = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_bury_normal_white);
            Drawable comment_normal_white = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_comment_white);

            Drawable share_normal_white = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_icon_share_normal_white);
            Drawable favorite_normal_white = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_favorite_normal_white);

            // The comment count always uses the second-level colour, defaulting to 0x979797 when
            // the theme does not define one.
            int commonColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0x979797);
            // Recycled only after every drawable and colour has been read out of the array.
            a.recycle();
            if (mActionLikesImage != null) {
                if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 1) {
                    mActionLikesImage.setImageResource(R.drawable.newssdk_hand_up_selected);
                } else {

                    mActionLikesImage.setImageDrawable(likes_normal_white);
                }
            }
            if (mActionBuryImage != null) {
                if (NewsStatusPersistence.getZanCaiStatus(mNewsTemplate.uniqueid) == 2) {
                    mActionBuryImage.setImageResource(R.drawable.newssdk_hand_down_selected);
                } else {

                    mActionBuryImage.setImageDrawable(bury_normal_white);
                }
            }
            if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 1) {
                mFavorite.setImageResource(R.drawable.newssdk_favorite_pressed);
            } else if (mFavorite != null && NewsStatusPersistence.getLikeStatus(mNewsTemplate.rawurl) == 0) {
                mFavorite.setImageDrawable(favorite_normal_white);
            }
            if (mActionCommentNum != null) {
                mActionCommentNum.setTextColor(commonColor);
            }
            if (mActionCommentImage != null) {
                mActionCommentImage.setImageDrawable(comment_normal_white);
            }
            if (mActionRepost != null) {
                mActionRepost.setImageDrawable(share_normal_white);
            }

        }
    }


    @Override
    public void onImageEnableChange(boolean isFast) {
    }

    /**
     * Forwards server status results to NewsHandler, tagged with the template this listener was
     * created for. Posting through mHandler runs the update on the handler's looper instead of the
     * calling thread.
     */
    class WrapperStatusListener implements ZanCaiManager.StatusListener {
        private final TemplateNews mTemplate;

        private WrapperStatusListener() {
            this(null);
        }

        private WrapperStatusListener(TemplateNews template) {
            mTemplate = template;
        }

        @Override
        public void onStatus(RequestBase request, List<ZanCaiManager.ZanCaiStatus> status) {
            Message message = new Message();
            message.what = ZAN_CAI_STATUS;
            message.obj = new Object[]{mTemplate, status};
            mHandler.sendMessage(message);
        }
    }

    /**
     * Forwards only RequestZanCaiAdd replies. The captured vote type goes in arg1 and the
     * {template, response} pair in obj, so NewsHandler can both match and interpret the reply.
     */
    class WrapperResponseListener implements ZanCaiManager.ResponseListener {
        private final int mType;
        private final TemplateNews mTemplate;

        private WrapperResponseListener() {
            this(0, null);
        }

        private WrapperResponseListener(int type, TemplateNews template) {
            mType = type;
            mTemplate = template;
        }

        @Override
        public void onResponse(RequestBase request, ZanCaiManager.ZanCaiResponse response) {
            if (request instanceof RequestZanCaiAdd) {
                Message message = new Message();
                message.what = ADD_ZAN_CAI_ONRESPONSE;
                message.arg1 = mType;
                message.obj = new Object[]{mTemplate, response};
                mHandler.sendMessage(message);

            }
        }

    }

    /**
     * Debounce on the monotonic uptime clock. A rejected click does not move mLastClick, so the
     * window is measured from the last accepted click: clicks at 1000, 1300 and 1600 are accepted,
     * rejected (300 ms) and accepted (600 ms).
     */
    private boolean isClickTooFast() {
        long time = SystemClock.uptimeMillis();
        if (Math.abs(time - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = time;
        return false;
    }
}
