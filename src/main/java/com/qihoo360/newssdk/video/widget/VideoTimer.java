/*
 * Measures how long a video actually plays, counting only the spans between a start or resume and
 * the next pause, end or readout. startTime holds the start of the open span, or -1 when no span
 * is open. playLength holds the milliseconds already closed. Start and replay clear the total
 * before opening a span; resume opens one without clearing. computePlayLength closes any open span
 * and returns whole seconds.
 */
package com.qihoo360.newssdk.video.widget;

import com.qihoo360.newssdk.video.net.Logger;

public class VideoTimer {

    private long startTime = -1L;
    private long playLength;

    public VideoTimer() {
        reset();
    }

    public void onVideoStart() {
        reset();
        startTime = System.currentTimeMillis();
    }

    public void onVideoPause() {
        // Skips the update when no span is open, so repeated pauses or a pause before start add
        // nothing.
        if (startTime > 0L) {
            long endTime = System.currentTimeMillis();
            playLength += endTime - startTime;
            startTime = -1L;
        }
    }

    public void onVideoResume() {
        // Opens a new span without closing an open one, so a resume with no pause before it drops
        // the time since the last start.
        startTime = System.currentTimeMillis();
    }

    public void onVideoEnd() {
        if (startTime > 0L) {
            long endTime = System.currentTimeMillis();
            playLength += endTime - startTime;
            startTime = -1L;
        }
    }

    public void onVideoReplay() {
        reset();
        startTime = System.currentTimeMillis();
    }

    public void reset() {
        playLength = 0L;
        startTime = -1L;
    }

    public long computePlayLength() {
        if (startTime > 0L) {
            long endTime = System.currentTimeMillis();
            playLength += endTime - startTime;
            startTime = -1L;
        }
        // Rounds milliseconds to the nearest second: 2499 ms gives 2.999 and truncates to 2, while
        // 2500 ms gives 3.0, which is 3.
        long returnLength = (long) (playLength / 1000D + 0.5D);
        Logger.d("computePlayLength ===" + returnLength);
        return returnLength;
    }
}
