/*
 * Nine connection-state constants with no behavior, from idle through handshake, close and reset
 * to destroy.
 */
package com.qihoo.pdown.taskmgr;

//以下是链接的状态 的枚举集合
public enum CONN_STATE {

    CS_IDLE,
    CS_SYN_SENT,
    CS_CONNECTED,
    CS_CONNECTED_FULL,
    CS_GOT_FIN,
    CS_DESTROY_DELAY,
    CS_FIN_SENT,
    CS_RESET,
    CS_DESTROY;


}
