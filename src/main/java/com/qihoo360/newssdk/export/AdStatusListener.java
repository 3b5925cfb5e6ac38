package com.qihoo360.newssdk.export;

import com.qihoo360.newssdk.protocol.model.TemplateBase;

import java.util.List;

/**
 * 广告状态回调
 */
public interface AdStatusListener {

    /**
     * 广告被删除
     */
    public void onAdRemoved();

    /**
     * 广告加载成功
     *
     * @param data 加载到的数据
     */
    public void onDataLoad(List<TemplateBase> data);

    /**
     * 广告加载失败
     */
    public void onDataLoadFailed();
}
