/*
 * Holds two actions as enum constants: continue and stop.
 */
package com.qihoo.pdown.taskmgr;

public enum eAction {
    eActionContinue,
    eActionStop,
}
