/*
 * Drives a charging lock-screen centre view that shows the time, the weather and the battery's
 * charging state, and attaches either a news or an ads panel, a pendant and a low-memory "speed up
 * charging" prompt. Listener callbacks store the latest data and post numbered messages to
 * commonHandler, whose codes match the cases of onMessage, where the screen is actually updated.
 * Startup is ordered: the constructor inflates views, handleMessage code 3 sets activityReady, and
 * only then does message 22 run loadLater, which registers the listeners and calls requestNews.
 * handleMessage takes a separate set of codes (0 to 4) for pull progress, refresh results,
 * activity readiness and screen events. The power flag pendingFlagX, the attached-news flag
 * pendingFlagQ and newsPulled are shared by updateBattery, updateNewsView and
 * showOrHideTimeWeather to choose which layouts are visible.
 */
package unnamed;

import android.content.Context;
import android.graphics.Paint;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.qihoo360.chargescreensdk.control.GlobalManagerLocal;

/**
 * 快报视图
 */
public class CenterScreenView2 extends CenterScreenView implements ScreenEventListener, ScreenStateListener,
    MessageListener, LifecycleListener, TimeListener {
	// 新闻视图
	private View newsView = null;

	/**
	 * Latest weather from onWeatherChanged, read by updateWeather and by both weather click
	 * handlers for the city name.
	 */
	private WeatherInfo weatherInfo = null;

	/**
	 * Latest non-null battery snapshot; updateBattery does nothing while it is null, and message
	 * 25 reads its level.
	 */
	private BatteryInfo batteryInfo = null;

	/**
	 * Latest memory reading; checkLowMemory compares its mem percentage with the threshold.
	 */
	private MemoryInfo memoryInfo = null;

	/**
	 * Set when power is connected and the level is below 100, cleared on unplug; at level 100 it
	 * selects the trickle-charge texts, and with batterySmallClicked it selects the rocket view
	 * over the small battery.
	 */
	private boolean batteryDraining = false;

	/**
	 * Time in ms when level 100 was first seen after charging below 100; zero means not recorded
	 * yet, and a drop below 100 resets it.
	 */
	private long fullChargeTime = 0;

	/**
	 * True while handleMessage reports arg1 equal to arg2 (or code 1); while true, refresh-success
	 * messages (code 2) are ignored.
	 */
	private boolean batteryFull = false;

	/**
	 * Keeps the full-charge sound to one play; cleared when the level drops below 100 or power is
	 * unplugged.
	 */
	private boolean fullAlertPlayed = false;

	/**
	 * True once the news panel is pulled past 20% or fully; it hides the small battery views and
	 * switches to the smallest time display.
	 */
	private boolean newsPulled = false;

	/**
	 * Set once by handleMessage code 3; requestNews and loadLater return early until then.
	 */
	private boolean activityReady = false;

	/**
	 * Views are inflated here, but data listeners are registered only after activity-ready
	 * arrives.
	 */
	public CenterScreenView2(Context context) {
		super(context);
		inflateAndInitViews();
	}

	/**
	 * Chooses news (1), ads (2) or nothing (-1), sets the matching panel flags and loads the view
	 * asynchronously; the callback passes it to onViewClicked, which posts message 6 so
	 * updateNewsView attaches it.
	 */
	private void requestNews() {
		if (!activityReady) {
			return;
		}
		Logger4.logDebug(TAG, "requestNews"); //$NON-NLS-1$
		Context screenContext = getContext();
		// Message 19 compares against lastScreenOnTime to drop refresh requests that arrive within
		// 2 s of this one.
		lastNetworkCheckTime = System.currentTimeMillis();
		lastScreenOnTime = lastNetworkCheckTime;
		// The network counts as good only when the bitwise AND is positive: 6 & 2 = 2 passes, 4 &
		// 2 = 0 fails.
		boolean hasGoodNetwork = (SecurityAppManager.getCleanCount() & ChargeCondition.getNetMask(screenContext)) > 0;
		if (hasGoodNetwork) {
			Logger4.logDebug(TAG, "good network --> [OK]"); //$NON-NLS-1$
			StatisticsReporter.reportEvent(303, 1);
		}
		boolean newsEnabled = ChargeScreenSettings.getSettingNews(screenContext) == 1
		    && ChargeCondition.shouldShowNews(screenContext);
		// With the news setting off while news could be shown, message 20 runs showNewsGuide 1 s
		// later.
		if (ChargeScreenSettings.getSettingNews(screenContext) != 1 && ChargeCondition.shouldShowNews(screenContext)) {
			commonHandler.sendEmptyMessageDelayed(20, 1000);
		}
		// 1: news screen, 2: ads screen, -1: nothing
		int flipType = -1;
		if (hasGoodNetwork && !newsEnabled) {
			Logger4.logDebug(TAG, "only ads --> MAIN_SCREEN_ADS"); //$NON-NLS-1$
			flipType = 2;
			pendingFlagR = true;
		} else if (hasGoodNetwork && newsEnabled) {
			Logger4.logDebug(TAG, "both and more than two days"); //$NON-NLS-1$
			// With both available, the parity of the current second decides: 13,100 ms gives
			// second 13, odd, so news; 12,345 ms gives 12, even, so ads.
			if (System.currentTimeMillis() / 1000 % 2 == 1) {
				Logger4.logDebug(TAG, "both --> MAIN_SCREEN_NEWS"); //$NON-NLS-1$
				flipType = 1;
			} else {
				Logger4.logDebug(TAG, "both --> MAIN_SCREEN_ADS"); //$NON-NLS-1$
				flipType = 2;
				pendingFlagR = true;
			}
		} else if (!hasGoodNetwork && newsEnabled) {
			Logger4.logDebug(TAG, "only news --> MAIN_SCREEN_NEWS"); //$NON-NLS-1$
			flipType = 1;
		} else {
			Logger4.logDebug(TAG, "no news or ads"); //$NON-NLS-1$
		}
		if (flipType == 1) {
			pendingFlagS = true;
			pendingFlagR = false;
			StatisticsReporter.reportEvent(48, 1);
		} else if (flipType == 2) {
			pendingFlagR = true;
			pendingFlagS = false;
			StatisticsReporter.reportEvent(50, 1);
		}
		// This also covers -1, so with neither news nor ads pendingFlagS ends true and
		// pendingFlagR false.
		if (flipType != 2) {
			pendingFlagS = true;
			pendingFlagR = false;
		}
		// Both branches differ only in the type passed to NewsViewFactory.load; nothing is loaded
		// for -1.
		if (flipType == 2) {
			StatisticsReporter.reportEvent(301, 1);
			NewsViewFactory.load(screenContext, flipType, new ViewCallback.Listener() {
				@Override
				public void onNewsViewCreated(View newsView) {
					Logger4.logDebug(TAG, "newinit --> onNewsViewCreated 2"); //$NON-NLS-1$
					onViewClicked(newsView);
				}
			});
		} else if (flipType == 1) {
			StatisticsReporter.reportEvent(301, 1);
			NewsViewFactory.load(screenContext, flipType, new ViewCallback.Listener() {
				@Override
				public void onNewsViewCreated(View newsView) {
					Logger4.logDebug(TAG, "newinit --> onNewsViewCreated 2"); //$NON-NLS-1$
					onViewClicked(newsView);
				}
			});
		}
		// The static ChargeCondition.netMask is set to 1 after every run that passes the
		// activityReady check, whatever was chosen.
		ChargeCondition.netMask = 1;
	}

	private void inflateAndInitViews() {
		Logger4.logDebug(TAG, "sendMessage --> MSG_GLOBAL_23"); //$NON-NLS-1$
		// Message 23 is a fallback: loadLater removes it, so ScreenRegistry.notifyStateRefresh
		// runs from here only if loadLater has not run within 5 s.
		commonHandler.sendEmptyMessageDelayed(23, 5000);
		final Context screenContext = getContext();
		// The layout must be inflated into this view before initViews looks up its children;
		// either weather root may be absent, hence the null checks below.
		inflate(screenContext, ResourceIds4.Layouts.chargeactivity_centerview_ms, this);
		initViews();
		if (timeWeatherRoot != null) {
			timeWeatherRoot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CenterScreenView.isClickTooFrequent()) {
						return;
					}
					// City starts empty, so the page still opens without weather data; only a null
					// area name skips it.
					String City = "";
					if (weatherInfo != null && weatherInfo.weather != null) {
						City = weatherInfo.weather.getAreaName();
					}
					if (City != null) {
						// The URL carries the device id, app key, version name and city; the page
						// opens, and event 408 is reported, only when an event listener is
						// registered.
						String uri = "http://m.weather.example/weather?u=" + DeviceIdUtils.getUniqueId(screenContext) //$NON-NLS-1$
						    + "&sign=" + SecurityAppManager.getAppKey() + "&sdkv=3&version=" //$NON-NLS-1$ $NON-NLS-2$
						    + VersionUtils2.getVersionName(screenContext) + "&city=" + City; //$NON-NLS-1$
						PageLauncher eventListener = SecurityAppManager.getEventListener();
						if (eventListener != null) {
							eventListener.startSimpleWebViewPage(screenContext, uri);
							StatisticsReporter.reportEvent(408, 1);
						}
					}
				}
			});
		}
		if (timeWeatherRootSmall != null) {
			timeWeatherRootSmall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same behaviour as the large weather root, for the small layout.
					Logger4.logDebug(TAG, "mWeatherRootSmall:"); //$NON-NLS-1$
					if (CenterScreenView.isClickTooFrequent()) {
						return;
					}
					String City = "";
					if (weatherInfo != null && weatherInfo.weather != null) {
						City = weatherInfo.weather.getAreaName();
					}
					if (City != null) {
						String uri = "http://m.weather.example/weather?u=" + DeviceIdUtils.getUniqueId(screenContext) //$NON-NLS-1$
						    + "&sign=" + SecurityAppManager.getAppKey() + "&sdkv=3&version=" //$NON-NLS-1$ $NON-NLS-2$
						    + VersionUtils2.getVersionName(screenContext) + "&city=" + City; //$NON-NLS-1$
						PageLauncher eventListener = SecurityAppManager.getEventListener();
						if (eventListener != null) {
							eventListener.startSimpleWebViewPage(screenContext, uri);
							StatisticsReporter.reportEvent(408, 1);
						}
					}
				}
			});
		}
		GlobalManagerLocal.postEvent(this);
	}

	/**
	 * Runs from message 22, 100 ms after activity-ready, registering with the weather, time,
	 * battery, screen and news registries before requesting news, so later changes arrive through
	 * the callbacks.
	 */
	private void loadLater() {
		if (!activityReady) {
			return;
		}
		Logger4.logDebug(TAG, "newinit --> loadLater centerscreen start 3"); //$NON-NLS-1$
		Context screenContext = getContext();
		WeatherIconHelper.addListener(this);
		WeatherIconHelper.requestWeather(screenContext);
		TimeWeatherRegistry.addListener(this);
		BatteryRegistry.addListener(this);
		ScreenRegistry.addListener(this);
		NewsRegistry.addListener(this);
		requestNews();
		boolean pendantEnabled = ChargeCondition.shouldShowPendant(screenContext);
		if (pendantEnabled) {
			PendantLoader.load(screenContext, new PendantCallback.Listener() {
				@Override
				public void onPendantReady() {
					// Marks the pendant available; if the screen is on, none is showing and a root
					// exists, message 3 adds it 10 ms later.
					CenterScreenView2.this.pendantEnabled = true;
					if (ChargeScreenSettings.isScreenOn(screenContext)) {
						Logger4.logDebug(TAG, "checkScreenOn show pendant"); //$NON-NLS-1$
						if (CenterScreenView2.this.pendantEnabled && !pendantShowing
						    && pendantRoot != null) {
							Logger4.logDebug(TAG, "show pendant in centerscreenview2"); //$NON-NLS-1$
							commonHandler.sendEmptyMessageDelayed(3, 10);
						}
					}
				}
			});
		}
		// Message 13, 3 s later, feeds a simulated 80% memory reading through onMemoryChanged.
		commonHandler.sendEmptyMessageDelayed(13, 3000);
		Logger4.logDebug(TAG, "newinit --> loadLater centerscreen end 4"); //$NON-NLS-1$
		rootLayout.setVisibility(View.VISIBLE);
		// Message 25 may start the big battery animation now that the root is visible.
		commonHandler.sendEmptyMessage(25);
		Logger4.logDebug(TAG, "removeMessage --> MSG_GLOBAL_23"); //$NON-NLS-1$
		// Cancels the 5 s fallback posted at construction.
		commonHandler.removeMessages(23);
	}

	/**
	 * Writes the same current time to the large, small and smallest time texts; only the two long
	 * date texts may be absent, and they differ only in the TimeFormat method used.
	 */
	private void updateTime() {
		timeText.setText(DateTimeUtils.getCurrentTime());
		if (dateLongText != null) {
			dateLongText.setText(DateTimeUtils.getMonthDay() + " " //$NON-NLS-1$
			    + DateTimeUtils.getChineseWeekday() + " " + TimeFormat.getTimeText()); //$NON-NLS-1$
		}
		timeTextSmall.setText(DateTimeUtils.getCurrentTime());
		if (dateLongTextSmall != null) {
			dateLongTextSmall.setText(DateTimeUtils.getMonthDay() + " " //$NON-NLS-1$
			    + DateTimeUtils.getChineseWeekday() + " " + TimeFormat.getTimeTextSmall()); //$NON-NLS-1$
		}
		timeTextSmallSmallText.setText(DateTimeUtils.getCurrentTime());
	}

	@Override
	public void onTimeChanged(TimeInfo timeInfo) {
		KeepAliveUtils.markAlive(getContext());
		// Remove-then-send keeps at most one pending message 11, so a burst of ticks yields one
		// updateTime and updateBattery run.
		commonHandler.removeMessages(11);
		commonHandler.sendEmptyMessage(11);
	}

	private void updateNewsView() {
		Logger4.logDebug(TAG, "updateNewsView"); //$NON-NLS-1$
		// pendingFlagQ marks the news view as attached; it is set before attaching, so later
		// message 6 calls are ignored even if a newer view was stored.
		if (newsView == null || pendingFlagQ) {
			return;
		}
		pendingFlagQ = true;
		// The ads flag is checked first, so it wins if both flags were ever set.
		if (pendingFlagR) {
			adsLayout.setVisibility(View.VISIBLE);
			adsRoot.addView(newsView);
			adsRoot.setVisibility(View.VISIBLE);
			scrollEmpty.setVisibility(View.VISIBLE);
		} else if (pendingFlagS) {
			newsLayout.setVisibility(View.VISIBLE);
			portalRoot.addView(newsView);
			portalRoot.setVisibility(View.VISIBLE);
			// The cast expects portalRoot.addView to have given the view LinearLayout params.
			LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) newsView
			    .getLayoutParams();
			int margin = (int) getResources().getDimension(
			    ResourceIds4.Dimens.chargescreen_center_portal_margin_top);
			int bottomMargin = (int) getResources().getDimension(
			    ResourceIds4.Dimens.chargescreen_center_portal_margin_bottom);
			// The portal fills the screen minus both margins: on a 1920 px screen with 120 and 80
			// px margins the height is 1720, and the width is the full screen width.
			int portalHeight = ScreenUtils.getScreenHeight(getContext()) - (margin + bottomMargin);
			int screenWidth = ScreenUtils.getScreenWidth(getContext());
			lp.height = portalHeight;
			lp.width = screenWidth;
			newsView.setLayoutParams(lp);
			ActionManager.setRefreshing(false);
		}
		// With the news view up the big battery is hidden; the rocket shows instead of the small
		// battery only while charging below 100 with the memory prompt active.
		if (batteryDraining && batterySmallClicked) {
			ChargeAnimations.fadeIn(rocketSmallRoot);
		} else {
			ChargeAnimations.fadeIn(batterySmallRoot);
		}
		ChargeAnimations.clearAndHide(chargingStageLayout);
		ChargeAnimations.clearAndHide(batteryRoot);
		showOrHideTimeWeather();
		getRootView().requestLayout();
	}

	@Override
	protected void onViewClicked(View v) {
		Logger4.logDebug(TAG, "showNewsView"); //$NON-NLS-1$
		// Null views are ignored; the view is stored and attaching is deferred to message 6, with
		// duplicates collapsed.
		if (v != null) {
			newsView = v;
			commonHandler.removeMessages(6);
			commonHandler.sendEmptyMessage(6);
		}
	}

	/**
	 * Renders the stored snapshot in order: texts by power and level, which battery layout is
	 * visible, then stage icons, dots and the full-charge sound.
	 */
	private void updateBattery() {
		if (batteryInfo != null) {
			BatteryInfo fi = batteryInfo;
			Logger4.logDebug(TAG, "onBatteryChanged " + fi.toJson()); //$NON-NLS-1$
			int hour = BatteryMath.getRemainingHours(fi);
			int min = BatteryMath.getRemainingMinutes(fi);
			batteryLevelText.setText("" + fi.level);
			batteryInner.updateLevel(fi.level);
			batterySmallLevelText.setText("" + fi.level);
			timeTextSmallSmallBattery1Text.setText("" + fi.level);
			batterySmallInner.updateLevel(fi.level);
			// Plug types 1, 2 and 4 count as connected; any other value, including 0, takes the
			// unplugged branch.
			pendingFlagX = fi.plugType == 1 || fi.plugType == 2 || fi.plugType == 4;
			Logger4.logDebug(TAG, "onBatteryChanged isPowerConnected " + pendingFlagX); //$NON-NLS-1$
			Logger4.logDebug(TAG, "onBatteryChanged mNewsViewShowing " + pendingFlagQ); //$NON-NLS-1$
			if (pendingFlagX) {
				Logger4.logDebug(TAG, "onBatteryChanged 1"); //$NON-NLS-1$
				if (fi.level == 100) {
					// batteryDraining false at 100 means the battery was never seen below 100
					// while connected, for example plugged in already full, so it shows full at
					// once.
					if (!batteryDraining) {
						Logger4.logDebug(TAG, "battery is full when show"); //$NON-NLS-1$
						batteryRemainText.setText("已充满");
						batteryRemainSmallText.setText("");
						batterySmallInnerStatusText.setText("已充满");
					} else {
						Logger4.logDebug(TAG, "battery juanliu running"); //$NON-NLS-1$
						if (fullChargeTime == 0) {
							Logger4.logDebug(TAG, "battery record full time"); //$NON-NLS-1$
							fullChargeTime = System.currentTimeMillis();
						}
						// Trickle lasts 10 minutes (600,000 ms): 4 minutes after first seeing 100
						// the gap is 240,000 ms and trickle text shows; from 10 minutes it shows
						// full. Math.abs keeps the gap non-negative if the clock moves back.
						long timeGapMillis = Math.abs(System.currentTimeMillis() - fullChargeTime);
						if (timeGapMillis < 600000) {
							Logger4.logDebug(TAG, "battery juanliu less than 10 minutes"); //$NON-NLS-1$
							batteryRemainText.setText(ChargeTextBuilder.getChargingRemainingText(timeGapMillis));
							batteryRemainSmallText.setText(ChargeTextBuilder.getRemainingEndText(timeGapMillis));
							batterySmallInnerStatusText.setText("正在涓流保养");
						} else {
							Logger4.logDebug(TAG, "battery juanliu more than 10 minutes"); //$NON-NLS-1$
							batteryRemainText.setText("已充满");
							batteryRemainSmallText.setText("");
							batterySmallInnerStatusText.setText("已充满");
						}
					}
				} else {
					Logger4.logDebug(TAG, "battery below 100"); //$NON-NLS-1$
					// Charging below 100 arms trickle for the next time 100 is reached, restarts
					// its clock and allows the full-charge sound again.
					batteryDraining = true;
					fullChargeTime = 0;
					fullAlertPlayed = false;
					batteryRemainText.setText(ChargeTextBuilder.buildRemainingChargeText(hour, min));
					batteryRemainSmallText.setText(ChargeTextBuilder.buildFullText(hour, min));
					batterySmallInnerStatusText.setText("正在充电");
				}
			} else {
				// Unplugging resets the per-connection flags, so event 409 and the full-charge
				// sound can occur again on the next connection.
				pendingFlagE = false;
				fullAlertPlayed = false;
				batteryDraining = false;
				batteryRemainText.setText("");
				batteryRemainSmallText.setText("");
				// If the memory prompt had swapped in the rocket, this swaps back to the battery
				// view and clears the rocket texts.
				if (batterySmallClicked) {
					ChargeAnimations.fadeIn(batteryRemainSmallText);
					ChargeAnimations.fadeIn(batterySmallInnerStatusText);
					ChargeAnimations.clearAndHide(rocketRemainSmallText);
					ChargeAnimations.clearAndHide(rocketSmallStatusText);
					rocketSmallRoot.setVisibility(View.INVISIBLE);
					batterySmallRoot.setVisibility(View.VISIBLE);
					ChargeAnimations.playScaleSwap(batterySmallRocketRoot, batterySmallBatteryRoot);
					batterySmallClicked = false;
					rocketRemainSmallText.setText("");
					rocketSmallStatusText.setText("");
				}
				if (fi.level == 100) {
					batterySmallInnerStatusText.setText("已充满");
				} else {
					batterySmallInnerStatusText.setText("未充满");
				}
			}
			// The big charging layout shows only while connected with no news view attached, and
			// only if shouldSkipGuide allows; event 409 is reported once per connection.
			if (pendingFlagX && !pendingFlagQ) {
				Logger4.logDebug(TAG, "onBatteryChanged 2"); //$NON-NLS-1$
				ChargeAnimations.clearAndHide(batterySmallRoot);
				if (shouldSkipGuide()) {
					ChargeAnimations.fadeIn(chargingStageLayout);
					ChargeAnimations.fadeIn(batteryRoot);
					if (!pendingFlagE) {
						StatisticsReporter.reportEvent(409, 1);
						pendingFlagE = true;
					}
				}
			} else {
				ChargeAnimations.clearAndHide(chargingStageLayout);
				ChargeAnimations.clearAndHide(batteryRoot);
				// Otherwise the small battery or rocket shows unless the news panel is pulled, in
				// which case both are hidden.
				if (!newsPulled) {
					if (batteryDraining && batterySmallClicked) {
						ChargeAnimations.fadeIn(rocketSmallRoot);
					} else {
						ChargeAnimations.fadeIn(batterySmallRoot);
					}
				} else {
					ChargeAnimations.clearAndHide(batterySmallRoot);
					ChargeAnimations.clearAndHide(rocketSmallRoot);
				}
			}
			if (pendingFlagX) {
				Logger4.logDebug(TAG, "onBatteryChanged 3"); //$NON-NLS-1$
				ChargeViews.setStage1Style(chargingStage1Icon, chargingStageText1, fi.level);
				ChargeViews.setStage2Style(chargingStage2Icon, chargingStageText2, fi.level);
				ChargeViews.setStage3Style(chargingStage3Icon, chargingStageText3, fi.level);
				ChargeViews.setChargeAnimation(chargingDot1, fi.level);
				ChargeViews.setChargeAnimationLow(chargingDot2, fi.level);
			} else {
				ChargeViews.setStage1Style(chargingStage1Icon, chargingStageText1, fi.level);
				ChargeViews.setStage2Style(chargingStage2Icon, chargingStageText2, fi.level);
				ChargeViews.setStage3Style(chargingStage3Icon, chargingStageText3, fi.level);
				// Unplugged, the stage styles still follow the level, but both dot animations get
				// -1.
				ChargeViews.setChargeAnimation(chargingDot1, -1);
				ChargeViews.setChargeAnimationLow(chargingDot2, -1);
			}
			// The full-charge sound plays only from hour 7 up to, but not including, hour 23. It
			// plays once until the level drops below 100 or power is unplugged.
			if (fi.level == 100 && pendingFlagX && !fullAlertPlayed
			    && ChargeScreenSettings.getSettingAlert(getContext()) == 1) {
				// Without a time reading the sound is skipped and fullAlertPlayed stays false, so
				// a later update tries again.
				TimeInfo timeInfo = TimeWeatherRegistry.getTime();
				if (timeInfo != null) {
					int hour24 = timeInfo.hour;
					if (hour24 >= 7 && hour24 < 23) {
						AlertSound.playAlertSound(getContext());
						fullAlertPlayed = true;
					}
				}
			}
			showOrHideTimeWeather();
			getRootView().requestLayout();
		}
	}

	@Override
	public void onBatteryChanged(BatteryInfo battery) {
		// Null is ignored; the newest snapshot replaces older ones and one pending message 10
		// renders it.
		if (battery != null) {
			batteryInfo = battery;
			commonHandler.removeMessages(10);
			commonHandler.sendEmptyMessage(10);
		}
	}

	@Override
	public void onPowerConnected() {
	}

	@Override
	public void onPowerDisconnected() {
		// Counterpart of the KeepAliveUtils.markAlive call made on every time tick.
		KeepAliveUtils.markDead(getContext());
	}

	private void showOrHideTimeWeather() {
		Logger4.logDebug(TAG, "showOrHideTimeWeather"); //$NON-NLS-1$
		// Picks one of three displays: the large time and weather while charging with no news
		// view; the small block when not pulled; only the smallest time text and its container
		// when pulled.
		if (pendingFlagX && !pendingFlagQ) {
			ChargeAnimations.fadeIn(timeWeatherRoot);
			ChargeAnimations.clearAndHide(timeWeatherRootSmall);
			ChargeAnimations.clearAndHide(timeTextSmallSmallText);
			ChargeAnimations.clearAndHide(timeTextSmallSmall);
		} else {
			if (!newsPulled) {
				ChargeAnimations.clearAndHide(timeWeatherRoot);
				ChargeAnimations.fadeIn(timeWeatherRootSmall);
				ChargeAnimations.clearAndHide(timeTextSmallSmallText);
				ChargeAnimations.clearAndHide(timeTextSmallSmall);
			} else {
				ChargeAnimations.clearAndHide(timeWeatherRoot);
				ChargeAnimations.clearAndHide(timeWeatherRootSmall);
				ChargeAnimations.fadeIn(timeTextSmallSmallText);
				ChargeAnimations.fadeIn(timeTextSmallSmall);
			}
		}
	}

	private void updateWeather() {
		if (weatherInfo != null) {
			// Expects fi.weather to be non-null, since its temperature is read directly.
			WeatherInfo fi = weatherInfo;
			weatherIcon.setImageResource(WeatherIconHelper.getImgId(fi));
			weatherText.setText(fi.weather.getTemperature() + "\u2103"); //$NON-NLS-1$
			// OR-ing the underline flag keeps the paint's existing flags.
			weatherText.getPaint().setFlags(weatherText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
			weatherIconSmall.setImageResource(WeatherIconHelper.getImgId(fi));
			weatherTextSmall.setText(fi.weather.getTemperature() + "\u2103"); //$NON-NLS-1$
			weatherTextSmall.getPaint().setFlags(weatherTextSmall.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
			// Event 18 is reported once per view; pendingFlagW records that weather is shown.
			if (!pendingFlagA) {
				pendingFlagA = true;
				StatisticsReporter.reportEvent(18, 1);
			}
			pendingFlagW = true;
			weatherText.setVisibility(View.VISIBLE);
			weatherIcon.setVisibility(View.VISIBLE);
			weatherTextSmall.setVisibility(View.VISIBLE);
			weatherIconSmall.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onWeatherChanged(WeatherInfo weatherInfo) {
		if (weatherInfo != null) {
			this.weatherInfo = weatherInfo;
			// Earlier message 7s are not removed, so several may queue; each renders whatever
			// weather was stored last.
			commonHandler.sendEmptyMessageDelayed(7, 200);
		}
	}

	@Override
	public void onMessage(Message msg) {
		// These codes are separate from those handleMessage receives, even where the numbers
		// coincide.
		switch (msg.what) {
		case 2:
			Logger4.logDebug(TAG, "handleMessage --> MSG_GLOBAL_2"); //$NON-NLS-1$
			if (slideText != null) {
				slideText.setShimmering(false);
			}
			break;
		case 3:
			Logger4.logDebug(TAG, "handleMessage --> MSG_GLOBAL_3"); //$NON-NLS-1$
			// The pendant is added at most once; message 1 reveals it with a flip 2 s later, and
			// event 102 is reported.
			if (pendantShowing == false) {
				View pendant = PendantLoader.createView(getContext());
				if (pendant != null) {
					pendantShowing = true;
					pendantRoot.addView(pendant);
					commonHandler.sendEmptyMessageDelayed(1, 2000);
					StatisticsReporter.reportEvent(102, 1);
				}
			}
			break;
		case 1:
			Logger4.logDebug(TAG, "handleMessage --> MSG_GLOBAL_1"); //$NON-NLS-1$
			pendantRoot.setVisibility(View.VISIBLE);
			ChargeAnimations.playFlipIn(pendantRoot);
			break;
		case 4:
			Logger4.logDebug(TAG, "handleMessage --> MSG_GLOBAL_4"); //$NON-NLS-1$
			if (chargingGuardRoot != null) {
				// A 500 ms decelerating fade from opaque to transparent; the previous animation is
				// cleared first.
				Animation alpha = new AlphaAnimation(1.0f, 0.0f);
				alpha.setDuration(500);
				alpha.setInterpolator(new DecelerateInterpolator());
				chargingGuardRoot.clearAnimation();
				chargingGuardRoot.startAnimation(alpha);
				chargingGuardRoot.setVisibility(View.GONE);
			}
			break;
		case 7:
			Logger4.logDebug(TAG, "handleMessage --> MSG_WEATHER_CHANGE"); //$NON-NLS-1$
			updateWeather();
			break;
		case 11:
			Logger4.logDebug(TAG, "handleMessage --> MSG_TIME_CHANGE"); //$NON-NLS-1$
			updateTime();
			updateBattery();
			break;
		case 10:
			Logger4.logDebug(TAG, "handleMessage --> MSG_BATTERY_CHANGE"); //$NON-NLS-1$
			updateBattery();
			break;
		case 16:
			ChargeAnimations.playShakeOff(portalRoot);
			break;
		case 24:
			Logger4.logDebug(TAG, "handleMessage --> MSG_GLOBAL_24"); //$NON-NLS-1$
			// msg.obj must be a non-null Integer; 0 shows the generic text, positive shows the
			// count (3 gives "杀掉3个耗电进程"), and a negative code keeps the old text but still shows
			// the tip and hides the remaining-charge text.
			int code = (Integer) msg.obj;
			if (code == 0) {
				boltTipsText.setTextFlags(0);
				boltTipsText.setText("已杀掉后台耗电进程");
				boltTipsText.startScroll();
			} else if (code > 0) {
				boltTipsText.setTextFlags(0);
				boltTipsText.setText("杀掉" + code + "个耗电进程");
				boltTipsText.startScroll();
			}
			boltTipsText.setVisibility(View.VISIBLE);
			batteryRemainText.setVisibility(INVISIBLE);
			break;
		case 6:
			Logger4.logDebug(TAG, "handleMessage --> MSG_SHOW_NEWSVIEW"); //$NON-NLS-1$
			updateNewsView();
			break;
		case 14:
			checkLowMemory();
			break;
		case 12:
			ChargeAnimations.playHeartbeat(rocketView);
			break;
		case 13: {
			// simulated memory reading
			MemoryInfo debugMemoryInfo = new MemoryInfo();
			// 80 is the percentage given to onMemoryChanged, which acts only while power is
			// connected.
			debugMemoryInfo.mem = 80;
			onMemoryChanged(debugMemoryInfo);
			MemoryUtils.getAvailMemoryPercent(getContext());
			MemoryUtils.getTotalMemoryGb(getContext());
			break;
		}
		case 17:
			// The preference is set before the guide shows, so the portal guide appears once while
			// that preference holds; message 16 shakes the portal 2 s later.
			if (!PrefUtil.getPrefBoolean(getContext(),
			    "NEW_SHAREDPREF_KEY_GUIDE_PORTAL", false)) { //$NON-NLS-1$
				PrefUtil.setPrefBoolean(getContext(),
				    "NEW_SHAREDPREF_KEY_GUIDE_PORTAL", true); //$NON-NLS-1$
				commonHandler.sendEmptyMessageDelayed(16, 2000);
				newsGuideMask.setVisibility(View.VISIBLE);
			}
			break;
		case 18:
			newsGuideMask.setVisibility(View.GONE);
			break;
		case 19:
			Logger4.logDebug(TAG, "handleMessage --> MSG_GLOBAL_19"); //$NON-NLS-1$
			// A screen refresh within 2 s of the last request or refresh is dropped: 1,500 ms
			// after it is ignored, 2,000 ms is not.
			if (Math.abs(System.currentTimeMillis() - lastScreenOnTime) >= 2000) {
				if (ChargeCondition.getNetMask(getContext()) != 1) {
				}
				lastScreenOnTime = System.currentTimeMillis();
				// With a news view attached the content is refreshed; otherwise a fresh news or
				// ads choice is made.
				if (pendingFlagQ) {
					// 刷新
					ActionManager.manualRefresh();
				} else {
					requestNews();
				}
			}
			break;
		case 20:
			showNewsGuide();
			break;
		case 22:
			loadLater();
			break;
		case 23:
			Logger4.logDebug(TAG, "handleMessage --> MSG_GLOBAL_23"); //$NON-NLS-1$
			ScreenRegistry.notifyStateRefresh();
			break;
		case 25:
			Logger4.logDebug(TAG, "handleMessage --> MSG_GLOBAL_25"); //$NON-NLS-1$
			if (batteryInfo != null) {
				// The big battery animation starts only below 100, while no news guide was added
				// in this view, shouldSkipGuide allows and the screen is on.
				if (batteryInfo.level < 100 && !pendingFlagZ && shouldSkipGuide()
				    && ChargeScreenSettings.isScreenOn(getContext())) {
					startBigBatteryAnim();
					startDotGuide();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMessage(Message msg) {
		int what = msg.what;
		final int arg1 = msg.arg1;
		final int arg2 = msg.arg2;
		if (what == 0) {
			Logger4.logDebug(TAG, "onMessageReceived arg1 --> " + msg.arg1); //$NON-NLS-1$
			Logger4.logDebug(TAG, "onMessageReceived arg2 --> " + msg.arg2); //$NON-NLS-1$
			// Float division: arg1 30 of arg2 100 gives 0.3, above 0.2, so pulled; 15 of 100 gives
			// 0.15, not pulled. 0 of 0 gives NaN, which fails the comparison.
			float ratio = (float) arg1 / (float) arg2;
			if (arg1 >= 0) {
				if (ratio > 0.2) {
					newsPulled = true;
					if (newsGuideMask.getVisibility() == View.VISIBLE) {
						commonHandler.sendEmptyMessage(18);
					}
				} else {
					newsPulled = false;
				}
				updateBattery();
			}
			// Runs even for negative arg1, so batteryFull is always updated and updateBattery runs
			// again.
			if (arg1 == arg2) {
				batteryFull = true;
			} else {
				batteryFull = false;
			}
			updateBattery();
		} else if (what == 1) {
			// A full pull is treated as fully pulled and fully open before ActionManager is
			// paused.
			newsPulled = true;
			batteryFull = true;
			updateBattery();
			ActionManager.pause();
		} else if (what == 2) {
			// A refresh success is handled once per view through pendingFlagT, and not while
			// batteryFull is set.
			if (!pendingFlagT && !batteryFull) {
				pendingFlagT = true;
				Logger4.logFormat(TAG, "MSG_REFRESH_SUCCESS %d %d %d %d", arg1, arg2, //$NON-NLS-1$
				    pendingFlagS ? 1 : 0, pendingFlagR ? 1 : 0);
				if (pendingFlagR) {
					if (arg2 > 0) {
						StatisticsReporter.reportEvent(51, 1);
					}
				} else if (pendingFlagS) {
					// The portal guide (message 17) and event 49 need arg1 0, arg2 above 4 and
					// rightScreen false: arg2 5 passes, 4 does not.
					if (arg1 == 0 && arg2 > 4 && !rightScreen) {
						commonHandler.sendEmptyMessage(17);
						StatisticsReporter.reportEvent(49, 1);
						if (portalRoot != null && portalRoot.getVisibility() == View.INVISIBLE) {
						}
						Logger4.logDebug(TAG, "good! show news hahaha"); //$NON-NLS-1$
					} else {
						Logger4.logDebug(TAG, "oops! do not show news");
					}
				}
			}
		} else if (what == 3) {
			if (!activityReady) {
				// Only the first activity-ready starts loading; repeats are ignored.
				activityReady = true;
				// Start load later
				Logger4.logDebug(TAG, "newinit --> centerscreen MSG_ACTIVITY_READY"); //$NON-NLS-1$
				commonHandler.sendEmptyMessageDelayed(22, 100);
			}
		} else if (what == 4) {
			// 屏幕开关刷新
			commonHandler.removeMessages(19);
			// Screen events within 10 ms of each other yield a single message 19.
			commonHandler.sendEmptyMessageDelayed(19, 10);
		}
	}

	/**
	 * Switches the small battery to the "speed up charging" rocket prompt when memory use is at or
	 * above the threshold and the battery is below 100 or unknown; threshold 75 with the simulated
	 * 80 passes.
	 */
	private void checkLowMemory() {
		if (memoryInfo != null) {
			int memPercent = memoryInfo.mem;
			int MemoryCleanThreshold = SecurityAppManager.getMaxCount();
			Logger4.logDebug(TAG, "MemoryCleanThreshold = " + MemoryCleanThreshold); //$NON-NLS-1$
			if (memPercent >= MemoryCleanThreshold) {
				BatteryInfo fi = BatteryRegistry.getBatteryData();
				if (fi == null || fi.level < 100) {
					long lastAlertTime = 0;
					lastAlertTime = PrefUtil
					    .getPrefLong(getContext(), "NEW_SHAREDPREF_KEY_LAST_LOW_MEMORY", 0); //$NON-NLS-1$
					long currentTime = System.currentTimeMillis();
					// Needs at least 5 s since startTime and 24 h (86,400,000 ms) since the last
					// saved prompt; a prompt 23 h ago blocks it.
					if (Math.abs(currentTime - startTime) >= 5000) {
						if (Math.abs(currentTime - lastAlertTime) >= 24 * 60 * 60 * 1000) {
							// The prompt only replaces a visible small battery; otherwise no time
							// is saved, so a later reading can try again.
							if (batterySmallRoot.getVisibility() == View.VISIBLE) {
								try {
									rocketRemainSmallText.setText("后台有耗电进程"); //$NON-NLS-1$
									rocketSmallStatusText.setText("点击加速充电"); //$NON-NLS-1$
								} catch (Exception e) {
								}
								Logger4.logDebug(TAG, "mBatteryRootSmall.getVisibility() == VISIBLE"); //$NON-NLS-1$
								// batterySmallClicked makes updateBattery and updateNewsView show
								// the rocket while charging below 100, until unplugging resets it.
								batterySmallClicked = true;
								PrefUtil.setPrefLong(getContext(),
								    "NEW_SHAREDPREF_KEY_LAST_LOW_MEMORY", currentTime); //$NON-NLS-1$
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
								// Message 12 starts the rocket heartbeat 2 s after the swap.
								commonHandler.sendEmptyMessageDelayed(12, 2000);
							} else {
								Logger4.logDebug(TAG, "mBatteryRootSmall.getVisibility() != VISIBLE"); //$NON-NLS-1$
							}
						}
					}
				}
			}
		}
	}

	private void showNewsGuide() {
		// 显示新闻引导逻辑
		Logger4.logDebug(TAG, "showNewsGuide"); //$NON-NLS-1$
		// The saved count and last time allow at most two showings; once the count reaches 2 the
		// count ≤ 1 check fails for good.
		long newsGuideCount = PrefUtil.getPrefLong(getContext(),
		    "NEW_SHAREDPREF_KEY_NEWSGUIDE_COUNT", 0); //$NON-NLS-1$
		if (newsGuideCount <= 1) {
			long newsGuideLastTime = PrefUtil.getPrefLong(getContext(),
			    "NEW_SHAREDPREF_KEY_NEWSGUIDE_LASTTIME", 0); //$NON-NLS-1$
			long currentTime = System.currentTimeMillis();
			// The first call only starts the clock and shows nothing.
			if (newsGuideLastTime == 0) {
				PrefUtil.setPrefLong(getContext(), "NEW_SHAREDPREF_KEY_NEWSGUIDE_LASTTIME", //$NON-NLS-1$
				    currentTime);
				Logger4.logDebug(TAG, "showNewsGuide first time check"); //$NON-NLS-1$
			} else {
				// Two days is 172,800,000 ms, which fits in an int.
				if (Math.abs(currentTime - newsGuideLastTime) < 1000 * 60 * 60 * 24 * 2) {
					// 2天内
					Logger4.logDebug(TAG, "showNewsGuide time check in 2 days"); //$NON-NLS-1$
				} else {
					// First showing, at least 2 days after the clock started; the count and time
					// are saved even if the container is missing.
					if (newsGuideCount == 0) {
						if (!guildStart) {
							Logger4.logDebug(TAG, "showNewsGuide time check after 2 days and first time show"); //$NON-NLS-1$
							PrefUtil.setPrefLong(getContext(),
							    "NEW_SHAREDPREF_KEY_NEWSGUIDE_COUNT", 1); //$NON-NLS-1$
							PrefUtil.setPrefLong(getContext(),
							    "NEW_SHAREDPREF_KEY_NEWSGUIDE_LASTTIME", currentTime); //$NON-NLS-1$
							if (newsGuideContainer != null) {
								NewsGuideView ng = new NewsGuideView(getContext());
								newsGuideContainer.addView(ng);
								pendingFlagZ = true;
							}
						}
					} else if (Math.abs(currentTime - newsGuideLastTime) > 1000 * 60 * 60 * 24 * 7
					    && !guildStart) {
						// Second showing needs over 7 days (604,800,000 ms) since the first.
						Logger4.logDebug(TAG, "showNewsGuide time check after 7 days and second time show"); //$NON-NLS-1$
						PrefUtil.setPrefLong(getContext(),
						    "NEW_SHAREDPREF_KEY_NEWSGUIDE_COUNT", 2); //$NON-NLS-1$
						PrefUtil.setPrefLong(getContext(),
						    "NEW_SHAREDPREF_KEY_NEWSGUIDE_LASTTIME", currentTime); //$NON-NLS-1$
						if (newsGuideContainer != null) {
							NewsGuideView ng = new NewsGuideView(getContext());
							newsGuideContainer.addView(ng);
							pendingFlagZ = true;
						}
					}
					Logger4.logDebug(TAG, "showNewsGuide =");
					Logger4.logDebug(TAG, "showNewsGuide -");
				}
			}
		}
	}

	@Override
	public void onMemoryChanged(MemoryInfo memoryInfo) {
		// Readings still replace memoryInfo while unplugged, but are processed only while power is
		// connected.
		if (memoryInfo != null) {
			this.memoryInfo = memoryInfo;
			if (pendingFlagX) {
				long total = PrefUtil.getPrefLong(getContext(),
				    "NEW_SHAREDPREF_KEY_MEMORY_TOTAL", -1); //$NON-NLS-1$
				// -1 means no total stored yet, so total memory is measured only once.
				if (total == -1) {
					long totalByGb = MemoryUtils.getTotalMemoryGb(getContext());
					PrefUtil.setPrefLong(getContext(), "NEW_SHAREDPREF_KEY_MEMORY_TOTAL", //$NON-NLS-1$
					    totalByGb);
				}
				int memoryPercent = memoryInfo.mem;
				Logger4.logDebug(TAG, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx"); //$NON-NLS-1$
				Logger4.logFormat(TAG, "memory ---------------->         %d         <------", //$NON-NLS-1$
				    memoryPercent);
				Logger4.logDebug(TAG, "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx"); //$NON-NLS-1$
				// The stored preference is the level derived from the percentage, not the raw
				// percentage.
				int memoryLevel = MemoryUtils.toMemoryLevel(memoryPercent);
				PrefUtil.setPrefLong(getContext(), "NEW_SHAREDPREF_KEY_MEMORY_PERCENT", //$NON-NLS-1$
				    memoryLevel);
				// Message 14 runs checkLowMemory on the reading just stored.
				commonHandler.sendEmptyMessage(14);
			}
		}
	}
}
