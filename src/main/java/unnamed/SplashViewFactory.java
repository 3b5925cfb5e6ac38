/*
 * Builds the splash ad view for the source that SourceSelector picks and routes its events to one
 * caller listener. createSplashView chooses the source, or NEW_USER when newUserOnly is set, and
 * constructs the matching inner view. Each inner constructor checks its keys, sets the host
 * adView's visibility and starts that source's ad. It wraps the ad with a listener that records
 * the stub's load result in AdSourceRegistry before forwarding the event. The inner views share
 * the context, container, adView, listener and priority given at construction. The GDT, Baidu and
 * Toutiao views need an Activity context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.toutiao.mobad.Splash.AdSplash;
import com.toutiao.mobad.Splash.AdSplashListener;

final class SplashViewFactory {

	private final Context context;
	private final ViewGroup container;
	private final View adView;
	private SplashView2.SplashListener listener;
	/**
	 * Passed to each view's ad loader. The hasCachedPriority argument of createSplashView only
	 * steers source selection.
	 */
	private int priority = -1;
	/**
	 * Fixed at construction: true for any context that is not an Activity, and passed to source
	 * selection.
	 */
	private boolean isNonActivity;
	/**
	 * Defaults to false. When true, createSplashView skips selection and uses NEW_USER.
	 */
	private boolean newUserOnly = false;
	/**
	 * Defaults to false and is passed to source selection, which also logs it.
	 */
	private boolean interstitial = false;

	SplashViewFactory(Context context, ViewGroup container, View adView, SplashView2.SplashListener listener, int priority) {
		this.context = context;
		this.container = container;
		this.adView = adView;
		this.listener = listener;
		this.priority = priority;
		isNonActivity = !(context instanceof Activity);
	}


	/**
	 * Returns null when no source is selected or the source has no case below. A view that is
	 * built but not valid is still returned, after listener.onNoAd(-404) has been called.
	 */
	@Nullable
	SplashView2 createSplashView(int hasCachedPriority) {
		Logger2.debug("generateSplashAdView() priority = " + hasCachedPriority + " isInterstitial = " + interstitial);
		MSSource src;
		// With newUserOnly set, no rotation state in SharedPreferences is read or advanced.
		if (newUserOnly) {
			src = MSSource.NEW_USER;
		} else {
			src = SourceSelector.selectSource(ADStyle.STYLE_SPLASH, isNonActivity, interstitial, hasCachedPriority);
			// When selection returns NEW_USER, selection runs once more. Because pickSource has
			// already advanced the rotation, this can yield another source, but a second NEW_USER
			// is kept.
			if (src == MSSource.NEW_USER) {
				src = SourceSelector.selectSource(ADStyle.STYLE_SPLASH, isNonActivity, interstitial, hasCachedPriority);
			}
		}

		Logger2.debug("src = " + src);

		SplashView2 spv = null;
		if (src != null) {
			// Sources with no case below leave spv null, and the caller gets null with no
			// callback.
			switch (src) {
				case GDT:
					spv = new GdtSplashView();
					break;
				case BAIDU:
					spv = new BaiduSplashView();
					break;
				case TOUTIAO:
					spv = new ToutiaoSplashView();
					break;
				case GDT_NATIVE:
					spv = new GdtNativeSplashView();
					break;
				case NEW_USER:
					spv = new NewUserSplashView();
					break;
				case TORCH_NATIVE:
					spv = new TorchNativeSplashView();
					break;
				case TORCH_ICON:
					spv = new TorchIconSplashView();
					break;
				case DOTTING_ICON:
					spv = new DottingIconSplashView();
					break;
				case WDJ_ICON:
					spv = new WdjIconSplashView();
					break;
				default:
					break;
			}
		}
		Logger2.debug("generateSplashAdView: spvi = " + spv + ((spv==null)?"":", loaded = " + spv.isLoaded()));
		// -404 is reported only for a view that was built but is invalid. Invalid views never
		// started a request, so no source callback follows. A null result gets no callback, so
		// callers must check the return value too.
		if (null != spv && !spv.isLoaded() && null != listener) {
			listener.onNoAd(-404);
		}
		return spv;
	}


	/**
	 * Icon splash for the Wdj source. The splash key becomes sourceName and the icon key becomes
	 * sourceId; both must be non-empty before anything is shown or requested.
	 */
	class WdjIconSplashView extends AdItemBase implements SplashView2 {

		WdjIconSplashView() {
			sourceName = AdSourceRegistry.WdjAdIds.getSplashKey();
			sourceId = AdSourceRegistry.WdjAdIds.getIconKey();
			Logger2.debug("SPV_WDJ_ICON: pageScene = " + sourceId + ", subPageScene = " + sourceName);
			if (isValid()) {
				adView.setVisibility(View.VISIBLE);
				// The wrapping listener records the stub as loaded or not under sourceName before
				// forwarding. The registry is therefore updated even when the caller listener is
				// null.
				new WdjIconSplashAd(context, container, adView, sourceId, sourceName, new SplashView2.SplashListener() {
					@Override
					public void onAdDismiss() {
						if (null != listener) {
							listener.onAdDismiss();
						}
					}

					@Override
					public void onNoAd(int i) {
						Logger2.debug("SPV_WDJ_ICON onNoAD:" + i);
						AdSourceRegistry.markAdStubLoaded(sourceName, false);
						if (null != listener) {
							listener.onNoAd(i);
						}
					}

					@Override
					public void onAdLoaded(MSSource msSource) {
						AdSourceRegistry.markAdStubLoaded(sourceName, true);
						if (null != listener) {
							listener.onAdLoaded(msSource);
						}
					}

					@Override
					public void onAdShow() {
						if (null != listener) {
							listener.onAdShow();
						}
					}

					@Override
					public void onCountdown(long l) {
						if (null != listener) {
							listener.onCountdown(l);
						}
					}
				}, priority);
			}
		}

		@Override
		public boolean isLoaded() {
			// Reports key validity, not whether an ad arrived, so it is true as soon as a valid
			// view is constructed.
			return isValid();
		}

		public boolean isValid() {
			return !TextUtils.isEmpty(sourceName) && !TextUtils.isEmpty(sourceId);
		}
	}

	/**
	 * Same shape as the Wdj icon view, but with Dotting keys and DottingIconAdView as the loader.
	 */
	class DottingIconSplashView extends AdItemBase implements SplashView2 {

		DottingIconSplashView() {
			sourceName = AdSourceRegistry.DottingAdIds.getSplashKey();
			sourceId = AdSourceRegistry.DottingAdIds.getIconKey();
			Logger2.debug("SPV_DOTTING_ICON: pageScene = " + sourceId + ", subPageScene = " + sourceName);
			if (isValid()) {
				adView.setVisibility(View.VISIBLE);
				// Load results are recorded under sourceName, the splash key, not under the icon
				// key in sourceId.
				new DottingIconAdView(context, container, adView, sourceId, sourceName, new SplashView2.SplashListener() {
					@Override
					public void onAdDismiss() {
						if (null != listener) {
							listener.onAdDismiss();
						}
					}

					@Override
					public void onNoAd(int i) {
						Logger2.debug("SPV_DOTTING_ICON onNoAD:" + i);
						AdSourceRegistry.markAdStubLoaded(sourceName, false);
						if (null != listener) {
							listener.onNoAd(i);
						}
					}

					@Override
					public void onAdLoaded(MSSource msSource) {
						AdSourceRegistry.markAdStubLoaded(sourceName, true);
						if (null != listener) {
							listener.onAdLoaded(msSource);
						}
					}

					@Override
					public void onAdShow() {
						if (null != listener) {
							listener.onAdShow();
						}
					}

					@Override
					public void onCountdown(long l) {
						if (null != listener) {
							listener.onCountdown(l);
						}
					}
				}, priority);
			}
		}

		@Override
		public boolean isLoaded() {
			return isValid();
		}

		public boolean isValid() {
			return !TextUtils.isEmpty(sourceName) && !TextUtils.isEmpty(sourceId);
		}
	}


	/**
	 * The ID is the source key (TorchIconAdIds.getIconKey), like the icon key of the other icon
	 * views.
	 */
	class TorchIconSplashView extends AdItemBase implements SplashView2 {

		TorchIconSplashView() {
			sourceId = AdSourceRegistry.TorchIconAdIds.getIconKey();
			sourceName = AdSourceRegistry.TorchIconAdIds.getSplashKey();
			Logger2.debug("SPV_TORCH_ICON: pageScene = " + sourceId + ", subPageScene = " + sourceName);
			if (isValid()) {
				adView.setVisibility(View.VISIBLE);
				// NativeIconAdView receives the same id, name and forwarding pattern as the other
				// icon views, so registry updates happen before the caller listener is called.
				new NativeIconAdView(context, container, adView, sourceId, sourceName, new SplashListener() {

					@Override
					public void onAdDismiss() {
						if (null != listener) {
							listener.onAdDismiss();
						}
					}

					@Override
					public void onNoAd(int i) {
						Logger2.debug("SPV_TORCH_ICON onNoAD:" + i);
						AdSourceRegistry.markAdStubLoaded(sourceName, false);
						if (null != listener) {
							listener.onNoAd(i);
						}
					}

					@Override
					public void onAdLoaded(MSSource msSource) {
						AdSourceRegistry.markAdStubLoaded(sourceName, true);
						if (null != listener) {
							listener.onAdLoaded(msSource);
						}
					}

					@Override
					public void onAdShow() {
						if (null != listener) {
							listener.onAdShow();
						}
					}

					@Override
					public void onCountdown(long l) {
						if (null != listener) {
							listener.onCountdown(l);
						}
					}

				}, priority);
			}
		}

		@Override
		public boolean isLoaded() {
			return isValid();
		}

		public boolean isValid() {
			return !TextUtils.isEmpty(sourceName) && !TextUtils.isEmpty(sourceId);
		}
	}

	/**
	 * Only the splash key is checked. The id passed to NativeSplashAd comes from
	 * NewUserAdIds.getDefaultKey and is not validated.
	 */
	class NewUserSplashView extends AdItemBase implements SplashView2 {

		NewUserSplashView() {
			sourceName = AdSourceRegistry.NewUserAdIds.getSplashKey();
			if (isValid()) {
				adView.setVisibility(View.VISIBLE);
				// Uses the same NativeSplashAd loader as the GDT native view, with the extra
				// trailing true that the GDT native view does not pass.
				new NativeSplashAd(context, container, adView, AdSourceRegistry.NewUserAdIds.getDefaultKey(), sourceName, new SplashListener() {

					@Override
					public void onAdDismiss() {
						if (null != listener) {
							listener.onAdDismiss();
						}
					}

					@Override
					public void onNoAd(int i) {
						Logger2.debug("NEW_USER onNoAD:" + i);
						AdSourceRegistry.markAdStubLoaded(sourceName, false);
						if (null != listener) {
							listener.onNoAd(i);
						}
					}

					@Override
					public void onAdLoaded(MSSource msSource) {
						AdSourceRegistry.markAdStubLoaded(sourceName, true);
						if (null != listener) {
							listener.onAdLoaded(msSource);
						}
					}

					@Override
					public void onAdShow() {
						if (null != listener) {
							listener.onAdShow();
						}
					}

					@Override
					public void onCountdown(long l) {
						if (null != listener) {
							listener.onCountdown(l);
						}
					}
				}, priority, true);
			}
		}

		@Override
		public boolean isLoaded() {
			return isValid();
		}

		public boolean isValid() {
			return !TextUtils.isEmpty(sourceName);
		}
	}

	/**
	 * Needs an Activity. isValid checks this before the constructor casts context, so the cast is
	 * never reached for other contexts.
	 */
	class ToutiaoSplashView extends AdItemBase implements SplashView2 {

		ToutiaoSplashView() {
			sourceName = AdSourceRegistry.ToutiaoAdIds.getSplashKey();
			if (isValid()) {
				adView.setVisibility(View.VISIBLE);
				AdSplash splash = new AdSplash(sourceName, (Activity) context, container, null);
				splash.setAdListener(new AdSplashListener() {

                });
                // The request starts only after the listener has been attached.
                splash.loadAd();
            }
        }

		@Override
		public boolean isLoaded() {
			return isValid();
		}

		public boolean isValid() {
			return !TextUtils.isEmpty(sourceName) && (context instanceof Activity);
		}
	}

	/**
	 * sourceId, the Torch default key, is only checked for validity; the loader receives
	 * sourceName alone.
	 */
	class TorchNativeSplashView extends AdItemBase implements SplashView2 {

		TorchNativeSplashView() {
			sourceId = AdSourceRegistry.TorchNativeAdIds.getDefaultKey();
			sourceName = AdSourceRegistry.TorchNativeAdIds.getSplashKey();
			Logger2.debug("SPV_TORCH_NATIVE: adPosId = " + sourceName);
			if (isValid()) {
				adView.setVisibility(View.VISIBLE);
				// TorchNativeSplashAd2 takes no separate id argument, unlike NativeSplashAd in the
				// native and new-user views.
				new TorchNativeSplashAd2(context, container, adView, sourceName, new SplashListener() {

					@Override
					public void onAdDismiss() {
						if (null != listener) {
							listener.onAdDismiss();
						}
					}

					@Override
					public void onNoAd(int i) {
						Logger2.debug("SPV_TORCH_NATIVE onNoAD:" + i);
						AdSourceRegistry.markAdStubLoaded(sourceName, false);
						if (null != listener) {
							listener.onNoAd(i);
						}
					}

					@Override
					public void onAdLoaded(MSSource msSource) {
						AdSourceRegistry.markAdStubLoaded(sourceName, true);
						if (null != listener) {
							listener.onAdLoaded(msSource);
						}
					}

					@Override
					public void onAdShow() {
						if (null != listener) {
							listener.onAdShow();
						}
					}

					@Override
					public void onCountdown(long l) {
						if (null != listener) {
							listener.onCountdown(l);
						}
					}

                }, priority);
            }
        }

		@Override
		public boolean isLoaded() {
			return isValid();
		}

		public boolean isValid() {
			return !TextUtils.isEmpty(sourceName) && !TextUtils.isEmpty(sourceId);
		}
	}

    /**
     * Same NativeSplashAd loader as the new-user view, with GDT native keys. Only the splash key
     * is validated.
     */
    class GdtNativeSplashView extends AdItemBase implements SplashView2 {

		GdtNativeSplashView() {
			sourceName = AdSourceRegistry.GdtNativeAdIds.getSplashKey();
			if (isValid()) {
				adView.setVisibility(View.VISIBLE);
				new NativeSplashAd(context, container, adView, AdSourceRegistry.GdtNativeAdIds.getDefaultKey(), sourceName, new SplashListener() {

					@Override
					public void onAdDismiss() {
						if (null != listener) {
							listener.onAdDismiss();
						}
					}

					@Override
					public void onNoAd(int i) {
						Logger2.debug("SPVIGDT_NATIVE onNoAD:" + i);
						AdSourceRegistry.markAdStubLoaded(sourceName, false);
						if (null != listener) {
							listener.onNoAd(i);
						}
					}

					@Override
					public void onAdLoaded(MSSource msSource) {
						AdSourceRegistry.markAdStubLoaded(sourceName, true);
						if (null != listener) {
							listener.onAdLoaded(msSource);
						}
					}

					@Override
					public void onAdShow() {
						if (null != listener) {
							listener.onAdShow();
						}
					}

					@Override
					public void onCountdown(long l) {
						if (null != listener) {
							listener.onCountdown(l);
						}
					}

                }, priority);
            }
        }

		@Override
		public boolean isLoaded() {
			return isValid();
		}

		public boolean isValid() {
			return !TextUtils.isEmpty(sourceName);
		}
	}

	/**
	 * Baidu's SplashAd needs an Activity, which isValid enforces.
	 */
	class BaiduSplashView extends AdItemBase implements SplashView2 {

		BaiduSplashView() {
			sourceName = AdSourceRegistry.BaiduAdIds.getSplashKey();
            if (isValid()) {
                // This source sets the host adView to INVISIBLE, while the other views set it to
                // VISIBLE.
                adView.setVisibility(View.INVISIBLE);
                // Baidu's three callbacks map to dismiss, no-ad and show. There is no load or
                // countdown event here, so this view never forwards onAdLoaded and never marks the
                // stub as loaded.
                new SplashAd(context, container, new SplashAdListener() {
					@Override
					public void onAdDismissed() {
						if (null != listener) {
							listener.onAdDismiss();
						}
					}

					@Override
					public void onAdFailed(String s) {
						Logger2.debug("BAIDU onNoAD:" + s);
						AdSourceRegistry.markAdStubLoaded(sourceName, false);
						if (null != listener) {
							// The SDK's failure text is only logged; the caller always receives
							// this fixed code.
							listener.onNoAd(PlatformErrorCode.SUB_SPLASHVIEW_BAIDU_ON_AD_FAILED);
						}
					}

					@Override
					public void onAdPresent() {
						if (null != listener) {
							listener.onAdShow();
						}
					}
				}, sourceName, true);
			}
		}

		@Override
		public boolean isLoaded() {
			return isValid();
		}

		public boolean isValid() {
			return !TextUtils.isEmpty(sourceName) && (context instanceof Activity);
		}
	}

	class GdtSplashView extends AdItemBase implements SplashView2 {

		GdtSplashView() {
			sourceName = AdSourceRegistry.GdtAdIds.getSplashKey();
			if (isValid()) {
				adView.setVisibility(View.VISIBLE);
				// The constructor casts context to Activity, which isValid has already guaranteed.
				new SplashAD((Activity) context, container, adView, AdSourceRegistry.GdtAdIds.getDefaultKey(), sourceName, new SplashADListener() {

					@Override
					public void onADDismissed() {
						if (null != listener) {
							listener.onAdDismiss();
						}
					}

					@Override
					public void onNoAD(AdError error) {
						// The code stays 0 for a null error. Either way it is only logged, and the
						// caller gets the fixed SUB_SPLASHVIEW_GDT_ON_NO_AD code.
						int code = 0;
						if (error != null) {
							code = error.getErrorCode();
						}
						Logger2.debug("SDK:GDT onNoAD:" + code);
						AdSourceRegistry.markAdStubLoaded(sourceName, false);
						if (null != listener) {
							listener.onNoAd(PlatformErrorCode.SUB_SPLASHVIEW_GDT_ON_NO_AD);
						}
					}

					// As with Baidu, no callback here marks the stub as loaded, so only failures
					// reach the registry.
					@Override
					public void onADPresent() {
						if (null != listener) {
							listener.onAdShow();
						}
					}

                    @Override
                    public void onADClicked() {
                        // Clicks are logged and not forwarded.
                        Logger2.debug("SPLASHAD: onAdClick");
                    }

                    @Override
                    public void onADTick(long millisUntilFinished) {
                        // The value is milliseconds remaining. For example, 3500 logs "3s" through
                        // integer division and is forwarded unchanged as onCountdown(3500).
                        Logger2.debug("SPLASHAD: onAdTimeOver = " + (millisUntilFinished / 1000) + "s");
                        if (null != listener) {
                            listener.onCountdown(millisUntilFinished);
                        }
                    }
                }, priority);
            }
        }

		@Override
		public boolean isLoaded() {
			return isValid();
		}

		public boolean isValid() {
			return !TextUtils.isEmpty(sourceName) && (context instanceof Activity);
		}
	}

}
