package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Each resource id that the code writes as a number names the resource of the field's name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceIdsTest {

    private static final Class<?>[] TABLES = {
            com.dralerio.droidplugin.R.class, unnamed.ResourceIds.class, unnamed.ResourceIds2.class,
            unnamed.ResourceIds3.class, unnamed.ResourceIds4.class, unnamed.AppResources2.class};

    @Test
    public void numericIdsResolveToTheirNames() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> table : TABLES) {
            for (Class<?> inner : table.getDeclaredClasses()) {
                for (Field f : inner.getDeclaredFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) || f.getType() != int.class) continue;
                    int id = f.getInt(null);
                    if ((id >>> 24) != 0x7f) continue; // styleable indexes
                    assertEquals(inner.getName() + "." + f.getName(), f.getName(), res.getResourceEntryName(id));
                    checked++;
                }
                if (inner.getSimpleName().startsWith("Styleable")) {
                    for (Field f : inner.getDeclaredFields()) {
                        if (f.getType() != int[].class) continue;
                        for (int attr : (int[]) f.get(null)) {
                            assertEquals("attr", res.getResourceTypeName(attr));
                        }
                    }
                }
            }
        }
        assertTrue(checked > 800);
    }

    @Test
    public void handWrittenRMatchesGeneratedR() throws Exception {
        for (Class<?> inner : com.dralerio.droidplugin.R.class.getDeclaredClasses()) {
            Class<?> generated = Class.forName("com.qihoo.magicmutiple.R$" + inner.getSimpleName());
            for (Field f : inner.getDeclaredFields()) {
                assertEquals(f.getName(), generated.getField(f.getName()).getInt(null), f.getInt(null));
            }
        }
    }
}
