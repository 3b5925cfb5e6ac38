package lanrovex;

import android.content.Intent;

import com.dralerio.droidplugin.client.DockerClient;
import com.qihoo.lanrovex.LanroVex;

import java.util.HashSet;
import java.util.Set;

/**
 * Static package, process and action name sets used for broadcast filtering and host-package
 * checks. They are plain mutable HashSets, so any caller can change them at runtime.
 */
public final class BroadcastFilterConfig {

	/**
	 * Holds one fully qualified class name. It is compared as an exact string.
	 */
	public static final Set<String> STUB_APP_CLASSES = new HashSet<String>() {
        {
            add("com.qihoo.util.StubApp");
        }
	};
	/**
	 * Package-change actions plus one action given as a string literal. The contents are identical
	 * to PROXY_PACKAGE_ACTIONS, so a change to one set is not reflected in the other.
	 */
	public static final Set<String> PACKAGE_CHANGE_ACTIONS = new HashSet<String>() {
        {
            add(Intent.ACTION_PACKAGE_ADDED);
            add(Intent.ACTION_PACKAGE_REMOVED);
            add(Intent.ACTION_PACKAGE_FIRST_LAUNCH);
            add("android.intent.action.PROXY_CHANGE");
        }
	};
	/**
	 * Game service packages, matched by exact package name.
	 */
	public static final Set<String> GAME_SERVICE_PACKAGES = new HashSet<String>() {
        {
            add("com.meizu.gamecenter.service");
            add("com.xiaomi.gamecenter.sdk.service");
            add("com.huawei.gamebox");
            add("com.huawei.hwid");
        }
	};
	/**
	 * Single-entry set. The same package also appears in HIDDEN_HOST_PACKAGES.
	 */
	public static final Set<String> QQ_PACKAGES = new HashSet<String>() {
        {
            add("com.tencent.mobileqq");
        }
	};
	/**
	 * Packages checked by isSpecialHostPackage against the current process name. A match needs the
	 * process name to equal the package name exactly.
	 */
	public static final Set<String> SPECIAL_HOST_PACKAGES = new HashSet<String>() {
        {
            add("com.taobao.qianniu");
            add("com.eg.android.AlipayGphone"); // about alipay
            add("com.lm.tthb");
            add("com.lm.happyrp");
            add("com.imohoo.shanpao");
            add("cn.migu.miguhui");
            add("com.fanli.android.apps");
            add("com.tencent.tmgp.sgame");
            add("com.pingan.papd");
        }
	};

	/**
	 * Google service packages. GOOGLE_ALL_PACKAGES copies this set when it is initialised.
	 */
	public static final Set<String> GOOGLE_SERVICE_PACKAGES = new HashSet<String>() {
        {
            add("com.google.android.gsf");
            add("com.google.android.gms");
            add("com.google.android.gsf.login");
            add("com.google.android.backuptransport");
            add("com.google.android.backup");
            add("com.google.android.configupdater");
            add("com.google.android.syncadapters.contacts");
            add("com.google.android.feedback");
            add("com.google.android.onetimeinitializer");
            add("com.google.android.partnersetup");
            add("com.google.android.setupwizard");
            add("com.google.android.syncadapters.calendar");
        }
	};
	/**
	 * Google Play packages. These are also copied into GOOGLE_ALL_PACKAGES.
	 */
	public static final Set<String> GOOGLE_PLAY_PACKAGES = new HashSet<String>() {
        {
            add("com.android.vending");
            add("com.google.android.play.games");
            add("com.google.android.wearable.app");
            add("com.google.android.wearable.app.cn");
        }
	};

	/**
	 * Union of the two sets above, built during static initialisation. It must stay declared after
	 * both of them, or addAll would receive null and class loading would fail. Later changes to
	 * either source set are not copied in.
	 */
	public static final Set<String> GOOGLE_ALL_PACKAGES = new HashSet<String>() {
        {
            addAll(GOOGLE_PLAY_PACKAGES);
            addAll(GOOGLE_SERVICE_PACKAGES);
        }
	};
	/**
	 * Single name matched exactly. It is kept apart from GOOGLE_ALL_PACKAGES.
	 */
	public static final Set<String> GOOGLE_UID_PACKAGES = new HashSet<String>() {
        {
            add("com.google.uid.shared");
        }
	};
	/**
	 * Packages listed together for multi-instance handling. Some of them also appear in
	 * HIDDEN_HOST_PACKAGES.
	 */
	public static final Set<String> MULTI_INSTANCE_PACKAGES = new HashSet<String>() {
        {
            add("com.dewmobile.kuaiya");
            add("com.qihoo.appstore");
            add("com.feiniu.market");
            add("com.hcg.cok.ewan");
            add("jp.naver.line.android");
            add("com.whatsapp");
            add("com.ea.gp.fifamobile");
        }
	};

	/**
	 * Same four actions as PACKAGE_CHANGE_ACTIONS.
	 */
	public static final Set<String> PROXY_PACKAGE_ACTIONS = new HashSet<String>() {
        {
            add(Intent.ACTION_PACKAGE_ADDED);
            add(Intent.ACTION_PACKAGE_REMOVED);
            add(Intent.ACTION_PACKAGE_FIRST_LAUNCH);
            add("android.intent.action.PROXY_CHANGE");
        }
	};

	/**
	 * Only this action makes isC2dmReceiveIntent return true.
	 */
	public static final Set<String> C2DM_RECEIVE_ACTIONS = new HashSet<String>() {
        {
            add("com.google.android.c2dm.intent.RECEIVE");
        }
	};
	/**
	 * Packages reported by isHiddenHostPackage, unless DockerConfig.hostHidingDisabled is set.
	 */
	public static final Set<String> HIDDEN_HOST_PACKAGES = new HashSet<String>() {
        {
            add("com.tencent.mobileqq");
            add("com.tencent.mm");
            add("com.immomo.momo");
            add("com.tencent.qqlite");
            add("com.whatsapp");
            add("com.facebook.katana");
            add("com.tencent.minihd.qq");
            add("jp.naver.line.android");
            add("com.alibaba.android.rimet");
            add("com.tencent.mobileqqi");
            add("com.xiaomi.shop");
        }
	};
	/**
	 * Exact-match set behind isWeChatPackage.
	 */
	public static final Set<String> WECHAT_PACKAGES = new HashSet<String>() {
        {
            add("com.tencent.mm");
        }
	};
	/**
	 * Single media-scan action, matched by exact string.
	 */
	public static final Set<String> MEDIA_SCAN_ACTIONS = new HashSet<String>() {
        {
            add("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        }
	};

    /**
     * Returns true for every process while multiple-device mode is on. Otherwise it checks the
     * current process name against SPECIAL_HOST_PACKAGES. A null process name gives false, because
     * HashSet.contains accepts null.
     */
    public static boolean isSpecialHostPackage() {
        return isMultipleDeviceEnabled() ? true : SPECIAL_HOST_PACKAGES.contains(DockerClient.getProcessName());
    }

    /**
     * Reads the static flag at each call, so changes to the flag take effect immediately.
     */
    public static boolean isMultipleDeviceEnabled() {
        return LanroVex.isMultipleDeviceEnabled;
    }

	/**
	 * The intent must not be null. An intent with no action gives false.
	 */
	public static boolean isC2dmReceiveIntent(Intent intent) {
		return C2DM_RECEIVE_ACTIONS.contains(intent.getAction());
	}

	/**
	 * When host hiding is disabled this always returns false, whatever package name is passed.
	 */
	public static boolean isHiddenHostPackage(String pkgName) {
		return com.dralerio.droidplugin.DockerConfig.hostHidingDisabled ? false : HIDDEN_HOST_PACKAGES.contains(pkgName);
	}

	/**
	 * A null name gives false.
	 */
	public static boolean isWeChatPackage(String str) {
		return WECHAT_PACKAGES.contains(str);
	}
}
