/*
 * Integer codes shared by the policy classes: filter types and protocols, the selection rules read
 * into AdPolicy.policy_type, and the values of Source.source_type.
 */
package com.qihoo360.newssdk.control.policy;

public class PolicyConst {
    // filter type
    public static final int FILTER_TYPE_PACKAGE     = 1;
    public static final int FILTER_TYPE_MATERIAL    = 2;
    public static final int FILTER_TYPE_TEXT        = 3;
    public static final int FILTER_TYPE_ACTION      = 4;

    // filter protocol
    public static final int FILTER_PROTOCOL_APP          = 1;
    public static final int FILTER_PROTOCOL_NEWS         = 2;
    public static final int FILTER_PROTOCOL_MV           = 3;
    public static final int FILTER_PROTOCOL_ACTIVITY     = 4;
    public static final int FILTER_PROTOCOL_TONGCHENG    = 5;
    public static final int FILTER_PROTOCOL_INMOBI       = 6;
    public static final int FILTER_PROTOCOL_NEWSSDK_MV         = 7;
    public static final int FILTER_PROTOCOL_NEWSSDK_GDT        = 8;
    public static final int FILTER_PROTOCOL_NEWSSDK_ADX        = 9;


    // policy type
    public static final int POLICY_TYPE_FIXED       = 1;
    /**
     * AdPolicy.create assigns ranges for RANDOM and BUCKET and sorts for PRIORITY. FIXED leaves a
     * slot's sources unchanged, and it is the only type PolicySimple creates.
     */
    public static final int POLICY_TYPE_RANDOM      = 2;
    public static final int POLICY_TYPE_BUCKET      = 3;
    public static final int POLICY_TYPE_PRIORITY    = 4;

    // source type
    public static final int SOURCE_TYPE_NEWS        = 1;
    public static final int SOURCE_TYPE_SSP         = 2;
    public static final int SOURCE_TYPE_MV          = 3;
    public static final int SOURCE_TYPE_TT          = 4;
    public static final int SOURCE_TYPE_GDT         = 5;
    public static final int SOURCE_TYPE_ADX         = 6;
    /**
     * The three splash codes have no build* factory in Policy.Source. PolicySimple.create adds no
     * source for them but still adds their slot.
     */
    public static final int SOURCE_TYPE_SSP_SPLASH  = 7;
    public static final int SOURCE_TYPE_GDT_SPLASH  = 8;
    public static final int SOURCE_TYPE_ADX_SPLASH  = 9;
}
