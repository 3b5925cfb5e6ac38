/*
 * Feeds a ListView of app comments from one flat list of AppCommentData rows, where each row's
 * getAdapterType picks one of five layouts: main comment, reply, more-replies row, section title,
 * or section more button. The caller sets the list, and the list view then calls getCount,
 * getItemViewType and getView. A recycled row keeps a holder object or a single TextView in its
 * tag. Because the type count is five, the list reuses a view only for rows of the same type, so
 * each tag cast matches. Reply rows check the type of the next row to pick their separators, and
 * main rows check the row before them, so the order of the list carries the grouping.
 */
package com.qihoo360.newssdk.apull.page.app.comment;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.AvatarIconView;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.util.List;

public class AppCommentAdapter extends BaseAdapter {
    /**
     * Row type codes returned by AppCommentData.getAdapterType. They must stay in 0 to
     * COMMENT_MAX_TYPE - 1, because BaseAdapter requires every view type to be below
     * getViewTypeCount.
     */
    public static final int COMMENT_TYPE_MAIN = 0;  //评论主体
    private static final int COMMENT_TYPE_REPLY = 1;  //回复
    private static final int COMMENT_TYPE_MORE = 2; // 回复更多布局
    private static final int COMMENT_TYPE_TITLE = 3; //标题：最新点评、热门点评、全部点评 三选一
    private static final int COMMENT_TYPE_WEIGHT_MORE = 4; //最新点评、热门点评、全部点评 更多按钮
    /**
     * Count of the type codes above, returned by getViewTypeCount; adding a row type means raising
     * it.
     */
    private static final int COMMENT_MAX_TYPE = 5;
    private final Activity mActivity;
    /**
     * Application context used for string lookups and dp conversion. The inflater is built from
     * the activity instead, so inflated rows take the activity theme.
     */
    private final Context mContext;
    private final LayoutInflater inflater;
    private String appId;
    private SceneCommData mSceneCommData;
    /**
     * Stored by reference and never copied, so changes the caller makes are seen the next time the
     * list asks for rows.
     */
    private List<AppCommentData> mCommentAdapterList;
    public static final int MAX_COMMENT_PAGE_REPLY_COUNT = 6;
    public static final int MAX_REPLY_PAGE_REPLY_COUNT = 20;

    /**
     * Captures a main comment and its row position at bind time; a new one is attached to the
     * content text on each bind of a main row.
     */
    class CommentReplyClickListener implements View.OnClickListener {
        private final AppCommentData comment;//内容
        private final int position;//位置

        public CommentReplyClickListener(AppCommentData comment, int position) {
            this.comment = comment;
            this.position = position;
        }

        @Override
        public void onClick(View view) {

        }
    }


    public AppCommentAdapter(Activity activity, SceneCommData sceneCommData) {
        this.mActivity = activity;
        mContext = mActivity.getApplicationContext();
        inflater = LayoutInflater.from(mActivity);
        mSceneCommData = sceneCommData;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCommentAdapterList(List<AppCommentData> commentAdapterList) {
        this.mCommentAdapterList = commentAdapterList;
    }


    @Override
    public int getCount() {
        // With no list the adapter reports zero rows, so getView is not asked for any.
        if (mCommentAdapterList == null) {
            return 0;
        }
        return mCommentAdapterList.size();
    }

    @Override
    public Object getItem(int i) {
        if (mCommentAdapterList == null) {
            return null;
        }
        return mCommentAdapterList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        if (mCommentAdapterList == null) {
            return COMMENT_TYPE_MAIN;
        }
        // The list view uses this code to choose a recycled view, so it must equal the type that
        // getView inflates for the same row.
        return mCommentAdapterList.get(position).getAdapterType();
    }

    @Override
    public int getViewTypeCount() {
        return COMMENT_MAX_TYPE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is read again from the row itself. It equals getItemViewType, so a non-null
        // convertView came from a row of this type and its tag can be cast to this type's holder.
        final AppCommentData data = mCommentAdapterList.get(position);
        int currentViewType = data.getAdapterType();
        switch (currentViewType) {
            case COMMENT_TYPE_MAIN:    //评论主体
                NormalViewHolder holder;
                if (convertView == null) {
                    holder = new NormalViewHolder();
                    // Child views are looked up once per inflated row and kept in the holder
                    // stored as the tag, so rebinding a recycled row skips findViewById.
                    convertView = inflater.inflate(R.layout.newssdk_appdetail_comment_normal_list_item, parent, false);
                    holder.icon = (AvatarIconView) convertView.findViewById(R.id.like_head_portrait);
                    holder.userName = (TextView) convertView.findViewById(R.id.like_comm_username_text_view);
                    holder.time = (TextView) convertView.findViewById(R.id.like_comm_create_time_text_view);
                    holder.content = (TextView) convertView.findViewById(R.id.like_comm_content_text_view);
                    holder.bockLine = convertView.findViewById(R.id.comment_list_block);
                    convertView.setTag(holder);
                } else {
                    holder = (NormalViewHolder) convertView.getTag();
                }
                buildMainTypeView(holder, data, position);
                break;
            case COMMENT_TYPE_REPLY:
                ReplyViewHolder replyViewHolder;
                if (convertView == null) {
                    replyViewHolder = new ReplyViewHolder();
                    convertView = inflater.inflate(R.layout.newssdk_appdetail_comment_reply_list_item, parent, false);
                    replyViewHolder.replyUserNameAndContent = (TextView) convertView.findViewById(R.id.comm_reply_username_and_content);
                    replyViewHolder.replyBlock = convertView.findViewById(R.id.comm_reply_block);
                    replyViewHolder.innerBlock = convertView.findViewById(R.id.comm_reply_inner_block);
                    // Lets links in the HTML-formatted reply text respond to taps; set only at
                    // inflation because the movement method stays with the recycled view.
                    replyViewHolder.replyUserNameAndContent.setMovementMethod(LinkMovementMethod.getInstance());
                    convertView.setTag(replyViewHolder);
                } else {
                    replyViewHolder = (ReplyViewHolder) convertView.getTag();
                }

                // User name and content are HTML-escaped before they go into the resource
                // template. Markup typed by users therefore shows as plain text, while markup in
                // the template itself is rendered by Html.fromHtml.
                String replyString = String.format(parent.getContext().getResources().getString(R.string.app_info_comment_reply), htmlText(data.getUserName()) + " : ", htmlText(data.getContent()));
                Spanned fromHtml = Html.fromHtml(replyString, null, null);
                replyViewHolder.replyUserNameAndContent.setText(fromHtml);
                // Separators depend on the next row. replyBlock shows when the next row starts a
                // new comment or is a section more button, and innerBlock shows whenever the next
                // row is not another reply. After the last row both show. For example, a reply
                // followed by the more-replies row hides replyBlock but shows innerBlock, and the
                // first of two consecutive replies hides both.
                if (getCount() > position + 1) {
                    int nextViewType = getItemViewType(position + 1);
                    if (nextViewType == COMMENT_TYPE_MAIN || COMMENT_TYPE_WEIGHT_MORE == nextViewType) {
                        replyViewHolder.replyBlock.setVisibility(View.VISIBLE);
                    } else {
                        replyViewHolder.replyBlock.setVisibility(View.GONE);
                    }
                    if (nextViewType != COMMENT_TYPE_REPLY) {
                        replyViewHolder.innerBlock.setVisibility(View.VISIBLE);
                    } else {
                        replyViewHolder.innerBlock.setVisibility(View.GONE);
                    }
                } else {
                    replyViewHolder.replyBlock.setVisibility(View.VISIBLE);
                    replyViewHolder.innerBlock.setVisibility(View.VISIBLE);
                }
                break;
            case COMMENT_TYPE_MORE:
                ReplyMoreViewHolder replyMoreViewHolder;
                if (convertView == null) {
                    replyMoreViewHolder = new ReplyMoreViewHolder();
                    convertView = inflater.inflate(R.layout.newssdk_appdetail_comment_reply_list_more_item, parent, false);
                    replyMoreViewHolder.replyMoreTv = (TextView) convertView.findViewById(R.id.comment_reply_more_all);
                    convertView.setTag(replyMoreViewHolder);
                } else {
                    replyMoreViewHolder = (ReplyMoreViewHolder) convertView.getTag();
                }
                // A more-replies row carries the comment it belongs to, and that comment's reply
                // count fills the label.
                AppCommentData comment = data.getFakeCommentParent();
                replyMoreViewHolder.replyMoreTv.setText(String.format(mContext.getString(R.string.comment_reply_more_tv), String.valueOf(comment.getReplies())));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            case COMMENT_TYPE_TITLE:
                TextView titleTv;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.newssdk_appdetail_comment_list_title_item, parent, false);
                    titleTv = (TextView) convertView.findViewById(R.id.comment_list_title);
                    // Title and section-more rows have only one text view, so the TextView itself
                    // is the tag instead of a holder object.
                    convertView.setTag(titleTv);
                } else {
                    titleTv = (TextView) convertView.getTag();
                }
                String titleContent = data.getContent();
                // The title text picks the background: one drawable when it equals the
                // comment_list_weight_text_1 string, the other for any other title.
                if (parent.getContext().getResources().getString(R.string.comment_list_weight_text_1).equals(titleContent)) {
                    titleTv.setBackgroundResource(R.drawable.newssdk_appdetail_comment_title_hot);
                } else {
                    titleTv.setBackgroundResource(R.drawable.newssdk_appdetail_comment_title_all);
                }
                titleTv.setText(titleContent);
                break;
            case COMMENT_TYPE_WEIGHT_MORE:
                TextView tvMore;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.newssdk_appdetail_comment_list_weight_more_item, parent, false);
                    tvMore = (TextView) convertView.findViewById(R.id.comment_list_weight_more_tv);
                    convertView.setTag(tvMore);
                } else {
                    tvMore = (TextView) convertView.getTag();
                }
                tvMore.setText(data.getContent());
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
        }

        return convertView;
    }

    /**
     * Escapes HTML special characters with TextUtils.htmlEncode; null passes through as null.
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Binds a main comment row. The separator above it is hidden for the first row and for a
     * comment directly after a title row, so it only divides a comment from the group before it in
     * the same section.
     */
    private void buildMainTypeView(NormalViewHolder holder, AppCommentData data, int position) {
        //show block line
        if (position != 0 && mCommentAdapterList.get(position - 1).getAdapterType() != COMMENT_TYPE_TITLE) {
            holder.bockLine.setVisibility(View.VISIBLE);
        } else {
            holder.bockLine.setVisibility(View.GONE);
        }
        // reply
        holder.content.setOnClickListener(new CommentReplyClickListener(data, position));
        // The avatar's clearCache and size setters run on every bind, before the new image is
        // requested, because the holder may come from a recycled row. The border is 0.5dp and the
        // default size is 36dp, both converted to pixels for the device.
        holder.icon.clearCache();
        holder.icon.setBorderSize(DensityUtil.dip2px(mContext, 0.5f));
        holder.icon.setDefaultMeasurement(DensityUtil.dip2px(mContext, 36f));
        // The SceneCommData given to the constructor must be non-null, because its root scene
        // fields are read on every avatar load.
        ImageLoaderWrapper.getInstance().displayImage(data.getImageUrl(), holder.icon, ImageDownloaderConfig.getDefaultAvatarIconOptions(mContext), mSceneCommData.rootScene, mSceneCommData.rootSubscene);
        // The avatar and name views both keep the bound comment as their tag, replacing whatever a
        // recycled row held.
        holder.icon.setTag(data);
        holder.userName.setText(data.getUserName());
        holder.userName.setTag(data);

        // Only the text before the first space is shown, so a time made of a date and a clock time
        // separated by a space shows just the date; with no space the whole value is shown.
        String[] createTimeSpits = data.getCreateTime().split(" ");
        holder.time.setText(createTimeSpits[0]);
        holder.content.setText(data.getContent());
    }

    /**
     * Holder kept as the tag of a main row; bockLine is the separator that buildMainTypeView
     * toggles.
     */
    public static class NormalViewHolder {

        AvatarIconView icon;
        TextView userName;
        TextView time;
        TextView content;
        View bockLine;
    }

    /**
     * replyBlock and innerBlock are the two separators that getView chooses from the next row's
     * type.
     */
    public static class ReplyViewHolder {

        TextView replyUserNameAndContent;
        View replyBlock;
        View innerBlock;
    }

    public static class ReplyMoreViewHolder {

        TextView replyMoreTv;
    }

}
