package com.qihoo.sdk.report.exec;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Worker threads for report tasks that must not run on the caller's thread. */
public class TaskPool {
    public static final ExecutorService executor = Executors.newFixedThreadPool(2);
}
