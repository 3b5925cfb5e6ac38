package com.qihoo360.newssdk.ui.photowall;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages of the gallery: one ImageWallItemView per image, each inside a DragUpDownLayout so it can be
 * dragged away, plus an optional last page (setEndSubView) with the recommended sets.
 */
public class SliderAdapter extends PagerAdapter {

    private final Context mContext;
    private final NewsImageInfo mData;
    private final SparseArray<ImageWallItemView> mItemViews = new SparseArray<ImageWallItemView>();
    private PhotoViewAttacher.OnPhotoTapListener mTapListener;
    private View.OnLongClickListener mLongClickListener;
    private DragUpDownLayout.OnLocationChangeListener mChangeListener;
    private View mEndSubView;

    public SliderAdapter(Context context, NewsImageInfo data) {
        mContext = context;
        mData = data;
    }

    public void setOnItemTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
        mTapListener = listener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        mLongClickListener = listener;
    }

    public void setChangeListener(DragUpDownLayout.OnLocationChangeListener listener) {
        mChangeListener = listener;
    }

    /** Adds a last page after the images. */
    public void setEndSubView(View view) {
        mEndSubView = view;
        notifyDataSetChanged();
    }

    private int imageCount() {
        return mData != null && mData.imageList != null ? mData.imageList.size() : 0;
    }

    @Override
    public int getCount() {
        return imageCount() + (mEndSubView != null ? 1 : 0);
    }

    /** The image view of a page that is alive; null for the last page or a page not made yet. */
    public ImageWallItemView getItemView(int position) {
        return mItemViews.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;
        if (position < imageCount()) {
            ImageWallItemView item = new ImageWallItemView(mContext);
            item.setOnPhotoTapListener(mTapListener);
            if (mLongClickListener != null) {
                item.setOnLongClickListener(mLongClickListener);
            }
            item.initView(mData, position);
            mItemViews.put(position, item);
            DragUpDownLayout drag = new DragUpDownLayout(mContext);
            drag.addView(item);
            drag.setChangeListener(mChangeListener);
            page = drag;
        } else {
            page = mEndSubView;
        }
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mItemViews.remove(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return object == mEndSubView ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
