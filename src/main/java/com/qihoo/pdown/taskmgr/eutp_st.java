package com.qihoo.pdown.taskmgr;

/** uTP packet types; ordinal() is the type nibble on the wire. */
public enum eutp_st {
    ST_DATA,
    ST_FIN,
    ST_STATE,
    ST_RESET,
    ST_SYN,
}
