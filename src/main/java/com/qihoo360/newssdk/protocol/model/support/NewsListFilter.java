/*
 * Merges each intexplore_news or follow_news item in a news list with the item just before it,
 * changing the list in place. The preceding item is serialized into the merging item's
 * native_relative_news and dropped from the list. Every element is read as TemplateNews.
 */
package com.qihoo360.newssdk.protocol.model.support;

import android.text.TextUtils;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表筛选处理的公共类
 */
public class NewsListFilter {
    /**
     * 列表进行插入的实现详情
     */
    public static void listFilter(List<TemplateBase> list) {
        // A list with fewer than two items cannot hold a pair and is left untouched.
        if (list != null && list.size() >= 2) {
            int size = list.size();
            List<TemplateBase> templateCopyList = new ArrayList<TemplateBase>();
            // Removals go to this copy so that the index loop over the original stays valid. The
            // original is refilled from the copy at the end.
            for (TemplateBase template : list) {
                templateCopyList.add(template);
            }

            // intexplore_news/follow_news 类型的item吸收其前一个item，前一个item从列表中移除
            TemplateNews el, elr = null;
            for (int i = 0; i < size; i++) {
                el = (TemplateNews) list.get(i);
                if (!TextUtils.isEmpty(el.s) &&
                        (el.s.equals("intexplore_news") || el.s.equals("follow_news"))) {
                    // elr is the previous item in the original order, even if it has already been
                    // merged. For example, [A, N1, N2] with both N items of a merging kind gives
                    // [N2]: N1 holds A, and N2 holds N1.
                    if (elr != null) {
                        el.native_relative_news = elr.toJsonString();
                        templateCopyList.remove(elr);
                    }
                }
                elr = el;
            }

            list.clear();
            for (TemplateBase template : templateCopyList) {
                list.add(template);
            }
        }
    }
}
