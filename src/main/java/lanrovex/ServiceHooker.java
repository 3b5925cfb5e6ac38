/*
 * Replaces the objects this process uses to call Android system services with
 * java.lang.reflect.Proxy wrappers whose invocation handlers are hook classes. installHooks calls
 * per-service routines in a fixed order. Most routines go through registerService, which looks a
 * binder up in ServiceManager and wraps it. It stores a CachedBinder pairing the raw binder and
 * the proxy in ServiceManager's static cache, then returns the proxy so the caller can also write
 * it into a manager's field. Other routines read a service object from a manager or singleton and
 * replace that field directly, while wrapService builds proxies on demand for named services,
 * using factories kept in proxyHooks or a generic NamedServiceHook.
 */
package lanrovex;

import android.accounts.AccountManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.UserManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.inputmethod.InputMethodManager;

import com.dralerio.droidplugin.client.CpuAbiDetector;
import com.dralerio.droidplugin.client.WifiScannerService;
import com.dralerio.helper.Log;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Installs proxies around the system services used by the current process.
 */
public class ServiceHooker {

	private static final String TAG = ServiceHooker.class.getSimpleName();

	/**
	 * Proxy factory for one named service, stored in proxyHooks; each instance owns one slot in
	 * the shared sCache, so it reuses its proxy for as long as the wrapped service stays the same
	 * object.
	 */
	static abstract class ServiceProxyHook {
		/**
		 * Starts at -1 so the first allocateId call returns 0; the synchronized method keeps ids
		 * unique when instances are created on different threads.
		 */
		private static volatile int sNextId = -1;

		static synchronized int allocateId() {
			return ++sNextId;
		}

		/**
		 * Shared by every ServiceProxyHook instance and keyed by each instance's id; it holds only
		 * the most recent proxy for each instance.
		 */
		private static final SparseArray<IInterface> sCache = new SparseArray<IInterface>(10);

		/**
		 * Assigned once at construction: the first instance created gets 0, the second 1, and so
		 * on.
		 */
		private final int id = allocateId();

		/**
		 * The service the cached proxy wraps; it is compared by identity, so an equal but distinct
		 * object still causes a new proxy. It is read and written only while sCache is locked.
		 */
		private IInterface lastService;

		/**
		 * Get a proxy for the given delegate, if one was previously created
		 * for the same delegate then that instance will be returned.
		 */
		public final IInterface getOrCreate(Context context, IInterface service) {
			// Locking sCache makes the cache read, the lastService comparison and the replacement
			// a single step, so two threads never build proxies for the same instance at the same
			// time.
			synchronized (sCache) {
				IInterface proxy = sCache.get(id);
				// Example: a first call with service A finds no entry, builds proxy PA and stores
				// it; a second call with A returns PA; a call with B replaces PA with a new PB and
				// records B as lastService.
				if (proxy == null || service != lastService) {
					lastService = service;
					proxy = createProxy(context, lastService);
					sCache.put(id, proxy);
				}
				return proxy;
			}
		}

		/**
		 * Implemented per named service; it receives the real service object and returns the proxy
		 * that getOrCreate caches.
		 */
		public abstract IInterface createProxy(Context context, IInterface service);
	}

	/**
	 * Name-to-factory table read by wrapService and filled by registerFactory during installHooks;
	 * it is a plain HashMap with no locking of its own.
	 */
	private static final Map<String, ServiceProxyHook> proxyHooks = new HashMap<String, ServiceProxyHook>();

	/**
	 * Applies every hook for the process, and each routine changes process-wide static state. On a
	 * repeated call, names already cached as CachedBinder make registerService return null instead
	 * of wrapping again.
	 */
	public static void installHooks(Context context) {
		// Switches to the underlying ContextImpl when the reflective lookup yields one, so the
		// getSystemService and getPackageManager calls below act on that object; otherwise the
		// given context is used as is.
		Context impl = ContextImplRef.getImpl.invoke(context);
		if (impl != null) {
			context = impl;
		}

		// Runs before any service is wrapped.
		HookPreparer.prepare();

		hookPackageManager(context);// 处理PackageManager

		hookActivity(context);// 处理ActivityManager

		hookPower(context);// 处理PowerManager

		hookClipboard(context);// 处理ClipboardManager

		hookIpcService(context);// 处理NotificationManager

		hookAudio(context);// 处理Audio

		hookContent(context);// 处理ContentService

		hookMediaRouter(context);// 处理MediaRouter

		hookLocation(context);// 处理LocationManager

		hookStatusBar(context);// 处理StatusBar

		// Each version gate below skips its hook on releases under the given API level, so the
		// reflective refs for that service are not touched there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			hookAutofill(context);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			hookFingerprint(context);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Inline factories convert the raw binder with the matching Stub.asInterface ref and
			// hand the result to the hook; registerService then builds the proxy around that hook.
			registerService(context, Context.VIBRATOR_SERVICE, IVibratorServiceRef.Class, new BinderProxyFactory() {
				@Override
				public BaseHook createBinderProxy(Context context, IBinder binder) {
					return new VibratorHook(context, (IInterface) IVibratorServiceRef.Stub.asInterface.invoke(binder));
				}
			});
		}

		hookAppWidget(context);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Registered under the raw ServiceManager name, which also becomes the cache key, so
			// later lookups by the same string receive the proxy.
			registerService(context, "graphicsstats", IGraphicsStatsRef.Class, new BinderProxyFactory() {
				@Override
				public BaseHook createBinderProxy(Context context, IBinder binder) {
					return new BufferRequestHook(context, (IInterface) IGraphicsStatsRef.Stub.asInterface.invoke(binder));
				}
			});
		}

		hookAppOps(context);

		hookJobScheduler(context);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			registerService(context, Context.MEDIA_SESSION_SERVICE, ISessionManagerRef.Class, new BinderProxyFactory() {
				@Override
				public BaseHook createBinderProxy(Context context, IBinder binder) {
					return new PackageInstallerHook2(context,
							(IInterface) ISessionManagerRef.Stub.asInterface.invoke(binder));
				}
			});
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			hookInputMethod(context);
		}

		hookDropBox(context);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			registerService(context, Context.TELEPHONY_SERVICE, ITelephonyRef.Class, new BinderProxyFactory() {
				@Override
				public BaseHook createBinderProxy(Context context, IBinder binder) {
					return new TelephonyHook(context, (IInterface) ITelephonyRef.Stub.asInterface.invoke(binder));
				}
			});
		}

        // iphonesubinfo is a separate ServiceManager entry with its own interface, so it gets its
        // own proxy besides the telephony one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            registerService(context, "iphonesubinfo", IPhoneSubInfoRef.Class, new BinderProxyFactory() {
                @Override
                public BaseHook createBinderProxy(Context context, IBinder binder) {
                    return new TelephonyInfoHook(context, (IInterface) IPhoneSubInfoRef.Stub.asInterface.invoke(binder));
                }
            });
        }

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// The UserManager instance is fetched before registering so that its mService field
			// can afterwards be pointed at the value registerService returned.
			UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
			final IInterface mService = registerService(context, Context.USER_SERVICE, IUserManagerRef.Class,
					new BinderProxyFactory() {
						@Override
						public BaseHook createBinderProxy(Context context, IBinder binder) {
							return new UserManagerHook(context, (IInterface) IUserManagerRef.Stub.asInterface.invoke(binder));
						}
					});
			UserManagerRef.mService.set(um, mService);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Same pattern as the user service: the AccountManager is fetched first, then its
			// mService field receives the returned proxy.
			AccountManager am = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
			final IInterface mService = registerService(context, Context.ACCOUNT_SERVICE, IAccountManagerRef.Class,
					new BinderProxyFactory() {
						@Override
						public BaseHook createBinderProxy(Context context, IBinder binder) {
							return new AccountManagerHook(context,
									(IInterface) IAccountManagerRef.Stub.asInterface.invoke(binder));
						}
					});
			AccountManagerRef.mService.set(am, mService);
		}

		hookWindow(context);

		registerService(context, Context.SEARCH_SERVICE, ISearchManagerRef.Class, new BinderProxyFactory() {
			@Override
			public BaseHook createBinderProxy(Context context, IBinder binder) {
				return new SearchManagerHook(context, (IInterface) ISearchManagerRef.Stub.asInterface.invoke(binder));
			}
		});

        // The mount service is converted through a different interface class from Oreo on, so the
        // branch picks which Stub to use; both branches register under the same name, and only one
        // of them runs.
        if (CpuAbiDetector.isOreoOrLater()) {
            registerService(context, "mount", IStorageManagerRef.Class, new BinderProxyFactory() {
                @Override
                public BaseHook createBinderProxy(Context context, IBinder binder) {
                    return new StorageManagerHook(context, (IInterface) IStorageManagerRef.Stub.asInterface.invoke(binder));
                }
            });
        } else {
            registerService(context, "mount", StorageManagerRef.Class, new BinderProxyFactory() {
                @Override
                public BaseHook createBinderProxy(Context context, IBinder binder) {
                    return new StorageManagerHook(context, (IInterface) StorageManagerRef.Stub.asInterface.invoke(binder));
                }
            });
        }

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			hookAlarm(context);
		}

		// From here on, named factory classes defined at the end of the class take the place of
		// anonymous ones; they are used the same way.
		registerService(context, "backup", IBackupManagerRef.Class, new BackupFactory());

		registerService(context, Context.DEVICE_POLICY_SERVICE, IDevicePolicyManagerRef.Class,
				new DevicePolicyFactory());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			registerService(context, Context.USAGE_STATS_SERVICE, IUsageStatsManagerRef.Class,
					new UsageStatsFactory());
		}

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// The ServiceManager name depends on the release: contexthub from O on,
			// contexthub_service before that.
			registerService(context,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? "contexthub" : "contexthub_service",
					IContextHubServiceRef.Class, new ContextHubFactory());
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A local WifiScannerService is placed in ServiceManager's cache only when the system
            // has no wifiscanner binder, so later lookups by that name in this process get it
            // instead of null. An existing binder is left untouched.
            if (ServiceManagerRef.checkService.invoke("wifiscanner") == null) {
				// Hook WifiScanner
				Map<String, IBinder> cache = ServiceManagerRef.sCache.get();
				cache.put("wifiscanner", new WifiScannerService());
			}

		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// The display manager is hooked by replacing the mDm field of the DisplayManagerGlobal
			// singleton rather than through ServiceManager's cache, so only calls that go through
			// that singleton reach the proxy.
			Object sDisplayManagerGlobal = DisplayManagerGlobalRef.getInstance.invoke();
			IInterface sDm = DisplayManagerGlobalRef.mDm.get(sDisplayManagerGlobal);
			if (sDm != null) {
				IInterface displayManagerProxy = (IInterface) Proxy.newProxyInstance(sDm.getClass().getClassLoader(),
						new Class[] { IDisplayManagerRef.Class }, new DisplayManagerHook(context, sDm));
				DisplayManagerGlobalRef.mDm.set(sDisplayManagerGlobal, displayManagerProxy);
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			registerService(context, Context.WIFI_SERVICE, IWifiManagerRef.Class, new WifiFactory());
		}

        registerService(context, "flyme_permission", IFlymePermissionServiceRef.Class, new FlymePermissionFactory());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// From JELLY_BEAN_MR1 Bluetooth is registered as bluetooth_manager; earlier releases
			// use the bluetooth name with the legacy interface. Both paths end in a BluetoothHook.
			registerService(context, "bluetooth_manager", IBluetoothManagerRef.Class,
					new BluetoothManagerFactory());
		} else {
			registerService(context, "bluetooth", ILegacyBluetoothRef.Class,
					new LegacyBluetoothFactory());
		}

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerService(context,Context.RESTRICTIONS_SERVICE,IRestrictionsManagerRef.Class, new RestrictionsFactory());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerService(context, "isub",
                    ISubscriptionRef.Class, new BinderProxyFactory() {
                        @Override
                        public BaseHook createBinderProxy(Context context, IBinder binder) {
                            return new SubscriptionHook(context, (IInterface) ISubscriptionRef.Stub.asInterface.invoke(binder));
                        }
                    });
        }

		hookIsms(context);

		hookTelephonyRegistry(context);

		// The settings provider is not a ServiceManager entry. Its factory is kept in proxyHooks
		// and is applied only when wrapService is called with Settings.AUTHORITY.
		registerFactory(Settings.AUTHORITY, new ServiceProxyHook() {
			@Override
			public IInterface createProxy(Context context, IInterface service) {
				SettingsProviderHook settingsProviderHook = new SettingsProviderHook(context, Settings.AUTHORITY, service);
				return (IInterface) Proxy.newProxyInstance(service.getClass().getClassLoader(),
						new Class[] { IHookedService.Class }, settingsProviderHook);
			}
		});

        hookConnectivity(context);

        hookPersistentDataBlock(context);

        hookShortcut(context);

        // The device identifiers policy service is hooked from Q on, wrapping its interface in
        // DeviceIdentifiersHooks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            registerService(context,"device_identifiers", IDeviceIdentifiersPolicyServiceRef.Class, new BinderProxyFactory() {
                @Override
                public BaseHook createBinderProxy(Context context, IBinder binder) {
                    return new DeviceIdentifiersHooks(context, (IInterface) IDeviceIdentifiersPolicyServiceRef.Stub.asInterface.invoke(binder));
                }
            });
        }

    }

	/**
	 * Public, so it can run on its own as well as from installHooks. The AppOpsManager is fetched
	 * before registering, and its mService field is replaced only when registerService produced a
	 * new proxy.
	 */
	public static void hookAppOps(final Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
			IInterface rawAppOps = registerService(context, Context.APP_OPS_SERVICE, IAppOpsServiceRef.Class,
					new BinderProxyFactory() {
						@Override
						public BaseHook createBinderProxy(Context context, IBinder binder) {
							return new AppOpsHook(context,
									(IInterface) IAppOpsServiceRef.Stub.asInterface.invoke(binder));
						}
					});
			if (rawAppOps != null) {
				AppOpsManagerRef.mService.set(appOps, rawAppOps);
			}
		}
	}

    /**
     * The shortcut service is hooked from N_MR1 on. Only ServiceManager's cache entry changes; no
     * manager field is written here.
     */
    private static void hookShortcut(final Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            registerService(context,Context.SHORTCUT_SERVICE, IShortcutManagerRef.Class, new BinderProxyFactory() {
                @Override
                public BaseHook createBinderProxy(Context context, IBinder binder) {
                    return new ShortcutHook(context,(IInterface) IShortcutManagerRef.Stub.asInterface.invoke(binder));
                }
            });
        }
    }

    /**
     * Hooks the primary SMS binder, then any extra per-SIM SMS binders, then from Lollipop the MMS
     * binder; each one goes only into ServiceManager's cache.
     */
    private static void hookIsms(final Context context) {
		registerService(context, "isms", IIsmsRef.Class, new BinderProxyFactory() {
			@Override
			public BaseHook createBinderProxy(Context context, IBinder binder) {
				return new IsmsHook(context, (IInterface) IIsmsRef.Stub.asInterface.invoke(binder));
			}
		});
		hookMultiSimIsms(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            registerService(context, "imms", IMmsRef.Class, new BinderProxyFactory() {
                @Override
                public BaseHook createBinderProxy(Context context, IBinder binder) {
                    return new SmsManagerHook(context, (IInterface) IMmsRef.Stub.asInterface.invoke(binder));
                }
            });
        }
	}

	private static void hookMultiSimIsms(final Context context) {
		// Both reflective refs must resolve; on devices without the multi-SIM class, nothing is
		// hooked.
		if (MultiSimRef.Class != null && MultiSimRef.GEMINI_SIM_NUM != null) {
			int simNumber = MultiSimRef.GEMINI_SIM_NUM.get();
			if (simNumber > 1) {
				// The first SIM uses the plain isms name registered by hookIsms, so the loop
				// covers SIMs 2 to N. With a count of 3 it registers isms2 and isms3; a count of 1
				// or less registers nothing.
				for (int i = 1; i < simNumber; i++) {
					int simId = i + 1;
					registerService(context, "isms" + simId, IIsmsRef.Class, new BinderProxyFactory() {
						@Override
						public BaseHook createBinderProxy(Context context, IBinder binder) {
							return new IsmsHook(context, (IInterface) IIsmsRef.Stub.asInterface.invoke(binder));
						}
					});
				}
			}
		}
	}

	/**
	 * Besides the cache entry, the mService field of the process's PowerManager is pointed at the
	 * proxy, so calls through that existing manager instance go through the hook.
	 */
	private static void hookPower(final Context context) {
		IInterface rawService = registerService(context, Context.POWER_SERVICE, IPowerManagerRef.Class,
				new BinderProxyFactory() {
					@Override
					public BaseHook createBinderProxy(Context context, IBinder binder) {
						return new WakeLockHook(context, (IInterface) IPowerManagerRef.Stub.asInterface.invoke(binder));
					}
				});
		if (rawService != null) {
			PowerManagerRef.mService.set(context.getSystemService(Context.POWER_SERVICE), rawService);
		}
	}

	/**
	 * Same pattern as hookPower: the ConnectivityManager's mService field receives the proxy, and
	 * only when registerService returned one.
	 */
	private static void hookConnectivity(final Context context) {
		IInterface rawService = registerService(context, Context.CONNECTIVITY_SERVICE, IConnectivityManagerRef.Class,
				new BinderProxyFactory() {
					@Override
					public BaseHook createBinderProxy(Context context, IBinder binder) {
						return new ConnectivityHook(context, (IInterface) IConnectivityManagerRef.Stub.asInterface.invoke(binder));
					}
				});
		if (rawService != null) {
			ConnectivityManagerRef.mService.set(context.getSystemService(Context.CONNECTIVITY_SERVICE), rawService);
		}
	}

	/**
	 * If fetching the clipboard manager throws or yields null on a thread other than the main one,
	 * the whole method is posted to the main looper and this call does nothing more.
	 */
	private static void hookClipboard(final Context context) {
		Object clipboard = null;
		boolean isException = false;
		try {
			clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE);
		} catch (Throwable e) {
			isException = true;
		}
		// On the main thread no repost happens, so the method continues with whatever it obtained;
		// this also stops the reposted call from posting itself again.
		if ((isException || clipboard == null) && Thread.currentThread() != Looper.getMainLooper().getThread()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					hookClipboard(context);
				}
			});
		} else {
			// Before O the service is a static on the legacy ClipboardManager. getService is
			// invoked to fill sService, which is then read back and replaced with the proxy.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				ClipboardManagerLegacyRef.getService.invoke();
				final IInterface clipboardManagerService = ClipboardManagerLegacyRef.sService.get();
				if (clipboardManagerService != null) {
					IInterface iInterface = registerService(context, Context.CLIPBOARD_SERVICE, IClipboardRef.Class,
							new BinderProxyFactory() {
								@Override
								public BaseHook createBinderProxy(Context context, IBinder binder) {
									// ClipboardHook wraps the service object already read from the
									// manager, not the binder that registerService passes in.
									return new ClipboardHook(context, clipboardManagerService);
								}
							});
					ClipboardManagerLegacyRef.sService.set(iInterface);
				}
			} else {
				// From O the service is an instance field of the clipboard manager when that
				// reflective ref resolves; otherwise the code falls back to the legacy static, and
				// any Throwable there is logged and swallowed.
				if (ClipboardManagerRef.mService != null) {
					final IInterface clipboardManagerService = ClipboardManagerRef.mService.get(clipboard);
					if (clipboardManagerService != null) {
						IInterface iInterface = registerService(context, Context.CLIPBOARD_SERVICE,
								IClipboardRef.Class, new BinderProxyFactory() {
									@Override
									public BaseHook createBinderProxy(Context context, IBinder binder) {
										return new ClipboardHook(context, clipboardManagerService);
									}
								});
						ClipboardManagerRef.mService.set(clipboard, iInterface);
					}
				} else if (ClipboardManagerLegacyRef.sService != null) {
					try {
						// getService may not resolve on this release, so it is invoked only when
						// the ref exists.
						if (ClipboardManagerLegacyRef.getService != null) {
							ClipboardManagerLegacyRef.getService.invoke();
						}
						final IInterface clipboardManagerService = ClipboardManagerLegacyRef.sService.get();
						if (clipboardManagerService != null) {
							IInterface iInterface = registerService(context, Context.CLIPBOARD_SERVICE,
									IClipboardRef.Class, new BinderProxyFactory() {
										@Override
										public BaseHook createBinderProxy(Context context, IBinder binder) {
											return new ClipboardHook(context, clipboardManagerService);
										}
									});

							ClipboardManagerLegacyRef.sService.set(iInterface);
						}
					} catch (Throwable e) {
						Log.e(TAG, "ERROR: HOOK ClipboardManager failed.");
					}
				}
			}
		}
	}

    /**
     * 代理 NotificationManager 所使用的 service
     */
    private static void hookIpcService(@NonNull Context context) {
        // The object returned by the static getService is wrapped, and the static field it is
        // cached in is overwritten with the proxy, so later getService calls return the proxy.
        // This service is not added to ServiceManager's cache.
        Object obj = NotificationManagerSingletonRef.getService.invoke();
        if (obj != null) {
            NotificationManagerHook notificationHook = new NotificationManagerHook(context, (IInterface) obj);
            IInterface notificationProxy = (IInterface) Proxy.newProxyInstance(obj.getClass().getClassLoader(),
                    new Class[]{INotificationManagerRef.Class}, notificationHook);
            NotificationManagerSingletonRef.sService.set(notificationProxy);
            // Before Lollipop the legacy ref's static field receives the same proxy as well.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                NotificationManagerLegacyRef.sService.set(notificationProxy);
            }
        }
    }

	/**
	 * From ICE_CREAM_SANDWICH_MR1 the location binder is registered, and the process's
	 * LocationManager has its mService field set to the value registerService returned.
	 */
	private static void hookLocation(@NonNull Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			final IInterface mService = registerService(context, Context.LOCATION_SERVICE, ILocationManagerRef.Class,
					new BinderProxyFactory() {
						@Override
						public BaseHook createBinderProxy(Context context, IBinder binder) {
							return new LocationManagerHook(context,
									(IInterface) ILocationManagerRef.Stub.asInterface.invoke(binder));
						}
					});

			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			LocationManagerRef.mService.set(lm, mService);
		}
	}

    private static void hookPersistentDataBlock(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerService(context, "persistent_data_block", PersistentDataBlockServiceRef.Class,
                    new BinderProxyFactory() {
                        @Override
                        public BaseHook createBinderProxy(Context context, IBinder binder) {
                            return new PersistentDataBlockHook(context,
                                    (IInterface) PersistentDataBlockServiceRef.Stub.asInterface.invoke(binder));
                        }
                    });
        }
    }

	/**
	 * Writes the location proxy back into the current LocationManager. If ServiceManager's entry
	 * for location is a CachedBinder, the proxy it holds is placed in the manager's mService; if
	 * the entry is missing or is a raw binder, nothing changes.
	 */
	public static void restoreLocationService(@NonNull Context context) {
		IBinder iBinder = (IBinder) ServiceManagerRef.checkService.invoke("location");
		if (iBinder != null && iBinder instanceof BaseHook.CachedBinder) {
			BaseHook.CachedBinder hooked = (BaseHook.CachedBinder) iBinder;
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			IInterface mService = hooked.getProxy();
			LocationManagerRef.mService.set(lm, mService);
		}
	}

	/**
	 * Called only for its side effects; the returned manager is discarded.
	 */
	private static void hookAudio(@NonNull Context context) {
		context.getSystemService(Context.AUDIO_SERVICE);
		// getService fills the static sService, which is then read back, wrapped, and overwritten
		// with the proxy.
		AudioManagerRef.getService.invoke();
		Object obj = AudioManagerRef.sService.get();
		if (obj != null) {
			AudioHook audioHook = new AudioHook(context, (IInterface) obj);
			IInterface audioProxy = (IInterface) Proxy.newProxyInstance(obj.getClass().getClassLoader(),
					new Class[] { IAudioServiceRef.Class }, audioHook);
			AudioManagerRef.sService.set(audioProxy);
			Map<String, IBinder> sCache = ServiceManagerRef.sCache.get();
			// The cache entry pairs the real service's own binder with the proxy, matching what
			// registerService would store, so lookups of the audio name get the hooked pair.
			sCache.put(Context.AUDIO_SERVICE, new BaseHook.CachedBinder(((IInterface) obj).asBinder(), audioProxy));
		}
	}

	/**
	 * Writes the proxy into the AutofillManager only when its field does not already hold it. Any
	 * Exception is logged, and installHooks goes on with the remaining hooks.
	 */
	private static void hookAutofill(@NonNull Context context) {
		try {
			IInterface mService = registerService(context, Context.AUTOFILL_MANAGER_SERVICE,
					IAutofillManagerRef.Class, new BinderProxyFactory() {
						@Override
						public BaseHook createBinderProxy(Context context, IBinder binder) {
							return new AutofillHook(context,
									(IInterface) IAutofillManagerRef.Stub.asInterface.invoke(binder));
						}
					});
			if (mService != null) {
				// The manager is fetched through the getSystemService overload that takes a class.
				Object mAutofillManager = context.getSystemService(AutofillManagerRef.Class);
				if (AutofillManagerRef.mService.get(mAutofillManager) != mService) {
					AutofillManagerRef.mService.set(mAutofillManager, mService);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "hook AutofillManager error");
		}
	}

	/**
	 * Same pattern as hookAutofill for the fingerprint service: the manager field is replaced only
	 * when it differs, and exceptions are logged and swallowed.
	 */
	private static void hookFingerprint(@NonNull Context context) {
		try {
			IInterface mService = registerService(context, Context.FINGERPRINT_SERVICE, IFingerprintServiceRef.Class,
					new BinderProxyFactory() {
						@Override
						public BaseHook createBinderProxy(Context context, IBinder binder) {
							return new FingerprintManagerHook(context,
									(IInterface) IFingerprintServiceRef.Stub.asInterface.invoke(binder));
						}
					});
			if (mService != null) {
				Object mFingerprintManager = context.getSystemService(FingerprintManagerRef.Class);
				if (FingerprintManagerRef.mService.get(mFingerprintManager) != mService) {
					FingerprintManagerRef.mService.set(mFingerprintManager, mService);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "hook AutofillManager error");
		}
	}

	/**
	 * The status bar manager's own getService supplies the interface. The proxy goes both into the
	 * manager's mService field and into ServiceManager's cache under statusbar, and exceptions are
	 * logged and swallowed.
	 */
	private static void hookStatusBar(@NonNull Context context) {
		try {
			Object mStatusBarManager = context.getSystemService("statusbar");
			IInterface iStatusBar = StatusBarManagerRef.getService.invoke(mStatusBarManager);
			if (iStatusBar != null) {
				StatusBarHook actStatusManagerHook = new StatusBarHook(context, iStatusBar);
				IInterface statusBarProxy = (IInterface) Proxy.newProxyInstance(iStatusBar.getClass().getClassLoader(),
						new Class[] { IStatusBarServiceRef.Class }, actStatusManagerHook);
				StatusBarManagerRef.mService.set(mStatusBarManager, statusBarProxy);
				Map<String, IBinder> sCache = ServiceManagerRef.sCache.get();
				sCache.put("statusbar",
						new BaseHook.CachedBinder(iStatusBar.asBinder(), statusBarProxy));
			}
		} catch (Exception e) {
			Log.e(TAG, "Hook statusBar error");
		}
	}

	private static void hookActivity(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From O the IActivityManager comes from ActivityManager.getService. The factory
			// ignores its binder argument and wraps this captured instance, and the proxy is
			// written into the mInstance of IActivityManagerSingleton so that getService returns
			// it.
			IInterface rawActivityManagerService = ActivityManagerRef.getService.invoke();
			final IInterface origActivityManager = rawActivityManagerService;
			IInterface mService = registerService(context, Context.ACTIVITY_SERVICE, IActivityManagerRef.Class,
					new BinderProxyFactory() {
						@Override
						public BaseHook createBinderProxy(Context context, IBinder iBinder) {
							return new ActivityManagerHook(context, origActivityManager);
						}
					});
			if (mService != null) {
				Object mDefaultManager = ActivityManagerRef.IActivityManagerSingleton.get();
				SingletonRef.mInstance.set(mDefaultManager, mService);
			}
		} else {
			// Before O the default comes from ActivityManagerNative.getDefault and is wrapped
			// directly, without registerService.
			Object rawActivityManagerService = ActivityManagerNativeRef.getDefault.invoke();
			if (rawActivityManagerService != null) {
				ActivityManagerHook actManagerHook = new ActivityManagerHook(context, (IInterface) rawActivityManagerService);
				IInterface actManagerProxy = (IInterface) Proxy.newProxyInstance(
						rawActivityManagerService.getClass().getClassLoader(),
						new Class[] { IActivityManagerRef.Class }, actManagerHook);

				// From ICE_CREAM_SANDWICH gDefault is a Singleton whose mInstance holds the
				// service; on earlier releases gDefault is the service itself and is replaced
				// outright.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Object mDefaultManager = ActivityManagerNativeRef.gDefault.get();
					SingletonRef.mInstance.set(mDefaultManager, actManagerProxy);
				} else {
					ActivityManagerNativeRef.gDefault.set(actManagerProxy);
				}
				// Stores the same raw-binder and proxy pair that registerService would store, so
				// lookups of the activity name see the hooked service.
				Map<String, IBinder> sCache = ServiceManagerRef.sCache.get();
				sCache.put(Context.ACTIVITY_SERVICE,
						new BaseHook.CachedBinder(((IInterface) rawActivityManagerService).asBinder(), actManagerProxy));
			}
		}

		// From Q the activity_task service is hooked the same way as the O+ activity manager: a
		// captured instance is wrapped, and the proxy goes into the singleton's mInstance.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			IInterface rawActivityTaskManagerService = ActivityTaskManagerRef.getService.invoke();
			final IInterface origActivityTaskManager = rawActivityTaskManagerService;
			IInterface mService = registerService(context, "activity_task",
					IActivityTaskManagerRef.Class,
					new BinderProxyFactory() {
						@Override
						public BaseHook createBinderProxy(Context context, IBinder iBinder) {
							return new ActivityTaskHook(context, origActivityTaskManager);
						}
					});

			if (mService != null) {
				Object mDefaultManager = ActivityTaskManagerRef.IActivityTaskManagerSingleton.get();
				SingletonRef.mInstance.set(mDefaultManager, mService);
			}
		}
	}

	/**
	 * The proxy replaces the IPackageManager in three places: this context's
	 * ApplicationPackageManager mPM, ActivityThread's static sPackageManager, and ServiceManager's
	 * cache under package.
	 */
	private static void hookPackageManager(@NonNull Context context) {
		PackageManager pm = context.getPackageManager();
		Object mPm = ApplicationPackageManagerRef.mPM.get(pm);
		if (mPm != null) {
			PackageManagerHook packageManagerHook = new PackageManagerHook(context, (IInterface) mPm);
			final IInterface packageManagerProxy = (IInterface) Proxy.newProxyInstance(mPm.getClass().getClassLoader(),
					new Class[] { IPackageManagerRef.Class }, packageManagerHook);
			ApplicationPackageManagerRef.mPM.set(pm, packageManagerProxy);

			ActivityThreadRef.sPackageManager.set(packageManagerProxy);

			Map<String, IBinder> sCache = ServiceManagerRef.sCache.get();
			sCache.put("package", new BaseHook.CachedBinder(((IInterface) mPm).asBinder(), packageManagerProxy));
		}

		// The object returned by getSystemContext, held in sPackageManager, has its
		// mPackageManager set to null, so it no longer keeps a PackageManager built around the
		// unhooked service. Any exception here is ignored and does not stop installHooks.
		try {
			Object sCurrentActivityThread = ActivityThreadRef.currentActivityThread.invoke();
			Object sPackageManager = ActivityThreadRef.getSystemContext.invoke(sCurrentActivityThread);
			ContextImplRef.mPackageManager.set(sPackageManager, null);
		} catch (Exception e) {
			// Ignore
		}

	}

	/**
	 * The static sContentService field reached through ContentServiceRef receives the value
	 * registerService returned for the content service.
	 */
	private static void hookContent(@NonNull Context context) {
		final IInterface contentService = registerService(context, "content", IContentServiceRef.Class,
				new BinderProxyFactory() {
					@Override
					public BaseHook createBinderProxy(Context context, IBinder binder) {
						return new SyncAdapterHooks(context,
								(IInterface) IContentServiceRef.Stub.asInterface.invoke(binder));
					}
				});
		ContentServiceRef.sContentService.set(contentService);
	}

	/**
	 * The proxy goes into AppWidgetManagerGlobal's static field. From Lollipop it also goes into
	 * the manager instance's mService, and on earlier releases into the legacy static. Nothing is
	 * written when registerService returned null.
	 */
	private static void hookAppWidget(@NonNull Context context) {
		IInterface rawAppWidgetService = registerService(context, Context.APPWIDGET_SERVICE, IAppWidgetServiceRef.Class,
				new BinderProxyFactory() {
					@Override
					public BaseHook createBinderProxy(Context context, IBinder binder) {
						return new AppWidgetHook(context,
								(IInterface) IAppWidgetServiceRef.Stub.asInterface.invoke(binder));
					}
				});
		if (rawAppWidgetService != null) {
			AppWidgetManagerGlobalRef.sService.set(rawAppWidgetService);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				AppWidgetManagerRef.mService.set(context.getSystemService(Context.APPWIDGET_SERVICE), rawAppWidgetService);
			} else {
				AppWidgetManagerLegacyRef.sService.set(rawAppWidgetService);
			}
		}
	}

	/**
	 * From Lollipop the JobScheduler instance's mBinder field is replaced with the proxy, and only
	 * when it does not already hold it.
	 */
	private static void hookJobScheduler(@NonNull Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final IInterface mService = registerService(context, Context.JOB_SCHEDULER_SERVICE,
					IJobSchedulerRef.Class, new BinderProxyFactory() {
						@Override
						public BaseHook createBinderProxy(Context context, IBinder binder) {
							return new JobSchedulerHook(context,
									(IInterface) IJobSchedulerRef.Stub.asInterface.invoke(binder));
						}
					});

			if (mService != null) {
				JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
				if (JobSchedulerRef.mBinder.get(js) != mService) {
					JobSchedulerRef.mBinder.set(js, mService);
				}
			}
		}
	}

	/**
	 * Wraps the service already held in the InputMethodManager's mService field and writes the
	 * proxy back there; ServiceManager's cache is not changed for this service.
	 */
	private static void hookInputMethod(@NonNull Context context) {
		InputMethodManager tmpInst = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		Object sInstance = InputMethodManagerRef.mService.get(tmpInst);
		if (sInstance != null) {
			InputMethodHook actManagerHook = new InputMethodHook(context, (IInterface) sInstance);
			final IInterface mService = (IInterface) Proxy.newProxyInstance(sInstance.getClass().getClassLoader(),
					new Class[] { IInputMethodManagerRef.Class }, actManagerHook);

			InputMethodManagerRef.mService.set(tmpInst, mService);
		}
	}

	/**
	 * Skips the hook when the dropbox entry is already a CachedBinder, so repeated runs do not
	 * wrap a proxy inside another proxy. Any Throwable is logged with its message.
	 */
	private static void hookDropBox(@NonNull Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				IBinder dropbox = (IBinder) ServiceManagerRef.checkService.invoke("dropbox");
				if (dropbox != null) {
					if (!(dropbox instanceof BaseHook.CachedBinder)) {
						DropBoxHook dropBoxServiceHook = new DropBoxHook(
								context, (IInterface) IDropBoxManagerRef.Stub.asInterface.invoke(dropbox));
						IInterface dropBoxService = (IInterface) Proxy
								.newProxyInstance(dropbox.getClass().getClassLoader(),
										new Class[] { IDropBoxManagerRef.Class }, dropBoxServiceHook);
						Map<String, IBinder> cache = ServiceManagerRef.sCache.get();
						cache.put("dropbox", new BaseHook.CachedBinder(dropbox, dropBoxService));

						DropBoxManagerRef.mService.set(context.getSystemService(Context.DROPBOX_SERVICE),
								dropBoxService);
					}
				}
			} catch (Throwable e) {
				Log.e(TAG, "Hook IDropBoxManager Failed: " + e.getMessage());
			}
		}
	}

	private static void hookAlarm(Context context) {
		IBinder rawAlarm = (IBinder) ServiceManagerRef.checkService.invoke(Context.ALARM_SERVICE);
		// AIDL asInterface returns null for a null binder, so a missing alarm service leaves
		// everything unchanged.
		IInterface mAlarmManager = (IInterface) IAlarmManagerRef.Stub.asInterface.invoke(rawAlarm);
		if (mAlarmManager != null) {
			AlarmHook alarmHook = new AlarmHook(context, mAlarmManager);
			// The proxy is stored both in ServiceManager's cache and in the AlarmManager
			// instance's mService field.
			IInterface alarmHookProxy = (IInterface) Proxy.newProxyInstance(mAlarmManager.getClass().getClassLoader(),
					new Class[] { IAlarmManagerRef.Class }, alarmHook);
			Map<String, IBinder> sCache = ServiceManagerRef.sCache.get();
			sCache.put(Context.ALARM_SERVICE, new BaseHook.CachedBinder(rawAlarm, alarmHookProxy));

			AlarmManagerRef.mService.set(context.getSystemService(Context.ALARM_SERVICE),
					alarmHookProxy);
		}
	}

	private static void hookWindow(@NonNull Context context) {
		// The window manager binder is wrapped directly; the proxy is cached under window and then
		// written into the static field that this release uses for the window manager service.
		IBinder rawWindow = (IBinder) ServiceManagerRef.checkService.invoke(Context.WINDOW_SERVICE);
		IInterface mWindowManagerService = (IInterface) IWindowManagerRef.Stub.asInterface.invoke(rawWindow);
		if (mWindowManagerService != null) {
			WindowManagerHook windowHook = new WindowManagerHook(context, mWindowManagerService);

			IInterface wmProxy = (IInterface) Proxy.newProxyInstance(mWindowManagerService.getClass().getClassLoader(),
					new Class[] { IWindowManagerRef.Class }, windowHook);

			Map<String, IBinder> sCache = ServiceManagerRef.sCache.get();
			sCache.put(Context.WINDOW_SERVICE, new BaseHook.CachedBinder(rawWindow, wmProxy));

			// From JELLY_BEAN_MR1 that static lives in WindowManagerGlobal; before that it lives
			// in Display.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

				WindowManagerGlobalRef.sWindowManagerService.set(wmProxy);
			} else {

				DisplayRef.sWindowManager.set(wmProxy);
			}

            // Set on both version paths, in addition to the field chosen above, where the release
            // still has the field.
            if (WindowManagerImplRef.Static.sWindowManager != null) {
                WindowManagerImplRef.Static.sWindowManager.set(wmProxy);
            }

		}
	}

	private static void hookMediaRouter(@NonNull Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// Called only for its side effects before sStatic is read; if sStatic is null, nothing
			// is hooked.
			context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
			Object mStatic = MediaRouterRef.sStatic.get();
			if (mStatic != null) {
				// The audio service held inside sStatic gets its own AudioHook proxy, separate
				// from the one installed by hookAudio.
				IInterface mAudioService = MediaRouterRef.AudioServiceStatic.mAudioService.get(mStatic);
				if (mAudioService != null) {
					AudioHook audioHook = new AudioHook(context, mAudioService);
					final IInterface iAudioService = (IInterface) Proxy.newProxyInstance(
							mAudioService.getClass().getClassLoader(), new Class[] { IAudioServiceRef.Class },
							audioHook);
					MediaRouterRef.AudioServiceStatic.mAudioService.set(mStatic, iAudioService);
				}
				// From Lollipop the media router service inside sStatic is also wrapped, this time
				// with UserClientHook.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					IInterface mMediaRouterService = MediaRouterRef.RouterServiceStatic.mMediaRouterService.get(mStatic);
					if (mMediaRouterService != null) {
						UserClientHook mMediaRouterServiceHook = new UserClientHook(context,
								mMediaRouterService);
						final IInterface iMediaRouterService = (IInterface) Proxy.newProxyInstance(
								mMediaRouterService.getClass().getClassLoader(),
								new Class[] { IMediaRouterServiceRef.Class }, mMediaRouterServiceHook);
						MediaRouterRef.RouterServiceStatic.mMediaRouterService.set(mStatic, iMediaRouterService);
					}
				}
			}
		}
	}

	/**
	 * From ICE_CREAM_SANDWICH_MR1 the telephony registry is registered in ServiceManager's cache.
	 * The static sRegistry field is written only before Oreo, and only when a proxy was produced.
	 */
	private static void hookTelephonyRegistry(@NonNull Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			IInterface mService = registerService(context, "telephony.registry", ITelephonyRegistryRef.Class,
					new BinderProxyFactory() {
						@Override
						public BaseHook createBinderProxy(Context context, IBinder binder) {
							return new PhoneStateListenerHook(context,
									(IInterface) ITelephonyRegistryRef.Stub.asInterface.invoke(binder));
						}
					});
            if (!CpuAbiDetector.isOreoOrLater() && mService != null) {
				TelephonyRegistryRef.sRegistry.set(mService);
			}
		}
	}

	/**
	 * Core wrapping step. It returns null when any argument is null, when ServiceManager has no
	 * binder under serviceName, or when the entry is already a CachedBinder. Otherwise it gets the
	 * hook from the factory, creates a dynamic proxy implementing IClazz with that hook as
	 * handler, caches the pair, and returns the proxy.
	 */
	private static IInterface registerService(Context context, String serviceName, Class IClazz,
			BinderProxyFactory factory) {
		IInterface ret = null;
		if (context != null && serviceName != null && IClazz != null && factory != null) {
			IBinder rawBinder = (IBinder) ServiceManagerRef.checkService.invoke(serviceName);
			if (rawBinder != null) {
				// This check makes a second call for the same name a no-op that returns null; for
				// example, hooking mount a second time produces nothing new.
				if (!(rawBinder instanceof BaseHook.CachedBinder)) {
					BaseHook hookedService = factory.createBinderProxy(context, rawBinder);
					ret = (IInterface) Proxy.newProxyInstance(rawBinder.getClass().getClassLoader(),
							new Class[] { IClazz }, hookedService);
					Map<String, IBinder> sCache = ServiceManagerRef.sCache.get();
					// Later lookups of serviceName through ServiceManager's cache in this process
					// receive this CachedBinder instead of the raw binder.
					sCache.put(serviceName, new BaseHook.CachedBinder(rawBinder, ret));
				}
			}
		}
		return ret;
	}

	/**
	 * A later registration under the same name replaces the earlier factory.
	 */
	private static void registerFactory(String name, ServiceProxyHook factory) {
		proxyHooks.put(name, factory);
	}

	/**
	 * A name with a registered factory gets that factory's cached proxy. Any other name, including
	 * null, gets a new NamedServiceHook proxy implementing IHookedService and IInterface on each
	 * call; that path reads service's class loader, so service must not be null there.
	 */
	@NonNull
	public static IInterface wrapService(Context context, String name, IInterface service) {
		if (name != null) {
			ServiceProxyHook factory = proxyHooks.get(name);
			if (factory != null) {
				return factory.getOrCreate(context, service);
			}
		}
		NamedServiceHook namedServiceHook = new NamedServiceHook(context, name, service);
		return (IInterface) Proxy.newProxyInstance(service.getClass().getClassLoader(),
				new Class[] { IHookedService.Class, IInterface.class }, namedServiceHook);
	}

	/**
	 * Builds the invocation handler for one service from its raw binder; registerService calls it
	 * only when the name is not yet hooked.
	 */
	static interface BinderProxyFactory {
		BaseHook createBinderProxy(Context context, IBinder rawBinder);
	}

	/**
	 * Each named factory below converts the raw binder to its service interface through the
	 * Stub.asInterface ref and wraps it in that service's hook.
	 */
	static final class RestrictionsFactory implements BinderProxyFactory {
		@Override
		public final BaseHook createBinderProxy(Context context, IBinder rawBinder) {
			return new AppRestrictionsHook(context, (IInterface) IRestrictionsManagerRef.Stub.asInterface.invoke(rawBinder));
		}
	}

	static final class FlymePermissionFactory implements BinderProxyFactory {
		@Override
		public final BaseHook createBinderProxy(Context context, IBinder rawBinder) {
			return new FlymePermissionHook(context, (IInterface) IFlymePermissionServiceRef.Stub.asInterface.invoke(rawBinder));
		}
	}

	static final class WifiFactory implements BinderProxyFactory {
		@Override
		public final BaseHook createBinderProxy(Context context, IBinder rawBinder) {
			return new WifiHook(context, (IInterface) IWifiManagerRef.Stub.asInterface.invoke(rawBinder));
		}
	}

	/**
	 * Used before JELLY_BEAN_MR1 with the legacy bluetooth name; it shares BluetoothHook with
	 * BluetoothManagerFactory.
	 */
	static final class LegacyBluetoothFactory implements BinderProxyFactory {
		@SuppressWarnings("deprecation")
		@Override
		public final BaseHook createBinderProxy(Context context, IBinder rawBinder) {
			return new BluetoothHook(context, (IInterface) ILegacyBluetoothRef.Stub.asInterface.invoke(rawBinder));
		}
	}

	static final class BluetoothManagerFactory implements BinderProxyFactory {
		@Override
		public final BaseHook createBinderProxy(Context context, IBinder rawBinder) {
			return new BluetoothHook(context, (IInterface) IBluetoothManagerRef.Stub.asInterface.invoke(rawBinder));
		}
	}

	static final class ContextHubFactory implements BinderProxyFactory {
		@Override
		public final BaseHook createBinderProxy(Context context, IBinder rawBinder) {
			return new ContextHubHooks(context, (IInterface) IContextHubServiceRef.Stub.asInterface.invoke(rawBinder));
		}
	}

	/**
	 * Registered under USAGE_STATS_SERVICE from Lollipop on.
	 */
	static final class UsageStatsFactory implements BinderProxyFactory {
		@Override
		public final BaseHook createBinderProxy(Context context, IBinder rawBinder) {
			return new PowerManagerHook(context, (IInterface) IUsageStatsManagerRef.Stub.asInterface.invoke(rawBinder));
		}
	}

	/**
	 * Registered under DEVICE_POLICY_SERVICE on every release.
	 */
	static final class DevicePolicyFactory implements BinderProxyFactory {
		@Override
		public final BaseHook createBinderProxy(Context context, IBinder rawBinder) {
			return new DevicePolicyHook(context, (IInterface) IDevicePolicyManagerRef.Stub.asInterface.invoke(rawBinder));
		}
	}

	/**
	 * Registered under the backup name on every release.
	 */
	static final class BackupFactory implements BinderProxyFactory {
		@Override
		public final BaseHook createBinderProxy(Context context, IBinder rawBinder) {
			return new BackupHook(context, (IInterface) IBackupManagerRef.Stub.asInterface.invoke(rawBinder));
		}
	}
}
