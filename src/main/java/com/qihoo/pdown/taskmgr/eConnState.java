package com.qihoo.pdown.taskmgr;

/** Connection state of a socket task. */
public enum eConnState {
    eConnInit,
    eConnPending,
    eConnHalf,
    eConnComplete,
    eConnClosed,
}
