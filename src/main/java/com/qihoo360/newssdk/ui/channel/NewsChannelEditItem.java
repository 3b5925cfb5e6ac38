/*
 * A single channel cell for a channel edit grid: it inflates a layout holding a label, a close
 * icon and a red-dot image, and keeps the channel it shows. Colors and drawables come from the
 * typed array whose resource id is passed to initTheme, and setIsPresent reads the same id again
 * later. setItemState maps a grid-wide NORMAL or EDIT state plus the editable flag onto one of
 * four ItemState values. Each transition sets the close icon's visibility and recolors the label,
 * in most states from mTextColor, so initTheme should run before state changes for the themed
 * color to apply.
 */
package com.qihoo360.newssdk.ui.channel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;

public class NewsChannelEditItem extends LinearLayout {

    private ImageView mRedDot;
    /**
     * Remembered so that a return to the editable normal state can show the dot again after edit
     * mode hid it.
     */
    private boolean mRedDotShowing;
    /**
     * When false, the item maps to the UN* states, with no close icon in either mode and a fixed
     * label color in edit mode.
     */
    private boolean mCouldEdit = true;
    /**
     * Starts at ITEMNORMAL, so the first NORMAL request for an editable item is skipped by
     * setItemState and leaves the inflated look unchanged.
     */
    private ItemState mState = ItemState.ITEMNORMAL;
    private Context mContext;
    private TextView mTextView;
    private ImageView mCloseBtn;
    private int mTheme;
    /**
     * Label color that the state handlers reapply; initTheme replaces it only when the theme array
     * loads.
     */
    private int mTextColor = 0xFF4D4D4D;

    private TemplateChannel mChannel;


    public NewsChannelEditItem(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public NewsChannelEditItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.newssdk_news_channel_edit_item, this);
        mTextView = (TextView) findViewById(R.id.category_textview);
        mCloseBtn = (ImageView) findViewById(R.id.category_close);
        mRedDot = (ImageView) findViewById(R.id.iv_channel_reddot);
    }

    public void initTheme(int theme) {
        mTheme = theme;
        int newsFontColor = 0xFF1F1F1F;
        TypedArray typedArray = null;
        // obtainTypedArray throws when the id names no array resource, for example a theme of 0,
        // which leaves typedArray null and takes the fallback branch.
        try {
            typedArray = mContext.getResources().obtainTypedArray(mTheme);
        } catch (Exception e) {
            // no theme array available, fall back to the default color
        }

        if (typedArray == null) {
            // In this branch mTextColor keeps its field value, so the next state change recolors
            // the label with that value rather than with this fallback.
            mTextView.setTextColor(newsFontColor);
        } else {
            newsFontColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_font_color, 0xFF1F1F1F);
            Drawable NewsDeleteBtnBackground = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_item_bg);
            Drawable NewsDeleteIcon = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_item_close);
            // Every value is read before recycle, since the array must not be used after it is
            // recycled.
            typedArray.recycle();
            mTextView.setBackgroundDrawable(NewsDeleteBtnBackground);
            mCloseBtn.setImageDrawable(NewsDeleteIcon);
            mTextColor = newsFontColor;
            mTextView.setTextColor(mTextColor);
        }
    }

    public String getText() {
        return mTextView.getText().toString();
    }

    public void setChannel(TemplateChannel channel) {
        this.mChannel = channel;
        if (mChannel != null) {
            mTextView.setText(channel.name);
        }
    }

    public TemplateChannel getChannel() {
        return mChannel;
    }

    public void showRedDot(boolean should) {
        mRedDotShowing = should;
        if (should) {
            mRedDot.setVisibility(View.VISIBLE);
        } else {
            mRedDot.setVisibility(View.GONE);
        }
    }

    public boolean redDotShowing() {
        return mRedDotShowing;
    }

    /**
     * Resets the attached animation before detaching it, so that a reused Animation instance
     * starts over from its initial state.
     */
    @Override
    public void clearAnimation() {
        Animation animation = getAnimation();
        if (animation != null) {
            animation.reset();
        }
        super.clearAnimation();
    }

    public void setCoundEdit(boolean isInclude) {
        mCouldEdit = isInclude;
    }

    public boolean getCoundEdit() {
        return mCouldEdit;
    }

    /**
     * Only a true argument while the item is in a normal state does anything: the theme's select
     * color is applied, defaulting to 0xFF009900. Nothing here restores the old color; the next
     * state change overwrites it.
     */
    public void setIsPresent(boolean isPresnet) {
        if (isPresnet) {
            switch (mState) {
                case ITEMNORMAL:
                case UNITEMNORMAL:
                    int newsFontColorSelect;
                    TypedArray typedArray = null;
                    try {
                        typedArray = mContext.getResources().obtainTypedArray(mTheme);
                    } catch (Exception e) {
                        // no theme array available, fall back to the default color
                    }

                    if (typedArray == null) {
                        mTextView.setTextColor(Color.parseColor("#009900"));
                    } else {
                        newsFontColorSelect = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_font_color_select, 0xFF009900);
                        typedArray.recycle();
                        mTextView.setTextColor(newsFontColorSelect);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /***
     * set the state of item
     *
     * @param cureentState
     */
    public void setItemState(NewsChannelEditGroup.State cureentState) {
        // Example: with mCouldEdit false, EDIT becomes UNITEMEDIT, which hides the close icon and
        // sets a fixed label color. With it true, EDIT becomes ITEMEDIT, which shows the close
        // icon and hides the red dot. A change to mCouldEdit alone takes effect only when a later
        // call yields a different ItemState.
        switch (cureentState) {
            case NORMAL:
                if (mCouldEdit) {
                    setItemState(ItemState.ITEMNORMAL);
                } else {
                    setItemState(ItemState.UNITEMNORMAL);
                }
                break;
            case EDIT:
                if (mCouldEdit) {
                    setItemState(ItemState.ITEMEDIT);
                } else {
                    setItemState(ItemState.UNITEMEDIT);
                }
                break;
            default:
                break;
        }
    }

    private void setItemState(ItemState state) {
        // The guard means the handlers run only on real transitions, so repeated calls with the
        // same state do nothing.
        if (mState != state) {
            mState = state;
            handleStateChanged();
        }
    }

    private void handleStateChanged() {
        switch (mState) {
            case  ITEMNORMAL :
                handleItemStateNormal();
                break;
            case ITEMEDIT :
                handleItemStateEdit();
                break;
            case UNITEMNORMAL :
                handleItemStateUnNormal();
                break;
            case UNITEMEDIT :
                handleItemStateUnEdit();
                break;
            default:
                break;
        }
    }

    private void handleItemStateNormal() {
        mCloseBtn.setVisibility(View.GONE);
        mTextView.setTextColor(mTextColor);
        // The dot is only shown here, never hidden, so a dot turned off by showRedDot(false) stays
        // gone.
        if (mRedDotShowing) {
            mRedDot.setVisibility(View.VISIBLE);
        }
    }


    private void handleItemStateEdit() {
        mCloseBtn.setVisibility(View.VISIBLE);
        mTextView.setTextColor(mTextColor);
        // Edit mode hides the dot without clearing mRedDotShowing, so that ITEMNORMAL can bring it
        // back.
        mRedDot.setVisibility(View.GONE);

        mRedDot.setVisibility(View.GONE);
    }

    private void handleItemStateUnNormal() {
        // Non-editable normal items leave the red dot as it was.
        mCloseBtn.setVisibility(View.GONE);
        mTextView.setTextColor(mTextColor);
    }

    private void handleItemStateUnEdit() {
        mCloseBtn.setVisibility(View.GONE);
        mTextView.setTextColor(Color.parseColor("#b2b2b2"));
    }

    /**
     * The UN* values are for items whose mCouldEdit is false.
     */
    public enum ItemState {
        ITEMNORMAL,     //ITEM_NORMAL
        ITEMEDIT,       //ITEM_EDIT
        UNITEMNORMAL,   //UNEDITABLE_ITEM_NORMAL
        UNITEMEDIT;   //UNEDITABLE_ITEM_EDIT
    }
}
