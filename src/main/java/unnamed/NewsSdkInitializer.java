/*
 * Installs the host's callbacks into the news SDK, builds its start configuration, starts it, and
 * then starts an ad SDK. A static flag keeps this setup to one run until uninitNewsSdk clears it.
 * The anonymous interfaces send downloads to DownloadServiceLauncher, share, login and page-open
 * events to ShareHelper, LoginHelper and ReportUtil, plugin launches through IntentSpecParser, and
 * preference access to the shared Pref store. startNewsSdk is the full entry point: it runs
 * initNewsSdk and then registers the local feed policies, whose source lists buildPolicySources
 * makes from the static int arrays. The stored context is reused by uninitNewsSdk to tear the SDK
 * down.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ak.torch.shell.TorchAd;
import com.qihoo360.mobilesafe.charge.plugin.utils.ReportUtil;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.export.AppDownloadInterface;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.activity.ApullActivityItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.control.policy.Policy;
import com.qihoo360.newssdk.export.BackgroundChangeMonitor;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.export.PrefInterface;
import com.qihoo360.newssdk.export.ShareInterface;
import com.qihoo360.newssdk.export.StartActivityInterface;
import com.qihoo360.newssdk.export.ThemeChangeMonitor;
import com.qihoo360.newssdk.protocol.model.TemplateBase;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NewsSdkInitializer {

	/**
	 * Set on the first initNewsSdk call and cleared only by uninitNewsSdk; while it is true,
	 * initNewsSdk returns at once.
	 */
	private static boolean initialized = false;
	/**
	 * Context from the call that did the setup, kept so that uninitNewsSdk hands the SDK the same
	 * object init received.
	 */
	private static Context appContext;
	/**
	 * Source-type lists for the local policies, one entry per slot. The default list has 5 slots
	 * with an SSP at index 1. Each other list has 12 slots, with SSPs at indices 3 and 8 in
	 * policyTypes1 and policyTypes2, and at 2 and 7 in the Alt lists.
	 */
	private static int[] policyTypesDefault = new int[]{1, 2, 1, 1, 1};
	private static int[] policyTypes1 = new int[]{1, 1, 1, 2, 1, 1, 1, 1, 2, 1, 1, 1};
	private static int[] policyTypes2 = new int[]{1, 1, 1, 2, 1, 1, 1, 1, 2, 1, 1, 1};
	private static int[] policyTypesAlt0 = new int[]{1, 1, 2, 1, 1, 1, 1, 2, 1, 1, 1, 1};
	private static int[] policyTypesAlt1 = new int[]{1, 1, 2, 1, 1, 1, 1, 2, 1, 1, 1, 1};
	private static int[] policyTypesAlt2 = new int[]{1, 1, 2, 1, 1, 1, 1, 2, 1, 1, 1, 1};

	public static void initNewsSdk(Context context) {
		// A call made while already initialized does nothing, even with a different context; setup
		// is not redone until uninitNewsSdk runs.
		if (!initialized) {
			// The flag is set before any SDK call, so it stays true even if NewsSDK.init below
			// throws, and a later call will not retry.
			initialized = true;
			appContext = context;
			// Every download callback logs and passes its arguments unchanged to
			// DownloadServiceLauncher; openAppDetail returns whatever isDownloading reports and
			// opens nothing itself.
			NewsSDK.setDownloadInterface(new AppDownloadInterface() {
				public void startDownload(Context ctx, String url, Bundle extras) {
					Logger4.logDebug("NewsSdkInit", "isRunningInFrame startDownload");
					DownloadServiceLauncher.startDownload(ctx, url, extras);
				}

				public void pauseDownload(Context ctx, String url, Bundle extras) {
					Logger4.logDebug("NewsSdkInit", "isRunningInFrame pauseDownload");
					DownloadServiceLauncher.pauseDownload(ctx, url, extras);
				}

				public void cancelDownload(Context ctx, String url, Bundle extras) {
					Logger4.logDebug("NewsSdkInit", "isRunningInFrame cancelDownload");
					DownloadServiceLauncher.cancelDownload(ctx, url, extras);
				}

				public boolean openAppDetail(Context ctx, String url, Bundle extras) {
					Logger4.logDebug("NewsSdkInit", "isRunningInFrame openAppDetail");
					return DownloadServiceLauncher.isDownloading(ctx, url, extras);
				}
			});
			// Each per-target callback passes its strings unchanged to its own ShareHelper method.
			NewsSDK.setShareInterface(new ShareInterface() {
				public void doShareToTimeline(Context ctx, String first, String second, String third) {
					ShareHelper.reportShareStart(ctx, first, second, third);
				}

				public void doShareToWechat(Context ctx, String first, String second, String third, String fourth) {
					 ShareHelper.reportShareEvent(ctx, first, second, third, fourth);
				}

				public void doShareToQQ(Context ctx, String first, String second, String third, String fourth) {
					 ShareHelper.reportShareFailure(ctx, first, second, third, fourth);
				}

				public void doShareToQZone(Context ctx, String first, String second, String third, String fourth) {
					 ShareHelper.reportShareClick(ctx, first, second, third, fourth);
				}

				public void doShareToWeibo(Context ctx, String first, String second) {
					  ShareHelper.reportShareResult(ctx, first, second);
				}

				public void doShareToWhatsapp(Context ctx, String first, String second) {
				}

				// A null bundle or any failure inside ShareHelper is caught and only printed, so
				// the SDK sees no error; missing keys read as null.
				public void doShare(Context ctx, Bundle shareBundle) {
					try {
						String url = shareBundle.getString("KEY_SHARE_URL");
						String title = shareBundle.getString("KEY_SHARE_TITLE");
						String description = shareBundle.getString("KEY_SHARE_DESCRIPTION");
						String imageUrl = shareBundle.getString("KEY_SHARE_BIGIMAGEURL");
						String from = shareBundle.getString("KEY_SHARE_FROM");
						// Example: from "Daily" and title "Rain" give "【Daily】Rain"; an empty or
						// missing from leaves the title as it is.
						if (!TextUtils.isEmpty(from)) {
							title = "【" + from + "】" + title;
						}

						// The last argument joins the possibly prefixed title directly to the URL
						// with no separator, e.g. title "T" and url "U" give "TU".
						ShareHelper.shareWebPage(ctx, url, imageUrl, title, description, title + url);
						// Both branches set the same share flags, so they change only when
						// ShareHelper reports enabled or disabled; these values replace the ones
						// set before init.
						if (ShareHelper.isEnabled()) {
							NewsSDK.setSupportShareV2(true);
							NewsSDK.setSupportShareType(69649);
						} else if (ShareHelper.isDisabled()) {
							NewsSDK.setSupportShareV2(true);
							NewsSDK.setSupportShareType(69649);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			// The login callbacks ignore the SDK's extras bundle and pass only the context to
			// LoginHelper.
			NewsSDK.setLoginInterface(new LoginInterface() {
				public void doLogin(Context ctx, Bundle extras) {
					LoginHelper.login(ctx);
				}

				public void doLogout(Context ctx, Bundle extras) {
					LoginHelper.logout(ctx);
				}

				public Bundle getLoginInfo(Context ctx, Bundle extras) {
					return LoginHelper.getLoginInfo(ctx);
				}
			});
			NewsSDK.setStartActivityInterface(new StartActivityInterface() {
				// Two independent checks: the first only reports a read count, and the second
				// decides the return value. A null or empty class name fails both and returns
				// false.
				public boolean startActivity(Context ctx, String packageName, String className, Bundle extras) {
					boolean handled = false;
					if (!TextUtils.isEmpty(className) && (className.equals("com.qihoo360.newssdk.page.NewsWebViewPage") || className.equals("com.qihoo360.newssdk.page.NewsNativeWebPage") || className.equals("com.qihoo360.newssdk.page.NewsImagePage") || className.equals("com.qihoo360.newssdk.page.NewsVideoPage"))) {
						// Counted only for the four news page classes; the ad page is counted
						// separately below.
						ReportUtil.report(ReportUtil.ReportConst.ID_COUNT_READNEWS);

						// Any exception from Stub.reset is swallowed, so the report above still
						// stands and the method still returns.
						try {
							Stub.reset();
						} catch (Exception e) {
							;
						}
					} else if (!TextUtils.isEmpty(className) && className.equals("com.qihoo360.newssdk.apull.page.ApullAdWebViewPage")) {
						ReportUtil.report(ReportUtil.ReportConst.ID_COUNT_READADS);
					}

					// True for eleven page classes: the five named above plus the app detail,
					// channel editor, comment, sub-channel, city list and search pages. Any other
					// class returns false.
					if (!TextUtils.isEmpty(className) && (className.equals("com.qihoo360.newssdk.apull.page.ApullAdWebViewPage") || className.equals("com.qihoo360.newssdk.page.NewsWebViewPage") || className.equals("com.qihoo360.newssdk.page.NewsNativeWebPage") || className.equals("com.qihoo360.newssdk.page.NewsImagePage") || className.equals("com.qihoo360.newssdk.page.NewsVideoPage") || className.equals("com.qihoo360.newssdk.apull.page.AppDetailActivity") || className.equals("com.qihoo360.newssdk.page.ChannelEditorPage") || className.equals("com.qihoo360.newssdk.page.CommentInfoPage") || className.equals("com.qihoo360.newssdk.page.SubChannelActivity") || className.equals("com.qihoo360.newssdk.page.CityListActivity")) || !TextUtils.isEmpty(className) && className.equals("com.qihoo.haosou.msosdk.SearchActivity")) {
						handled = true;
					}

					return handled;
				}

				public boolean startWebViewActivity(Context ctx, String packageName, String className, Bundle extras) {
					return false;
				}

				public boolean startPlugin(Context ctx, String pluginName, Bundle extras) {
					// pluginName must not be null, since equals is called on it. For this one
					// plugin name on API 17 or later, the method returns false without reading
					// extras.
					if (pluginName.equals("huajiao") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						return false;
					} else {
						// extras must not be null. The template JSON is read from it, and a null
						// template falls through both checks to return false.
						TemplateBase template = TemplateBase.createFromJsonString(extras.getString("extra_key_initial_template"));
						if (template != null && template instanceof TemplateApullApp) {
							TemplateApullApp appTemplate = (TemplateApullApp)template;
							// Only the first app in the list is used: its ad_extra_info JSON
							// drives the launch, and the launcher's result is returned.
							if (appTemplate.app_list != null && appTemplate.app_list.size() > 0) {
								ApullAppItem appItem = appTemplate.app_list.get(0);
								if (appItem != null) {
									return IntentSpecParser.launchFromJson(ctx, appItem.ad_extra_info);
								}
							}
						}

						if (template != null && template instanceof TemplateApullActivity) {
							TemplateApullActivity activityTemplate = (TemplateApullActivity)template;
							if (activityTemplate.activity_list != null && activityTemplate.activity_list.size() > 0) {
								ApullActivityItem activityItem = activityTemplate.activity_list.get(0);
								// The item's index picks the material and must be below the list
								// size. Example: with 3 materials, index 2 launches the third
								// one's jumpData, while index 3 skips to return false.
								if (activityItem != null && activityItem.material_object != null && activityItem.material_object.size() > 0 && activityItem.index < activityItem.material_object.size()) {
									return IntentSpecParser.launchFromJson(ctx, activityItem.material_object.get(activityItem.index).jumpData);
								}
							}
						}

						return false;
					}
				}
			});
			// Each method ignores ctx and looks the store up by prefName. When no store is
			// returned, the setters do nothing and the getters return the supplied default.
			NewsSDK.setPrefInterface(new PrefInterface() {
				public void setString(Context ctx, String key, String value, String prefName) {
					SharedPreferences prefs = Pref.getSharedPreferences(prefName);
					if (null != prefs) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putString(key, value);
						editor.commit();
					}

				}

				public String getString(Context ctx, String key, String defValue, String prefName) {
					String result = defValue;
					SharedPreferences prefs = Pref.getSharedPreferences(prefName);
					if (null != prefs) {
						result = prefs.getString(key, defValue);
					}

					return result;
				}

				public void setInt(Context ctx, String key, int value, String prefName) {
					SharedPreferences prefs = Pref.getSharedPreferences(prefName);
					if (null != prefs) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt(key, value);
						editor.commit();
					}

				}

				public int getInt(Context ctx, String key, int defValue, String prefName) {
					int result = defValue;
					SharedPreferences prefs = Pref.getSharedPreferences(prefName);
					if (null != prefs) {
						result = prefs.getInt(key, defValue);
					}

					return result;
				}

				public void setLong(Context ctx, String key, long value, String prefName) {
					SharedPreferences prefs = Pref.getSharedPreferences(prefName);
					if (null != prefs) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putLong(key, value);
						editor.commit();
					}

				}

				public long getLong(Context ctx, String key, long defValue, String prefName) {
					long result = defValue;
					SharedPreferences prefs = Pref.getSharedPreferences(prefName);
					if (null != prefs) {
						result = prefs.getLong(key, defValue);
					}

					return result;
				}

				public void setFloat(Context ctx, String key, float value, String prefName) {
					SharedPreferences prefs = Pref.getSharedPreferences(prefName);
					if (null != prefs) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putFloat(key, value);
						editor.commit();
					}

				}

				public float getFloat(Context ctx, String key, float defValue, String prefName) {
					float result = defValue;
					SharedPreferences prefs = Pref.getSharedPreferences(prefName);
					if (null != prefs) {
						result = prefs.getFloat(key, defValue);
					}

					return result;
				}

				public void setBoolean(Context ctx, String key, boolean value, String prefName) {
					SharedPreferences prefs = Pref.getSharedPreferences(prefName);
					if (null != prefs) {
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean(key, value);
						editor.commit();
					}

				}

				public boolean getBoolean(Context ctx, String key, boolean defValue, String prefName) {
					boolean result = defValue;
					SharedPreferences prefs = Pref.getSharedPreferences(prefName);
					if (null != prefs) {
						result = prefs.getBoolean(key, defValue);
					}

					return result;
				}

				public String[] getKeys(Context ctx, String prefName) {
					Object result = null;
					SharedPreferences prefs = Pref.getSharedPreferences(prefName);
					if (null != prefs) {
						Map all = prefs.getAll();
						if (null != all) {
							Set keySet = all.keySet();
							if (null != keySet) {
								// The array is sized to the key count. An empty store gives a
								// zero-length array, while a missing store or map makes the method
								// return null.
								String[] keys = new String[keySet.size()];
								int index = 0;

								String key;
								// The body reads the next key, and the update clause stores it at
								// index and then increments. Example: keys a and b fill slots 0
								// and 1 in the map's iteration order, which getAll does not fix.
								for (Iterator iterator = keySet.iterator(); iterator.hasNext(); keys[index++] = key) {
									key = (String) iterator.next();
								}

								result = keys;
							}
						}
					}

					return (String[]) result;
				}

				public void removeKey(Context ctx, String key, String prefName) {
					SharedPreferences prefs = Pref.getSharedPreferences(prefName);
					if (null != prefs) {
						SharedPreferences.Editor editor = prefs.edit();
						if (null != editor) {
							// remove and commit are chained on the same editor, so the removal is
							// committed in the same step.
							editor.remove(key).commit();
						}
					}

				}
			});
			NewsSDK.setFavouriteInterface(new FavouriteInterface() {
				public void delete(Bundle extras) {
				}

				public void check(Bundle extras, FavouriteInterface.OnCheckResult result) {
				}

				public void add(Bundle extras) {
				}
			});
			NewsSDK.setThemeChangeMonitor(new ThemeChangeMonitor() {
				public void onSceneThemeChanged(int scene, int subScene, int theme) {
				}
			});
			NewsSDK.setBackgroundChangeMonitor(new BackgroundChangeMonitor() {
				public void onBackgroundChanged(int scene, int subScene, int type, String background) {
				}
			});
			// Start configuration read by NewsSDK.init. Every key must be in the bundle before
			// that call, which is why KEY_IS_TEST_ENV, added after the share calls, still takes
			// effect.
			Bundle config = new Bundle();
			config.putString("KEY_APP_ID", "YOUR_APP_ID");
			config.putString("KEY_APP_KEY", "YOUR_APP_KEY");
			config.putString("KEY_MARKET", "100107");
			config.putString("KEY_PRODUCT", "mobilesafe");
			config.putString("KEY_TT_PARTENER", "YOUR_PARTNER_ID");
			config.putString("KEY_TT_SECRET_KEY", "YOUR_SECRET_KEY");
			config.putBoolean("KEY_IS_DEBUG", false);
			config.putBoolean("KEY_IS_SUPPORT_DOWNLOAD", false);
			config.putBoolean("KEY_IS_SUPPORT_LOGIN", true);
			config.putBoolean("KEY_IS_SUPPORT_NATIVEWEB", true);
			config.putBoolean("KEY_IS_SUPPORT_FAVOURITE", false);
			config.putBoolean("KEY_IS_SUPPORT_FOCUS", false);
			config.putBoolean("KEY_IS_SUPPORT_STARTACTIVITY", false);
			config.putBoolean("KEY_IS_SUPPORT_CUSTOM_PREF", false);
			config.putInt("KEY_APPINFO_SCENE", 30);
			config.putInt("KEY_APPINFO_SUBSCENE", 1);
			config.putInt("KEY_NEWSINFO_SCENE", 30);
			config.putInt("KEY_NEWSINFO_SUBSCENE_NEWS", 2);
			config.putInt("KEY_NEWSINFO_SUBSCENE_AD", 3);
			config.putInt("KEY_VIDEOINFO_SCENE", 30);
			config.putInt("KEY_VIDEOINFO_SUBSCENE_NEWS", 4);
			config.putInt("KEY_VIDEOINFO_SUBSCENE_AD", 5);
			config.putBoolean("KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD", true);
			config.putBoolean("KEY_IS_SUPPORT_MIX_AD_POLICY", true);
			// Share support goes straight to NewsSDK, not into the bundle; doShare sets the share
			// type again after each share.
			NewsSDK.setSupportShareV2(true);
			NewsSDK.setSupportShareType(1118225);
			config.putBoolean("KEY_IS_TEST_ENV", false);

			try {
				// Any Throwable, errors included, is printed so that the ad SDK below still
				// starts; initialized stays true after a failure.
				NewsSDK.init(appContext, config);
			} catch (Throwable e) {
				e.printStackTrace();
			}

			// TorchAd SDK初始化
			try {
				// Uses this call's context, the same object stored in appContext. Only Exceptions
				// are swallowed, so an Error would reach the caller.
				TorchAd.initSdk(context,"YOUR_TORCH_APP_ID",false,false);
			} catch (Exception e){

			}

		}
	}

	/**
	 * Only tears down after a successful initNewsSdk call; appContext is the one passed then. The
	 * SDK stays up while the host's own news feed (NewsSdkController, which sets the product
	 * interface) shares it.
	 */
	public static void uninitNewsSdk() {
		if (initialized) {
			// The flag is cleared before the check, so the next initNewsSdk reinstalls the
			// callbacks and calls init again even when uninit was skipped here.
			initialized = false;
			if (NewsSDK.getHulkProductInterface() == null) {
				NewsSDK.uninit(appContext);
			}
		}
	}

	public static void setLocalPolicies() {
		// Each call pairs one array with the same first two numbers and label, plus a third
		// argument of 0, 1 or 2; the Alt arrays are registered after the first three with the same
		// arguments.
		NewsSDK.setLocalPolicySimple(17003, 0, 0, "youlike", buildPolicySources(policyTypesDefault));
		NewsSDK.setLocalPolicySimple(17003, 0, 1, "youlike", buildPolicySources(policyTypes1));
		NewsSDK.setLocalPolicySimple(17003, 0, 2, "youlike", buildPolicySources(policyTypes2));
		NewsSDK.setLocalPolicySimple(17003, 0, 0, "youlike", buildPolicySources(policyTypesAlt0));
		NewsSDK.setLocalPolicySimple(17003, 0, 1, "youlike", buildPolicySources(policyTypesAlt1));
		NewsSDK.setLocalPolicySimple(17003, 0, 2, "youlike", buildPolicySources(policyTypesAlt2));
	}

	// 1 = news source, 2 = SSP source
	private static Policy.Source[] buildPolicySources(int[] types) {
		// The output length matches the input, and a value other than 1 or 2 leaves its slot null.
		// Example: policyTypesDefault {1, 2, 1, 1, 1} gives news, SSP, news, news, news.
		Policy.Source[] sources = new Policy.Source[types.length];

		for (int i = 0; i < types.length; ++i) {
			if (types[i] == 1) {
				sources[i] = Policy.Source.buildNewsSource();
			} else if (types[i] == 2) {
				sources[i] = Policy.Source.buildSspSource();
			}
		}

		return sources;
	}

	private static void placeholderStepOne() {
	}

	public static void startNewsSdk(Context context) {
		// initNewsSdk does nothing after the first call, but the policies are registered again on
		// every call, even if init failed.
		initNewsSdk(context);
		setLocalPolicies();
		placeholderStepTwo();
		placeholderStepOne();
	}

	private static void placeholderStepTwo() {

	}

}
