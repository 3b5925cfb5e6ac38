/*
 * Runs a command given as a JSON string: the "type" key selects an action, and arg0 to arg7 supply
 * its parameters. Depending on the type, the command opens a deeplink or URL, starts an app,
 * activity or service, or sends a broadcast. Plugin intents and in-process broadcasts are handed
 * to the static dispatcher, which must be set through setDispatcher first. Intent extras are
 * written as "type|key|value" strings, and putExtrasFromString turns them into typed extras.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.List;

import org.json.JSONObject;

class IntentLauncher {

    /**
     * Shared by every call and null until setDispatcher runs. While it is null, plugin and
     * local-broadcast commands quietly do nothing.
     */
    private static IntentDispatcher dispatcher;

    public static void setDispatcher(IntentDispatcher intentDispatcher) {
        dispatcher = intentDispatcher;
    }

    /**
     * Returns false for a null context, empty data, invalid JSON, a missing type, or any exception
     * thrown by a helper, such as ActivityNotFoundException. An unknown type matches no branch and
     * still returns true, and so does a helper that returns early on empty arguments. Only the
     * deeplink branch returns the helper's own result.
     */
    public static boolean dispatch(Context context, String intentData) {
        if (context == null || TextUtils.isEmpty(intentData))
            return false;
        try {
            JSONObject object = new JSONObject(intentData);
            String type = object.optString("type");
            if (TextUtils.isEmpty(type)) {
                return false;
            }

            // optString gives "" for a missing key, so absent args reach the helpers as empty
            // strings, and their isEmpty checks skip them. What each position means depends on the
            // type: for an activity, arg0 is the package, arg1 the class and arg2 to arg7 are
            // extras; for a service, arg2 is the action and only arg3 to arg7 are extras.
            String intent1 = object.optString("arg0");
            String intent2 = object.optString("arg1");
            String intent3 = object.optString("arg2");
            String intent4 = object.optString("arg3");
            String intent5 = object.optString("arg4");
            String intent6 = object.optString("arg5");
            String intent7 = object.optString("arg6");
            String intent8 = object.optString("arg7");

            if (type.equals("local-broadcast-process-custom-extra")) {
                sendLocalBroadcast(context, intent1, intent2, intent3, intent4, intent5, intent6, intent7, intent8);
            } else if (type.equals("broadcast-custom-extra")) {
                sendBroadcastIntent(context, intent1, intent2, intent3, intent4, intent5, intent6, intent7, intent8);
            } else if (type.equals("activity-intent-custom-extra")) {
                startActivityIntent(context, intent1, intent2, intent3, intent4, intent5, intent6, intent7, intent8);
            } else if (type.equals("service-intent-custom-extra")) {
                startServiceIntent(context, intent1, intent2, intent3, intent4, intent5, intent6, intent7, intent8);
            } else if (type.equals("plugin-intent-custom-extra")) {
                sendPluginIntent(context, intent1, intent2, intent3, intent4, intent5, intent6, intent7, intent8);
            } else if (type.equals("default-browser-url")) {
                openBrowserUrl(context, intent1);
            } else if (type.equals("default-launcher-intent-custom-extra")) {
                launchWithExtras(context, intent1, intent2, intent3, intent4, intent5, intent6, intent7, intent8);
            } else if (type.equals("default-launcher-intent")) {
                launchAppIntent(context, intent1);
            } else if (type.equals("default-launcher-no-args")) {
                launchDefaultApp(context, intent1);
            } else if (type.equals("deeplink")) {
                // The deeplink branch is the only one whose outcome changes the return value; the
                // other branches fail only by throwing.
                return openDeeplink(context, intent1);
            }
        } catch (Exception e) {
            // Exceptions from JSON parsing and from the launch helpers both end up here, so a
            // caller sees only true or false.
            return false;
        }
        return true;
    }

    /**
     * 尝试启动deeplink对应的intint。
     *
     * @return true if deeplink open success, otherwise false.
     */
    private static boolean openDeeplink(Context context, String deepLink) {
        if (!TextUtils.isEmpty(deepLink)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(deepLink);
            intent.setData(content_url);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (apps != null && apps.size() > 0) {
                context.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * 启动指定的默认的应用界面
     *
     * @param packageName 指定默认的包名
     */
    private static void launchDefaultApp(Context context, String packageName) {
        // Throws ActivityNotFoundException when the package has no launch intent, for example when
        // it is not installed, and dispatch turns that into false. These flags bring an existing
        // task of the app forward and clear the activities above the target instead of stacking a
        // new copy.
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = context.getPackageManager();
            Intent appIntent = packageManager.getLaunchIntentForPackage(packageName);
            if (appIntent == null) throw new ActivityNotFoundException(packageName);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(appIntent);
        }
    }

    /**
     * 启动指定的应用界面
     *
     * @param packageName 指定包名
     */
    private static void launchAppIntent(Context context, String packageName) {
        // Works like launchDefaultApp but also checks for a null context, which dispatch has
        // already excluded.
        if (!TextUtils.isEmpty(packageName) && context != null) {
            Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (appIntent == null) throw new ActivityNotFoundException(packageName);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(appIntent);
        }
    }

    /**
     * 启动指定应用
     *
     * @param packageName 应用包名
     * @param extrasJson  顺序为
     *                    1、数据源类型
     *                    2、key
     *                    3、值
     *                    例:"int|count|15"
     */
    private static void launchWithExtras(Context context, String packageName,
                                         String extrasJson, String extrasJson1, String extrasJson2,
                                         String extrasJson3, String extrasJson4, String extrasJson5,
                                         String extrasJson6) {
        // The launch intent comes from the system, so the package's own launcher activity decides
        // where the app opens. arg1 to arg7 can add up to seven typed extras, and an empty slot
        // adds nothing.
        if (!TextUtils.isEmpty(packageName) && context != null) {
            Intent appIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (appIntent == null) throw new ActivityNotFoundException(packageName);
            appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (!TextUtils.isEmpty(packageName))
                putExtrasFromString(appIntent, packageName);
            if (!TextUtils.isEmpty(extrasJson))
                putExtrasFromString(appIntent, extrasJson);
            if (!TextUtils.isEmpty(extrasJson1))
                putExtrasFromString(appIntent, extrasJson1);
            if (!TextUtils.isEmpty(extrasJson2))
                putExtrasFromString(appIntent, extrasJson2);
            if (!TextUtils.isEmpty(extrasJson3))
                putExtrasFromString(appIntent, extrasJson3);
            if (!TextUtils.isEmpty(extrasJson4))
                putExtrasFromString(appIntent, extrasJson4);
            if (!TextUtils.isEmpty(extrasJson5))
                putExtrasFromString(appIntent, extrasJson5);
            if (!TextUtils.isEmpty(extrasJson6))
                putExtrasFromString(appIntent, extrasJson6);
            context.startActivity(appIntent);
        }
    }

    /**
     * 打开浏览器
     */
    private static void openBrowserUrl(Context context, String browserUrl) {
        // Has no handler check, unlike openDeeplink. With no app for the URL, startActivity
        // throws, and dispatch returns false.
        if (!TextUtils.isEmpty(browserUrl)) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(browserUrl);
            intent.setData(content_url);
            if (context != null)
                context.startActivity(intent);
        }
    }

    private static void sendPluginIntent(Context context, String packageName, String className,
                                         String extrasJson, String extrasJson1, String extrasJson2,
                                         String extrasJson3, String extrasJson4, String extrasJson5) {
        // The intent gets no component. The package and class go to the dispatcher as separate
        // arguments, with Integer.MIN_VALUE as the plugin id. The boolean from sendIntent is
        // ignored, so the command counts as a success even if delivery fails.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(packageName))
            putExtrasFromString(intent, packageName);
        if (!TextUtils.isEmpty(className))
            putExtrasFromString(intent, className);
        if (!TextUtils.isEmpty(extrasJson))
            putExtrasFromString(intent, extrasJson);
        if (!TextUtils.isEmpty(extrasJson1))
            putExtrasFromString(intent, extrasJson1);
        if (!TextUtils.isEmpty(extrasJson2))
            putExtrasFromString(intent, extrasJson2);
        if (!TextUtils.isEmpty(extrasJson3))
            putExtrasFromString(intent, extrasJson3);
        if (!TextUtils.isEmpty(extrasJson4))
            putExtrasFromString(intent, extrasJson4);
        if (!TextUtils.isEmpty(extrasJson5))
            putExtrasFromString(intent, extrasJson5);
        if (context != null && dispatcher != null)
            dispatcher.sendIntent(context, intent, packageName, className, Integer.MIN_VALUE);
    }

    /**
     * 启动Service
     *
     * @param packageName 应用包名
     * @param className   应用中的Service类名
     * @param action      Action参数值
     * @param extrasJson  Intent参数值，顺序为
     *                    1、数据源类型
     *                    2、key
     *                    3、值
     *                    例："int|count|15"
     */
    private static void startServiceIntent(Context context, String packageName, String className,
                                           String action, String extrasJson, String extrasJson1, String extrasJson2,
                                           String extrasJson3, String extrasJson4) {
        // The intent is explicit: setComponent targets packageName/className directly, so the
        // action only travels as data. An empty action (missing arg2) gives an intent with an
        // empty action string. Any exception from startService propagates to dispatch, which
        // returns false.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return;
        }
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(extrasJson))
            putExtrasFromString(intent, extrasJson);
        if (!TextUtils.isEmpty(extrasJson1))
            putExtrasFromString(intent, extrasJson1);
        if (!TextUtils.isEmpty(extrasJson2))
            putExtrasFromString(intent, extrasJson2);
        if (!TextUtils.isEmpty(extrasJson3))
            putExtrasFromString(intent, extrasJson3);
        if (!TextUtils.isEmpty(extrasJson4))
            putExtrasFromString(intent, extrasJson4);
        intent.setComponent(new ComponentName(packageName, className));
        if (context != null) {
            context.startService(intent);
        }
    }

    /**
     * 启动Activity
     *
     * @param packageName 应用包名
     * @param className   应用中的Activity类名
     * @param extrasJson  Intent参数值，顺序为
     *                    1、数据源类型
     *                    2、key
     *                    3、值
     *                    例："int|count|15"
     */
    private static void startActivityIntent(Context context, String packageName, String className,
                                            String extrasJson, String extrasJson1, String extrasJson2,
                                            String extrasJson3, String extrasJson4, String extrasJson5) {
        // The explicit component is set after the extras and does not depend on them. Only arg2 to
        // arg7 can add extras. Failure to resolve the activity throws, and dispatch returns false.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(className)) {
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(packageName))
            putExtrasFromString(intent, packageName);
        if (!TextUtils.isEmpty(className))
            putExtrasFromString(intent, className);
        if (!TextUtils.isEmpty(extrasJson))
            putExtrasFromString(intent, extrasJson);
        if (!TextUtils.isEmpty(extrasJson1))
            putExtrasFromString(intent, extrasJson1);
        if (!TextUtils.isEmpty(extrasJson2))
            putExtrasFromString(intent, extrasJson2);
        if (!TextUtils.isEmpty(extrasJson3))
            putExtrasFromString(intent, extrasJson3);
        if (!TextUtils.isEmpty(extrasJson4))
            putExtrasFromString(intent, extrasJson4);
        if (!TextUtils.isEmpty(extrasJson5))
            putExtrasFromString(intent, extrasJson5);
        intent.setComponent(new ComponentName(packageName, className));
        if (context != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 发送广播
     *
     * @param action     广播action
     * @param extrasJson 广播Intent参数值，顺序为
     *                   1、数据源类型
     *                   2、key
     *                   3、值
     *                   例："int|count|15"
     */
    private static void sendBroadcastIntent(Context context, String action, String extrasJson,
                                            String extrasJson1, String extrasJson2, String extrasJson3,
                                            String extrasJson4, String extrasJson5, String extrasJson6) {
        // No component or package is set, so the broadcast is matched by action alone. arg1 to
        // arg7 can add extras.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        Intent intent = new Intent(action);
        if (!TextUtils.isEmpty(action))
            putExtrasFromString(intent, action);
        if (!TextUtils.isEmpty(extrasJson))
            putExtrasFromString(intent, extrasJson);
        if (!TextUtils.isEmpty(extrasJson1))
            putExtrasFromString(intent, extrasJson1);
        if (!TextUtils.isEmpty(extrasJson2))
            putExtrasFromString(intent, extrasJson2);
        if (!TextUtils.isEmpty(extrasJson3))
            putExtrasFromString(intent, extrasJson3);
        if (!TextUtils.isEmpty(extrasJson4))
            putExtrasFromString(intent, extrasJson4);
        if (!TextUtils.isEmpty(extrasJson5))
            putExtrasFromString(intent, extrasJson5);
        if (!TextUtils.isEmpty(extrasJson6))
            putExtrasFromString(intent, extrasJson6);
        if (context != null)
            context.sendBroadcast(intent);
    }


    /**
     * 交由dispatcher在本进程内投递广播
     *
     * @param extras        Intent参数值，顺序为
     *                      1、数据源类型
     *                      2、key
     *                      3、值
     *                      例："int|count|15"
     */
    private static void sendLocalBroadcast(Context context, String cmd, String targetPackage, String extras,
                                           String extras1, String extras2, String extras3, String extras4,
                                           String extras5) {
        // cmd becomes the intent action and targetPackage is passed to the dispatcher, not set on
        // the intent. Delivery is left entirely to the dispatcher; none happens without one.
        if (TextUtils.isEmpty(cmd) || TextUtils.isEmpty(targetPackage)) {
            return;
        }
        Intent intent = new Intent(cmd);
        if (!TextUtils.isEmpty(cmd))
            putExtrasFromString(intent, cmd);
        if (!TextUtils.isEmpty(targetPackage)) {
            putExtrasFromString(intent, targetPackage);
        }
        if (!TextUtils.isEmpty(extras)) {
            putExtrasFromString(intent, extras);
        }
        if (!TextUtils.isEmpty(extras1)) {
            putExtrasFromString(intent, extras1);
        }
        if (!TextUtils.isEmpty(extras2)) {
            putExtrasFromString(intent, extras2);
        }
        if (!TextUtils.isEmpty(extras3)) {
            putExtrasFromString(intent, extras3);
        }
        if (!TextUtils.isEmpty(extras4)) {
            putExtrasFromString(intent, extras4);
        }
        if (!TextUtils.isEmpty(extras5)) {
            putExtrasFromString(intent, extras5);
        }
        if (context != null && dispatcher != null)
            dispatcher.onLocalBroadcast(context, targetPackage, intent);
    }

    /**
     * Tries all four parsers on the same string, but each needs a different type tag, so at most
     * one adds an extra. For example "int|count|15" adds the int extra count=15. A string that
     * matches no tag, such as "bool|on|1", adds nothing and is not reported. Keys are trimmed but
     * values are not.
     */
    private static void putExtrasFromString(Intent intent, String extraStr) {
        Pair<String, Integer> intExtra = parseIntExtra(extraStr);
        if (intExtra != null) {
            intent.putExtra(intExtra.first.trim(), intExtra.second);
        }
        Pair<String, Float> floatExtra = parseFloatExtra(extraStr);
        if (floatExtra != null) {
            intent.putExtra(floatExtra.first.trim(), floatExtra.second);
        }
        Pair<String, Long> longExtra = parseLongExtra(extraStr);
        if (longExtra != null) {
            intent.putExtra(longExtra.first.trim(), longExtra.second);
        }
        Pair<String, String> stringExtra = parseStringExtra(extraStr);
        if (stringExtra != null) {
            intent.putExtra(stringExtra.first.trim(), stringExtra.second);
        }
    }

    /**
     * split takes a regex, so the pipe is escaped to split on the literal character. Fields after
     * the third are ignored, so "int|count|15|x" still gives 15. The tag matches
     * case-insensitively ("INT" works). A value outside int range, such as "int|n|3000000000",
     * fails to parse and yields null.
     */
    private static Pair<String, Integer> parseIntExtra(String extra) {
        if (extra.contains("|")) {
            String[] items = extra.split("\\|");
            if (items.length >= 3) {
                if (!TextUtils.isEmpty(items[0]) && !TextUtils.isEmpty(items[1])
                        && !TextUtils.isEmpty(items[2]) && items[0].equalsIgnoreCase("int")) {
                    try {
                        int value = Integer.parseInt(items[2]);
                        return new Pair<>(items[1], value);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Float.valueOf also accepts exponent forms, so "float|scale|1e3" gives 1000.0f. Malformed
     * numbers yield null.
     */
    private static Pair<String, Float> parseFloatExtra(String extra) {
        if (extra.contains("|")) {
            String[] items = extra.split("\\|");
            if (items.length >= 3) {
                if (!TextUtils.isEmpty(items[0]) && !TextUtils.isEmpty(items[1])
                        && !TextUtils.isEmpty(items[2]) && items[0].equalsIgnoreCase("float")) {
                    try {
                        float value = Float.valueOf(items[2]);
                        return new Pair<>(items[1], value);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Covers values that overflow int: "long|ts|3000000000" parses here, though parseIntExtra
     * rejects it.
     */
    private static Pair<String, Long> parseLongExtra(String extra) {
        if (extra.contains("|")) {
            String[] items = extra.split("\\|");
            if (items.length >= 3) {
                if (!TextUtils.isEmpty(items[0]) && !TextUtils.isEmpty(items[1])
                        && !TextUtils.isEmpty(items[2]) && items[0].equalsIgnoreCase("long")) {
                    try {
                        long value = Long.parseLong(items[2]);
                        return new Pair<>(items[1], value);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * The value is kept as is, but it cannot contain a pipe: "string|msg|a|b" yields "a". split
     * drops trailing empty fields, so "string|msg|" has two items and yields null.
     */
    private static Pair<String, String> parseStringExtra(String extra) {
        if (extra.contains("|")) {
            String[] items = extra.split("\\|");
            if (items.length >= 3) {
                if (!TextUtils.isEmpty(items[0]) && !TextUtils.isEmpty(items[1])
                        && !TextUtils.isEmpty(items[2]) && items[0].equalsIgnoreCase("string")) {
                    return new Pair<>(items[1], items[2]);
                }
            }
        }
        return null;
    }

}
