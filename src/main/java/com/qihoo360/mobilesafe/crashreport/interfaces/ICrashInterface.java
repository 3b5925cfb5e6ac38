package com.qihoo360.mobilesafe.crashreport.interfaces;

import java.util.Map;

import unnamed.ExceptionAction;

/**
 * The host's side of the crash reporter (CrashManager): identity, the extra data of a crash, and
 * the decisions about a crash. flag/tag is the crash kind (1 = ANR), t the thread, o the crash.
 */
public interface ICrashInterface {

    /** Version of the host. */
    String getVersion();

    /** Name of the reporting product. */
    String getProductName();

    /** Whether reporting is on. */
    boolean isReportEnabled();

    /** Extra fields written before the crash. */
    Map<String, String> getExtrasBeforeCrash(int flag, Thread t, Object o);

    /** Extra fields written after the crash. */
    Map<String, String> getExtrasAfterCrash(int flag, Thread t, Object o);

    /** Called first on a crash. */
    void onCrash(int flag, Thread t, Object o);

    /** Called once the crash file at path is written, with the chosen action. */
    void onCrashWritten(int tag, String path, ExceptionAction action, Thread t, Object o);

    /** Line ranges of the log sections (type, start, end). */
    void onLogSections(int[] types, int[] startLines, int[] endLines);

    /** Whether this crash is reported. */
    boolean shouldReport(int tag, Thread t, Object o);

    /** What to do after writing the crash. */
    ExceptionAction chooseAction(int tag, Thread t, Object o);

    /** Path of the file the crash is written to. */
    String getCrashFilePath(int tag, Thread t, Object o);
}
