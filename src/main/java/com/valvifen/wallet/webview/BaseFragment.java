/*
 * Base fragment that offers a check for whether its UI is usable, plus title-bar hooks. Most hooks
 * are empty here, so a subclass overrides the ones it needs. setLeftImageButton reaches a title
 * bar in the host activity through the back button's fixed id.
 */
package com.valvifen.wallet.webview;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.valvifen.wallet.view.TitleBarLayout;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 是否是有效的Fragment
	 */
	public boolean isUiAvailable() {
		// This is true only while the fragment is attached and not being removed, so callers
		// should check it before touching views or the activity.
		if ((isAdded() && !isRemoving())) {
			return true;
		}
		return false;
	}

	protected void onActivityFragmentCreateView(Bundle savedInstanceState) {
	}

	public void setTitleBarShow(boolean titlebarShown) {
	}

	/**
	 * Sets the icon of the title bar in this fragment's activity, found as the parent of its back
	 * button (id 10002).
	 */
	public void setLeftImageButton(int imageResId) {
		((TitleBarLayout) getActivity().findViewById(10002).getParent()).setLeftImageResource(imageResId);
	}

	public void setOnBackListener(View.OnClickListener backListener) {
	}

	public void setShowBackButton(boolean showBackButton) {
	}

	public void setTitle(CharSequence title) {
	}

	public void setTitle(CharSequence title, boolean isLocal) {
	}

	/**
	 * Resolves the string resource and passes it to setTitle(CharSequence), which does nothing
	 * here unless a subclass overrides it.
	 */
	public void setTitle(int resId) {
		setTitle(getString(resId));
	}

	public static final String TAG_LEFT_TITLE = "left_title";
}
