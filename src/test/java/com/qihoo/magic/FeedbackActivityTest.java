package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.qihoo.magic.databases.DockerDBProvider;
import com.qihoo.magicmutiple.R;

import localserver.FeedbackServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import unnamed.DockerDbHelper;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private FeedbackServer server;

    @Before
    public void setUp() throws Exception {
        server = new FeedbackServer();
        System.setProperty("magic.feedback.host", server.host());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("magic.feedback.host");
    }

    @Test
    public void emptyFeedbackIsRefusedAndFilledOneReachesServer() throws Exception {
        // A clone whose app is no longer on the device: its record has no PackageInfo.
        Robolectric.setupContentProvider(DockerDBProvider.class, DockerDbHelper.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("package_name", "com.example.gone");
        row.put("groupid", 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DockerDbHelper.PluginsTable.CONTENT_URI, row);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertFalse("empty feedback must not be submittable", activity.findViewById(R.id.btn_submit).isEnabled());

        ((Spinner) activity.findViewById(R.id.spinner_contact_information_type)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edit_contact_information)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.edit_content)).setText("clone crashes on start");
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());
        activity.findViewById(R.id.btn_submit).performClick();

        long end = System.currentTimeMillis() + 10000;
        while (server.forms().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, server.forms().size());
        Map<String, String> form = server.forms().get(0);
        assertEquals("Phone", form.get("umsg"));
        assertEquals("13800000000", form.get("contact"));
        assertEquals("feedback", form.get("tag"));
        JSONObject content = new JSONObject(form.get("content"));
        assertEquals("clone crashes on start", content.getString("content"));
        assertEquals(unnamed.CryptoUtils2.sign("PROJECT_ID" + form.get("content") + "FEEDBACK_SALT"), form.get("verify"));

        end = System.currentTimeMillis() + 5000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(activity.getString(R.string.submit_feedback_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackWithTheServerDownTellsTheUser() throws Exception {
        server.stop();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_content)).setText("no network");
        activity.findViewById(R.id.btn_submit).performClick();

        long end = System.currentTimeMillis() + 10000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(activity.getString(R.string.feedback_failed_caused_by_network), ShadowToast.getTextOfLatestToast());
    }
}
