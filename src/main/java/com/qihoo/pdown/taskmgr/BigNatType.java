/*
 * Nine NAT type constants, from open through cone, restricted and symmetric to blocked, unknown
 * and failure.
 */
package com.qihoo.pdown.taskmgr;

public enum BigNatType {

    NatTypeOpen,
    NatTypeConeNat,
    NatTypeRestrictedNat,
    NatTypePortRestrictedNat,
    NatTypeSymNat,
    NatTypeSymFirewall,
    NatTypeBlocked,
    NatTypeUnknown,
    NatTypeFailure,

    ;
}
