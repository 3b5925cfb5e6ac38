/*
 * Footer row for a related-items list that switches between a loading state and a look-more
 * prompt. Its three child views are looked up in onFinishInflate, so only an instance inflated
 * from its layout (as create does) can use setStatus.
 */
package com.qihoo360.newssdk.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.R;

public class LookMoreView  extends LinearLayout {

	private View mLoadingView;
	private View mLoadingTitle;
	private View mLookMoreTitle;

	public static LookMoreView create(Context context) {
		return (LookMoreView) View.inflate(context, R.layout.newssdk_view_relate_morefooter, null);
	}

	public LookMoreView(Context context) {super(context);}

	public LookMoreView(Context context, AttributeSet attrs) {super(context, attrs);}

	@Override
	protected void onFinishInflate() {
		initView();
		super.onFinishInflate();
	}

	private void initView(){
		mLoadingView= findViewById(R.id.news_relatev_progress);
		mLoadingTitle=findViewById(R.id.news_relatev_loadingtitle);
		mLookMoreTitle=findViewById(R.id.news_relatev_lookmoretitle);
	}

	/**
	 * The two states are exclusive: true shows the spinner and loading title and removes the
	 * look-more title from layout, and false does the reverse.
	 */
	public void setStatus(boolean isLoading){
		if(isLoading){
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingTitle.setVisibility(View.VISIBLE);
			mLookMoreTitle.setVisibility(View.GONE);
		}else{
			mLoadingView.setVisibility(View.GONE);
			mLoadingTitle.setVisibility(View.GONE);
			mLookMoreTitle.setVisibility(View.VISIBLE);
		}
	}
}
