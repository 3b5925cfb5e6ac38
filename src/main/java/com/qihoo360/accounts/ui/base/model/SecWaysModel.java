/*
 * Serializable holder for an account's security contact ways: a login email, a security email, and
 * a security mobile stored as a nested zone and number pair.
 */
package com.qihoo360.accounts.ui.base.model;

import java.io.Serializable;

public class SecWaysModel implements Serializable {

    /**
     * 登录邮箱
     */
    public String mLoginEmail;

    /**
     * 密保手机
     */
    public SecMobile mSecMobile;

    /**
     * 密保邮箱
     */
    public String mSecEmail;

    /**
     * Also Serializable, since serializing the outer object writes this field too.
     */
    public static class SecMobile implements Serializable {

        /**
         * 区域号码
         */
        public String mZone;

        /**
         * 手机号码
         */
        public String mNumber;
    }
}
