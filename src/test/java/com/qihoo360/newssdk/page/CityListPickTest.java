package com.qihoo360.newssdk.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.local.LocationManager;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.SectionedListAdapter;
import com.qihoo360.newssdk.page.sync.ActivityResultSync;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.protocol.model.local.CityModel;
import com.qihoo360.newssdk.ui.common.PinnedHeaderListView;

import localserver.NewsFeedServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

/**
 * The city picker of the local channel: its cities come from the server's city list (fetched at
 * SDK init), and picking one stores it as the shown city and tells the portal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CityListPickTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private NewsFeedServer server;
    private ActivityResultSync.IActivityResult portal;

    @Before
    public void setUp() throws Exception {
        server = new NewsFeedServer();
        SdkConst.setNewsServer(server.url());
        server.addCity("101010100", "北京", "B");
        server.addCity("101200101", "武汉", "W");
        // The city list is asked at most once per 30 min a process: an earlier test's SDK, never
        // uninit, would leave this init asking nothing.
        ReflectionHelpers.setStaticField(LocationManager.class, "sLastQueryTime", 0L);
        Bundle init = new Bundle();
        init.putString("KEY_APP_ID", "magicmutiple");
        NewsSDK.init(context, init);
    }

    @After
    public void tearDown() {
        NewsSDK.uninit(context);
        server.stop();
    }

    @Test
    public void pickingACityFromTheServersListStoresItAndTellsThePortal() throws Exception {
        for (int i = 0; i < 100 && LocalPrefHelper.getCityList(context) == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertNotNull("city list fetched", LocalPrefHelper.getCityList(context));
        final Bundle[] back = new Bundle[1];
        // Held here: the sync keeps listeners weakly, as the portal that registers itself is.
        portal = new ActivityResultSync.IActivityResult() {
            @Override
            public void callback(int resultCode, Bundle extras) {
                back[0] = extras;
            }
        };
        ActivityResultSync.register(CityListActivity.class.getSimpleName(), portal);

        SceneCommData scd = new SceneCommData();
        scd.scene = 17003;
        Intent intent = new Intent(context, CityListActivity.class);
        intent.putExtra("extra_key_scene_comm_data", scd.toJsonString());
        CityListActivity activity = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();

        ListView list = (ListView) activity.findViewById(R.id.pinnedListView);
        SectionedListAdapter adapter = (SectionedListAdapter) list.getAdapter();
        int pos = adapter.getSectionIndexPostion("W") + 1;   // 武汉 is only in the server's list
        assertEquals("武汉", ((CityModel) adapter.getItem(pos)).name);
        list.performItemClick(null, pos, pos);

        assertEquals("武汉", LocalPrefHelper.getShowCity(context).name);
        assertEquals("101200101", LocalPrefHelper.getSelectCity(context).cityCode);
        assertTrue(activity.isFinishing());
        assertNotNull(back[0]);
        assertEquals("武汉", CityModel.createFromStr(back[0].getString("citymodel")).name);
    }

    private static TextView drawnHeader(PinnedHeaderListView list, int width) {
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, 400);
        list.draw(new Canvas(Bitmap.createBitmap(width, 400, Bitmap.Config.ARGB_8888)));
        return ReflectionHelpers.getField(list, "mHeader");
    }

    @Test
    public void pinnedHeaderFollowsANewSectionNameAndWidth() {
        PinnedHeaderListView list = new PinnedHeaderListView(context);
        SectionedListAdapter adapter = new SectionedListAdapter();
        adapter.setSections(Collections.singletonList("A"));
        list.setAdapter(adapter);
        assertEquals("A", drawnHeader(list, 300).getText().toString());
        assertEquals(200, drawnHeader(list, 200).getWidth());
        adapter.setSections(Collections.singletonList("B"));
        assertEquals("B", drawnHeader(list, 200).getText().toString());
    }
}
