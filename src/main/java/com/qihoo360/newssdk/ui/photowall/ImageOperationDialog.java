/*
 * Bottom-anchored dialog offering to save one image to storage or to cancel. The caller supplies
 * the image URL and report data through setters before the user taps. Saving checks connectivity,
 * downloads on a new thread through BitmapUtil.saveImage, and sends the result to a WeakHandler.
 * On success the handler shows a toast and registers the file with the media store. The dialog
 * dismisses itself on either button.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.video.net.Tools;
import com.qihoo360.newssdk.video.widget.WeakHandler;

import java.io.File;

public class ImageOperationDialog extends Dialog implements View.OnClickListener{
	private View container;
	private WeakHandler handler;
	/**
	 * setContentView and initView run before super.onCreate, so the views exist by the time
	 * onStart animates the container.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.newssdk_dialog_image_operation);
		initView();
		setCanceledOnTouchOutside(true);
		super.onCreate(savedInstanceState);
	}
	public ImageOperationDialog(Context context) {
		super(context, R.style.common_dialog);
	}
	public ImageOperationDialog(Context context, int theme) {
		super(context, theme);
	}
	private void initView() {
		container = this.findViewById(R.id.operation_container);

		this.findViewById(R.id.operation_saveimage).setOnClickListener(this);;
		this.findViewById(R.id.operation_cancel).setOnClickListener(this);

		// what > 0 means the save succeeded and obj carries the saved File; a failure (what 0) is
		// ignored silently.
		handler = new WeakHandler(new WeakHandler.IWeakHandleMsg() {
			@Override
			public void handleMsg(Message msg) {
				try {
					if(msg.what>0){
						Toast.makeText(getContext(), "已保存至sd卡360/images文件夹下", Toast.LENGTH_SHORT).show();
						Object tempFile = msg.obj;
						if(tempFile!=null&&tempFile instanceof File){
							File file = (File)tempFile;
							// Registers the saved file with the media store through Tools so it
							// can show up in gallery apps.
							Tools.notifyMediaStoreUpdate(getContext(), file.getAbsolutePath(), file.getName());
						}
					}
				} catch (Exception e) {	}
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		Animation up = AnimationUtils.loadAnimation(getContext(),R.anim.newssdk_ani_bottom_in);
		((AnimationSet)up).setFillAfter(true);
		((AnimationSet)up).setFillBefore(true);
		// The loaded animation is cast to AnimationSet, so the resource must define a set; its
		// duration is overridden to 500 ms.
		up.setDuration(500);
		container.startAnimation(up);

	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.operation_cancel){
			this.dismiss();
		}else if(v.getId()==R.id.operation_saveimage){
			// Without a connection only a toast is shown; the dialog is dismissed in both cases.
			if(NetUtil.isConnected(getContext())){
				downloadImage();
				// Reports a "pic_save" click for the detail page together with the image URL and
				// the scene data set beforehand.
				ReportManager.reportNewsNormalClickBySceneCo(
						getContext(),
						sceneCommData,
						"pic_save",
						"p_detail",
						SdkConst.getNewsCommonRuntimeReportUrl(),
						imageUrl, "");
			}else {
				Toast.makeText(getContext(), getContext().getString(R.string.video_error_net), Toast.LENGTH_SHORT).show();
			}
			dismiss();
		}
	}
	private String imageUrl;

	/**
	 * Does nothing when no URL was set or it is empty.
	 */
	private void downloadImage() {
		if(!TextUtils.isEmpty(imageUrl)){
			// Copies the field into a final local so the background thread uses the URL current at
			// the click.
			final String url = imageUrl; 
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on the new thread; the handler carries the result back for the toast
					// and the media-store update.
					File tempFile = BitmapUtil.saveImage(url);
					if(tempFile!=null&&tempFile.exists()){
						Message msg = handler.obtainMessage(1);
						msg.obj = tempFile;
						msg.sendToTarget();
					}else{
						handler.obtainMessage(0).sendToTarget();
					}
				}
			}).start();
		}
	}
	/**
	 * Must be called before the save button is tapped; otherwise nothing is downloaded.
	 */
	public void setImageUrlToDown(String url){
		this.imageUrl = url;
	}

	private SceneCommData sceneCommData;

	public void setSceneCommData(SceneCommData sceneCommData){
		this.sceneCommData = sceneCommData;
	}
	
	@Override
	public void show() {
		super.show();
		// Applied after super.show, stretching the window to the screen width and pinning it to
		// the bottom edge.
		WindowManager.LayoutParams lpLayoutParams = this.getWindow().getAttributes();
		lpLayoutParams.width = DensityUtil.getScreenWidth(getContext());
		lpLayoutParams.gravity = Gravity.BOTTOM;
		this.getWindow().setAttributes(lpLayoutParams);
	}
}
