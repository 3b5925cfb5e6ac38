/*
 * Turns a JSON launch spec into an explicit activity start: launchFromJson parses the object,
 * accepts only the plugin-intent-custom-extra type with non-empty arg0 and arg1, and feeds each
 * non-empty argument from arg0 to arg7 through putExtrasFromSpec. That helper tries the four typed
 * parsers on a type|name|value string and adds whichever one matches as an extra. The target
 * component is arg1 inside the package reported by NewsSDK, started through the DockerApplication
 * context.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.newssdk.NewsSDK;

import org.json.JSONObject;

public class IntentSpecParser {
    private static final boolean debug = NewsSDK.isDebug();

    /**
     * @return true if the spec had the supported type and arguments
     */
    @SuppressWarnings("ConstantConditions")
    public static boolean launchFromJson(Context context, String spec) {
        if (TextUtils.isEmpty(spec)) {
            return false;
        } else {
            try {
                // Malformed JSON throws here and lands in the catch below, so the method returns
                // false.
                JSONObject jsonObject = new JSONObject(spec);
                // type 用来区分是哪种Intent，即parse哪种Intent的参数
                String type = jsonObject.optString("type");
                if (!TextUtils.isEmpty(type)) {
                    // optString yields an empty string for a missing key, which the emptiness
                    // checks below treat as absent.
                    String arg0 = jsonObject.optString("arg0");
                    String arg1 = jsonObject.optString("arg1");
                    String arg2 = jsonObject.optString("arg2");
                    String arg3 = jsonObject.optString("arg3");
                    String arg4 = jsonObject.optString("arg4");
                    String arg5 = jsonObject.optString("arg5");
                    String arg6 = jsonObject.optString("arg6");
                    String arg7 = jsonObject.optString("arg7");
                    if (type.equals("plugin-intent-custom-extra") && !TextUtils.isEmpty(arg0) && !TextUtils.isEmpty(arg1)) {

                        Intent targetIntent;
                        targetIntent = new Intent();

                        // The start goes through an application context rather than an activity,
                        // which Android requires to carry FLAG_ACTIVITY_NEW_TASK.
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        if (!TextUtils.isEmpty(arg0)) {
                            putExtrasFromSpec(targetIntent, arg0);
                        }

                        if (!TextUtils.isEmpty(arg1)) {
                            // arg1 is also the target class name below; a plain class name has no
                            // '|', so it adds no extra here.
                            putExtrasFromSpec(targetIntent, arg1);
                        }

                        if (!TextUtils.isEmpty(arg2)) {
                            putExtrasFromSpec(targetIntent, arg2);
                        }

                        if (!TextUtils.isEmpty(arg3)) {
                            putExtrasFromSpec(targetIntent, arg3);
                        }

                        if (!TextUtils.isEmpty(arg4)) {
                            putExtrasFromSpec(targetIntent, arg4);
                        }

                        if (!TextUtils.isEmpty(arg5)) {
                            putExtrasFromSpec(targetIntent, arg5);
                        }

                        if (!TextUtils.isEmpty(arg6)) {
                            putExtrasFromSpec(targetIntent, arg6);
                        }

                        if (!TextUtils.isEmpty(arg7)) {
                            putExtrasFromSpec(targetIntent, arg7);
                        }

                        if (context != null) {
                            // The passed context only decides whether the launch happens; the
                            // start itself uses the DockerApplication context. A null context
                            // still returns true with nothing launched.
                            targetIntent.setComponent(new ComponentName(NewsSDK.getPkgName(), arg1));
                            DockerApplication.getAppContext().startActivity(targetIntent);
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * spec: type|name|value，type 为 int、float、long 或 string
     */
    private static void putExtrasFromSpec(Intent intent, String spec) {
        // Each parser requires a different first field, so at most one of the four adds an extra
        // for a given spec; the name is trimmed but string values are not. Example: "long|ts|42"
        // is rejected by the int and float parsers and gives putExtra("ts", 42L).
        Pair<String, Integer> intPair = parseIntSpec(spec);
        if (intPair != null) {
            intent.putExtra(intPair.first.trim(), intPair.second);
        }

        Pair<String, Float> floatPair = parseFloatSpec(spec);
        if (floatPair != null) {
            intent.putExtra(floatPair.first.trim(), floatPair.second);
        }

        Pair<String, Long> longPair = parseLongSpec(spec);
        if (longPair != null) {
            intent.putExtra(longPair.first.trim(), longPair.second);
        }

        Pair<String, String> stringPair = parseStringSpec(spec);
        if (stringPair != null) {
            intent.putExtra(stringPair.first.trim(), stringPair.second);
        }
    }

    private static Pair<String, Integer> parseIntSpec(final String spec) {
        if (spec.contains("|")) {
            // split drops trailing empty fields, so "int|n|" gives two parts and is rejected;
            // extra fields are ignored, so "int|n|5|x" still yields 5.
            String[] ss = spec.split("\\|");
            if (ss.length >= 3
                    && !TextUtils.isEmpty(ss[0])
                    && !TextUtils.isEmpty(ss[1])
                    && !TextUtils.isEmpty(ss[2])
                    && ss[0].equals("int")) {
                try {
                    // An out-of-range or non-numeric value such as "int|n|3000000000" throws, is
                    // caught and yields null, and no other parser takes it because they need a
                    // different type word.
                    int int_value = Integer.valueOf(ss[2]).intValue();
                    return new Pair<>(ss[1], int_value);
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    private static Pair<String, Float> parseFloatSpec(final String spec) {
        if (spec.contains("|")) {
            String[] ss = spec.split("\\|");
            if (ss.length >= 3
                    && !TextUtils.isEmpty(ss[0])
                    && !TextUtils.isEmpty(ss[1])
                    && !TextUtils.isEmpty(ss[2])
                    && ss[0].equals("float")) {
                try {
                    // Example: "float|ratio|1.5" becomes 1.5f; a value Float.valueOf cannot read
                    // returns null.
                    float float_value = Float.valueOf(ss[2]).floatValue();
                    return new Pair<>(ss[1], float_value);
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    private static Pair<String, Long> parseLongSpec(final String spec) {
        if (spec.contains("|")) {
            String[] ss = spec.split("\\|");
            if (ss.length >= 3
                    && !TextUtils.isEmpty(ss[0])
                    && !TextUtils.isEmpty(ss[1])
                    && !TextUtils.isEmpty(ss[2])
                    && ss[0].equals("long")) {
                try {
                    // Accepts the full long range, e.g. "long|id|3000000000", which the int parser
                    // rejects.
                    long long_value = Long.valueOf(ss[2]).longValue();
                    return new Pair<>(ss[1], long_value);
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    private static Pair<String, String> parseStringSpec(final String spec) {
        if (spec.contains("|")) {
            String[] ss = spec.split("\\|");
            if (ss.length >= 3
                    && !TextUtils.isEmpty(ss[0])
                    && !TextUtils.isEmpty(ss[1])
                    && !TextUtils.isEmpty(ss[2])
                    && ss[0].equals("string")) {
                // The value is taken as is, without trimming, and any '|' in it cuts it short:
                // "string|msg|a|b" yields "a".
                return new Pair<>(ss[1], ss[2]);
            }
        }
        return null;
    }
}
