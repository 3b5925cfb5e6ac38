/*
 * Static helpers for comment lists. combineComments joins an incoming page with the list already
 * held and drops incoming items that repeat or are older than what is held. getCacheData and
 * writeCachetoDisk keep a comment list in NewsStatusPersistence as a JSON array, keyed by the MD5
 * of the page url. Writing runs on a new background thread. Reading runs on the caller's thread
 * and returns null when there is nothing usable.
 */
package com.qihoo360.newssdk.comment;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.apull.cloudsafe.utils.StringUtil;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.support.cache.NewsStatusPersistence;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

public class CommentUtils {
    /**
     * The result is inputComment's kept items followed by all of srcComments. Items are removed
     * from the passed inputComment list itself. If any pdate fails to parse, the error is printed
     * and an empty list is returned.
     */
    public static List<InfoCommentData> combineComments(List<InfoCommentData> srcComments, List<InfoCommentData> inputComment) {
        List<InfoCommentData> commentListAllPages = new ArrayList<>();
        // If one side is null or empty, the other side is copied unchanged, with no date check.
        if (srcComments == null || srcComments.size() == 0) {
            if (inputComment != null) {
                commentListAllPages.addAll(inputComment);
            }
        } else if (inputComment == null || inputComment.size() == 0) {
            if (srcComments != null) {
                commentListAllPages.addAll(srcComments);
            }
        } else {
            // Only the first and last held comments are read, and the later of the two sets the
            // cut-off. This works whichever way the held list is sorted.
            InfoCommentData curComment = srcComments.get(0);
            InfoCommentData nextComment = srcComments.get(srcComments.size() - 1);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date currentPubDate = format.parse(curComment.pdate);
                Date nextPubDate = format.parse(nextComment.pdate);

                // 取较晚的时间
                if (currentPubDate.compareTo(nextPubDate) >= 0) {
                    nextPubDate = currentPubDate;
                    nextComment = curComment;
                }

                // The loop walks from the end so removals do not shift the indexes still to be
                // visited. Example: held dates 10:05 (first) and 10:00 (last) give a cut-off of
                // 10:05. Incoming [10:10, 10:06, 10:05 same comment, 10:01] loses 10:01 (older)
                // and 10:05 (equal and equal by equals), then stops at 10:06, leaving [10:10,
                // 10:06].
                for (int lastPageItmeIndex = inputComment.size() - 1; lastPageItmeIndex >= 0; lastPageItmeIndex--) {
                    InfoCommentData lastPageComment = inputComment.get(lastPageItmeIndex);
                    if (lastPageComment == null) {
                        inputComment.remove(lastPageItmeIndex);
                    } else {
                        Date lastPageDate = format.parse(lastPageComment.pdate);
                        int retCompare = nextPubDate.compareTo(lastPageDate);
                        if (retCompare > 0) {
                            inputComment.remove(lastPageItmeIndex);
                        } else if (retCompare == 0) {
                            // An item with the same time that is not equal to the reference is
                            // kept, and the walk goes on to earlier indexes.
                            if (nextComment.equals(lastPageComment)) {
                                inputComment.remove(lastPageItmeIndex);
                            }
                        } else {
                            // The walk stops at the first item newer than the cut-off, so items
                            // before it are kept without being checked.
                            break;
                        }
                    }
                }
                commentListAllPages.addAll(inputComment);
                commentListAllPages.addAll(srcComments);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return commentListAllPages;
    }

    public static List<InfoCommentData> getCacheData(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            // The cache key is the MD5 of the url, the same key writeCachetoDisk uses.
            String result = NewsStatusPersistence.getNewsCommit(StringUtil.MD5Encode(url));
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONArray vArray = new JSONArray(result);
                    if (vArray != null) {
                        List<InfoCommentData> listCache = new ArrayList<>();
                        for (int i = 0; i < vArray.length(); i++) {
                            // Entries that InfoCommentData.create rejects are skipped, so the list
                            // can be shorter than the stored array.
                            InfoCommentData itemData = InfoCommentData.create(vArray.optJSONObject(i));
                            if (itemData != null) {
                                listCache.add(itemData);
                            }
                        }
                        return listCache;
                    }
                } catch (Throwable e) {
                    // ignore
                }
            }
        }
        return null;
    }

    /**
     * Returns at once. Serializing and storing happen on a new thread, so a getCacheData call made
     * right after may still see the old value. An empty url writes nothing.
     */
    public static void writeCachetoDisk(Context context, final String url, final List<InfoCommentData> listCache) {
        if (!TextUtils.isEmpty(url)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONArray vArray = new JSONArray();
                        if (listCache != null) {
                            for (InfoCommentData vData : listCache) {
                                // Each comment is stored as its getOrgJson object, the form
                                // getCacheData reads back through InfoCommentData.create.
                                vArray.put(vData.getOrgJson());
                            }
                            // Nothing is written when listCache is null. An exception inside the
                            // loop also means nothing is stored, and it is silently dropped.
                            NewsStatusPersistence.setNewsCommit(StringUtil.MD5Encode(url), vArray.toString());
                        }
                    } catch (Throwable e) {
                    }
                }
            }).start();
        }
    }

}
