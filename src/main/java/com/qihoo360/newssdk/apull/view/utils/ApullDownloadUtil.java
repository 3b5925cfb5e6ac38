/*
 * Forwards app download actions for four ad template shapes to the download interface obtained
 * from NewsSDK. Each of the twelve overloads is start, pause or cancel for one template type. It
 * copies the app's metadata into a Bundle under fixed string keys, tags it as an APK resource and
 * hands it over with the template's downloadid. When no download interface is available, every
 * method returns without doing anything. No state is kept here; calls share only the key names and
 * the downloadid read from the template.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.content.Context;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.export.AppDownloadInterface;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdx;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateMvSdk;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;

/**
 * Stateless holder of static helpers. The key names are literals repeated in every overload, so
 * changing or adding a key means editing each method that should carry it.
 */
public class ApullDownloadUtil {
	
	/**
	 * Start variant for a TemplateApullApp. Unlike pause and cancel for the same type, it also
	 * sends the banner click type and the template's scene, so those two values go out only when a
	 * download begins.
	 */
	public static void startDownloadApp(Context context,TemplateApullApp template,ApullAppItem item) {
		// The interface is looked up on every call rather than cached, so each action uses
		// whatever NewsSDK returns at that moment.
		AppDownloadInterface download = NewsSDK.getDownloadInterface();
		// A null interface drops the action silently, and nothing reports this back to the caller.
		if(download!= null) {
			Bundle extras = new Bundle();
			extras.putString("KEY_DOWNLOAD_APPNAME", item.app_name);
			extras.putString("KEY_DOWNLOAD_PACKAGENAME", item.pkgname);
			extras.putString("KEY_DOWNLOAD_SERVER_ID", item.app_id);
			extras.putString("KEY_DOWNLOAD_VERSION", item.version);
			extras.putString("KEY_DOWNLOAD_VERSIONCODE", item.version_code);
			// Size is stored with putLong, so it must be read back with getLong; most other fields
			// go in as strings, and the click type as an int.
			extras.putLong("KEY_DOWNLOAD_SIZE", item.size);
			extras.putString("KEY_DOWNLOAD_FILEMD5", item.file_md5);
			extras.putString("KEY_DOWNLOAD_FILEURL", item.file_url);
			extras.putString("KEY_DOWNLOAD_IMAGEURL", item.image_url);
			extras.putString("KEY_DOWNLOAD_SHORTDESC", item.short_desc);
			extras.putInt("KEY_DOWNLOAD_CLICK_TYPE", item.banner_click);
			// Every overload writes the same resource type value, so all template families are
			// presented as APK downloads.
			extras.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
			extras.putInt("KEY_NO_AD_APP_SCENE", template.scene);
			// The downloadid is passed as its own argument rather than inside the bundle, and the
			// pause and cancel overloads for this type read the same field.
			download.startDownload(context, template.downloadid, extras);
		}
	}

	/**
	 * Pause variant: same metadata as the start variant above, minus the click type and scene.
	 */
	public static void pauseDownloadApp(Context context,TemplateApullApp template,ApullAppItem item) {
		AppDownloadInterface download = NewsSDK.getDownloadInterface();
		if(download!= null) {
			Bundle extras = new Bundle();
			extras.putString("KEY_DOWNLOAD_APPNAME", item.app_name);
			extras.putString("KEY_DOWNLOAD_PACKAGENAME", item.pkgname);
			extras.putString("KEY_DOWNLOAD_SERVER_ID", item.app_id);
			extras.putString("KEY_DOWNLOAD_VERSION", item.version);
			extras.putString("KEY_DOWNLOAD_VERSIONCODE", item.version_code);
			extras.putLong("KEY_DOWNLOAD_SIZE", item.size);
			extras.putString("KEY_DOWNLOAD_FILEMD5", item.file_md5);
			extras.putString("KEY_DOWNLOAD_FILEURL", item.file_url);
			extras.putString("KEY_DOWNLOAD_IMAGEURL", item.image_url);
			extras.putString("KEY_DOWNLOAD_SHORTDESC", item.short_desc);
			extras.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
			download.pauseDownload(context, template.downloadid, extras);
		}
	}

	/**
	 * Cancel variant: the bundle is identical to the pause variant, and only the interface method
	 * called differs.
	 */
	public static void cancelDownloadApp(Context context,TemplateApullApp template,ApullAppItem item) {
		AppDownloadInterface download = NewsSDK.getDownloadInterface();
		if(download!= null) {
			Bundle extras = new Bundle();
			extras.putString("KEY_DOWNLOAD_APPNAME", item.app_name);
			extras.putString("KEY_DOWNLOAD_PACKAGENAME", item.pkgname);
			extras.putString("KEY_DOWNLOAD_SERVER_ID", item.app_id);
			extras.putString("KEY_DOWNLOAD_VERSION", item.version);
			extras.putString("KEY_DOWNLOAD_VERSIONCODE", item.version_code);
			extras.putLong("KEY_DOWNLOAD_SIZE", item.size);
			extras.putString("KEY_DOWNLOAD_FILEMD5", item.file_md5);
			extras.putString("KEY_DOWNLOAD_FILEURL", item.file_url);
			extras.putString("KEY_DOWNLOAD_IMAGEURL", item.image_url);
			extras.putString("KEY_DOWNLOAD_SHORTDESC", item.short_desc);
			extras.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
			download.cancelDownload(context, template.downloadid, extras);
		}
	}
	
	/**
	 * Start variant for a TemplateApullMv with an ApullMvItem. It omits the server id and version
	 * name keys entirely rather than sending them as null.
	 */
	public static void startDownloadApp(Context context,TemplateApullMv template,ApullMvItem item) {
		AppDownloadInterface download = NewsSDK.getDownloadInterface();
		if(download!= null) {
			Bundle extras = new Bundle();
			extras.putString("KEY_DOWNLOAD_APPNAME", item.app_name);
			// The MV item uses its own field names (package_name, package_size, package_md5) to
			// fill the same keys the app variant fills from pkgname, size and file_md5.
			extras.putString("KEY_DOWNLOAD_PACKAGENAME", item.package_name);
			extras.putString("KEY_DOWNLOAD_VERSIONCODE", item.version_code);
			extras.putLong("KEY_DOWNLOAD_SIZE", item.package_size);
			extras.putString("KEY_DOWNLOAD_FILEMD5", item.package_md5);
			// The URL, logo and description come from nested objects. If interaction_object, adm
			// or adm._native is null, a NullPointerException is thrown here, before the download
			// interface is reached.
			extras.putString("KEY_DOWNLOAD_FILEURL", item.interaction_object.url);// url
			extras.putString("KEY_DOWNLOAD_IMAGEURL", item.adm._native.logo);// logo
			extras.putString("KEY_DOWNLOAD_SHORTDESC", item.adm._native.desc);// description
			extras.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
			// As with the app type, the scene is sent only by the start variant.
			extras.putInt("KEY_NO_AD_APP_SCENE", template.scene);
			download.startDownload(context, template.downloadid, extras);
		}
	}

	/**
	 * Pause variant for the MV item: same fields as its start variant, except the scene.
	 */
	public static void pauseDownloadApp(Context context,TemplateApullMv template,ApullMvItem item) {
		AppDownloadInterface download = NewsSDK.getDownloadInterface();
		if(download!= null) {
			Bundle extras = new Bundle();
			extras.putString("KEY_DOWNLOAD_APPNAME", item.app_name);
			extras.putString("KEY_DOWNLOAD_PACKAGENAME", item.package_name);
			extras.putString("KEY_DOWNLOAD_VERSIONCODE", item.version_code);
			extras.putLong("KEY_DOWNLOAD_SIZE", item.package_size);
			extras.putString("KEY_DOWNLOAD_FILEMD5", item.package_md5);
			extras.putString("KEY_DOWNLOAD_FILEURL", item.interaction_object.url);// url
			extras.putString("KEY_DOWNLOAD_IMAGEURL", item.adm._native.logo);// logo
			extras.putString("KEY_DOWNLOAD_SHORTDESC", item.adm._native.desc);// description
			extras.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
			download.pauseDownload(context, template.downloadid, extras);
		}
	}

	/**
	 * Cancel variant for the MV item: the bundle matches its pause variant.
	 */
	public static void cancelDownloadApp(Context context,TemplateApullMv template,ApullMvItem item) {
		AppDownloadInterface download = NewsSDK.getDownloadInterface();
		if(download!= null) {
			Bundle extras = new Bundle();
			extras.putString("KEY_DOWNLOAD_APPNAME", item.app_name);
			extras.putString("KEY_DOWNLOAD_PACKAGENAME", item.package_name);
			extras.putString("KEY_DOWNLOAD_VERSIONCODE", item.version_code);
			extras.putLong("KEY_DOWNLOAD_SIZE", item.package_size);
			extras.putString("KEY_DOWNLOAD_FILEMD5", item.package_md5);
			extras.putString("KEY_DOWNLOAD_FILEURL", item.interaction_object.url);// url
			extras.putString("KEY_DOWNLOAD_IMAGEURL", item.adm._native.logo);// logo
			extras.putString("KEY_DOWNLOAD_SHORTDESC", item.adm._native.desc);// description
			extras.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
			download.cancelDownload(context, template.downloadid, extras);
		}
	}
	
	/**
	 * Start variant for TemplateMvSdk. The metadata lives directly on the template rather than on
	 * a separate item, so only the template is taken. Like the MV variant, it omits the server id
	 * and version name keys.
	 */
	public static void startDownloadApp(Context context,TemplateMvSdk template) {
		AppDownloadInterface download = NewsSDK.getDownloadInterface();
		if(download!= null) {
			Bundle extras = new Bundle();
			extras.putString("KEY_DOWNLOAD_APPNAME", template.app_name);
			extras.putString("KEY_DOWNLOAD_PACKAGENAME", template.app_pkg);
			// app_vc is turned into text with String.valueOf, so the version code is stored as a
			// string, as in the item-based overloads; for example, 120 becomes "120".
			extras.putString("KEY_DOWNLOAD_VERSIONCODE", String.valueOf(template.app_vc));
			extras.putLong("KEY_DOWNLOAD_SIZE", template.app_size);
			extras.putString("KEY_DOWNLOAD_FILEMD5", template.app_md5);
			extras.putString("KEY_DOWNLOAD_FILEURL", template.path);// url
			extras.putString("KEY_DOWNLOAD_IMAGEURL", template.logo);// logo
			extras.putString("KEY_DOWNLOAD_SHORTDESC", template.desc);// description
			// Here the scene is written before the type tag, while the other start variants write
			// it after. Bundle keys are unordered, so the order has no effect.
			extras.putInt("KEY_NO_AD_APP_SCENE", template.scene);
			extras.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
			download.startDownload(context, template.downloadid, extras);
		}
	}

	/**
	 * Pause variant for TemplateMvSdk: mirrors its start variant, without the scene.
	 */
	public static void pauseDownloadApp(Context context,TemplateMvSdk template) {
		AppDownloadInterface download = NewsSDK.getDownloadInterface();
		if(download!= null) {
			Bundle extras = new Bundle();
			extras.putString("KEY_DOWNLOAD_APPNAME", template.app_name);
			extras.putString("KEY_DOWNLOAD_PACKAGENAME", template.app_pkg);
			extras.putString("KEY_DOWNLOAD_VERSIONCODE", String.valueOf(template.app_vc));
			extras.putLong("KEY_DOWNLOAD_SIZE", template.app_size);
			extras.putString("KEY_DOWNLOAD_FILEMD5", template.app_md5);
			extras.putString("KEY_DOWNLOAD_FILEURL", template.path);// url
			extras.putString("KEY_DOWNLOAD_IMAGEURL", template.logo);// logo
			extras.putString("KEY_DOWNLOAD_SHORTDESC", template.desc);// description
			extras.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
			download.pauseDownload(context, template.downloadid, extras);
		}
	}

	/**
	 * Cancel variant for TemplateMvSdk: the bundle matches its pause variant.
	 */
	public static void cancelDownloadApp(Context context,TemplateMvSdk template) {
		AppDownloadInterface download = NewsSDK.getDownloadInterface();
		if(download!= null) {
			Bundle extras = new Bundle();
			extras.putString("KEY_DOWNLOAD_APPNAME", template.app_name);
			extras.putString("KEY_DOWNLOAD_PACKAGENAME", template.app_pkg);
			extras.putString("KEY_DOWNLOAD_VERSIONCODE", String.valueOf(template.app_vc));
			extras.putLong("KEY_DOWNLOAD_SIZE", template.app_size);
			extras.putString("KEY_DOWNLOAD_FILEMD5", template.app_md5);
			extras.putString("KEY_DOWNLOAD_FILEURL", template.path);// url
			extras.putString("KEY_DOWNLOAD_IMAGEURL", template.logo);// logo
			extras.putString("KEY_DOWNLOAD_SHORTDESC", template.desc);// description
			extras.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
			download.cancelDownload(context, template.downloadid, extras);
		}
	}

	/**
	 * Start variant for TemplateAdx. It reads the same field names as the TemplateMvSdk overload,
	 * so the two produce bundles with the same keys and conversions.
	 */
	public static void startDownloadApp(Context context,TemplateAdx template) {
		AppDownloadInterface download = NewsSDK.getDownloadInterface();
		if(download!= null) {
			Bundle extras = new Bundle();
			extras.putString("KEY_DOWNLOAD_APPNAME", template.app_name);
			extras.putString("KEY_DOWNLOAD_PACKAGENAME", template.app_pkg);
			extras.putString("KEY_DOWNLOAD_VERSIONCODE", String.valueOf(template.app_vc));
			extras.putLong("KEY_DOWNLOAD_SIZE", template.app_size);
			extras.putString("KEY_DOWNLOAD_FILEMD5", template.app_md5);
			extras.putString("KEY_DOWNLOAD_FILEURL", template.path);// url
			extras.putString("KEY_DOWNLOAD_IMAGEURL", template.logo);// logo
			extras.putString("KEY_DOWNLOAD_SHORTDESC", template.desc);// description
			extras.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
			extras.putInt("KEY_NO_AD_APP_SCENE", template.scene);
			download.startDownload(context, template.downloadid, extras);
		}
	}
	
	/**
	 * Pause variant for TemplateAdx: no scene is sent.
	 */
	public static void pauseDownloadApp(Context context,TemplateAdx template) {
		AppDownloadInterface download = NewsSDK.getDownloadInterface();
		if(download!= null) {
			Bundle extras = new Bundle();
			extras.putString("KEY_DOWNLOAD_APPNAME", template.app_name);
			extras.putString("KEY_DOWNLOAD_PACKAGENAME", template.app_pkg);
			extras.putString("KEY_DOWNLOAD_VERSIONCODE", String.valueOf(template.app_vc));
			extras.putLong("KEY_DOWNLOAD_SIZE", template.app_size);
			extras.putString("KEY_DOWNLOAD_FILEMD5", template.app_md5);
			extras.putString("KEY_DOWNLOAD_FILEURL", template.path);// url
			extras.putString("KEY_DOWNLOAD_IMAGEURL", template.logo);// logo
			extras.putString("KEY_DOWNLOAD_SHORTDESC", template.desc);// description
			extras.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
			download.pauseDownload(context, template.downloadid, extras);
		}
	}

	/**
	 * Cancel variant for TemplateAdx: the bundle matches its pause variant, and only the interface
	 * method differs.
	 */
	public static void cancelDownloadApp(Context context,TemplateAdx template) {
		AppDownloadInterface download = NewsSDK.getDownloadInterface();
		if(download!= null) {
			Bundle extras = new Bundle();
			extras.putString("KEY_DOWNLOAD_APPNAME", template.app_name);
			extras.putString("KEY_DOWNLOAD_PACKAGENAME", template.app_pkg);
			extras.putString("KEY_DOWNLOAD_VERSIONCODE", String.valueOf(template.app_vc));
			extras.putLong("KEY_DOWNLOAD_SIZE", template.app_size);
			extras.putString("KEY_DOWNLOAD_FILEMD5", template.app_md5);
			extras.putString("KEY_DOWNLOAD_FILEURL", template.path);// url
			extras.putString("KEY_DOWNLOAD_IMAGEURL", template.logo);// logo
			extras.putString("KEY_DOWNLOAD_SHORTDESC", template.desc);// description
			extras.putString("KEY_DOWNLOAD_TYPE", "RESTYPE_APK");
			download.cancelDownload(context, template.downloadid, extras);
		}
	}
}
