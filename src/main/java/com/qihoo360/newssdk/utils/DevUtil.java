package com.qihoo360.newssdk.utils;

import android.content.Context;
import android.text.TextUtils;

public class DevUtil {

    /**
     * Carrier index from the IMSI's operator code (MCC+MNC): 1 China Mobile, 2 China Unicom,
     * 3 China Telecom, 0 other or unknown.
     */
    public static int getTelecomIndexFromIMSI(Context context, String imsi) {
        if (TextUtils.isEmpty(imsi) || imsi.length() < 5) {
            return 0;
        }
        String op = imsi.substring(0, 5);
        if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007") || op.equals("46008")) {
            return 1;
        }
        if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
            return 2;
        }
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return 3;
        }
        return 0;
    }
}
