package com.qihoo.pdown.taskmgr;

/** How SliceTask picks the next slice to request. */
public enum eSliceAlgorithm {
    eChooseFreeSliceDesc,
    eChooseSlowSliceDesc,
    eP2PChooseSliceBack,
    eP2PEndGame,
}
