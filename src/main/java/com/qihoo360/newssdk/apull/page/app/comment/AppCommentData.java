package com.qihoo360.newssdk.apull.page.app.comment;

import android.text.TextUtils;

import java.util.List;

/**
 * One comment of the app detail page (a main comment, a reply, or a "more" row that points to its
 * parent). Two comments with the same msgid are the same comment.
 */
public class AppCommentData {
    private String content;
    private String createTime;
    private String userName;
    private String imageUrl;
    private String msgId;
    private boolean isAdmin;
    private String qid;
    private int replies;
    private int likeCount;
    private List<AppCommentData> replyList;
    private int adapterType;
    private AppCommentData fakeCommentParent;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public boolean getIsAdmin() {
        return isAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public int getReplies() {
        return replies;
    }

    public void setReplies(int replies) {
        this.replies = replies;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public List<AppCommentData> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<AppCommentData> replyList) {
        this.replyList = replyList;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(int adapterType) {
        this.adapterType = adapterType;
    }

    public AppCommentData getFakeCommentParent() {
        return fakeCommentParent;
    }

    public void setFakeCommentParent(AppCommentData parent) {
        this.fakeCommentParent = parent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppCommentData)) {
            return false;
        }
        AppCommentData other = (AppCommentData) o;
        return !TextUtils.isEmpty(msgId) && msgId.equals(other.msgId);
    }

    @Override
    public int hashCode() {
        return msgId != null ? msgId.hashCode() : 0;
    }
}
