package com.qihoo360.newssdk.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.qihoo.magic.notify.ParcelBinder;
import com.qihoo360.newssdk.NewsSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** A file download through MainProvider's IDownLoad binder, as the host's NewsSdkController asks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AjaxDownLoadManagerTest {
    private static final byte[] APK = "not really an apk, but some bytes".getBytes();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", ex -> {
            ex.sendResponseHeaders(200, APK.length);
            OutputStream os = ex.getResponseBody();
            os.write(APK);
            os.close();
        });
        server.createContext("/gone.apk", ex -> {
            byte[] body = "<html>not found</html>".getBytes();
            ex.sendResponseHeaders(404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        ReflectionHelpers.setStaticField(NewsSDK.class, "sContext", RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void providerHandsOutDownloadBinder_andDownloadCallsBack() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MainProvider.class, context.getPackageName() + ".newssdk.net.mainprovider");

        Cursor c = context.getContentResolver().query(
                Uri.parse("content://" + context.getPackageName() + ".newssdk.net.mainprovider/severbinder"),
                null, BnDownLoad.class.getName(), null, null);
        Bundle extras = c.getExtras();
        extras.setClassLoader(ParcelBinder.class.getClassLoader());
        ParcelBinder holder = extras.getParcelable("binderholder");
        assertTrue(holder.getBinder() instanceof BnDownLoad);

        final String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
        final File out = new File(context.getCacheDir(), "dl/app.apk");
        final ResponseData[] result = new ResponseData[1];
        final boolean[] started = new boolean[1];
        AjaxDownLoadManager.getInstance().downLoad(url, out.getAbsolutePath(), false, new IAjaxCallBack.Stub() {
            @Override public void onStart(String u) { started[0] = true; }
            @Override public void onProgress(String u, long total, long current) { }
            @Override public void onResult(String u, ResponseData res) { result[0] = res; }
            @Override public void onError(String u, ResponseData res) { result[0] = res; }
            @Override public boolean isProgress() { return true; }
            @Override public int getRate() { return 0; }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(started[0]);
        assertNotNull(result[0]);
        assertEquals(1, result[0].mResponseCode);
        assertEquals(out.getAbsolutePath(), result[0].mResultValue);
        assertArrayEquals(APK, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void errorStatus_isReportedAsError_notSavedAsFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MainProvider.class, context.getPackageName() + ".newssdk.net.mainprovider");
        final File out = new File(context.getCacheDir(), "dl/gone.apk");
        final ResponseData[] result = new ResponseData[1];
        final boolean[] ok = new boolean[1];
        AjaxDownLoadManager.getInstance().downLoad("http://127.0.0.1:" + server.getAddress().getPort() + "/gone.apk",
                out.getAbsolutePath(), false, new IAjaxCallBack.Stub() {
            @Override public void onStart(String u) { }
            @Override public void onProgress(String u, long total, long current) { }
            @Override public void onResult(String u, ResponseData res) { ok[0] = true; result[0] = res; }
            @Override public void onError(String u, ResponseData res) { result[0] = res; }
            @Override public boolean isProgress() { return false; }
            @Override public int getRate() { return 0; }
        });
        for (int i = 0; i < 100 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result[0]);
        assertTrue(!ok[0] && result[0].mResponseCode != 1 && result[0].mResultValue == null);
    }

    @Test
    public void multipartOfATextField_endsWithTheClosingDelimiter() throws Exception {
        MultipartEntity body = new MultipartEntity();
        body.addPart("city", "Wuhan");
        String b = body.getContentType().getValue().split("boundary=")[1];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);
        assertEquals("--" + b + "\r\nContent-Disposition: form-data; name=\"city\"\r\n\r\nWuhan\r\n--" + b + "--\r\n",
                out.toString("UTF-8"));
    }
}
