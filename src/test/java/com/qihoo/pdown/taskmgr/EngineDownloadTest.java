package com.qihoo.pdown.taskmgr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import localserver.DownloadServer;
import unnamed.DownloadHelper;
import unnamed.Engine;
import unnamed.PeerConnection;
import unnamed.TaskState;

/** A download task added through the engine's task manager, fetched over HTTP from a local CDN. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineDownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DownloadServer cdn;
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        cdn = new DownloadServer();
        engine = Engine.getEngineInstance();
        engine.init(tmp.newFolder("log").getPath(), true, "6.2.3", RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        engine.uninit();
        cdn.stop();
    }

    /** Polls the task until it leaves the running state (TaskState.taskPriority holds the finish status). */
    private TaskState waitForEnd(int id) throws InterruptedException {
        TaskState state = new TaskState();
        for (int i = 0; i < 300; i++) {
            assertTrue(engine.queryTask(id, state));
            if (state.taskPriority != 0) {
                return state;
            }
            Thread.sleep(100);
        }
        return state;
    }

    @Test
    public void taskDownloadsFileFromHttpSource() throws Exception {
        byte[] apk = new byte[700 * 1024 + 123];
        new Random(7).nextBytes(apk);
        cdn.addFile("/app/news.apk", apk);
        File target = new File(tmp.getRoot(), "news.apk");

        int id = engine.createTask(cdn.url("/app/news.apk"), target.getPath());
        assertTrue(id > 0);
        engine.startTask(id);
        TaskState state = waitForEnd(id);

        assertEquals("finished", 1, state.taskPriority);
        assertEquals(apk.length, state.totalBytes);
        assertArrayEquals(apk, Files.readAllBytes(new File(state.path).toPath()));
    }

    @Test
    public void missingFileEndsTaskInError() throws Exception {
        File target = new File(tmp.getRoot(), "gone.apk");
        int id = engine.createTask(cdn.url("/app/gone.apk"), target.getPath());
        engine.startTask(id);
        TaskState state = waitForEnd(id);

        assertEquals("error", 2, state.taskPriority);
        assertTrue(cdn.requests().get(0).startsWith("GET /app/gone.apk"));
    }

    @Test
    public void stoppedTaskResumesWithRangeFromWhereItStopped() throws Exception {
        byte[] apk = new byte[1024 * 1024];
        new Random(11).nextBytes(apk);
        cdn.addFile("/app/big.apk", apk);
        cdn.setRate("/app/big.apk", 256 * 1024);
        File target = new File(tmp.getRoot(), "big.apk");

        int id = engine.createTask(cdn.url("/app/big.apk"), target.getPath());
        engine.startTask(id);
        TaskState state = new TaskState();
        for (int i = 0; i < 100 && state.totalBytes < 200 * 1024; i++) {
            Thread.sleep(100);
            engine.queryTask(id, state);
        }
        engine.stopTask(id);
        Thread.sleep(1500);
        engine.queryTask(id, state);
        long kept = state.totalBytes;
        assertEquals("stopped (TaskState.maxSpeed holds the status)", 2, state.maxSpeed);
        assertTrue(kept > 0 && kept < apk.length);

        cdn.setRate("/app/big.apk", 4 * 1024 * 1024);
        engine.startTask(id);
        state = waitForEnd(id);

        assertEquals("finished", 1, state.taskPriority);
        assertArrayEquals(apk, Files.readAllBytes(new File(state.path).toPath()));
        List<String> requests = cdn.requests();
        assertEquals("GET /app/big.apk bytes=" + kept + "-" + (apk.length - 1), requests.get(requests.size() - 1));
    }

    @Test
    public void incomingPeerReachesTaskWithItsHash() throws Exception {
        String hex = "00112233445566778899aabbccddeeff00112233";
        DownloadHelper.deviceLevel = 11; // the host's device class; 10 or less means HTTP only
        int id = engine.createTask(cdn.url("/app/p2p.apk") + "|P2=" + hex,
                new File(tmp.getRoot(), "p2p.apk").getPath());
        byte[] hash = new byte[20];
        DownloadHelper.fillHexBytes(hex, hash);
        PeerConnection peer = new PeerConnection();
        peer.setEndpoint(new InetSocketAddress("127.0.0.1", 6881), 0, 0, hash);
        Engine.getTaskManagerInstance().sendTaskPayload(hash, peer);

        String[] info = new String[1];
        for (int i = 0; i < 30 && (info[0] == null || !info[0].contains(",S18|1,")); i++) {
            Thread.sleep(100);
            engine.getLogInfo(id, info);
        }
        DownloadHelper.deviceLevel = 0;
        assertTrue(info[0], info[0].contains(",S18|1,"));
    }
}
