/*
 * Static helpers for custom views: dp-to-pixel conversion, and reading attribute strings from an
 * AttributeSet, with "@<number>" values resolved to strings or drawables. They also parse integers
 * without throwing and set the enabled state on a whole view subtree. The attribute readers build
 * on getRawAttrValue and parseIntOrDefault. On a resolution error they log it and return the raw
 * string or null.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    private static final String TAG = ViewUtils.class.getName();

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 20dp at density 2.625 is 52.5 +
     * 0.5, which gives 53px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static String getTextAttr(Context context, AttributeSet attrs) {
        return getStringAttr(context, attrs, "text");
    }

    /**
     * AttributeSet reports a resource reference as "@" followed by the decimal id, which is parsed
     * and looked up here. A plain string, a non-numeric rest or a failed lookup returns the raw
     * value unchanged; a missing attribute returns null.
     */
    public static String getStringAttr(Context context, AttributeSet attrs, String name) {
        String str = getRawAttrValue(context, attrs, name);
        if (!TextUtils.isEmpty(str) && str.startsWith("@")) {
            int v = parseIntOrDefault(str.substring(1), -1);
            if (v != -1) {
                try {
                    str = context.getString(v);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return str;
    }

    /**
     * Only "@<id>" values resolve. A missing attribute, a literal value or a failed lookup returns
     * null.
     */
    public static Drawable getDrawableAttr(Context context, AttributeSet attrs, String name) {
        Drawable ret = null;
        String str = getRawAttrValue(context, attrs, name);
        if (!TextUtils.isEmpty(str) && str.startsWith("@")) {
            int v = parseIntOrDefault(str.substring(1), -1);
            if (v != -1) {
                try {
                    ret = context.getResources().getDrawable(v);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        return ret;
    }

    /**
     * Matches the exact name, whatever its namespace, and returns the first match. Returns null
     * when attrs is null or the name is absent.
     */
    public static String getRawAttrValue(Context context, AttributeSet attrs, String name) {
        String ret = null;
        if (attrs != null) {
            int count = attrs.getAttributeCount();
            for (int i = 0; i < count; i++) {
                String n = attrs.getAttributeName(i);
                if (!TextUtils.isEmpty(n) && n.equals(name)) {
                    ret = attrs.getAttributeValue(i);
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Trims before parsing. Null, empty, non-numeric or out-of-int-range input returns
     * defaultValue, and the last two cases are also logged.
     */
    public static int parseIntOrDefault(String s, int defaultValue) {
        int ret = defaultValue;
        try {
            if (!TextUtils.isEmpty(s)) ret = Integer.parseInt(s.trim());
        } catch (Exception ex) {
            Log.e(TAG, "str2Int error");
        }
        return ret;
    }

    /**
     * The group itself is left as it is; only its descendants change.
     */
    public static void setChildrenEnabled(ViewGroup view, boolean enabled) {
        for (int i = 0; i < view.getChildCount(); i++) {
            setEnabledRecursive(view.getChildAt(i), enabled);
        }
    }

    private static void setEnabledRecursive(View view, boolean enabled) {
        if (view != null) {
            // A ViewGroup is set first and then its children, so the whole subtree ends in the
            // same state.
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                vg.setEnabled(enabled);
                for (int i = 0; i < vg.getChildCount(); i++) {
                    setEnabledRecursive(vg.getChildAt(i), enabled);
                }
            } else {
                view.setEnabled(enabled);
            }
        }
    }
}
