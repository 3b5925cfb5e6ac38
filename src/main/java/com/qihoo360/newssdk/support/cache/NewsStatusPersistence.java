/*
 * Keeps per-item interaction state and counters (splash display counts, up and down status, like
 * status, reply, comment, up and down counts) as strings in LiteObjectCache, keyed by an id joined
 * to a fixed suffix. Some methods pass the id through StringUtil.MD5Encode before adding the
 * suffix, while others use it raw, so a value can only be read back by the getter that builds the
 * same key. Every setter ignores an empty id and catches its exceptions. Every numeric getter
 * falls back to 0 when the id is empty or the entry is missing or unparsable. The two BiggerNum
 * methods merge a server count with the stored one and write the server count back when it is not
 * smaller.
 */
package com.qihoo360.newssdk.support.cache;

import android.text.TextUtils;

import com.qihoo360.newssdk.apull.cloudsafe.utils.StringUtil;
import com.qihoo360.newssdk.support.cache.impl.LiteObjectCache;

public class NewsStatusPersistence {
    /**
     * Suffixes appended to an id to form a LiteObjectCache key; REPLY_NUM has no leading
     * underscore, so its key is the id directly followed by replynum.
     */
    private static String ZAN_SUFFIX = "_zan";//是否赞过
    private static String CAI_SUFFIX = "_cai";//是否踩过
    private static String COMMIT_SUFFIX = "_commit";
    private static String LIKE_SUFFIX = "_like";
    private static String ZAN_NUM = "_zannum";
    private static String CAI_NUM = "_cainum";
    private static String REPLY_NUM = "replynum";
    private static String COMMENT_NUM = "_commentnum";
    private static String SPLASH_SUFFIX = "_splash_show_times";

    /**
     * 保存闪屏广告展示次数
     *
     * @param splashId
     * @param times
     */
    public static void setSplashShowTimes(String splashId, int times) {
        try {
            // A null or empty id writes nothing; the count is stored as its decimal string.
            if (!TextUtils.isEmpty(splashId)) {
                LiteObjectCache.put(splashId + SPLASH_SUFFIX, String.valueOf(times));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获取闪屏广告展示次数
     *
     * @param splashId
     * @return
     */
    public static int getSplashShowTimes(String splashId) {
        try {
            if (!TextUtils.isEmpty(splashId)) {
                // A missing entry makes LiteObjectCache.get return null, and Integer.valueOf(null)
                // throws NumberFormatException, which lands in the catch and yields 0, as does any
                // non-numeric stored text.
                return Integer.valueOf(LiteObjectCache.get(splashId + SPLASH_SUFFIX));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 保存赞、踩的状态
     *
     * @param commentId
     * @param status    状态
     */
    public static void setZanCaiStatus(String commentId, int status) {
        try {
            if (!TextUtils.isEmpty(commentId)) {
                // One value per comment under the hashed id plus _zan, so getZanCaiStatus must
                // hash the id the same way to find it.
                LiteObjectCache.put(StringUtil.MD5Encode(commentId) + ZAN_SUFFIX, String.valueOf(status));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 得到赞的状态
     *
     * @param commentId
     * @return
     */
    public static int getZanCaiStatus(String commentId) {
        try {
            if (!TextUtils.isEmpty(commentId)) {
                // Reads the same hashed key that setZanCaiStatus writes; a missing or non-numeric
                // value gives 0.
                return Integer.valueOf(LiteObjectCache.get(StringUtil.MD5Encode(commentId) + ZAN_SUFFIX));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 得到回复数
     *
     * @param commentId
     * @return
     */
    public static int getReplyCount(String commentId) {
        try {
            if (!TextUtils.isEmpty(commentId)) {
                // Key is the raw id followed directly by replynum, e.g. id c1 gives c1replynum.
                String reply = LiteObjectCache.get(commentId + REPLY_NUM);
                // Empty text or the literal string null counts as no value and returns 0 without
                // parsing; other non-numeric text still throws, is printed and caught, and also
                // returns 0.
                if (!TextUtils.isEmpty(reply) && !"null".equals(reply)) {
                    return Integer.valueOf(reply);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 保存回复数
     *
     * @param commentId
     * @param count
     */
    public static void setReplyCount(String commentId, int count) {
        try {
            if (!TextUtils.isEmpty(commentId)) {
                // count + "" stores the decimal string, the same form getReplyCount parses.
                LiteObjectCache.put(commentId + REPLY_NUM, count + "");
            }
        } catch (Exception e) {
        }
    }

    /**
     * 保存踩某条评论的状态
     *
     * @param commentId
     * @param status
     */
    public static void setCaiStatus(String commentId, int status) {
        try {
            if (!TextUtils.isEmpty(commentId)) {
                // Uses the raw id plus _cai, not a hashed id, so getCaiStatus must build the key
                // the same way.
                LiteObjectCache.put(commentId + CAI_SUFFIX, String.valueOf(status));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 得到踩的状态
     *
     * @param commentId
     * @return
     */
    public static int getCaiStatus(String commentId) {
        try {
            if (!TextUtils.isEmpty(commentId)) {
                // A missing or non-numeric entry throws inside valueOf and falls through to 0.
                return Integer.valueOf(LiteObjectCache.get(commentId + CAI_SUFFIX));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 保存喜欢或不喜欢的状态
     *
     * @param id
     * @param status
     */
    public static void setLikeStatus(String id, int status) {
        try {
            if (!TextUtils.isEmpty(id)) {
                // Hashed id plus _like; only getLikeStatus reads this key back.
                LiteObjectCache.put(StringUtil.MD5Encode(id) + LIKE_SUFFIX, String.valueOf(status));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 得到喜欢或不喜欢的状态
     *
     * @param id
     * @return
     */
    public static int getLikeStatus(String id) {
        try {
            if (!TextUtils.isEmpty(id)) {
                // A missing or unparsable value gives 0.
                return Integer.valueOf(LiteObjectCache.get(StringUtil.MD5Encode(id) + LIKE_SUFFIX));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 保存新闻评论数
     *
     * @param news_id
     * @param commit
     */
    public static void setNewsCommit(String news_id, String commit) {
        try {
            if (!TextUtils.isEmpty(news_id)) {
                // The commit string is stored unparsed, so getNewsCommit returns exactly the text
                // that was written.
                LiteObjectCache.put(news_id + COMMIT_SUFFIX, commit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取新闻评论数
     *
     * @param news_id
     * @return
     */
    public static String getNewsCommit(String news_id) {
        try {
            if (!TextUtils.isEmpty(news_id)) {
                // Returns null for an empty id, a missing entry, or a cache that could not be
                // opened.
                return LiteObjectCache.get(news_id + COMMIT_SUFFIX);
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 保存赞的数目
     *
     * @param threadId
     * @param num
     */
    public static void setZanNum(String threadId, int num) {
        try {
            if (!TextUtils.isEmpty(threadId)) {
                // Shares the hashed id plus _zannum key with setLongZanNum, so the int and Long
                // methods read and overwrite one stored value.
                LiteObjectCache.put(StringUtil.MD5Encode(threadId) + ZAN_NUM, String.valueOf(num));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获得赞的数目
     *
     * @param threadId
     * @return
     */
    public static int getZanNum(String threadId) {
        try {
            if (!TextUtils.isEmpty(threadId)) {
                // A value written by setLongZanNum beyond the int range fails to parse here and
                // yields 0; for example, 3000000000 reads back as 0.
                return Integer.valueOf(LiteObjectCache.get(StringUtil.MD5Encode(threadId) + ZAN_NUM));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 保存踩的数目
     *
     * @param threadId
     * @param num
     */
    public static void setCaiNum(String threadId, int num) {
        try {
            if (!TextUtils.isEmpty(threadId)) {
                // Shares the hashed id plus _cainum key with setLongCaiNum and with
                // getCaiBiggerNum.
                LiteObjectCache.put(StringUtil.MD5Encode(threadId) + CAI_NUM, String.valueOf(num));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获得踩的数目
     *
     * @param threadId
     * @return
     */
    public static int getCaiNum(String threadId) {
        try {
            if (!TextUtils.isEmpty(threadId)) {
                // A missing or unparsable value, including a Long beyond the int range, gives 0.
                return Integer.valueOf(LiteObjectCache.get(StringUtil.MD5Encode(threadId) + CAI_NUM));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 保存赞的数目
     *
     * @param threadId
     * @param num
     */
    public static void setLongZanNum(String threadId, Long num) {
        try {
            if (!TextUtils.isEmpty(threadId)) {
                // Same key as setZanNum; String.valueOf on a null Long stores the text null, which
                // later parses as nothing and reads back as 0.
                LiteObjectCache.put(StringUtil.MD5Encode(threadId) + ZAN_NUM, String.valueOf(num));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获得赞的数目
     *
     * @param threadId
     * @return
     */
    public static Long getLongZanNum(String threadId) {
        try {
            if (!TextUtils.isEmpty(threadId)) {
                // Values written by setZanNum also parse here as Long; a missing or unparsable
                // value gives 0L.
                return Long.valueOf(LiteObjectCache.get(StringUtil.MD5Encode(threadId) + ZAN_NUM));
            }
        } catch (Exception e) {
        }
        return 0L;
    }

    /**
     * 保存踩的数目
     *
     * @param threadId
     * @param num
     */
    public static void setLongCaiNum(String threadId, Long num) {
        try {
            if (!TextUtils.isEmpty(threadId)) {
                // Same key as setCaiNum, so both the int and Long readers see this value.
                LiteObjectCache.put(StringUtil.MD5Encode(threadId) + CAI_NUM, String.valueOf(num));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获得踩的数目
     *
     * @param threadId
     * @return
     */
    public static Long getLongCaiNum(String threadId) {
        try {
            if (!TextUtils.isEmpty(threadId)) {
                // A missing or unparsable value gives 0L.
                return Long.valueOf(LiteObjectCache.get(StringUtil.MD5Encode(threadId) + CAI_NUM));
            }
        } catch (Exception e) {
        }
        return 0L;
    }

    /**
     * 保存评论数
     *
     * @param newId
     * @param num
     */
    public static void setCommentNum(String newId, int num) {
        try {
            if (!TextUtils.isEmpty(newId)) {
                // Hashed id plus _commentnum, a different key from the raw-id _commit entry used
                // by setNewsCommit.
                LiteObjectCache.put(StringUtil.MD5Encode(newId) + COMMENT_NUM, String.valueOf(num));
            }
        } catch (Exception e) {
        }
    }

    /**
     * 获得评论数量
     *
     * @param newId
     * @return
     */
    public static int getCommentNum(String newId) {
        try {
            if (!TextUtils.isEmpty(newId)) {
                return Integer.valueOf(LiteObjectCache.get(StringUtil.MD5Encode(newId) + COMMENT_NUM));
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * 获得较大的赞的数量
     *
     * @param valueStr
     * @return
     */
    public static String getZanBiggerNum(String newId, String valueStr) {
        // Placeholder; every branch below reassigns it.
        String zannum = String.valueOf(0);
        // The stored count, or 0 when nothing was saved or the id is empty.
        int num_local = NewsStatusPersistence.getZanNum(newId);
        if (valueStr != null) {
            // Only the stored read is guarded by a catch; a non-numeric valueStr throws
            // NumberFormatException out of this method.
            int num_server = Integer.valueOf(valueStr);
            // A negative stored count makes the result 0 regardless of the server value.
            if (num_local >= 0) {
                // For example, with a stored 5, a server value of 7 stores 7 and returns valueStr,
                // while 3 writes nothing and returns 5. Equal counts take this branch and rewrite
                // the same value.
                if (num_server >= num_local) {
                    NewsStatusPersistence.setZanNum(newId, num_server);
                    zannum = valueStr;
                } else {
                    zannum = String.valueOf(num_local);
                }
            } else {
                zannum = String.valueOf(0);
            }
        } else {
            // Without a server value, a positive stored count is returned; otherwise the result is
            // 0.
            if (num_local > 0) {
                zannum = String.valueOf(num_local);
            } else {
                zannum = String.valueOf(0);
            }
        }
        return zannum;
    }

    /**
     * 获得较大的踩的数量
     *
     * @param valueStr
     * @return
     */
    public static String getCaiBiggerNum(String newId, String valueStr) {
        // Same merge as getZanBiggerNum, but on the _cainum key through getCaiNum and setCaiNum.
        String cainum = String.valueOf(0);
        int num_local = NewsStatusPersistence.getCaiNum(newId);
        if (valueStr != null) {
            int num_server = Integer.valueOf(valueStr);
            if (num_local >= 0) {
                // For example, with a stored 2, a server value of 0 leaves the store untouched and
                // returns 2.
                if (num_server >= num_local) {
                    NewsStatusPersistence.setCaiNum(newId, num_server);
                    cainum = valueStr;
                } else {
                    cainum = String.valueOf(num_local);
                }
            } else {
                cainum = String.valueOf(0);
            }
        } else {
            if (num_local > 0) {
                cainum = String.valueOf(num_local);
            } else {
                cainum = String.valueOf(0);
            }
        }
        return cainum;
    }
}
