package com.qihoo360.newssdk.support.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo360.newssdk.NewsSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The host's pendant / apk icon path: a file from a local server into the cache, then from the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileDownloadManagerTest {
    private static final byte[] IMAGE = "image bytes of a pendant".getBytes();
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pendant.png", ex -> {
            hits.incrementAndGet();
            ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
            ex.sendResponseHeaders(200, IMAGE.length);
            OutputStream os = ex.getResponseBody();
            os.write(IMAGE);
            os.close();
        });
        server.start();
        ReflectionHelpers.setStaticField(NewsSDK.class, "sContext", RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadsIntoCache_thenServesFromCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pendant.png";
        FileDownloadManager manager = FileDownloadManager.getInstance();
        assertNull(manager.getDownloadedFile(url));

        String first = download(manager, context, url);
        assertEquals(1, hits.get());
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(first).toPath()));
        assertEquals(first, manager.getDownloadedFile(url));

        String second = download(manager, context, url);
        assertEquals(first, second);
        assertEquals(1, hits.get());
    }

    @Test
    public void missingFile_endsWithFail() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.png";
        final CountDownLatch failed = new CountDownLatch(1);
        FileDownloadManager.getInstance().download(RuntimeEnvironment.getApplication(), url, new FileDownloadManager.Listener() {
            @Override
            public void onDownloadStart(String fileUrl) {
            }

            @Override
            public void onDownloadSuccess(String fileUrl, String filePath) {
            }

            @Override
            public void onDownloadFail(String fileUrl) {
                failed.countDown();
            }
        });
        assertTrue(failed.await(10, TimeUnit.SECONDS));
    }

    private static String download(FileDownloadManager manager, Context context, String url) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final String[] path = new String[1];
        manager.download(context, url, new FileDownloadManager.Listener() {
            @Override
            public void onDownloadStart(String fileUrl) {
            }

            @Override
            public void onDownloadSuccess(String fileUrl, String filePath) {
                path[0] = filePath;
                done.countDown();
            }

            @Override
            public void onDownloadFail(String fileUrl) {
                done.countDown();
            }
        });
        done.await(10, TimeUnit.SECONDS);
        return path[0];
    }
}
