/*
 * Lays out channel items in rows of four and runs a two-state NORMAL/EDIT touch machine over them.
 * The group intercepts every touch, finds the child under the finger and posts a 500 ms long-press
 * check. Releasing before that without moving past the touch slop clicks the child; a long press
 * switches to EDIT and asks the drag helper to show a floating copy. In EDIT, moves reorder
 * children by removing the dragged one and re-adding it at the hovered index, and each state
 * change goes to the listener and to all items.
 */
package com.qihoo360.newssdk.ui.channel;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.qihoo360.newssdk.control.channel.NewsChannelInfo;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.ui.common.AverageDivideViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 频道编辑viewgroup，响应点击、长按和拖拽事件。
 * 此类继承了平均分列的viewgroup，使用状态机下拖拽的动画生成
 *
 */
public class NewsChannelEditGroup extends AverageDivideViewGroup{

    /**
     * 一行四个栏目
     */
    public final static int HORIZONTAL_COUNT = 4;
    /**
     * 操作，点击，移动或者触发长点击
     */
    enum Action {
        /**
         * The gesture's action stays null from ACTION_DOWN until one is chosen: MOVE only while
         * still null, LONGCLICK by the long-press runnable, CLICK on a release with nothing
         * chosen.
         */
        CLICK,
        LONGCLICK,
        MOVE
    };

    /**
     * 状态机的两个状态，NORMAL和EDIT
     */
    public enum State {
        /**
         * NORMAL is the starting state; only setState changes it, and only while editing is
         * allowed.
         */
        NORMAL,
        EDIT
    };
    /**
     * 当前触摸操作
     */
    private Action mAction;
    /**
     * 状态机状态
     */
    private State mState;
    /**
     * 延迟时间，是否触发长按点击
     */
    private static final int sDelayTime = 500;
    /**
     * 是否已经激活长点击事件
     */
    private boolean mHasPerformedLongPress;
    /**
     * 实现频道编辑viewgroup的点击回调和长按点击方法，见其定义
     */
    private WichClickListener mWhichClickListener;
    /**
     * Optional; told of each state change before the children are updated.
     */
    private StateChangeListener mStateChangeListener;
    /**
     * 记录第一个点击事件，用于移动变换事件前后记录上次点击的某个频道
     */
    private int mFirstPosition = -1;
    /**
     * 将第一个点击事件转换为第二个来进行处理
     */
    private int mSecordPosition = -1;
    /**
     * 主题的id
     */
    private int mTheme;
    /**
     * 上次触摸事件的坐标，用于计算拖拽时相对上个点的偏移
     */
    private float mX;
    /**
     * mX and mY start at the down point and, during a drag, advance in animMove only when a drag
     * helper is set, so offsets are measured per move event.
     */
    private float mY;

    private Context mContext;
    private NewsChannelEditViewHelper mDragViewHelper;

    /**
     * When false, setState ignores every request, so the state can no longer change.
     */
    private boolean mCouldEdit = true;

    private Handler mHandler;
    /**
     * One runnable instance is reused so removeCallbacks can cancel exactly the pending check.
     */
    private CheckForLongPress mPendingCheckForLongPress;

    public NewsChannelEditGroup(Context context, AttributeSet attrs) {
        // The Handler binds to the constructing thread's looper, which is where the long-press
        // check runs.
        super(context, attrs);
        mContext = context;
        mState = State.NORMAL;
        mHandler = new Handler();
    }

    /**
     * 初始化父类AverageDivideViewGroup的成员变量
     */
    @Override
    public void initView() {
        //竖向的高度、横向分列的数量
        mChildHeightDp = 33;
        mChildHorizontalCount = HORIZONTAL_COUNT;
        mPaddingHorizontal = 5;
        mPaddingVertical = 3;
    }

    /**
     * 设置主题
     * @param theme
     */
    public void initTheme(int theme) {
        mTheme = theme;
    }

    /**
     * 重新addView方法，schedule定义一个匿名的Onclicklistener，细节见mWhichClickListener注释
     * 由于定义了点击事件，需要区分是点击还是长按点击的事件响应，因此重新定义了点击，见onTouchEvent
     * Action的定义
     */
    @Override
    public void addView(View child, int index) {
        // ViewGroup's single-argument addView also lands here. The listener looks up the child's
        // index at click time, so reported positions follow any reordering done by drags.
        if (child != null) {
            child.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mWhichClickListener != null) {
                        int position = indexOfChild(v);
                        mWhichClickListener.onWhichClick(position, v, NewsChannelEditGroup.this);
                    }
                }
            });
            // New items take the group's current state and start unmarked as present;
            // setPresentChannel marks one afterwards.
            if (child instanceof NewsChannelEditItem) {
                ((NewsChannelEditItem)child).setItemState(mState);
                ((NewsChannelEditItem)child).setIsPresent(false);
            }
        }
        super.addView(child, index);
    }

    /**
     * 添加view
     * @param names 频道信息列表
     * @param topBarEmptyItem 不可编辑的栏目索引
     */
    public void addItemNames(List<NewsChannelInfo> names,int topBarEmptyItem) {
        // An item shows the red dot only when its channel id is in the update map and its update
        // value equals "1".
        HashMap<String, TemplateChannel> updateChannels = NewsChannelManager.getUpdateChannel();
        for (int i = 0; i < names.size(); i++) {
            NewsChannelEditItem itemView = new NewsChannelEditItem(mContext);
            itemView.initTheme(mTheme);
            // Only the item at topBarEmptyItem is locked; -1 or an index past the list locks none.
            if(i== topBarEmptyItem){
                itemView.setCoundEdit(false);
            }
            itemView.setChannel(names.get(i).mTemplateChannel);
            // 频道标记为有更新时，展示更新的小红点
            if (updateChannels.containsKey(names.get(i).mTemplateChannel.channelId)) {
                if ("1".equals(updateChannels.get(names.get(i).mTemplateChannel.channelId).update)) {
                    itemView.showRedDot(true);
                } else {
                    itemView.showRedDot(false);
                }
            } else {
                itemView.showRedDot(false);
            }
            addView(itemView);
        }
    }

    /**
     * 设置viewgroup的状态机，本实现的状态机有两个状态，NORMAL和EDIT，
     * 长按时由NORMAL进入EDIT，
     * 状态修改时调用handleStateChanged，其处理参见定义
     * @param newState
     */
    public void setState(State newState) {
        // Requests for the current state are ignored, so listeners fire only on real transitions.
        if (mCouldEdit && mState != newState) {
            mState = newState;
            handleStateChanged();
        }
    }

    /**
     * 返回当前状态机的状态
     * @return
     */
    public State getState() {
        return mState;
    }

    /**
     * 设置点击回调、是否可编辑、拖拽帮助类和状态修改回调
     * @param listener WichClickListener 点击事件监听器
     * @param couldEdit boolean 是否可以编辑
     * @param helper NewsChannelEditViewHelper 拖拽View的帮助类
     * @param changeListener StateChangeListener 状态修改回调
     */
    public void setConfig(WichClickListener listener, boolean couldEdit,
                          NewsChannelEditViewHelper helper, StateChangeListener changeListener) {
        mWhichClickListener = listener;
        mCouldEdit = couldEdit;
        mDragViewHelper = helper;
        mStateChangeListener = changeListener;
    }

    /**
     * 标记当前正在显示的频道
     * @param index int 当前频道的索引
     */
    public void setPresentChannel(int index) {
        // getChildAt returns null for an out-of-range index, which fails the instanceof test and
        // does nothing.
        View v = getChildAt(index);
        if (v instanceof NewsChannelEditItem) {
            ((NewsChannelEditItem)v).setIsPresent(true);
        }
    }

    /**
     * 经历一系列编辑后，返回当前的频道列表
     * @return List<String>
     */
    public List<String> getStringList() {
        // Follows the current child order after drags; children that are not edit items are
        // skipped.
        List<String> strs = new ArrayList<String>();
        for (int i=0; i<getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof NewsChannelEditItem) {
                strs.add(((NewsChannelEditItem)v).getText());
            }
        }
        return strs;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Always intercepting means children never get touches directly; their clicks come only
        // from performClick in onTouchEvent.
        return true;
    }

    /**
     * 按下后延迟触发长点击进入EDIT状态，要防止长点击和点击事件的冲突：
     * 如果在长点击触发前松开且未移动，则响应点击，否则不响应点击
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean ret = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                stopAllAnim(false);
                mX = event.getX();
                mY = event.getY();
                mAction = null;
                mHasPerformedLongPress = false;
                // A down outside every child leaves mFirstPosition at -1, posts no long-press
                // check and goes on to the parent's handler.
                mFirstPosition = traverseChildren(event.getX(),event.getY());
                if (mFirstPosition != -1) {
                    checkForLongClick();//需要显示移动动画的时候（即有一点移动）这个长点击判断就要取消
                    return ret;
                }else{
                    break;
                }
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // If the long press already fired, the release skips the click and only drops the
                // drag view when in EDIT.
                if (!mHasPerformedLongPress) {
                    removeLongClick();
                    // A click needs an UP with no action chosen; CANCEL or an UP after moving past
                    // the slop does not click. Example: a tap released 200 ms after down within
                    // the slop clicks the item at mFirstPosition.
                    if (event.getAction() == MotionEvent.ACTION_UP
                            && mAction == null) {
                        mAction = Action.CLICK;
                        View view = getChildAt(mFirstPosition);
                        if (view != null) {
                            view.performClick();
                        }
                        break;
                    }
                }
                // Reached on any release that did not click, so the drag view is dropped at the
                // child now at mFirstPosition, which animMove keeps in step with the dragged item.
                if (mState == State.EDIT) {
                    if (mDragViewHelper != null) {
                        View view = getChildAt(mFirstPosition);
                        mDragViewHelper.upDragView(NewsChannelEditGroup.this, view);
                    }
                }
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                // Distance is taken from the last recorded point and compared squared to avoid a
                // square root. With a slop of 8 px, a move of (5, 6) gives 25 + 36 = 61, under 64,
                // so it is still a tap.
                int dx = (int)(event.getX() - mX);
                int dy = (int)(event.getY() - mY);
                int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();

                if ((dx * dx + dy * dy) > slop * slop ) {
                    removeLongClick();
                    // Only the first move past the slop picks MOVE; in EDIT it shows the drag view
                    // at the last point, in NORMAL it just cancels the pending long press.
                    if(mAction == null){
                        mAction = Action.MOVE;
                        if (mState == State.EDIT) {
                            if (mDragViewHelper != null) {
                                View view = getChildAt(mFirstPosition);
                                mDragViewHelper.showDragView(NewsChannelEditGroup.this, view, mX, mY);
                            }
                        }
                    }
                }

                // Once the gesture is a move or long press in EDIT, every move event drags, even
                // small ones inside the slop.
                if (mState == State.EDIT && (mAction == Action.MOVE || mAction == Action.LONGCLICK)) {
                    animMove(event);
                }
            }
            break;

            default:
                break;
        }

        // Every event except a down on a child, which returned true above, is also handed to the
        // parent, and its result is what this method reports.
        ret = super.onTouchEvent(event);
        return ret;
    }

    /**
     * 在状态机为EDIT下响应移动的事件,具体实现见swap，改变原有的添加顺序，可见AverageDivideViewGroup
     * @param event
     */
    private void animMove(MotionEvent event) {
        int endItem = traverseChildren(event.getX(), event.getY());
        // For a locked item the method returns before the drag helper is moved, so neither order
        // nor drag view changes.
        View firstView = getChildAt(mFirstPosition);
        //不可编辑的栏目不能移动
        if(firstView instanceof NewsChannelEditItem ){
            if(!((NewsChannelEditItem)firstView).getCoundEdit()){
                return;
            }
        }

        mSecordPosition = endItem;
        View secondView = getChildAt(mSecordPosition);
        //只与可编辑的栏目交换位置
        if(mFirstPosition != -1 && mSecordPosition != -1 && secondView instanceof NewsChannelEditItem){
            if(((NewsChannelEditItem)secondView).getCoundEdit() && mFirstPosition != mSecordPosition){
                View child = getChildAt(mFirstPosition);
                this.removeViewAt(mFirstPosition);
                // super.addView keeps the child's existing listener and state instead of running
                // this class's override again. Example: dragging from 1 over 3 removes child 1,
                // inserts it at 3, and mFirstPosition becomes 3 for the next move.
                super.addView(child,mSecordPosition);
                swap(mFirstPosition, mSecordPosition);
                mFirstPosition = mSecordPosition;
            }
        }

        // mX and mY advance only after the helper has used the previous point, so it receives the
        // offset since the last move.
        if (mDragViewHelper != null) {
            mDragViewHelper.moveDragView(NewsChannelEditGroup.this, event, mX, mY);
            mX = event.getX();
            mY = event.getY();
        }
    }

    /**
     * 遍历Children，检查当前事件分发的位置是否落在Children的范围内
     * @param x float
     * @param y float
     * @return int 返回当前点的View的索引值
     */
    private int traverseChildren(float x, float y) {
        for (int i=0; i<getChildCount(); i++) {
            View v = getChildAt(i);
            // Edges are inclusive, so a point on a shared border matches the lower index first;
            // returns the first hit in child order or -1.
            if (y >= v.getTop() && y <= (v.getTop() + v.getHeight()) &&
                    x >= v.getLeft() && x <= (v.getLeft() + v.getWidth()) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 长按检测，延迟后进入EDIT状态并显示拖拽视图
     */
    class CheckForLongPress implements Runnable {
        /**
         * Runs on the handler 500 ms after a down on a child. If setState is refused no drag view
         * appears, but the gesture is still marked as a long press, so the release will not click.
         */
        public void run() {
            setState(State.EDIT);
            //在长按事件中，直接触发移动事件
            if (mState == State.EDIT) {
                if (mDragViewHelper != null) {
                    View view = getChildAt(mFirstPosition);
                    mDragViewHelper.showDragView(NewsChannelEditGroup.this, view, mX, mY);
                }
            }
            mHasPerformedLongPress = true;
            mAction = Action.LONGCLICK;
        }
    }
    /**
     * 检查当前事件是否应当为长按事件，在postDelay下触发
     */
    private void checkForLongClick() {
        if(null == mPendingCheckForLongPress){
            mPendingCheckForLongPress = new CheckForLongPress();
        }

        // sDelayTime is in milliseconds; the check runs unless removeLongClick cancels it first.
        mHandler.postDelayed(mPendingCheckForLongPress, sDelayTime);
    }

    /**
     * 移除事件中构成长点击的事件，从队列中pop出去
     */
    private void removeLongClick() {
        if(null != mPendingCheckForLongPress){
            mHandler.removeCallbacks(mPendingCheckForLongPress);
        }
    }

    /**
     * 状态修改后通知监听器，并同步所有子项的状态
     */
    private void handleStateChanged() {
        // The listener hears first, then every edit item is switched to match.
        if(null != mStateChangeListener){
            mStateChangeListener.stateIsChanged(mState);
        }

        for (int i=0; i< getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof NewsChannelEditItem) {
                ((NewsChannelEditItem)v).setItemState(mState);
            }
        }
    }

    /**
     * 实现点击事件的回调接口，以供编辑后栏目可点击事件的响应
     * 见setConfig
     */
    public interface WichClickListener {
        /**
         * position is the child's index at the moment of the click.
         */
        void onWhichClick(int position, View clickedItem, ViewGroup parent);
    }

    /**
     * 状态机状态变化的回调接口
     */
    public interface StateChangeListener{
        void stateIsChanged(State state);
    }
}
