package com.qihoo360.mobilesafe.crashreport.interfaces;

import java.util.Map;

import unnamed.ExceptionAction;

/**
 * The host's side of the crash reporter (CrashManager): identity, the extra data of a crash, and
 * the decisions about a crash. flag/tag is the crash kind (1 = ANR), t the thread, o the crash.
 */
public interface ICrashInterface {

    /** Version of the host. */
    String a();

    /** Name of the reporting product. */
    String b();

    /** Whether reporting is on. */
    boolean c();

    /** Extra fields written before the crash. */
    Map<String, String> a(int flag, Thread t, Object o);

    /** Extra fields written after the crash. */
    Map<String, String> b(int flag, Thread t, Object o);

    /** Called first on a crash. */
    void c(int flag, Thread t, Object o);

    /** Called once the crash file at path is written, with the chosen action. */
    void a(int tag, String path, ExceptionAction action, Thread t, Object o);

    /** Line ranges of the log sections (type, start, end). */
    void a(int[] types, int[] startLines, int[] endLines);

    /** Whether this crash is reported. */
    boolean d(int tag, Thread t, Object o);

    /** What to do after writing the crash. */
    ExceptionAction e(int tag, Thread t, Object o);

    /** Path of the file the crash is written to. */
    String f(int tag, Thread t, Object o);
}
