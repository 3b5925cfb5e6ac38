/*
 * Supplies one page per channel to a ViewPager, creating the page view that fits the channel and
 * caching it by channel id through weak references. instantiateItem reuses a cached page while it
 * is still reachable, and destroyItem only detaches it, so a page that comes back into view keeps
 * its state unless it has been collected. setData must be called before pages are instantiated.
 */
package com.qihoo360.newssdk.page.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.helper.NewsPortalLocalView;
import com.qihoo360.newssdk.page.helper.NewsPortalMediaNoView;
import com.qihoo360.newssdk.page.helper.NewsPortalSingleView;
import com.qihoo360.newssdk.page.helper.NewsPortalWebview;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class NewsPortalPagerViewAdapter extends PagerAdapter {
	/**
	 * Exact id of the media channel; CHANNEL_LOCAL below is matched as a prefix instead.
	 */
	private static final String CHANNLE_IMEDIA = "imedia";

	private final Context mContext;
	private List<TemplateChannel> mChannels;
	/**
	 * Weak values let detached pages be collected; only non-empty channel ids are ever stored as
	 * keys.
	 */
	private final HashMap<String, WeakReference<ViewGroup>> mViews = new HashMap<String, WeakReference<ViewGroup>>();
	private static final String CHANNEL_LOCAL = "local";
	private final SceneCommData mSceneCommData;
	private Activity mActivity;

	public NewsPortalPagerViewAdapter(Context context, SceneCommData scd, Activity activity) {
		mContext = context;
		mSceneCommData = scd;
		this.mActivity = activity;
	}

	public void setData(List<TemplateChannel> list) {
		mChannels = list;
	}

	@Override
	public int getCount() {
		return (null != mChannels ? mChannels.size() : 0);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup parent, int position) {
		ViewGroup view = null;

		// A channel with a null or empty id creates no page and null is returned, although
		// getCount still counts it.
		TemplateChannel channel = mChannels.get(position);
		String key = channel != null ? channel.channelId : null;

		if (!TextUtils.isEmpty(key)) {

			WeakReference<ViewGroup> wr = mViews.get(key);

			if (wr != null)
				view = wr.get();

			if (view == null) {
				view = getView(channel);
				mViews.put(key, new WeakReference<ViewGroup>(view));
			}
		}
		if (view != null) {
			// Adds the view only when it is detached, since a reused cached page may still be
			// attached to the pager.
			if (view.getParent() == null) {
				parent.addView(view);
			}
		}
		return view;
	}

	/**
	 * Order decides the page kind: the media id first, then ids starting with "local", then
	 * channels with a URL become web pages, and the rest single-list pages; all but the media page
	 * are started right after creation.
	 */
	private ViewGroup getView(TemplateChannel channel) {
		LinearLayout view = null;
		if (CHANNLE_IMEDIA.equals(channel.channelId)) {
			view = new NewsPortalMediaNoView(mContext, mSceneCommData, channel.channelId);
		} else if (!TextUtils.isEmpty(channel.channelId) && channel.channelId.startsWith(CHANNEL_LOCAL)) {
			NewsPortalLocalView portal = new NewsPortalLocalView(mContext, mSceneCommData, channel);
			view = portal;
			portal.start();
		} else if (!TextUtils.isEmpty(channel.url)) {
			NewsPortalWebview portal = new NewsPortalWebview(mContext, mSceneCommData, channel, mActivity);
			view = portal;
			portal.start();
		} else {
			NewsPortalSingleView portal = new NewsPortalSingleView(mContext, mSceneCommData, channel);
			view = portal;
			portal.start();
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public ViewGroup getItem(int position) {
		// An out-of-range position or missing channel list gives a null key, which finds nothing
		// because only non-empty ids are stored; a page that has been collected also yields null.
		String key = null != mChannels && mChannels.size()>position? mChannels.get(position).channelId : null;
		WeakReference<ViewGroup> wr = mViews.get(key);
		return wr != null ? wr.get() : null;
	}

	public ViewGroup getItem(String channelKey) {
		String key = channelKey;
		WeakReference<ViewGroup> wr = mViews.get(key);
		return wr != null ? wr.get() : null;
	}

}
