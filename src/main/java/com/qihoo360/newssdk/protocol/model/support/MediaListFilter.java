/*
 * Puts a newly built TemplateMedia item at the head of a media list, filled with the request's
 * URL, scene data, channel, htm and timing. The item that was previously first is kept inside the
 * new item: it is serialized into native_relative_media before being replaced.
 */
package com.qihoo360.newssdk.protocol.model.support;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.protocol.request.impl.RequestMediaAll;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表筛选处理的公共类
 */
public class MediaListFilter {
    /**
     * 列表进行插入的实现详情
     * @param list 筛选之前的模型列表
     * @param requestTs 自然流请求时间
     * @param responseTs 自然流返回时间
     * @param request 自然流请求
     * @param url 自然流的接口请求地址
     */
    public static void listFilter(List<TemplateBase> list, long requestTs, long responseTs,
            RequestMediaAll request, String url) {

        if (list == null) {
            list = new ArrayList<TemplateBase>();
        }

        //内部插入自然流item信息
        TemplateMedia tmMedia = new TemplateMedia();
        // Fixed type and tt values mark the inserted item.
        tmMedia.type = 1219;
        tmMedia.tt = 5;
        tmMedia.url = url;
        // request and its sceneCommData must not be null here.
        tmMedia.scene = request.sceneCommData.scene;
        tmMedia.subscene = request.sceneCommData.subscene;
        tmMedia.rootScene = request.sceneCommData.rootScene;
        tmMedia.rootSubscene = request.sceneCommData.rootSubscene;
        tmMedia.channel = request.channel;
        // uniqueid is the MD5 of the url, so two inserts with the same url get the same id.
        tmMedia.uniqueid = Md5Util.md5(tmMedia.url);
        tmMedia.requestTs = requestTs;
        tmMedia.responseTs = responseTs;
        tmMedia.native_htm = request.htm;

        // 将自然流tm放到列表首位，原首个tm以json形式存入自然流tm内部
        // 若没有数据的话，直接将tm填进去
        if (list.size() > 0) {
            // The old head is serialized before it is removed. For example, [A, B] becomes [media
            // holding A as JSON, B].
            tmMedia.native_relative_media = list.get(0).toJsonString();
            list.remove(0);
            list.add(0, tmMedia);
        } else {
            //当前请求返回的没有数据
            list.add(tmMedia);
        }
    }
}
