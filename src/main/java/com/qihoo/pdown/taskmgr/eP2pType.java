package com.qihoo.pdown.taskmgr;

/** Transport of a peer connection. */
public enum eP2pType {
    eP2pTypeTcp,
    eP2pTypeUdp,
    eP2pTypeUtp,
}
