package com.dralerio.helper;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

import lanrovex.FieldAccess;

/**
 * Context whose assets, resources and theme come from the package at path instead of the wrapped
 * context. Each stays null if its creation failed.
 */
public class PluginContext extends ContextWrapper {

    private AssetManager assets;
    private Resources resources;
    private Resources.Theme theme;

    public PluginContext(Context contecxt, String path) {
        super(contecxt);
        init(contecxt, path);
    }

    @Override
    public AssetManager getAssets() {
        return assets;
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public Resources.Theme getTheme() {
        return theme;
    }

    /**
     * Returns null unless all three steps succeeded, because the theme is built only after assets
     * and resources exist.
     */
    public static Context create(Context context, String path) {
        PluginContext pctx = new PluginContext(context, path);
        if (pctx.getTheme() != null) {
            return pctx;
        }
        return null;
    }

    /**
     * Each step needs the previous one. Any throwable is logged and leaves the later fields null.
     */
    private void init(Context context, String path) {
        try {
            assets = createAssetManager(path);
            if (assets != null) {
                resources = createResources(context, assets);
            }
            if (resources != null) {
                theme = createTheme(resources);
            }
        } catch (Throwable e) {
            Log.e("PluginContext", "e " + e);
        }
    }

    /**
     * The AssetManager constructor and addAssetPath are reached by reflection. If only
     * addAssetPath fails, a manager without the path is still returned.
     */
    private AssetManager createAssetManager(String path) {
        AssetManager assetManager = null;
        try {
            assetManager = AssetManager.class.newInstance();
            AssetManager.class.getDeclaredMethod("addAssetPath", String.class).invoke(assetManager, path);
        } catch (Throwable e) {
            Log.e("PluginContext", "e " + e);
        }
        return assetManager;
    }

    /**
     * Uses the host's display metrics and configuration so plugin resources resolve for the same
     * screen.
     */
    private Resources createResources(Context context, AssetManager assets) {
        return new Resources(assets, context.getResources().getDisplayMetrics(), context.getResources().getConfiguration());
    }

    private Resources.Theme createTheme(Resources resources) {
        Resources.Theme theme = resources.newTheme();
        theme.applyStyle(getResourceId("com.android.internal.R.style.Theme"), true);
        return theme;
    }

    /**
     * Parses "pkg.R.type.name". For "com.android.internal.R.style.Theme" this gives the class
     * com.android.internal.R$style and the field Theme. Returns -1 on any failure.
     */
    private int getResourceId(String name) {
        int resid = -1;
        try {
            String defPackage = name.substring(0, name.indexOf(".R.") + 2);
            int id_start = name.lastIndexOf(".");
            int type_start = name.lastIndexOf(".", id_start - 1);
            String id_name = name.substring(id_start + 1, name.length());
            String type_name = name.substring(0, id_start).substring(type_start + 1, id_start);
            String full_type_name = defPackage + "$" + type_name;
            Class<?> type = Class.forName(full_type_name);
            resid = type.getDeclaredField(id_name).getInt(null);
        } catch (Throwable e) {
            Log.e("PluginContext", "e " + e);
        }
        return resid;
    }

    /**
     * Scans the package's AndroidManifest.xml. Returns null for an empty name, for missing
     * resources, or when no match is found. The parser is closed even on the early return.
     */
    public Bundle readMetaData(String name) {
        if (TextUtils.isEmpty(name) || assets == null || resources == null) {
            return null;
        }
        XmlResourceParser parser = null;
        Bundle meta = null;
        try {
            parser = assets.openXmlResourceParser("AndroidManifest.xml");
            int eventType = parser.getEventType();
            boolean nameMatched = false;
            String metaDataTag = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        String tagName = parser.getName();
                        final int N = parser.getAttributeCount();
                        String attributeName = null;
                        for (int i = 0; i < N; i++) {
                            if ("name".equals(parser.getAttributeName(i))) {
                                attributeName = parser.getAttributeValue(i);
                                break;
                            }
                        }
                        // once a tag with the requested name is seen, the next <meta-data> is read
                        if (name.equals(attributeName)) {
                            nameMatched = true;
                        }
                        if ("meta-data".equals(tagName) && nameMatched) {
                            // meta is still null here, so parseMetaData creates a new Bundle. The
                            // error text goes into a throwaway array.
                            meta = parseMetaData(resources, parser, meta, new String[]{metaDataTag});
                            return meta;
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        break;
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("PluginContext", "e " + e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return meta;
    }

    /**
     * Reads one <meta-data> element: android:resource wins over android:value. Returns null and
     * sets outError[0] when the name is missing, the value is missing, or the type is unsupported.
     * The styleable indexes stay 0 if the reflection fails.
     */
    private Bundle parseMetaData(Resources res,
                                 XmlResourceParser parser, Bundle data, String[] outError) {
        TypedArray sa = null;
        int NameStyleableAndroidManifestMetaData_name = 0;
        int NameStyleableAndroidManifestMetaData_resource = 0;
        int NameStyleableAndroidManifestMetaData_value = 0;
        try {
            Class<?> styleableClass = Class.forName("com.android.internal.R$styleable");
            sa = res.obtainAttributes(parser,
                    (int[]) FieldAccess.getStaticField(styleableClass, "AndroidManifestMetaData"));
            NameStyleableAndroidManifestMetaData_name = (Integer) FieldAccess.getStaticField(styleableClass, "AndroidManifestMetaData_name");
            NameStyleableAndroidManifestMetaData_value = (Integer) FieldAccess.getStaticField(styleableClass, "AndroidManifestMetaData_value");
            NameStyleableAndroidManifestMetaData_resource = (Integer) FieldAccess.getStaticField(styleableClass, "AndroidManifestMetaData_resource");
        } catch (Exception e) {
            Log.e("PluginContext", "e " + e);
        }

        if (data == null) {
            data = new Bundle();
        }

        String name = null;
        try {
            // getNonConfigurationString is not public API, so it is called by reflection.
            name = (String) TypedArray.class.getDeclaredMethod("getNonConfigurationString", int.class, int.class)
                    .invoke(sa, NameStyleableAndroidManifestMetaData_name, 0);
        } catch (Exception e) {
            Log.e("PluginContext", "e " + e);
        }
        if (name == null) {
            outError[0] = "<meta-data> requires an android:name attribute";
            sa.recycle();
            return null;
        }

        name = name.intern();
        TypedValue v = sa.peekValue(NameStyleableAndroidManifestMetaData_resource);
        // A resourceId of 0 means no resource reference, so android:value is used instead.
        if (v != null && v.resourceId != 0) {
            data.putInt(name, v.resourceId);
        } else {
            v = sa.peekValue(NameStyleableAndroidManifestMetaData_value);
            if (v != null) {
                if (v.type == TypedValue.TYPE_STRING) {
                    CharSequence cs = v.coerceToString();
                    data.putString(name, cs != null ? cs.toString().intern() : null);
                } else if (v.type == TypedValue.TYPE_INT_BOOLEAN) {
                    // Booleans lie inside TYPE_FIRST_INT..TYPE_LAST_INT, so this branch must stay
                    // ahead of the integer branch.
                    data.putBoolean(name, v.data != 0);
                } else if (v.type >= TypedValue.TYPE_FIRST_INT
                        && v.type <= TypedValue.TYPE_LAST_INT) {
                    // This range also covers the color types, which are stored as plain ints.
                    data.putInt(name, v.data);
                } else if (v.type == TypedValue.TYPE_FLOAT) {
                    data.putFloat(name, v.getFloat());
                } else {
                    outError[0] = "<meta-data> only supports string, integer, float, color, boolean, and resource reference types";
                    data = null;
                }
            } else {
                outError[0] = "<meta-data> requires an android:value or android:resource attribute";
                data = null;
            }
        }
        sa.recycle();
        return data;
    }

}
