/*
 * Enumerates asynchronous network request kinds: socket creation, closing, sends, connect, DNS,
 * plus synchronous close and uninit.
 */
package com.qihoo.pdown.taskmgr;

public enum eAsyncNetworkMsg {
    eAsyncCreateTCPSocket,
    eAsyncCreateUDPSocket,
    eAsyncCreateUDPTrackerSocket,
    eAsyncCloseSocket,
    eAsyncCloseUTPSocket,
    eAsyncSendMsg,
    eAsyncUdpSendMsg,
    eAsyncUdpSendMsgTo,
    eAsyncConnect,
    eAsyncDNS,
    eSyncCloseSocket,
    eSyncUninit,
}
