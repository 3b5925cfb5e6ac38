/*
 * Drives the central panel of a charging screen. After a subclass inflates the layout, initViews
 * binds the views, sets up the particle rings and fonts, and wires taps to two boost flows. A tap
 * on the small battery or the rocket runs startSpeedUp, which registers a keyed task with
 * ActionManager and animates the rocket; the result, or a 45-second fallback, reaches
 * cleanListener, and mainHandler messages 244 and 243 show the outcome and reset the view. A tap
 * on the big battery or its tip text runs startBatteryBoost, which shakes the battery, plays the
 * particle rings and then finishes through dotCleanListener and message 245. Keyed task maps make
 * each result count once, and stage values and can-flags block a second run until the reset
 * message arrives, while startDotGuide and startBigBatteryAnim show breathing hints at most once a
 * day, with limits kept in ChargeScreenSettings.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.chargescreensdk.common.CommonHandler;
import com.qihoo360.chargescreensdk.view.AlphaMaskView;
import com.qihoo360.chargescreensdk.view.AutoVerticalScrollTextView;
import com.qihoo360.chargescreensdk.view.BatteryInnerView;
import com.qihoo360.chargescreensdk.view.GranuleView;
import com.qihoo360.chargescreensdk.view.RocketView;
import com.qihoo360.chargescreensdk.view.SlideTextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public abstract class CenterScreenView extends LinearLayout implements MessageCallback,
        ScreenStateCallback {

    protected static final String TAG = CenterScreenView.class.getSimpleName();
    /**
     * Uptime of the last accepted click; it is static, so the throttle in isClickTooFrequent is
     * shared by every instance of this class.
     */
    private static long sLastClickUptime = 0L;
    /**
     * Minimum gap in milliseconds between two accepted clicks.
     */
    private static long MIN_CLICK_INTERVAL = 500;

    // Views
    protected FrameLayout rootLayout;
    protected ViewGroup batteryRoot;
    protected FrameLayout batteryInnerRoot;
    protected BatteryInnerView batteryInner;
    protected GranuleView granuleRings;
    protected ImageView batteryInnerBolt;
    protected ImageView batteryInnerBg;
    protected TextView batteryLevelText;
    protected TextView batteryLevelPercentText;
    protected AlphaMaskView alphaMask;
    protected ViewGroup batterySmallRoot;
    protected ViewGroup rocketSmallRoot;
    protected TextView batterySmallLevelText;
    protected View batterySmallRocketRoot;
    protected View batterySmallBatteryRoot;
    protected BatteryInnerView batterySmallInner;
    protected TextView rocketRemainSmallText;
    protected TextView rocketSmallStatusText;
    protected ImageView settingButton;
    protected ViewGroup timeWeatherRoot;
    protected ImageView weatherIcon;
    protected TextView weatherText;
    protected TextView timeText;
    protected TextView dateLongText;
    protected ViewGroup timeWeatherRootSmall;
    protected ImageView weatherIconSmall;
    protected TextView weatherTextSmall;
    protected TextView timeTextSmall;
    protected TextView timeTextSmallSmallText;
    protected View timeTextSmallSmall;
    protected TextView timeTextSmallSmallBattery1Text;
    protected TextView dateLongTextSmall;
    protected TextView batteryRemainText;
    protected AutoVerticalScrollTextView boltTipsText;
    protected TextView batteryRemainSmallText;
    protected ImageView chargingDot1;
    protected ImageView chargingDot2;
    protected ImageView chargingStage1Icon;
    protected TextView chargingStageText1;
    protected ImageView chargingStage2Icon;
    protected TextView chargingStageText2;
    protected ImageView chargingStage3Icon;
    protected TextView chargingStageText3;
    protected View chargingStageLayout;
    protected View chargingStage1Layout;
    protected View chargingStage2Layout;
    protected View chargingStage3Layout;
    protected ViewGroup newsLayout;
    protected ViewGroup adsLayout;
    protected ViewGroup adsRoot;
    protected ViewGroup portalRoot;
    protected ViewGroup pendantRoot;
    protected SlideTextView slideText;
    protected View scrollEmpty;
    protected View batteryAndRocketRoot;
    protected TextView batterySmallInnerStatusText;
    protected View chargingGuardRoot;
    protected RocketView rocketView;
    protected TextView memoryTextView;
    protected Toast toast;

    // Flags
    protected boolean pendingFlagA = false;
    protected boolean pendantEnabled = false;
    protected boolean pendingFlagQ = false;
    protected boolean pendingFlagR = false;
    protected boolean pendingFlagS = false;
    protected boolean pendingFlagT = false;
    protected boolean rightScreen = false;
    protected boolean pendantShowing = false;
    protected boolean pendingFlagW = false;
    protected boolean pendingFlagX = false;
    /**
     * Set by the small-battery tap and cleared again by message 243.
     */
    protected boolean batterySmallClicked = false;
    protected boolean pendingFlagZ = false;
    /**
     * Set when either daily guide animation starts.
     */
    protected boolean guildStart = false;
    /**
     * False from the start of a battery boost until message 245 puts it back.
     */
    protected boolean canDotGuide = true;
    protected boolean dotGuideRunning = false;
    /**
     * False from startSpeedUp until message 243 re-enables the rocket boost.
     */
    protected boolean canSpeedUp = true;
    protected boolean pendingFlagE = false;
    /**
     * Rocket boost stage: startSpeedUp sets 1, and cleanListener acts only in stage 1 and moves it
     * to 2, so a late or duplicate result cannot replay the finish.
     */
    private int speedUpStage = 0;
    /**
     * Battery boost stage, driven the same way by startBatteryBoost and dotCleanListener.
     */
    private int dotSpeedUpStage = 0;

    // Animation
    private ShakeAnimator batteryAnim;
    /**
     * Endless bolt blink from startDotAnim; startBatteryBoost stops it so it does not run under
     * the shake.
     */
    private BlinkAnimator dotGuideAnim;
    /**
     * Six-repeat bolt blink from startBigBatteryAnim, also stopped when a battery boost starts.
     */
    private BlinkAnimator bigBatteryAnim;

    // Handler
    protected CommonHandler commonHandler = new CommonHandler(this);
    /**
     * Unlike commonHandler, whose messages go to this view's own onMessage (left to subclasses),
     * this handler is created in initViews and routes to handlerCallback, so any method that posts
     * to it needs initViews to have run first.
     */
    private CommonHandler mainHandler = null;

    protected ViewGroup newsGuideContainer;
    protected View newsGuideMask;

    /**
     * Stamped on every isNetworkGood call.
     */
    protected long lastNetworkCheckTime = 0;
    /**
     * Compared by onScreenOn against a 30-minute gap; while it is 0 the first screen-on always
     * passes.
     */
    protected long lastScreenOnTime = 0;

    protected boolean visibleFlag = true;
    protected long startTime = 0L;
    /**
     * Keys of battery boosts still waiting for a result. dotCleanListener removes a key on its
     * first result, so whichever of ActionManager's reply and the post-animation call comes second
     * is ignored.
     */
    private Map<String, CleanTask> dotCleanTasks = new HashMap<String, CleanTask>();
    /**
     * Same for rocket boosts, where the second result may be the 45-second fallback of message
     * 242.
     */
    private Map<String, CleanTask> cleanTasks = new HashMap<String, CleanTask>();
    /**
     * Counters whose decimal strings become task keys, so each boost gets a fresh key: the first
     * rocket boost uses "0", the next "1".
     */
    private long cleanSeq = 0L;
    private long dotCleanSeq = 0L;
    private GuideListener guideListener;

    /**
     * 充电步骤点击监听器
     */
    private OnClickListener chargingStageClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // One toast is made lazily and reused, so repeated taps replace its text instead of
            // queueing new toasts.
            if (toast == null) {
                toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
            }
            // Each stage layout maps to its own string and statistics event (13, 14, 15); taps on
            // any other view do nothing.
            if (v.getId() == R.id.chargescreen_center_chargingstage1) {
                toast.setText(getResources().getString(
                        R.string.chargescreen_center_charging_stage_1));
                toast.show();
                StatisticsReporter.reportEvent(13, 1);
            } else if (v.getId() == R.id.chargescreen_center_chargingstage2) {
                toast.setText(getResources().getString(
                        R.string.chargescreen_center_charging_stage_2));
                toast.show();
                StatisticsReporter.reportEvent(14, 1);
            } else if (v.getId() == R.id.chargescreen_center_chargingstage3) {
                toast.setText(getResources().getString(
                        R.string.chargescreen_center_charging_stage_3));
                toast.show();
                StatisticsReporter.reportEvent(15, 1);
            }
        }
    };

    private RocketView.AnimationListener rocketAnimListener = new RocketView.AnimationListener() {

        @Override
        public void onAnimationEnd() {
            // Waits 2 seconds after a rocket animation ends, then message 243 restores the small
            // battery.
            mainHandler.sendEmptyMessageDelayed(243, 2000);
        }

    };

    /**
     * 加速动画监听器(火箭加速)
     */
    private ResultCallback2 cleanListener = new ResultCallback2() {

        @Override
        public void onEvent(String taskkey,
                                    int result) {
            // Unknown or already handled keys are dropped, which turns the 45-second fallback into
            // a no-op once the real result has arrived.
            if (cleanTasks.get(taskkey) == null) {
                return;
            }

            cleanTasks.remove(taskkey);
            Logger4.logDebug(TAG,
                    "mCleanListener.onCleanFinished() -- 2");
            // Only a boost still in stage 1 reports; the result goes in arg1 so that message 244
            // can pick its text.
            if (speedUpStage == 1) {
                Logger4.logDebug(TAG, "mCleanListener.onCleanFinished() -- 3");
                speedUpStage = 2;
                Message msg = mainHandler
                        .obtainMessage(244);
                msg.arg1 = result;
                mainHandler.sendMessage(msg);
            }
        }

    };

    /**
     * 加速动画监听器(充电小圆点加速)
     */
    private ResultCallback2 dotCleanListener = new ResultCallback2() {

        @Override
        public void onEvent(String taskkey,
                                    int result) {
            // Same key check as cleanListener, against the battery-boost map.
            if (dotCleanTasks.get(taskkey) == null) {
                return;
            }

            dotCleanTasks.remove(taskkey);
            Logger4.logDebug(TAG,
                    "mDotCleanListener.onCleanFinished() -- 2");
            // Moving to stage 2 first makes the later duplicate call harmless. Message 24 carries
            // the result (boxed as an Integer in obj) to commonHandler, and 245 restores the
            // remaining-time text 2 seconds later.
            if (dotSpeedUpStage == 1) {
                Logger4.logDebug(TAG, "mDotCleanListener.onCleanFinished() -- 3");
                dotSpeedUpStage = 2;

                Message msg = new Message();
                msg.what = 24;
                msg.obj = result;
                commonHandler.sendMessage(msg);

                mainHandler.sendEmptyMessageDelayed(245, 2000);
            }
        }
    };

    /**
     * mainHandler消息回调
     */
    private MessageCallback handlerCallback = new MessageCallback() {

        @Override
        public void onMessage(Message msg) {
            // Codes 241 to 245 finish the two boosts, and 246 and 247 show the tap hint.
            switch (msg.what) {
                case 241:
                    // 241 is posted 300 ms after the shake ends; when the ring view exists, the
                    // particle burst plays and its end reports result 0 to dotCleanListener for
                    // that key.
                    if (granuleRings != null) {
                        final String key1 = (String) msg.obj;
                        granuleRings.playAnimation(
                                new FinishListener() {

                                    @Override
                                    public void onFinish() {
                                        dotCleanListener.onEvent(key1, 0);
                                    }

                                });
                    }
                    break;
                // 242 is the 45-second fallback from startSpeedUp; it reports 0 for its key, which
                // cleanListener ignores if the key was already handled.
                case 242:
                    if (cleanListener != null) {
                        final String key2 = (String) msg.obj;
                        cleanListener.onEvent(key2, 0);
                    }
                    break;
                // 243 hides the rocket face. The small battery returns with the reverse scale swap
                // only when ActionManager.hasAutoRefreshed is false, but either way canSpeedUp is
                // restored so the rocket can be tapped again.
                case 243:
                    Logger4.logDebug(TAG, "mRocketAnimationListener -- 1");
                    ChargeAnimations.clearAndHide(rocketRemainSmallText);
                    ChargeAnimations.clearAndHide(rocketSmallStatusText);
                    rocketSmallRoot.setVisibility(View.INVISIBLE);
                    if (!ActionManager.hasAutoRefreshed) {
                        Logger4
                                .logDebug(TAG, "mRocketAnimationListener -- 2");
                        ChargeAnimations.fadeIn(batteryRemainSmallText);
                        ChargeAnimations.fadeIn(batterySmallInnerStatusText);
                        batterySmallRoot.setVisibility(View.VISIBLE);
                        Logger4
                                .logDebug(TAG, "mRocketAnimationListener -- 3");
                        ChargeAnimations.playScaleSwap(
                                batterySmallRocketRoot, batterySmallBatteryRoot);
                    }
                    batterySmallClicked = false;
                    canSpeedUp = true;
                    rocketRemainSmallText.setText("");
                    rocketSmallStatusText.setText("");
                    break;
                case 244:

                    // 244: a result of 0 shows the general finished text and a positive one shows
                    // the count, so 3 gives "杀掉3个耗电进程"; a negative result leaves the current
                    // texts. Stage 2 of the rocket animation then runs, and the end of the
                    // animation posts 243 through rocketAnimListener.
                    int result2 = msg.arg1;
                    if (result2 == 0) {
                        rocketRemainSmallText.setText("已杀掉后台耗电进程");
                        rocketSmallStatusText.setText("提速完成");
                    } else if (result2 > 0) {
                        rocketRemainSmallText.setText("杀掉" + result2
                                + "个耗电进程");
                        rocketSmallStatusText.setText("提速完成");
                    }
                    Logger4
                            .logDebug(TAG, "mCleanListener.onCleanFinished() -- 4");
                    rocketView.startAnim(2);
                    break;
                // 245 ends the battery boost's tip and lets a new battery boost or dot guide run.
                case 245:
                    boltTipsText.setVisibility(View.INVISIBLE);
                    batteryRemainText.setVisibility(View.VISIBLE);
                    canDotGuide = true;
                    break;
                // 246 and 247 differ only in loop count: 2 for the big battery breath and 10 for
                // the dot guide. Both are skipped while dotGuideRunning is set, which
                // startBatteryBoost does.
                case 246:
                    if (dotGuideRunning) {
                        break;
                    }
                    batteryRemainText.setVisibility(View.INVISIBLE);
                    boltTipsText.setVisibility(View.VISIBLE);
                    boltTipsText.setTextFlags(Paint.UNDERLINE_TEXT_FLAG);
                    boltTipsText.setLoopNumber(2);
                    boltTipsText.setLoopText("点击电池加速充电");
                    break;
                case 247:
                    if (dotGuideRunning) {
                        break;
                    }
                    batteryRemainText.setVisibility(View.INVISIBLE);
                    boltTipsText.setVisibility(View.VISIBLE);
                    boltTipsText.setTextFlags(Paint.UNDERLINE_TEXT_FLAG);
                    boltTipsText.setLoopNumber(10);
                    boltTipsText.setLoopText("点击电池加速充电");
                    break;
                default:
                    break;
            }
        }
    };


    public CenterScreenView(Context context) {
        super(context);
    }

    /**
     * Must run after the layout is inflated into this view, since every field comes from
     * findViewById; it also creates mainHandler, which the boost and guide methods post to.
     */
    protected void initViews() {
        final Context context = getContext();

        mainHandler = new CommonHandler(handlerCallback);

        rootLayout = (FrameLayout) findViewById(R.id.chargescreen_center_root);
        batteryRoot = (ViewGroup) findViewById(R.id.chargescreen_center_battery_root);
        batteryInnerRoot = (FrameLayout) findViewById(R.id.chargescreen_center_battery_inner_root);
        batteryInner = (BatteryInnerView) findViewById(R.id.chargescreen_center_battery_inner);
        granuleRings = (GranuleView) findViewById(R.id.chargescreen_center_battery_rings);
        batteryInnerBolt = (ImageView) findViewById(R.id.chargescreen_center_battery_inner_bolt);
        batteryInnerBg = (ImageView) findViewById(R.id.chargescreen_center_battery_inner_bg);
        batteryLevelText = (TextView) findViewById(R.id.chargescreen_center_battery_level_text);
        batteryLevelPercentText = (TextView) findViewById(R.id.chargescreen_center_battery_level_percent_text);
        batterySmallRoot = (ViewGroup) findViewById(R.id.chargescreen_center_battery_small_root);
        batteryAndRocketRoot = findViewById(R.id.chargescreen_center_battery_and_rocket_root);
        rocketSmallRoot = (ViewGroup) findViewById(R.id.chargescreen_center_rocket_small_root);
        batterySmallBatteryRoot = findViewById(R.id.chargescreen_center_battery_small_battery_root);
        batterySmallRocketRoot = findViewById(R.id.chargescreen_center_battery_small_rocket_root);
        batterySmallInner = (BatteryInnerView) findViewById(R.id.chargescreen_center_battery_small_inner);
        batterySmallLevelText = (TextView) findViewById(R.id.chargescreen_center_battery_small_level_text);
        rocketRemainSmallText = (TextView) findViewById(R.id.chargescreen_center_rocket_remain_small_text);
        rocketSmallStatusText = (TextView) findViewById(R.id.chargescreen_center_rocket_small_inner_status_text);
        settingButton = (ImageView) findViewById(R.id.chargescreen_center_setting_button);
        timeWeatherRoot = (ViewGroup) findViewById(R.id.chargescreen_center_timeweather_root);
        weatherIcon = (ImageView) findViewById(R.id.chargescreen_center_weather_icon);
        weatherText = (TextView) findViewById(R.id.chargescreen_center_weather_text);
        timeText = (TextView) findViewById(R.id.chargescreen_center_time_text);
        dateLongText = (TextView) findViewById(R.id.chargescreen_center_datelong_text);
        timeWeatherRootSmall = (ViewGroup) findViewById(R.id.chargescreen_center_timeweather_root_small);
        weatherIconSmall = (ImageView) findViewById(R.id.chargescreen_center_weather_icon_small);
        weatherTextSmall = (TextView) findViewById(R.id.chargescreen_center_weather_text_small);
        timeTextSmall = (TextView) findViewById(R.id.chargescreen_center_time_text_small);
        timeTextSmallSmallText = (TextView) findViewById(R.id.chargescreen_center_time_text_small_small_text);
        timeTextSmallSmall = findViewById(R.id.chargescreen_center_time_text_small_small);
        timeTextSmallSmallBattery1Text = (TextView) findViewById(R.id.chargescreen_center_time_text_small_small_battery1_text);
        dateLongTextSmall = (TextView) findViewById(R.id.chargescreen_center_datelong_text_small);
        batteryRemainText = (TextView) findViewById(R.id.chargescreen_center_battery_remain_text);
        boltTipsText = (AutoVerticalScrollTextView) findViewById(R.id.chargescreen_center_battery_inner_bolt_tips);
        batteryRemainSmallText = (TextView) findViewById(R.id.chargescreen_center_battery_remain_small_text);
        chargingDot1 = (ImageView) findViewById(R.id.chargescreen_center_chargingdot_1);
        chargingDot2 = (ImageView) findViewById(R.id.chargescreen_center_chargingdot_2);
        chargingStage1Icon = (ImageView) findViewById(R.id.chargescreen_center_chargingstage_1);
        chargingStageText1 = (TextView) findViewById(R.id.chargescreen_center_chargingstage_text_1);
        chargingStage2Icon = (ImageView) findViewById(R.id.chargescreen_center_chargingstage_2);
        chargingStageText2 = (TextView) findViewById(R.id.chargescreen_center_chargingstage_text_2);
        chargingStage3Icon = (ImageView) findViewById(R.id.chargescreen_center_chargingstage_3);
        chargingStageText3 = (TextView) findViewById(R.id.chargescreen_center_chargingstage_text_3);

        chargingStageLayout = findViewById(R.id.chargescreen_center_chargingstage);
        chargingStage1Layout = findViewById(R.id.chargescreen_center_chargingstage1);
        chargingStage2Layout = findViewById(R.id.chargescreen_center_chargingstage2);
        chargingStage3Layout = findViewById(R.id.chargescreen_center_chargingstage3);

        newsLayout = (ViewGroup) findViewById(R.id.chargescreen_center_news);
        adsLayout = (ViewGroup) findViewById(R.id.chargescreen_center_ads);
        adsRoot = (ViewGroup) findViewById(R.id.chargescreen_center_ads_root);
        portalRoot = (ViewGroup) findViewById(R.id.chargescreen_center_portal_root);
        pendantRoot = (ViewGroup) findViewById(R.id.chargescreen_center_pendant_root);

        slideText = (SlideTextView) findViewById(R.id.chargescreen_center_slide_text);
        scrollEmpty = findViewById(R.id.chargescreen_center_scroll_empty);
        batterySmallInnerStatusText = (TextView) findViewById(R.id.chargescreen_center_battery_small_inner_status_text);
        chargingGuardRoot = findViewById(R.id.chargescreen_charging_guard_root);
        alphaMask = (AlphaMaskView) findViewById(R.id.chargescreen_center_alphamask);
        rocketView = (RocketView) findViewById(R.id.chargescreen_center_rocket_view);
        memoryTextView = (TextView) findViewById(R.id.chargescreen_center_memory_text_view);

        newsGuideMask = findViewById(R.id.chargescreen_center_news_guide_mask);
        newsGuideContainer = (ViewGroup) findViewById(R.id.chargescreen_center_news_guide_container);

        // The ring burst is centered across the screen and 131 dp plus half the ring view's
        // current height down; on a 1080-px-wide screen centerX is 540. Particles travel from 60
        // dp out to a full screen width over 1 second.
        startTime = System.currentTimeMillis();
        int centerX = ScreenUtils.getScreenWidth(context) / 2;
        int centerY = DisplayUtils.dpToPx(context, 131.0F)
                + granuleRings.getHeight() / 2;
        granuleRings.setGranuleCount(100);
        granuleRings.setMinDistance(DisplayUtils.dpToPx(context, 60.0F));
        granuleRings.setMaxDistance(ScreenUtils.getScreenWidth(context));
        granuleRings.setDuration(1 * 1000);
        granuleRings.setCenter(centerX, centerY);

        Typeface tileTypeface = FontLoader
                .loadMonoThinFont(context);
        // A null typeface leaves the layout's default font in place.
        if (tileTypeface != null) {
            timeText.setTypeface(tileTypeface);
            timeTextSmall.setTypeface(tileTypeface);
            timeTextSmallSmallText.setTypeface(tileTypeface);
        }

        Typeface percentTypeface = FontLoader.loadUtsaahFont(
                context);
        if (percentTypeface != null) {
            batteryLevelText.setTypeface(percentTypeface);
        }

        settingButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ChargePopup.showChargePopup(context, settingButton);
            }
        });

        chargingStage1Layout.setOnClickListener(chargingStageClickListener);
        chargingStage2Layout.setOnClickListener(chargingStageClickListener);
        chargingStage3Layout.setOnClickListener(chargingStageClickListener);

        // With the charging guard on, its view is shown and message 4 reaches this view's
        // onMessage 3 seconds later.
        if (ChargeScreenSettings.isChargingGuardOn(context)) {
            chargingGuardRoot.setVisibility(View.VISIBLE);
            commonHandler.sendEmptyMessageDelayed(4, 3 * 1000);
        }

        batterySmallRoot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A visible small battery switches to the rocket face: prompt texts, statistics,
                // fades, a scale swap, and message 12 on commonHandler after 2 seconds.
                if (batterySmallRoot.getVisibility() == View.VISIBLE) {
                    try {
                        rocketRemainSmallText
                                .setText("后台有耗电进程");
                        rocketSmallStatusText
                                .setText("点击加速充电");
                    } catch (Exception ex) {
                    }

                    Logger4
                            .logDebug(
                                    TAG,
                                    "mBatteryRootSmall.getVisibility() == VISIBLE");
                    batterySmallClicked = true;
                    StatisticsReporter.reportEvent(40, 1);
                    StatisticsReporter.reportEvent(104, 1);

                    ChargeAnimations.clearAndHide(batteryRemainSmallText);
                    ChargeAnimations.clearAndHide(batterySmallInnerStatusText);
                    ChargeAnimations.fadeIn(rocketRemainSmallText);
                    ChargeAnimations.fadeIn(rocketSmallStatusText);
                    batterySmallRoot.setVisibility(View.INVISIBLE);
                    rocketSmallRoot.setVisibility(View.VISIBLE);
                    ChargeAnimations.playScaleSwap(batterySmallBatteryRoot,
                            batterySmallRocketRoot);
                    commonHandler.sendEmptyMessageDelayed(12, 2000);
                } else {
                    Logger4
                            .logDebug(
                                    TAG,
                                    "mBatteryRootSmall.getVisibility() != VISIBLE");
                }
                // Runs whether or not the swap happened; startSpeedUp's own flags block a second
                // boost.
                startSpeedUp();
            }
        });

        rocketView.setAnimationListener(rocketAnimListener);

        rocketView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startSpeedUp();
            }
        });

        // The big battery and the tip text both start the battery boost, which isClickTooFrequent
        // throttles.
        batteryInner.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startBatteryBoost();
            }
        });

        boltTipsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startBatteryBoost();
            }
        });
    }

    /**
     * Starts the rocket boost unless one is in progress: canSpeedUp stays false from here until
     * message 243, and the speedUpStage test lets the very first call through. Removing any
     * pending 242 first keeps at most one fallback queued.
     */
    private void startSpeedUp() {
        if (canSpeedUp || speedUpStage == 0) {
            mainHandler.removeMessages(242);
            canSpeedUp = false;
            speedUpStage = 1;
            StatisticsReporter.reportEvent(41, 1);

            // The key is registered with ActionManager so that cleanListener gets the result for
            // it; stage 1 of the rocket animation is given 60 seconds.
            String cleanTaskKey = String.valueOf(cleanSeq++);
            CleanTask task = new CleanTask(cleanTaskKey, dotCleanListener);
            cleanTasks.put(cleanTaskKey, task);
            ActionManager.registerAction(cleanTaskKey, cleanListener);

            rocketView.setDuration(60 * 1000L);
            rocketView.startAnim(1);
            rocketRemainSmallText.setText("");
            rocketSmallStatusText
                    .setText("正在加速");
            // Message 242 with this key fires after 45 seconds. If ActionManager never answered,
            // it reports 0, which leads through 244 to the "已杀掉后台耗电进程" text.
            Message msg = mainHandler
                    .obtainMessage(242);
            msg.obj = cleanTaskKey;

            // fallback in case the clean result never arrives
            mainHandler.sendMessageDelayed(msg, 45 * 1000);
        }
    }

    /**
     * Starts the battery boost. A tap within 500 ms of the last accepted click is rejected;
     * otherwise the boost runs only when canDotGuide is true (restored by message 245) or no boost
     * has run yet.
     */
    private void startBatteryBoost() {
        if (isClickTooFrequent()) {
            return;
        }

        if (canDotGuide || dotSpeedUpStage == 0) {
            // dotGuideRunning makes messages 246 and 247 skip, so a guide hint cannot replace the
            // boost's tip text.
            dotGuideRunning = true;
            canDotGuide = false;

            dotSpeedUpStage = 1;
            StatisticsReporter.reportEvent(407, 1);
            if (granuleRings != null) {
                granuleRings.setVisibility(View.VISIBLE);
            }
            if (bigBatteryAnim != null) {
                //如果加速的时候，图标发生动画了
                bigBatteryAnim.stop();
            }
            if (dotGuideAnim != null) {
                //如果加速的时候，图标发生动画了
                dotGuideAnim.stop();
            }
            // The level digits are hidden while the bolt shows; the shake's finish callback
            // restores them.
            batteryLevelText.setVisibility(View.INVISIBLE);
            batteryLevelPercentText.setVisibility(View.INVISIBLE);

            if (guideListener != null) {
                //如果加速的时候，图标发生动画了
                guideListener.stopGuide();
            }
            batteryInnerBolt.setVisibility(View.VISIBLE);
            // The key is registered with ActionManager and also captured by the shake's finish
            // callback, so whichever reports first completes the boost.
            final String key = String.valueOf(dotCleanSeq++);
            CleanTask task = new CleanTask(key, dotCleanListener);
            dotCleanTasks.put(key, task);
            ActionManager.registerAction(key, dotCleanListener);

            batteryRemainText.setVisibility(View.INVISIBLE);
            boltTipsText.setVisibility(View.VISIBLE);
            boltTipsText.setText("");
            // Clears the underline that the guide hints set before the in-progress text is shown.
            boltTipsText.setTextFlags(0);
            boltTipsText.setText("正在加速");
            boltTipsText.showInOnly();

            //启动充电动画，动画结束后通知清理，
            batteryAnim = new ShakeAnimator(
                    batteryInnerRoot, new FinishListener() {

                @Override
                public void onFinish() {
                    batteryInnerBolt.setVisibility(View.INVISIBLE);
                    batteryLevelText.setVisibility(View.VISIBLE);
                    batteryLevelPercentText.setVisibility(View.VISIBLE);

                    Message msg = mainHandler
                            .obtainMessage(241);
                    msg.obj = key;
                    mainHandler
                            .sendMessageDelayed(msg, 300);
                }
            });
            // The chain runs: shake ends, then message 241 after 300 ms, then the particle burst,
            // then dotCleanListener(key, 0), then message 24 and, 2 seconds later, 245.
            batteryAnim.start();
        }
    }

    @Override
    public void onScreenOn() {
        Logger4.logDebug(TAG, "--> onScreenOn");
        // Runs only when more than 30 minutes have passed since lastScreenOnTime, so 31 minutes
        // passes and 29 does not; Math.abs also lets a clock set back by that much pass. Message
        // 19 is removed before reposting so only one is pending.
        if (Math.abs(System.currentTimeMillis() - lastScreenOnTime) > 30 * 60 * 1000) {
            Logger4.logDebug(TAG, "--> onScreenOn[first time and out 10 minutes]");
            commonHandler.removeMessages(19);
            commonHandler.sendEmptyMessageDelayed(19, 10);
        }
    }

    @Override
    public void onScreenOff() {
    }

    @Override
    public void onUserPresent() {
    }

    @Override
    public void onScreenFinish() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Logs a wall-clock timestamp under the TESTLAUNCHTIME tag when the view is attached.
        Logger4.logDebug("TESTLAUNCHTIME",
                "onAttachedToWindow -----------> ["
                        + DateTimeUtils.formatTimestamp(System
                        .currentTimeMillis()) + "]");
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Only the change to VISIBLE is logged; super is called for every value.
        if (visibility == View.VISIBLE) {
            Logger4.logDebug("TESTLAUNCHTIME",
                    "onVisible -----------> ["
                            + DateTimeUtils.formatTimestamp(System
                            .currentTimeMillis()) + "]");
        }
        super.onWindowVisibilityChanged(visibility);
    }

    @Override
    public void onScreenResume() {
        // Posts message 3 to show the pendant only when it is enabled, not already showing, and
        // its container exists.
        if (pendantEnabled && (!pendantShowing) && pendantRoot != null) {
            Logger4.logDebug(TAG,
                    "show pendant in centerscreenview1");
            commonHandler.sendEmptyMessageDelayed(3, 10);
        }
        // Restarts shimmering and re-arms message 2 for 10 seconds from now, dropping any earlier
        // one, so repeated resumes push the timer back.
        if (slideText != null) {
            slideText.setShimmering(true);
            commonHandler.removeMessages(2);
            commonHandler.sendEmptyMessageDelayed(2, 10000);
        }
    }

    protected boolean isNetworkGood() {
        Context context = getContext();
        // Reports good only when the network mask and SecurityAppManager.getCleanCount() share a
        // bit: mask 2 with value 3 gives 2, which is true, and mask 1 with value 2 gives 0, which
        // is false; a value of 0 is always false.
        lastNetworkCheckTime = System.currentTimeMillis();
        final int allSetting = SecurityAppManager
                .getCleanCount();
        boolean result = (ChargeCondition.getNetMask(context) & allSetting) > 0;

        if (result) {
            Logger4
                    .logDebug(TAG, "good network --> [OK]");
        }

        return result;
    }

    protected boolean isWeatherAvailable() {
        Context context = getContext();
        // True only when the news setting equals 1 and ChargeCondition allows news.
        return (ChargeScreenSettings.getSettingNews(context) == 1
                && ChargeCondition.shouldShowNews(context));
    }

    protected boolean shouldSkipGuide() {
        // True when either check fails; because of the short-circuit, isWeatherAvailable runs only
        // after the network check passes.
        return !isNetworkGood() || !isWeatherAvailable();
    }

    public void setRightScreen(boolean rightScreen) {
        this.rightScreen = rightScreen;
    }

    protected static boolean isClickTooFrequent() {
        // Only accepted clicks move sLastClickUptime, so rejected taps do not extend the wait:
        // with a click accepted at 1000 ms, a tap at 1300 is rejected and one at 1600 is accepted.
        // Uptime is measured since boot and does not follow wall-clock changes.
        final long curUptime = SystemClock.uptimeMillis();
        final boolean result = (Math.abs(curUptime - sLastClickUptime) < MIN_CLICK_INTERVAL);
        if (!result) {
            sLastClickUptime = curUptime;
        }
        return result;
    }

    /**
     * 开始电池呼吸动画
     */
    protected void startBigBatteryAnim() {
        // Runs only once the dot guide count is above 3, and at most once per calendar day:
        // today's yyyy-MM-dd date in the default time zone is compared with the stored date, which
        // is written after the animation starts.
        Logger4.logDebug(TAG, "startBigBatteryAnim");

        long count = ChargeScreenSettings.getDotGuideCount(getContext());
        Logger4
                .logDebug(TAG, "startBigBatteryAnim dotGuildCount="
                        + count);
        if (count > 3) {
            long now = System.currentTimeMillis();
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "yyyy-MM-dd");
            String mNowDate = dateFormat.format(Long.valueOf(now));
            String mLastDate = ChargeScreenSettings.getBigBatteryBreathDate(getContext());
            Logger4
                    .logDebug(TAG, "startBigBatteryAnim mNowDate="
                            + mNowDate);
            Logger4.logDebug(TAG,
                    "startBigBatteryAnim mLastDate=" + mLastDate);
            if ((mNowDate == null) || mNowDate.equals(mLastDate)) {
                return;
            } else {
                // Shows the bolt in place of the level digits, posts the two-loop tip through 246
                // after 1 second, and blinks six times at 500 ms down to half alpha; the finish
                // callback puts the remaining-time text and the digits back.
                this.guildStart = true;
                batteryLevelText.setVisibility(View.INVISIBLE);
                batteryLevelPercentText.setVisibility(View.INVISIBLE);
                batteryInnerBolt.setVisibility(View.VISIBLE);
                mainHandler.sendEmptyMessageDelayed(246, 1000);
                bigBatteryAnim = new BlinkAnimator(batteryInnerBolt,
                        new FinishListener() {

                            @Override
                            public void onFinish() {
                                boltTipsText.setVisibility(View.INVISIBLE);
                                batteryRemainText.setVisibility(View.VISIBLE);
                                batteryInnerBolt.setVisibility(View.INVISIBLE);
                                batteryLevelText.setVisibility(View.VISIBLE);
                                batteryLevelPercentText
                                        .setVisibility(View.VISIBLE);
                            }
                        });
                this.bigBatteryAnim.setRepeatCount(6L);//呼吸次数
                this.bigBatteryAnim.setDuration(500);//呼吸时间
                this.bigBatteryAnim.setMinAlpha(0.5f);
                bigBatteryAnim.start();
                ChargeScreenSettings.setBigBatteryBreathDate(getContext(), mNowDate);
            }
        }
    }

    /**
     * 开始小圆圈的呼吸动画
     */
    protected void startDotGuide() {
        // Runs at most once per day and only while the stored count is at most 3. Each run stores
        // today's date and adds 1, so the run at count 3 raises it to 4; from then on this method
        // returns early and startBigBatteryAnim's count test passes.
        Logger4.logDebug(TAG, "startDotGuide");

        long now = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String mNowDate = dateFormat.format(Long.valueOf(now));
        String mLastDate = ChargeScreenSettings.getDotGuideDate(getContext());
        long count = ChargeScreenSettings.getDotGuideCount(getContext());
        Logger4.logDebug(TAG, "startDotGuide count=" + count);
        Logger4.logDebug(TAG, "startDotGuide mNowDate=" + mNowDate);
        Logger4.logDebug(TAG, "startDotGuide mLastDate=" + mLastDate);

        if ((mNowDate == null) || mNowDate.equals(mLastDate)) {
            return;
        } else {
            if (count > 3) {
                return;
            } else {
                this.guildStart = true;
                startDotAnim();
                ChargeScreenSettings.setDotGuideDate(getContext(), mNowDate);
                ChargeScreenSettings.setDotGuideCount(getContext(), Long.valueOf(count + 1));
            }
        }
    }

    /**
     * 启动小圆圈的呼吸动画
     */
    protected void startDotAnim() {
        // Blinks the bolt with no finish callback and Long.MAX_VALUE repeats, so it keeps going
        // until startBatteryBoost stops it; message 247 shows the ten-loop tip after 1 second.
        if (batteryInnerBolt != null) {
            batteryLevelText.setVisibility(View.INVISIBLE);
            batteryLevelPercentText.setVisibility(View.INVISIBLE);
            batteryInnerBolt.setVisibility(View.VISIBLE);
            mainHandler.sendEmptyMessageDelayed(247, 1000);
            dotGuideAnim = new BlinkAnimator(batteryInnerBolt,
                    null);
            dotGuideAnim.setMinAlpha(0.5f);
            dotGuideAnim.setDuration(500);
            dotGuideAnim.setRepeatCount(Long.MAX_VALUE);
            dotGuideAnim.start();
        }
    }

    /**
     * Click handling is left to subclasses.
     */
    abstract protected void onViewClicked(View v);

    /**
     * Record of a pending boost; the maps only test whether a key is present.
     */
    static class CleanTask {
        String key;
        ResultCallback2 callback;

        CleanTask(String k, ResultCallback2 c) {
            key = k;
            callback = c;
        }
    }
}
