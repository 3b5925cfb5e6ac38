package com.qihoo360.newssdk.view;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.protocol.model.TemplateBase;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the view of a template from ContainerDefine: the class named for its type, made with
 * its (Context, template) constructor. Types whose class is not in this build have no view.
 */
public class ContainerFactory {
    private static final String TAG = "ContainerFactory";

    private static Class<?> containerClass(TemplateBase template) {
        if (template == null) {
            return null;
        }
        String name = ContainerDefine.ContainerType.TYPE_2_CLASS_NAME.get(template.type);
        if (name == null) {
            return null;
        }
        try {
            Class<?> cls = Class.forName(name);
            return ContainerBase.class.isAssignableFrom(cls) ? cls : null;
        } catch (Throwable e) {
            return null;
        }
    }

    /** The view of template, null when its type has none. */
    public static ContainerBase build(Context context, TemplateBase template) {
        Class<?> cls = containerClass(template);
        if (cls == null) {
            return null;
        }
        try {
            for (Constructor<?> c : cls.getConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                if (p.length == 2 && p[0] == Context.class && p[1].isInstance(template)) {
                    return (ContainerBase) c.newInstance(context, template);
                }
            }
            return null;
        } catch (Throwable e) {
            Log.e(TAG, "build " + cls.getName() + ": " + e);
            return null;
        }
    }

    /** Drops the templates that no view can show. */
    public static void correctCheck(List<TemplateBase> templates) {
        if (templates == null) {
            return;
        }
        Iterator<TemplateBase> it = templates.iterator();
        while (it.hasNext()) {
            if (containerClass(it.next()) == null) {
                it.remove();
            }
        }
    }

    /** The list view type of template's container: its index in ContainerDefine; 0 if none. */
    public static int getViewType(TemplateBase template) {
        if (template == null) {
            return 0;
        }
        Integer viewType = ContainerDefine.ContainerType.TYPE_2_VIEW_TYPE.get(template.type);
        return viewType == null ? 0 : viewType;
    }

    public static int getTypeCount() {
        return ContainerDefine.ContainerType.values().length;
    }
}
