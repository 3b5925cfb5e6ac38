package com.qihoo.pdown.taskmgr;

/** Stages of an HTTP source connection (HttpSocket). */
public enum eHttpSocketState {
    eHttpInvalid,
    eHttpInit,
    eHttpConnecting,
    eHttpConnected,
    eHttpSendRequest,
    eHttpRecvHeader,
    eHttpRecvBody,
}
