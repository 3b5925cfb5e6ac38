/*
 * Shared constants for the request kinds (first load, pull down, pull up) and for timing;
 * CLEAN_CACHE_TIME and AUTO_REFRESH_TIME both evaluate to 60*60*2 = 7200, and REQUEST_TIME_OUT to
 * 6000 ms.
 */
package com.qihoo360.newssdk.support.constant;

/**这个类定义一些初始变量

 */
public class DefineConst {
  //下拉刷新
  public static final int REQUEST_PULL_DOWM = 1;
  //上拉加载
  public static final int REQUEST_PULL_UP = 2;
  public static final int CLOSE_TIME = 1000 ;
  //首次请求
  public static final int REQUEST_FIRST = 0;
  //SDK间隔多长时间，执行清除缓存
  public static final int CLEAN_CACHE_TIME = 60 * 60 * 2;
  //距离上次刷新时间超过AUTO_REFRESH_TIME之后，自动刷新
  public static final int AUTO_REFRESH_TIME = 60 * 60 * 2;
  //请求超时时间，单位毫秒
  public static final int REQUEST_TIME_OUT = 1000 * 6;
  // 强制走下拉请求  下拉优先 不展示缓存数据
  public static final boolean FORCE_REQUEST_FIRST = false ;
  //本地算一次请求时间的最小数
  public static final int MIN_TIMEOUT = 1000;
}
