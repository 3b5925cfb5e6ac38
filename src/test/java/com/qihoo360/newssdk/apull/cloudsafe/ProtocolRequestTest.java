package com.qihoo360.newssdk.apull.cloudsafe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.qihoo360.newssdk.apull.protocol.support.RequestMessage;
import com.qihoo360.newssdk.apull.protocol.support.RespondMessage;

import com.sun.net.httpserver.HttpServer;

import localserver.ApullAdServer;

import net.jarlehansen.protobuf.javame.ByteString;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;

/** The SSP query: a RequestMessage goes out through V6 (then V11) and the ads come back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolRequestTest {
    private ApullAdServer server;

    @Before
    public void setUp() throws Exception {
        server = new ApullAdServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static byte[] query(int scene) throws Exception {
        JSONObject q = new JSONObject().put("page_id", String.valueOf(scene)).put("count", 1);
        return RequestMessage.newBuilder().setReq_id(7).setMid("m").setUv(1)
                .setCommercial_promotion_query(ByteString.copyFromUtf8(Base64.encodeToString(q.toString().getBytes(), Base64.NO_WRAP)))
                .build().toByteArray();
    }

    private static JSONObject promotion(ProtocolRequest.CheckResult r) throws Exception {
        assertNotNull(r.mData);
        RespondMessage m = RespondMessage.parseFrom(r.mData);
        assertEquals(7, m.req_id);
        return new JSONObject(new String(Base64.decode(m.commercial_promotion_result.toByteArray(), Base64.NO_WRAP)));
    }

    @Test
    public void queryOpensSessionThenReusesIt_andGetsTheSceneAds() throws Exception {
        server.addStyle(6507, "style", new JSONObject().put("unique_id", "a1"));
        ProtocolRequest req = new ProtocolRequest(server.url() + "/ssp", null, false);

        JSONObject first = promotion(req.query(query(6507)));
        assertEquals("a1", first.getJSONArray("style").getJSONObject(0).getString("unique_id"));

        // second query rides the V11 session; another scene has no ads
        JSONObject second = promotion(new ProtocolRequest(server.url() + "/ssp", null, false).query(query(17002)));
        assertTrue(second.length() == 0);
        assertEquals(2, server.requests().size());
        assertEquals("17002", new JSONObject(server.requests().get(1).body).getString("page_id"));
    }

    @Test
    public void udpWithoutAnswer_keepsTheSlowerHttpAnswer() throws Exception {
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/ssp", ex -> {
            try {
                // answers after the 5 s UDP wait has run out
                Thread.sleep(6000);
            } catch (InterruptedException ignored) {
            }
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write(new byte[]{1, 2});
            ex.close();
        });
        slow.start();
        try {
            // nothing answers UDP on 127.0.0.1
            NetworkRequest request = new NetworkRequest("http://127.0.0.1:" + slow.getAddress().getPort() + "/ssp", "127.0.0.1", true);
            assertArrayEquals(new byte[]{1, 2}, request.request(new byte[]{9}));
        } finally {
            slow.stop(0);
        }
    }
}
