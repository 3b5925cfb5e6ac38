/*
 * Turns a JSON command string attached to an Apull template into an Android action: starting an
 * explicit activity or service, opening a URL, launching an installed app, following a deep link,
 * or handing off to a plugin through the SDK's StartActivityInterface. There are three applyCmd
 * overloads, one for each template kind, and all parse the same way: the JSON "type" picks a
 * branch, and the string fields arg0 to arg7 supply component names, a URL or a package, plus
 * typed extras. Each arg is passed to insertCustomArgs, which asks four small parsers to read it
 * as a tag|key|value triple and puts any match into the Intent as an extra. Explicit components
 * start only after isExportedComponent confirms that the package manager reports them as exported.
 * Each overload returns false for an empty command, a missing type or any exception. Otherwise it
 * returns true, except for deeplink, which reports whether something was actually launched.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.export.StartActivityInterface;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * Apull urlPath处理类
 *
 */
public class ApullCmdHandle {
    private static final String TAG = "CmdHandle";
    /**
     * Read once when the class is initialized, so a debug setting changed later in the process is
     * not seen through this field.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Runs a command for an activity template; template is read only in the plugin branch, where
     * it is serialized into the bundle. This overload has no service or no-argument launcher
     * branch, so those types behave like any unrecognized type: nothing is started and the method
     * returns true.
     */
    public static boolean applyCmd(Context context, String urlPath, TemplateApullActivity template) {
        // Stays false for an empty urlPath; it becomes true only when a non-deeplink branch
        // finishes without throwing.
        boolean result = false;
        if (!TextUtils.isEmpty(urlPath)) {
            try {
                // Text that is not a JSON object makes the constructor throw JSONException, and
                // the catch at the end of the try turns that into false.
                JSONObject jo = new JSONObject(urlPath);
                // optString returns an empty string for an absent key, so a missing type and an
                // empty type both take the early false return below.
                String type = jo.optString("type");
                if (TextUtils.isEmpty(type)) {
                    return result;
                }
                // All eight args are read up front whether or not the chosen branch needs them;
                // absent keys become empty strings and are skipped by the isEmpty guards that
                // follow.
                String arg0 = jo.optString("arg0");
                String arg1 = jo.optString("arg1");
                String arg2 = jo.optString("arg2");
                String arg3 = jo.optString("arg3");
                String arg4 = jo.optString("arg4");
                String arg5 = jo.optString("arg5");
                String arg6 = jo.optString("arg6");
                String arg7 = jo.optString("arg7");

                // Broadcast types are recognized but do nothing, and the method still ends with a
                // true result.
                if (type.equals("local-broadcast-process-custom-extra") || type.equals("broadcast-custom-extra")) {
                    // broadcast commands are ignored
                } else if (type.equals("activity-intent-custom-extra")) {
                    // arg0 is the package and arg1 the class of the target activity, so the branch
                    // does nothing unless both are present.
                    if (!TextUtils.isEmpty(arg0) && !TextUtils.isEmpty(arg1)) {
                        Intent intent = new Intent();
                        // NEW_TASK is needed because context may be a non-Activity context, such
                        // as the application context, from which Android refuses to start an
                        // activity outside a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (!TextUtils.isEmpty(arg0)) {
                            // arg0 and arg1 also go through the extra parser, but plain component
                            // names contain no pipe and add nothing; arg2 to arg7 carry the typed
                            // extras, e.g. "string|from|feed" adds the extra from = "feed".
                            insertCustomArgs(intent, arg0);
                        }
                        if (!TextUtils.isEmpty(arg1)) {
                            insertCustomArgs(intent, arg1);
                        }
                        if (!TextUtils.isEmpty(arg2)) {
                            insertCustomArgs(intent, arg2);
                        }
                        if (!TextUtils.isEmpty(arg3)) {
                            insertCustomArgs(intent, arg3);
                        }
                        if (!TextUtils.isEmpty(arg4)) {
                            insertCustomArgs(intent, arg4);
                        }
                        if (!TextUtils.isEmpty(arg5)) {
                            insertCustomArgs(intent, arg5);
                        }
                        if (!TextUtils.isEmpty(arg6)) {
                            insertCustomArgs(intent, arg6);
                        }
                        if (!TextUtils.isEmpty(arg7)) {
                            insertCustomArgs(intent, arg7);
                        }
                        // Setting the component makes the intent explicit; ComponentName takes the
                        // package and the full class name, e.g. ("com.example.app",
                        // "com.example.app.MainActivity").
                        intent.setComponent(new ComponentName(arg0, arg1));
                        // Only activities reported as exported are started; a component that is
                        // not exported or does not exist is skipped silently, and the method still
                        // returns true.
                        if (null != context && isExportedComponent(context, intent.getComponent(), false)) {
                            context.startActivity(intent);
                        }
                    }
                } else if (type.equals("service-intent-custom-extra")) {
                    // service commands are ignored for this template
                } else if (type.equals("plugin-intent-custom-extra")) {
                    // Both arg0 and arg1 must be non-empty for the plugin to start, even though
                    // the plugin host is given only arg0.
                    if (!TextUtils.isEmpty(arg0) && !TextUtils.isEmpty(arg1)) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (!TextUtils.isEmpty(arg0)) {
                            insertCustomArgs(intent, arg0);
                        }
                        if (!TextUtils.isEmpty(arg1)) {
                            insertCustomArgs(intent, arg1);
                        }
                        if (!TextUtils.isEmpty(arg2)) {
                            insertCustomArgs(intent, arg2);
                        }
                        if (!TextUtils.isEmpty(arg3)) {
                            insertCustomArgs(intent, arg3);
                        }
                        if (!TextUtils.isEmpty(arg4)) {
                            insertCustomArgs(intent, arg4);
                        }
                        if (!TextUtils.isEmpty(arg5)) {
                            insertCustomArgs(intent, arg5);
                        }
                        if (!TextUtils.isEmpty(arg6)) {
                            insertCustomArgs(intent, arg6);
                        }
                        if (!TextUtils.isEmpty(arg7)) {
                            insertCustomArgs(intent, arg7);
                        }
                        if (null != context) {
                            // The plugin start goes through the interface the host registers with
                            // NewsSDK; when none is registered, nothing happens and true is still
                            // returned.
                            StartActivityInterface startAi = NewsSDK.getStartActivityInterface();
                            if (startAi != null) {
                                Bundle bundle = new Bundle();
                                // The whole template travels as its JSON string under
                                // extra_key_initial_template so the plugin can rebuild it; a null
                                // template throws here, which the catch reports as false.
                                bundle.putString("extra_key_initial_template", template.toJsonString());
                                startAi.startPlugin(context, arg0, bundle);
                            }
                        }
                    }
                } else if (type.equals("default-browser-url")) {
                    // arg0 is the URL to view. Nothing checks that any app can handle it, so an
                    // ActivityNotFoundException from startActivity reaches the catch and the
                    // method returns false.
                    if (!TextUtils.isEmpty(arg0)) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        // Uri.parse does not validate its input, so any non-empty text becomes the
                        // view data.
                        intent.setData(Uri.parse(arg0));
                        if (null != context) {
                            context.startActivity(intent);
                        }
                    }
                } else if (type.equals("default-launcher-intent-custom-extra")) {
                    // arg0 is the package to launch. The Intent created on the next line is
                    // replaced by the package manager's launch intent.
                    if (!TextUtils.isEmpty(arg0)) {
                        Intent intent = new Intent();
                        if (null != context) {
                            PackageManager packageManager = context.getPackageManager();
                            // getLaunchIntentForPackage returns null for a package that is not
                            // installed or has no launcher entry; setFlags then throws a
                            // NullPointerException and the catch returns false.
                            intent = packageManager.getLaunchIntentForPackage(arg0);
                            // setFlags replaces the launch intent's own flags rather than adding
                            // to them, leaving exactly NEW_TASK, RESET_TASK_IF_NEEDED and
                            // CLEAR_TOP, so an existing task of the app is brought forward the way
                            // the home screen would do it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            if (!TextUtils.isEmpty(arg0)) {
                                // Extras must go in after the launch intent is obtained, because
                                // that call builds a fresh Intent. arg0 here is the package name,
                                // which has no pipe and so adds no extra.
                                insertCustomArgs(intent, arg0);
                            }
                            if (!TextUtils.isEmpty(arg1)) {
                                insertCustomArgs(intent, arg1);
                            }
                            if (!TextUtils.isEmpty(arg2)) {
                                insertCustomArgs(intent, arg2);
                            }
                            if (!TextUtils.isEmpty(arg3)) {
                                insertCustomArgs(intent, arg3);
                            }
                            if (!TextUtils.isEmpty(arg4)) {
                                insertCustomArgs(intent, arg4);
                            }
                            if (!TextUtils.isEmpty(arg5)) {
                                insertCustomArgs(intent, arg5);
                            }
                            if (!TextUtils.isEmpty(arg6)) {
                                insertCustomArgs(intent, arg6);
                            }
                            if (!TextUtils.isEmpty(arg7)) {
                                insertCustomArgs(intent, arg7);
                            }
                            // Unlike the explicit-component branch, no exported check is made
                            // before starting the launch intent.
                            context.startActivity(intent);
                        }
                    }
                } else if (type.equals("default-launcher-intent")) {
                    // Launches package arg0 with no extras; as in the branch above, a package
                    // without a launch intent ends in false through the catch.
                    if (!TextUtils.isEmpty(arg0)) {
                        Intent intent = new Intent();
                        if (null != context) {
                            PackageManager packageManager = context.getPackageManager();
                            intent = packageManager.getLaunchIntentForPackage(arg0);
                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    }
                } else if (type.equals("deeplink")) {
                    // Deeplink returns from inside its branch, so its result tells whether an
                    // activity was actually started, rather than taking the shared true at the
                    // end.
                    if (!TextUtils.isEmpty(arg0)) {
                        if (null != context) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(arg0));
                            PackageManager pm = context.getPackageManager();
                            // MATCH_DEFAULT_ONLY limits the query to activities that accept
                            // CATEGORY_DEFAULT, which is the set startActivity considers for an
                            // implicit intent, so a non-empty list means the start should resolve.
                            List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                            // Checking first avoids the ActivityNotFoundException that an
                            // unresolvable link would raise in startActivity.
                            if (resolveInfo != null && resolveInfo.size() > 0) {
                                context.startActivity(intent);
                                return true;
                            }
                        }
                    }
                    // Reached for an empty link, a null context or a link that no activity can
                    // open; this overload makes no fallback launch.
                    return false;
                }
            } catch (Exception e) {
                // Every failure in parsing or launching, runtime exceptions included, is reported
                // as false instead of being thrown to the caller.
                return false;
            }
            // Every branch except deeplink ends here, including unrecognized types and branches
            // that started nothing.
            result = true;
        }
        return result;
    }

    /**
     * Variant for Mv templates whose item carries package_name. Besides the shared types, it
     * starts exported services and has a no-argument launcher that uses item.package_name. Its
     * deeplink falls back to launching that package when the link cannot be opened.
     */
    public static boolean applyCmd(Context context, String urlPath, TemplateApullMv template, ApullMvItem item) {
        boolean result = false;
        if (!TextUtils.isEmpty(urlPath)) {
            try {
                JSONObject jo = new JSONObject(urlPath);
                String type = jo.optString("type");
                // An empty or missing type returns false before any args are read.
                if (TextUtils.isEmpty(type)) {
                    return result;
                }
                String arg0 = jo.optString("arg0");
                String arg1 = jo.optString("arg1");
                String arg2 = jo.optString("arg2");
                String arg3 = jo.optString("arg3");
                String arg4 = jo.optString("arg4");
                String arg5 = jo.optString("arg5");
                String arg6 = jo.optString("arg6");
                String arg7 = jo.optString("arg7");

                if (type.equals("local-broadcast-process-custom-extra") || type.equals("broadcast-custom-extra")) {
                    // broadcast commands are ignored
                } else if (type.equals("activity-intent-custom-extra")) {
                    // Same explicit-activity handling as the activity overload: package in arg0,
                    // class in arg1, and typed extras from any of the eight args.
                    if (!TextUtils.isEmpty(arg0) && !TextUtils.isEmpty(arg1)) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (!TextUtils.isEmpty(arg0)) {
                            insertCustomArgs(intent, arg0);
                        }
                        if (!TextUtils.isEmpty(arg1)) {
                            insertCustomArgs(intent, arg1);
                        }
                        if (!TextUtils.isEmpty(arg2)) {
                            insertCustomArgs(intent, arg2);
                        }
                        if (!TextUtils.isEmpty(arg3)) {
                            insertCustomArgs(intent, arg3);
                        }
                        if (!TextUtils.isEmpty(arg4)) {
                            insertCustomArgs(intent, arg4);
                        }
                        if (!TextUtils.isEmpty(arg5)) {
                            insertCustomArgs(intent, arg5);
                        }
                        if (!TextUtils.isEmpty(arg6)) {
                            insertCustomArgs(intent, arg6);
                        }
                        if (!TextUtils.isEmpty(arg7)) {
                            insertCustomArgs(intent, arg7);
                        }
                        intent.setComponent(new ComponentName(arg0, arg1));
                        if (null != context && isExportedComponent(context, intent.getComponent(), false)) {
                            context.startActivity(intent);
                        }
                    }
                } else if (type.equals("service-intent-custom-extra")) {
                    // arg0 and arg1 name the service's package and class. No NEW_TASK flag is
                    // added because that flag applies only to activity starts.
                    if (!TextUtils.isEmpty(arg0) && !TextUtils.isEmpty(arg1)) {
                        Intent intent = new Intent();

                        if (!TextUtils.isEmpty(arg0)) {
                            insertCustomArgs(intent, arg0);
                        }
                        if (!TextUtils.isEmpty(arg1)) {
                            insertCustomArgs(intent, arg1);
                        }
                        if (!TextUtils.isEmpty(arg2)) {
                            insertCustomArgs(intent, arg2);
                        }
                        if (!TextUtils.isEmpty(arg3)) {
                            insertCustomArgs(intent, arg3);
                        }
                        if (!TextUtils.isEmpty(arg4)) {
                            insertCustomArgs(intent, arg4);
                        }
                        if (!TextUtils.isEmpty(arg5)) {
                            insertCustomArgs(intent, arg5);
                        }
                        if (!TextUtils.isEmpty(arg6)) {
                            insertCustomArgs(intent, arg6);
                        }
                        if (!TextUtils.isEmpty(arg7)) {
                            insertCustomArgs(intent, arg7);
                        }
                        intent.setComponent(new ComponentName(arg0, arg1));
                        // The true argument makes isExportedComponent look up ServiceInfo instead
                        // of ActivityInfo, and startService runs only when that service is
                        // exported.
                        if (null != context && isExportedComponent(context, intent.getComponent(), true)) {
                            context.startService(intent);
                        }
                    }
                } else if (type.equals("plugin-intent-custom-extra")) {
                    // Plugin handoff, as in the activity overload: arg0 and arg1 must both be
                    // present, and arg0 names the plugin.
                    if (!TextUtils.isEmpty(arg0) && !TextUtils.isEmpty(arg1)) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (!TextUtils.isEmpty(arg0)) {
                            insertCustomArgs(intent, arg0);
                        }
                        if (!TextUtils.isEmpty(arg1)) {
                            insertCustomArgs(intent, arg1);
                        }
                        if (!TextUtils.isEmpty(arg2)) {
                            insertCustomArgs(intent, arg2);
                        }
                        if (!TextUtils.isEmpty(arg3)) {
                            insertCustomArgs(intent, arg3);
                        }
                        if (!TextUtils.isEmpty(arg4)) {
                            insertCustomArgs(intent, arg4);
                        }
                        if (!TextUtils.isEmpty(arg5)) {
                            insertCustomArgs(intent, arg5);
                        }
                        if (!TextUtils.isEmpty(arg6)) {
                            insertCustomArgs(intent, arg6);
                        }
                        if (!TextUtils.isEmpty(arg7)) {
                            insertCustomArgs(intent, arg7);
                        }
                        if (null != context) {
                            StartActivityInterface startAi = NewsSDK.getStartActivityInterface();
                            if (startAi != null) {
                                Bundle bundle = new Bundle();
                                // Here the Mv template is serialized under the same key the
                                // activity overload uses, so the plugin reads it the same way
                                // whatever the template kind.
                                bundle.putString("extra_key_initial_template", template.toJsonString());
                                startAi.startPlugin(context, arg0, bundle);
                            }
                        }
                    }
                } else if (type.equals("default-browser-url")) {
                    if (!TextUtils.isEmpty(arg0)) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(arg0));
                        // A null context skips the start but still leads to a true result.
                        if (null != context) {
                            context.startActivity(intent);
                        }
                    }
                } else if (type.equals("default-launcher-intent-custom-extra")) {
                    if (!TextUtils.isEmpty(arg0)) {
                        Intent intent = new Intent();
                        if (null != context) {
                            PackageManager packageManager = context.getPackageManager();
                            // A missing launch intent makes the next line throw, so an uninstalled
                            // package gives false before any extras are parsed.
                            intent = packageManager.getLaunchIntentForPackage(arg0);
                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            if (!TextUtils.isEmpty(arg0)) {
                                insertCustomArgs(intent, arg0);
                            }
                            if (!TextUtils.isEmpty(arg1)) {
                                insertCustomArgs(intent, arg1);
                            }
                            if (!TextUtils.isEmpty(arg2)) {
                                insertCustomArgs(intent, arg2);
                            }
                            if (!TextUtils.isEmpty(arg3)) {
                                insertCustomArgs(intent, arg3);
                            }
                            if (!TextUtils.isEmpty(arg4)) {
                                insertCustomArgs(intent, arg4);
                            }
                            if (!TextUtils.isEmpty(arg5)) {
                                insertCustomArgs(intent, arg5);
                            }
                            if (!TextUtils.isEmpty(arg6)) {
                                insertCustomArgs(intent, arg6);
                            }
                            if (!TextUtils.isEmpty(arg7)) {
                                insertCustomArgs(intent, arg7);
                            }
                            // Extras from arg1 to arg7 now ride on the launch intent, e.g.
                            // "int|tab|2" delivers tab = 2 to the app's main activity.
                            context.startActivity(intent);
                        }
                    }
                } else if (type.equals("default-launcher-intent")) {
                    if (!TextUtils.isEmpty(arg0)) {
                        Intent intent = new Intent();
                        if (null != context) {
                            PackageManager packageManager = context.getPackageManager();
                            intent = packageManager.getLaunchIntentForPackage(arg0);
                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    }
                } else if (type.equals("default-launcher-no-args")) {
                    // Needs no args because the package comes from item.package_name; a null item
                    // or empty name makes this a no-op that still returns true.
                    if (item != null && !TextUtils.isEmpty(item.package_name)) {
                        Intent intent = new Intent();
                        if (null != context) {
                            PackageManager packageManager = context.getPackageManager();
                            // A package with no launch intent yields null, and the following
                            // setFlags throws, ending in false.
                            intent = packageManager.getLaunchIntentForPackage(item.package_name);
                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    }
                } else if (type.equals("deeplink")) {
                    // The link itself is tried first. The code falls through to the app launch
                    // below when arg0 is empty, the context is null, or no activity resolves the
                    // link.
                    if (!TextUtils.isEmpty(arg0)) {
                        if (null != context) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(arg0));
                            PackageManager pm = context.getPackageManager();
                            // The query uses the same implicit VIEW intent that will be started,
                            // so the result matches what startActivity would see.
                            List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (resolveInfo != null && resolveInfo.size() > 0) {
                                context.startActivity(intent);
                                return true;
                            }
                        }
                    }
                    // no activity handles the link: fall back to launching the app
                    if (item != null && !TextUtils.isEmpty(item.package_name)) {
                        // This fallback also runs when arg0 is empty, not only when the link fails
                        // to resolve.
                        if (null != context) {
                            Intent intent = new Intent();
                            PackageManager packageManager = context.getPackageManager();
                            intent = packageManager.getLaunchIntentForPackage(item.package_name);
                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            // true here means the app launch was requested, not that the link
                            // itself was opened.
                            return true;
                        }
                    }
                    // Reached only when the link did not resolve and either the item, its package
                    // name or the context was missing.
                    return false;
                }
            } catch (Exception e) {
                // JSON errors, a null launch intent in either launcher path, and start failures
                // all end here as false.
                return false;
            }
            result = true;
        }
        return result;
    }

    /**
     * Variant for app templates. Its flow matches the Mv overload, except that the no-argument
     * launcher and the deeplink fallback take the package from item.pkgname.
     */
    public static boolean applyCmd(Context context, String urlPath, TemplateApullApp template, ApullAppItem item) {
        boolean result = false;
        if (!TextUtils.isEmpty(urlPath)) {
            try {
                JSONObject jo = new JSONObject(urlPath);
                String type = jo.optString("type");
                if (TextUtils.isEmpty(type)) {
                    return result;
                }
                String arg0 = jo.optString("arg0");
                String arg1 = jo.optString("arg1");
                String arg2 = jo.optString("arg2");
                String arg3 = jo.optString("arg3");
                String arg4 = jo.optString("arg4");
                String arg5 = jo.optString("arg5");
                String arg6 = jo.optString("arg6");
                String arg7 = jo.optString("arg7");

                if (type.equals("local-broadcast-process-custom-extra") || type.equals("broadcast-custom-extra")) {
                    // broadcast commands are ignored
                } else if (type.equals("activity-intent-custom-extra")) {
                    // arg0 is the package and arg1 the activity class; both are needed to build
                    // the ComponentName below.
                    if (!TextUtils.isEmpty(arg0) && !TextUtils.isEmpty(arg1)) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (!TextUtils.isEmpty(arg0)) {
                            insertCustomArgs(intent, arg0);
                        }
                        if (!TextUtils.isEmpty(arg1)) {
                            insertCustomArgs(intent, arg1);
                        }
                        if (!TextUtils.isEmpty(arg2)) {
                            insertCustomArgs(intent, arg2);
                        }
                        if (!TextUtils.isEmpty(arg3)) {
                            insertCustomArgs(intent, arg3);
                        }
                        if (!TextUtils.isEmpty(arg4)) {
                            insertCustomArgs(intent, arg4);
                        }
                        if (!TextUtils.isEmpty(arg5)) {
                            insertCustomArgs(intent, arg5);
                        }
                        if (!TextUtils.isEmpty(arg6)) {
                            insertCustomArgs(intent, arg6);
                        }
                        if (!TextUtils.isEmpty(arg7)) {
                            insertCustomArgs(intent, arg7);
                        }
                        // The component is set only after all extras are added; the order does not
                        // matter to the Intent, but every arg is parsed before the start is
                        // decided.
                        intent.setComponent(new ComponentName(arg0, arg1));
                        if (null != context && isExportedComponent(context, intent.getComponent(), false)) {
                            context.startActivity(intent);
                        }
                    }
                } else if (type.equals("service-intent-custom-extra")) {
                    // Service start for app templates, with the same exported-service check as the
                    // Mv overload.
                    if (!TextUtils.isEmpty(arg0) && !TextUtils.isEmpty(arg1)) {
                        Intent intent = new Intent();

                        if (!TextUtils.isEmpty(arg0)) {
                            insertCustomArgs(intent, arg0);
                        }
                        if (!TextUtils.isEmpty(arg1)) {
                            insertCustomArgs(intent, arg1);
                        }
                        if (!TextUtils.isEmpty(arg2)) {
                            insertCustomArgs(intent, arg2);
                        }
                        if (!TextUtils.isEmpty(arg3)) {
                            insertCustomArgs(intent, arg3);
                        }
                        if (!TextUtils.isEmpty(arg4)) {
                            insertCustomArgs(intent, arg4);
                        }
                        if (!TextUtils.isEmpty(arg5)) {
                            insertCustomArgs(intent, arg5);
                        }
                        if (!TextUtils.isEmpty(arg6)) {
                            insertCustomArgs(intent, arg6);
                        }
                        if (!TextUtils.isEmpty(arg7)) {
                            insertCustomArgs(intent, arg7);
                        }
                        intent.setComponent(new ComponentName(arg0, arg1));
                        // A service that is not exported, or that the package manager does not
                        // know, is skipped silently, and the method still returns true.
                        if (null != context && isExportedComponent(context, intent.getComponent(), true)) {
                            context.startService(intent);
                        }
                    }
                } else if (type.equals("plugin-intent-custom-extra")) {
                    if (!TextUtils.isEmpty(arg0) && !TextUtils.isEmpty(arg1)) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (!TextUtils.isEmpty(arg0)) {
                            insertCustomArgs(intent, arg0);
                        }
                        if (!TextUtils.isEmpty(arg1)) {
                            insertCustomArgs(intent, arg1);
                        }
                        if (!TextUtils.isEmpty(arg2)) {
                            insertCustomArgs(intent, arg2);
                        }
                        if (!TextUtils.isEmpty(arg3)) {
                            insertCustomArgs(intent, arg3);
                        }
                        if (!TextUtils.isEmpty(arg4)) {
                            insertCustomArgs(intent, arg4);
                        }
                        if (!TextUtils.isEmpty(arg5)) {
                            insertCustomArgs(intent, arg5);
                        }
                        if (!TextUtils.isEmpty(arg6)) {
                            insertCustomArgs(intent, arg6);
                        }
                        if (!TextUtils.isEmpty(arg7)) {
                            insertCustomArgs(intent, arg7);
                        }
                        // A null context skips the plugin start entirely, so the
                        // StartActivityInterface is not consulted.
                        if (null != context) {
                            StartActivityInterface startAi = NewsSDK.getStartActivityInterface();
                            if (startAi != null) {
                                Bundle bundle = new Bundle();
                                // The app template is serialized under extra_key_initial_template,
                                // matching the other two overloads.
                                bundle.putString("extra_key_initial_template", template.toJsonString());
                                startAi.startPlugin(context, arg0, bundle);
                            }
                        }
                    }
                } else if (type.equals("default-browser-url")) {
                    // arg0 is opened with ACTION_VIEW. An unhandled scheme throws from
                    // startActivity and the method returns false.
                    if (!TextUtils.isEmpty(arg0)) {
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(arg0));
                        if (null != context) {
                            context.startActivity(intent);
                        }
                    }
                } else if (type.equals("default-launcher-intent-custom-extra")) {
                    // Same flow as the other overloads: obtain the launch intent for arg0, force
                    // the three flags, add typed extras, then start.
                    if (!TextUtils.isEmpty(arg0)) {
                        Intent intent = new Intent();
                        if (null != context) {
                            PackageManager packageManager = context.getPackageManager();
                            intent = packageManager.getLaunchIntentForPackage(arg0);
                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            if (!TextUtils.isEmpty(arg0)) {
                                insertCustomArgs(intent, arg0);
                            }
                            if (!TextUtils.isEmpty(arg1)) {
                                insertCustomArgs(intent, arg1);
                            }
                            if (!TextUtils.isEmpty(arg2)) {
                                insertCustomArgs(intent, arg2);
                            }
                            if (!TextUtils.isEmpty(arg3)) {
                                insertCustomArgs(intent, arg3);
                            }
                            if (!TextUtils.isEmpty(arg4)) {
                                insertCustomArgs(intent, arg4);
                            }
                            if (!TextUtils.isEmpty(arg5)) {
                                insertCustomArgs(intent, arg5);
                            }
                            if (!TextUtils.isEmpty(arg6)) {
                                insertCustomArgs(intent, arg6);
                            }
                            if (!TextUtils.isEmpty(arg7)) {
                                insertCustomArgs(intent, arg7);
                            }
                            context.startActivity(intent);
                        }
                    }
                } else if (type.equals("default-launcher-intent")) {
                    // Launch of package arg0 with no extras; an uninstalled package ends in false
                    // through the catch.
                    if (!TextUtils.isEmpty(arg0)) {
                        Intent intent = new Intent();
                        if (null != context) {
                            PackageManager packageManager = context.getPackageManager();
                            intent = packageManager.getLaunchIntentForPackage(arg0);
                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    }
                } else if (type.equals("default-launcher-no-args")) {
                    // Uses item.pkgname; a null item or empty name does nothing and the method
                    // still returns true.
                    if (item != null && !TextUtils.isEmpty(item.pkgname)) {
                        Intent intent = new Intent();
                        if (null != context) {
                            PackageManager packageManager = context.getPackageManager();
                            // null for a package without a launcher entry, which makes setFlags
                            // throw and the method return false.
                            intent = packageManager.getLaunchIntentForPackage(item.pkgname);
                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        }
                    }
                } else if (type.equals("deeplink")) {
                    // Tries the link first, then falls back to launching item.pkgname, as the Mv
                    // overload does.
                    if (!TextUtils.isEmpty(arg0)) {
                        if (null != context) {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(arg0));
                            PackageManager pm = context.getPackageManager();
                            List<ResolveInfo> resolveInfo = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                            if (resolveInfo != null && resolveInfo.size() > 0) {
                                context.startActivity(intent);
                                return true;
                            }
                        }
                    }
                    // no activity handles the link: fall back to launching the app
                    if (item != null && !TextUtils.isEmpty(item.pkgname)) {
                        // This fallback also runs when arg0 is empty, not only when the link fails
                        // to resolve.
                        if (null != context) {
                            Intent intent = new Intent();
                            PackageManager packageManager = context.getPackageManager();
                            intent = packageManager.getLaunchIntentForPackage(item.pkgname);
                            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                    | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                            // Returns true once the launch was requested, whether or not the
                            // original link was usable.
                            return true;
                        }
                    }
                    // Neither the link nor the package fallback could run.
                    return false;
                }
            } catch (Exception e) {
                // Any exception, including a null launch intent during the fallback, becomes
                // false.
                return false;
            }
            // Shared success result for every non-deeplink type, recognized or not.
            result = true;
        }
        return result;
    }

    /**
     * Reports whether the package manager knows the component and marks it exported; service
     * selects which kind of component info is looked up.
     */
    private static boolean isExportedComponent(Context context, ComponentName component, boolean service) {
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 requests no extra metadata; both lookups throw NameNotFoundException when
            // the package or class is unknown.
            ComponentInfo info = service ? pm.getServiceInfo(component, 0) : pm.getActivityInfo(component, 0);
            // exported is the manifest's export setting as resolved by the package manager, so a
            // component meant only for use inside its own app is refused.
            return info != null && info.exported;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown component counts as not exported, so callers silently skip the start.
            return false;
        }
    }

    // 以int|arg|3的数据类型才能进入Int值检测
    // 以string|arg|strArg的数据类型才能进入String值检测
    private static void insertCustomArgs(Intent intent, String argsValue) {
        // All four parsers run on the same text, but each accepts only its own leading tag, so at
        // most one extra comes from each arg; e.g. "long|ts|42" matches only customArgLong and
        // adds ts = 42L. Text without a recognized tag adds nothing.
        Pair<String, Integer> pairInt = customArgInt(argsValue);
        if (pairInt != null) {
            // The key is trimmed but the value was parsed untrimmed, so "int| n |5" gives n = 5
            // while "int|n| 5" fails to parse and adds nothing. The cast routes the boxed value
            // through the Serializable overload of putExtra.
            intent.putExtra(pairInt.first.trim(), (Serializable) pairInt.second);
        }

        Pair<String, Float> floatInt = customArgFloat(argsValue);
        if (floatInt != null) {
            // For example, "float|ratio|1.5" puts ratio = 1.5f.
            intent.putExtra(floatInt.first.trim(), (Serializable) floatInt.second);
        }

        Pair<String, Long> longInt = customArgLong(argsValue);
        if (longInt != null) {
            // A later putExtra with the same key overwrites an earlier one. Because applyCmd feeds
            // arg0 to arg7 in order, the highest-numbered arg wins when two args use the same key.
            intent.putExtra(longInt.first.trim(), (Serializable) longInt.second);
        }

        Pair<String, String> pairString = customArgString(argsValue);
        if (pairString != null) {
            // String values are stored exactly as split, with any surrounding spaces kept.
            intent.putExtra(pairString.first.trim(), pairString.second);
        }
    }

    /**
     * Parses "int|key|value" into a key and an Integer. Returns null for another tag, fewer than
     * three pieces, an empty piece, or a value that Integer.valueOf rejects.
     */
    private static Pair<String, Integer> customArgInt(String argsValue) {
        Pair<String, Integer> result;
        // Text without a pipe, such as a plain package or class name, is rejected before any
        // splitting.
        if (argsValue.contains("|")) {
            // split takes a regular expression, so the pipe is escaped. Trailing empty pieces are
            // dropped, so "int|n|" yields only two pieces and fails the length test.
            String[] splits = argsValue.split("\\|");
            // Pieces past the third are ignored, so "int|n|5|x" still gives n = 5. A leading pipe,
            // as in "|n|5", leaves the first piece empty and is rejected.
            if (splits.length >= 3 && !TextUtils.isEmpty(splits[0])
                    && !TextUtils.isEmpty(splits[1])
                    && !TextUtils.isEmpty(splits[2])) {
                if (splits[0].equals("int")) {
                    try {
                        // An out-of-range value such as 3000000000 throws NumberFormatException
                        // and gives null. It is not retried as a long, because the long parser
                        // requires the "long" tag.
                        int arg = Integer.valueOf(splits[2]);
                        result = new Pair<>(splits[1], arg);
                        return result;
                    } catch (Exception e) {
                        // A failed number becomes null, so the caller skips this extra and the
                        // remaining parsers still run.
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same shape as customArgInt but with the "float" tag; a value must be a number Float.valueOf
     * accepts.
     */
    private static Pair<String, Float> customArgFloat(String argsValue) {
        Pair<String, Float> result;
        if (argsValue.contains("|")) {
            String[] splits = argsValue.split("\\|");
            if (splits.length >= 3 && !TextUtils.isEmpty(splits[0])
                    && !TextUtils.isEmpty(splits[1])
                    && !TextUtils.isEmpty(splits[2])) {
                if (splits[0].equals("float")) {
                    try {
                        // "1e3" gives 1000.0f; text that is not a number throws and yields null.
                        float arg = Float.valueOf(splits[2]);
                        result = new Pair<>(splits[1], arg);
                        return result;
                    } catch (Exception e) {
                        return null;
                    }

                }
            }
        }
        return null;
    }

    /**
     * Same shape with the "long" tag, which covers the 64-bit range the int parser rejects.
     */
    private static Pair<String, Long> customArgLong(String argsValue) {
        Pair<String, Long> result;
        if (argsValue.contains("|")) {
            String[] splits = argsValue.split("\\|");
            if (splits.length >= 3 && !TextUtils.isEmpty(splits[0])
                    && !TextUtils.isEmpty(splits[1])
                    && !TextUtils.isEmpty(splits[2])) {
                if (splits[0].equals("long")) {
                    try {
                        // For example, "long|size|3000000000" gives size = 3000000000L, a value
                        // that "int|size|3000000000" would drop.
                        long arg = Long.valueOf(splits[2]);
                        result = new Pair<>(splits[1], arg);
                        return result;
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same checks with the "string" tag. The value can be neither empty nor contain a pipe,
     * because a pipe starts a new piece: "string|q|a|b" keeps only a.
     */
    private static Pair<String, String> customArgString(String argsValue) {
        if (argsValue.contains("|")) {
            String[] splits = argsValue.split("\\|");
            if (splits.length >= 3 && !TextUtils.isEmpty(splits[0])
                    && !TextUtils.isEmpty(splits[1])
                    && !TextUtils.isEmpty(splits[2])) {
                if (splits[0].equals("string")) {
                    // The value needs no conversion and so cannot fail, which is why there is no
                    // try block; the caller trims the key but not the value.
                    return new Pair<>(splits[1], splits[2]);
                }
            }
        }
        // Any text that does not begin with the "string" tag, or that fails the piece checks,
        // yields null, and no string extra is added.
        return null;
    }
}
