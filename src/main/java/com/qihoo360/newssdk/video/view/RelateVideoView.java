/*
 * Row view for one related video, showing its title, source, play time, play count and cover
 * image. create inflates it from its layout, and onFinishInflate caches the child views unless it
 * runs in the layout editor. After that, setRelateVideoData binds an item. It fills the texts,
 * either loads the cover through the shared ImageLoader or shows a flat color when no-image mode
 * is on for the item's scene, and then recolors the divider and title from a typed array of theme
 * colors.
 */
package com.qihoo360.newssdk.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.utils.ConventUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

public class RelateVideoView extends LinearLayout {

	private ImageView mImageV;
	private TextView mTitleV;
	private TextView mFromV;
	private TextView mPlayTimeV;
	private TextView mPlayCntV;
	private TemplateRelateVideo mRelateData;

	public static RelateVideoView create(Context context) {
		return (RelateVideoView) View.inflate(context, R.layout.newssdk_view_videorelate_item, null);
	}

	public RelateVideoView(Context context) {super(context);}

	public RelateVideoView(Context context, AttributeSet attrs) {super(context, attrs);}

	@Override
	protected void onFinishInflate() {
		// In edit mode the child views are not cached, so setRelateVideoData would fail on such an
		// instance.
		if (!isInEditMode()) {
			initView();
		}
		super.onFinishInflate();
	}

	private void initView(){
		mImageV = (ImageView) findViewById(R.id.relate_image);
		mTitleV = (TextView) findViewById(R.id.relate_title);
		mFromV = (TextView) findViewById(R.id.relate_from);
		mPlayTimeV=(TextView) findViewById(R.id.relate_playtime);
		mPlayCntV=(TextView) findViewById(R.id.relate_playcount);
	}

	public void setRelateVideoData(TemplateRelateVideo e,int isTextMode){
		// Passing the object that is already bound does nothing, so a changed isTextMode alone
		// does not restyle the row.
		if (mRelateData != e) {
			mRelateData = e;
			mTitleV.setText(mRelateData.title);
			mFromV.setText(mRelateData.src);
			// Without extra data the two labels become INVISIBLE rather than GONE, so they keep
			// their space and the row layout does not shift.
			if (e.exData != null) {
				mPlayTimeV.setText(e.exData.totalTimeStr);
				mPlayCntV.setText(ConventUtil.getNumber(getContext(), e.exData.playCnt)+"次播放");
				mPlayTimeV.setVisibility(VISIBLE);
				mPlayCntV.setVisibility(VISIBLE);
			} else {
				mPlayTimeV.setVisibility(INVISIBLE);
				mPlayCntV.setVisibility(INVISIBLE);
			}
			// When no-image mode is on, any pending load into this ImageView is cancelled first,
			// so a late result cannot overwrite the plain background.
			if (!GlobalControlManager.getEnableNoImageModeStatus(mRelateData.rootScene,mRelateData.rootSubscene)) {
				ImageLoader.getInstance().displayImage(mRelateData.image_url, mImageV);
				ImageLoader.getInstance().displayImage(mRelateData.image_url, mImageV,ImageDownloaderConfig.getDefaultLargeIconOptions(getContext()));
			}else{
				ImageLoader.getInstance().cancelDisplayTask(mImageV);
				mImageV.setImageDrawable(null);
				mImageV.setBackgroundColor(Color.parseColor("#dddddd"));
			}
			// isTextMode is used as the resource id of the color array; each color has a fixed
			// fallback, and the array is recycled after both reads.
			TypedArray ta = getResources().obtainTypedArray(isTextMode);
			if (ta != null) {
				int drawId=ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_apull_divider, 0xffe8e8e8);
				findViewById(R.id.newssdk_videorelate_divider).setBackgroundColor(drawId);
				drawId=ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_video_header_title_text, 0xff2c2c2c);
				mTitleV.setTextColor(drawId);
				ta.recycle();
			}
		}
	}
}
