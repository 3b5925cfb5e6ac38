/*
 * Static helpers that resolve themed colors, strings and drawables through StyleManager and
 * StringResources and apply them to views. A style item's value overrides the packaged resource: a
 * color string is parsed, a drawable name is looked up in the app package, and a tint color
 * filters a drawable. An empty value falls back to the resource named by the item's id or to the
 * original resource id. The apply methods dispatch on the item's type string and do nothing when
 * no item exists for the key.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewThemer {

    /**
     * Parses a non-empty value such as "#FF0000". Otherwise it looks up the color resource named
     * by the item's id, using the two-argument getColor from API 23 on.
     */
    public static int getColor(Context context, StyleItem item) {
        int color;
        if (!TextUtils.isEmpty(item.getValue())) {
            color = Color.parseColor(item.getValue());
        } else {
            Resources resources = context.getResources();
            int resId = resources.getIdentifier(item.getId(), "color", context.getPackageName());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                color = resources.getColor(resId, null);
            } else {
                color = resources.getColor(resId);
            }
        }

        return color;
    }

    /**
     * Same resolution as getColor, but the fallback is the given resource id itself rather than a
     * name lookup.
     */
    public static int getColorRes(Context context, int colorId) {
        StyleItem item = StyleManager.get().getStyle(context, colorId);
        if (!TextUtils.isEmpty(item.getValue())) {
            return Color.parseColor(item.getValue());
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return context.getResources().getColor(colorId, null);
            } else {
                return context.getResources().getColor(colorId);
            }
        }
    }

    /**
     * Maps the resource's full name through extractId to a key in StringResources. An empty
     * override falls back to the packaged string, and the "%EMPTY%" marker yields an empty string
     * instead.
     */
    public static String getResourceString(Context context, int stringResId) {
        String name = context.getResources().getResourceName(stringResId);
        String id = StyleManager.extractId(name);
        String value = StringResources.getInstance().getString(id);

        if (TextUtils.isEmpty(value)) {
            value = context.getString(stringResId);
        } else if ("%EMPTY%".equals(value)) {
            value = "";
        }

        return value;
    }

    /**
     * Same lookup applied to a TextView. When extractId yields an empty key, the text is left
     * untouched.
     */
    public static void setTextFromRes(TextView textView, int res) {
        String rid = StyleManager.extractId(textView.getContext().getResources().getResourceName(res));
        if (!TextUtils.isEmpty(rid)) {
            String value = StringResources.getInstance().getString(rid);
            if (TextUtils.isEmpty(value)) {
                textView.setText(res);
            } else {
                if ("%EMPTY%".equals(value)) {
                    value = "";
                }

                textView.setText(value);
            }

        }
    }

    /**
     * The item's id names the drawable, and its value, if any, is the tint color.
     */
    public static Drawable getSelectorDrawable(Context context, StyleItem item) {
        Resources res = context.getResources();

        int id = res.getIdentifier(item.getId(), "drawable", context.getPackageName());
        String value = item.getValue();

        return createStateDrawable(context, id, value);
    }

    /**
     * Without a tint, returns the plain drawable. With a tint, builds a two-entry state list. The
     * pressed entry uses the tint darkened by lowering its HSV value by 0.1, so 0.8 becomes 0.7.
     * The wildcard entry matches any state and uses the tint itself. Both entries are drawn with
     * SRC_ATOP, so only the drawable's opaque pixels take the color.
     */
    public static Drawable createStateDrawable(Context context, int drawableResId, String tintColor) {
        Drawable d;
        if (TextUtils.isEmpty(tintColor)) {
            d = context.getResources().getDrawable(drawableResId);
        } else {
            d = new FilterStateListDrawable();
            Drawable drawable = context.getResources().getDrawable(drawableResId);
            final int tintColorInt = Color.parseColor(tintColor);

            final float[] hsv = new float[3];
            Color.colorToHSV(tintColorInt, hsv);
            hsv[2] = hsv[2]-0.1f;

            int pressedColorInt = Color.HSVToColor(hsv);

            ((FilterStateListDrawable) d).addStateWithFilter(new int[] {android.R.attr.state_pressed}, drawable,
                    new PorterDuffColorFilter(pressedColorInt, PorterDuff.Mode.SRC_ATOP));

            ((FilterStateListDrawable) d).addStateWithFilter(StateSet.WILD_CARD, drawable.getConstantState().newDrawable(),
                    new PorterDuffColorFilter(tintColorInt, PorterDuff.Mode.SRC_ATOP));
        }

        return d;
    }

    /**
     * Tints with SRC_IN, which recolors every opaque pixel to the tint. A value that parses to 0,
     * such as "#00000000", leaves the drawable as it is. Bounds are set to the intrinsic size
     * because setCompoundDrawables draws with the bounds already set.
     */
    public static Drawable getTintDrawable(Context context, StyleItem item) {
        String tintColor = item.getValue();
        int tintColorInt;

        Drawable drawable = loadDrawable(context, item);

        if (!TextUtils.isEmpty(tintColor)) {
            tintColorInt = Color.parseColor(tintColor);
            if (tintColorInt != 0) {
                drawable.setColorFilter(tintColorInt, PorterDuff.Mode.SRC_IN);
            }
        }

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Looks the drawable up by the item's id, not by its value.
     */
    private static Drawable loadDrawable(Context context, StyleItem item) {
        Resources res = context.getResources();
        int id = res.getIdentifier(item.getId(), "drawable", context.getPackageName());
        return context.getResources().getDrawable(id);
    }

    /**
     * Returns the resource id of the drawable the override names, otherwise drawableId. An
     * override name with no matching drawable gives 0, as getIdentifier does for unknown names.
     */
    public static int getDrawableResId(Context context, int drawableId) {
        String name = context.getResources().getResourceName(drawableId);
        String id = StyleManager.extractId(name);
        StyleItem item = StyleManager.get().getStyle(id);
        String value = item != null ? item.getValue() : null;

        int rid = drawableId;
        if (item != null && !TextUtils.isEmpty(value)) {
            Resources res = context.getResources();
            rid = res.getIdentifier(value, "drawable", context.getPackageName());
        }
        return rid;
    }

    /**
     * Returns the overriding drawable when one loads, otherwise the original resource.
     */
    public static Drawable getDrawableById(Context context, int drawableId) {
        String name = context.getResources().getResourceName(drawableId);
        String id = StyleManager.extractId(name);
        StyleItem item = StyleManager.get().getStyle(id);

        Drawable drawable = item == null ? null : loadDrawableSafe(context, item);

        return drawable == null ? context.getResources().getDrawable(drawableId) : drawable;

    }

    /**
     * Only the value is used. An unknown name gives id 0, whose lookup throws and is caught, so
     * the result is null.
     */
    public static Drawable loadDrawableSafe(Context context, StyleItem item) {
        Drawable d = null;
        String value = item.getValue();
        if (!TextUtils.isEmpty(value)) {
            Resources res = context.getResources();
            int id = res.getIdentifier(value, "drawable", context.getPackageName());
            try {
                d = context.getResources().getDrawable(id);
            } catch (Exception e) {}
        }

        return d;
    }

    /**
     * Both "color" and "tint_drawable" tint the drawable named by the item's id with the item's
     * value. A "drawable" item whose value equals its id, ignoring case, names the default and
     * changes nothing.
     */
    public static void applyListDivider(Context context, ListView list, String key) {
        StyleItem item = StyleManager.get().getStyle(key);
        if (item != null) {
            if ("color".equalsIgnoreCase(item.getType())) {
                Drawable div = getTintDrawable(context, item);
                list.setDivider(div);
            } else if ("tint_drawable".equalsIgnoreCase(item.getType())) {
                Drawable div = getTintDrawable(context, item);
                list.setDivider(div);
            } else if ("selector".equalsIgnoreCase(item.getType())) {
                Drawable div = getSelectorDrawable(context, item);
                list.setDivider(div);
            } else if ("drawable".equalsIgnoreCase(item.getType())) {
                String value = item.getValue();
                if (!value.equalsIgnoreCase(item.getId())) {
                    Drawable d = loadDrawableSafe(context, item);
                    if (d != null) {
                        list.setDivider(d);
                    }
                }
            }
        }
    }

    /**
     * Passes the full "package:type/name" form from getResourceName as the key, unlike the lookups
     * based on extractId.
     */
    public static void applyBackgroundRes(Context context, View view, int resId) {
        String key = context.getResources().getResourceName(resId);
        applyBackground(context, view, key);
    }

    /**
     * Same type dispatch as applyListDivider, except that "color" sets a solid background color.
     * setBackground is used from API 16 and setBackgroundDrawable before it.
     */
    public static void applyBackground(Context context, View view, String key) {
        StyleItem item = StyleManager.get().getStyle(key);
        if (item != null) {
            if ("color".equalsIgnoreCase(item.getType())) {
                int color = getColor(context, item);
                view.setBackgroundColor(color);
            } else if ("tint_drawable".equalsIgnoreCase(item.getType())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(getTintDrawable(context, item));
                } else {
                    view.setBackgroundDrawable(getTintDrawable(context, item));
                }
            } else if ("selector".equalsIgnoreCase(item.getType())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    view.setBackground(getSelectorDrawable(context, item));
                } else {
                    view.setBackgroundDrawable(getSelectorDrawable(context, item));
                }
            } else if ("drawable".equalsIgnoreCase(item.getType())) {
                String value = item.getValue();
                if (!value.equalsIgnoreCase(item.getId())) {
                    Drawable d = loadDrawableSafe(context, item);
                    if (d != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.setBackground(d);
                        } else {
                            view.setBackgroundDrawable(d);
                        }
                    }
                }
            }
        }
    }

    /**
     * Leaves the text color unchanged when the key is empty or has no style.
     */
    public static void applyTextColor(Context context, TextView tv, String key) {
        StyleItem item = StyleManager.get().getStyle(key);
        if (item != null && !TextUtils.isEmpty(key)) {
            int color = getColor(context, item);
            tv.setTextColor(color);
        }
    }

    /**
     * Same rule applies to the hint color.
     */
    public static void applyHintColor(Context context, EditText et, String key) {
        StyleItem item = StyleManager.get().getStyle(key);
        if (item != null && !TextUtils.isEmpty(key)) {
            int color = getColor(context, item);
            et.setHintTextColor(color);
        }
    }


    /**
     * The type is compared exactly and case-sensitively, so only "drawable" loads by value and
     * every other type is tinted by id.
     */
    public static void applyCheckBoxDrawable(Context context, CheckBox cb, String key) {
        StyleItem item = StyleManager.get().getStyle(key);
        if (item != null) {
            if (!item.getType().equals("drawable")) {
                cb.setCompoundDrawables(getTintDrawable(context, item), null, null, null);
            } else {
                // loadDrawableSafe can return null here, in which case the current drawable is kept.
                Drawable d = loadDrawableSafe(context, item);
                if (d != null) {
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    cb.setCompoundDrawables(d, null, null, null);
                }
            }
        }
    }

    /**
     * Tints the drawable named by the item's id, and changes nothing for an empty key or a missing
     * style.
     */
    public static void applyIndeterminateDrawable(Context context, ProgressBar pb, String key) {
        StyleItem item = StyleManager.get().getStyle(key);
        if (!TextUtils.isEmpty(key) && item != null) {
            Drawable d = getTintDrawable(context, item);
            if (d != null) {
                pb.setIndeterminateDrawable(d);
            }
        }
    }


}
