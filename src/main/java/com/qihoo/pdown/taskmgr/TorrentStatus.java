/*
 * Enumerates five torrent status constants, starting with an unknown status.
 */
package com.qihoo.pdown.taskmgr;

public enum TorrentStatus {
    TORRENT_STATUS_UNKNOWN,
    TORRENT_STATUS_EXIST_RESUME,
    TORRENT_STATUS_EXIST_P2P,
    TORRENT_STATUS_EXIST_P2S,
    TORRENT_STATUS_EXIST_CREATE
}
