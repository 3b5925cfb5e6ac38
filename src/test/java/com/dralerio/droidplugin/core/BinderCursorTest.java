package com.dralerio.droidplugin.core;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BinderCursorTest {

    @Test
    public void binderSurvivesParcellingOfTheCursorExtras() {
        Binder binder = new Binder();
        Cursor served = BinderCursor.createCursor(binder);

        // What crosses the process boundary is the extras bundle.
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(served.getExtras());
        parcel.setDataPosition(0);
        Bundle received = parcel.readBundle(getClass().getClassLoader());
        parcel.recycle();
        MatrixCursor client = new MatrixCursor(new String[]{"core"});
        client.setExtras(received);

        assertSame(binder, BinderCursor.getBinder(client));
    }

    @Test
    public void nullBinderGivesNull() {
        assertNull(BinderCursor.getBinder(BinderCursor.createCursor(null)));
    }
}
