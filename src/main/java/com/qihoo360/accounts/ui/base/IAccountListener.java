package com.qihoo360.accounts.ui.base;

import java.io.Serializable;

import unnamed.TokenInfo;

/**
 * This extends Serializable so an implementation can be carried in an Intent or Bundle. Each
 * method returns true when the host takes over handling.
 */
public interface IAccountListener extends Serializable {
    /**
     * 用于自定义界面。
     *
     * @param activity
     * @param info     登录之后的token信息
     * @return 是否自己管理View的流转。true：自己管理，false：框架负责管理
     */
    boolean handleLoginSuccess(AppViewActivity activity, TokenInfo info);

    /**
     * 用于自定义界面。
     *
     * @param activity
     * @param info     注册之后的token信息
     * @return 是否自己管理View的流转。true：自己管理，false：框架负责管理
     */
    boolean handleRegisterSuccess(AppViewActivity activity, TokenInfo info);

    /**
     * 用于自定义界面。
     *
     * @param errNo  错误号
     * @param status 状态
     * @param desc   错误描述
     * @return 是否自己管理界面。true：自己管理布局和错误处理，false：由框架管理。
     */
    boolean handleLoginError(int errNo, int status, String desc);

    /**
     * 用于自定义界面。
     *
     * @param errNo  错误号
     * @param status 状态
     * @param desc   错误描述
     * @return 是否自己管理界面。true：自己管理布局和错误处理，false：由框架管理。
     */
    boolean handleRegisterError(int errNo, int status, String desc);
}
