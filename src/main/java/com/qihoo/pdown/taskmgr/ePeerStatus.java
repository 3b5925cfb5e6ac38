package com.qihoo.pdown.taskmgr;

/** Lifecycle of a peer connection. */
public enum ePeerStatus {
    ePeerInit,
    ePeerNegotiating,
    ePeerRunning,
    ePeerStopped,
}
