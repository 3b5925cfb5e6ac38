/*
 * Holds process-wide display overrides: a loading bitmap, refresh animation frames and default
 * search text. Each setter stores its value and sets the matching flag. Nothing here resets a
 * flag, and passing null still marks the value as custom.
 */
package com.qihoo360.newssdk.control.display;

import android.graphics.Bitmap;

import java.util.List;

public class CloudDisplayControl{
    public static boolean userCustomLoadingBitmap = false;/*是否使用用户自定义的加载Bitmap*/
    public static Bitmap loadingBitmap = null;    /*加载时显示的Bitmap*/
    public static boolean userCustomRefreshLoadingBitmap = false;/*是否使用用户自定义的刷新Bitmap*/
    public static List<Bitmap> refreshBitmap = null;/*刷新时显示的Bitmap序列*/
    public static boolean userCustomSerarchContent = false;/*是否使用用户自定义的搜索默认的显示文字*/
    public static String searchContent;/*搜索默认的显示文字*/

    /*设置加载Bitmap,使用此接口后，SDK会使用用户提供的这个Bitmap*/
    public static void setLoadingBitmap(Bitmap bitmap){
        userCustomLoadingBitmap = true;
        loadingBitmap = bitmap;
    }

    /*设置刷新Bitmap序列，使用此接口后，SDK会使用用户提供的这个Bitmap序列去播放动画*/
    public static void setRefeshBitmapSeries(List<Bitmap> bitmapList){
        userCustomRefreshLoadingBitmap = true;
        refreshBitmap = bitmapList;
    }

    /*设置搜索默认的显示文字,使用此接口后，SDK会使用用户提供的这个文字*/
    public static void setSearchContent(String bitmap){
        userCustomSerarchContent = true;
        searchContent = bitmap;
    }
}
