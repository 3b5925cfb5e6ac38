/*
 * Wires a page's title bar: a back arrow that calls the page's back handler, a right-side close
 * button that hides the keyboard and exits, a loading indicator, and title text setters. While
 * loading, the close button is swapped for the spinner and its click listener is removed;
 * endLoading restores both. A close click within one second of the last accepted one is ignored.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBarHelper {
    private BasePage mViewFragment;
    private View mRootView;

    private RelativeLayout mTitleBarLayout;
    private TextView mTitleView;
    private View mBackView, mRightCloseView, mLoading, mCloseView;



    public TitleBarHelper(BasePage viewFragment, View rootView) {
        mRootView = rootView;
        mViewFragment = viewFragment;

        mTitleBarLayout = (RelativeLayout) mRootView.findViewById(R.id.qihoo_accounts_top_title_layout);
        mTitleView = (TextView) mRootView.findViewById(R.id.qihoo_accounts_top_title);
        mBackView = mRootView.findViewById(R.id.qihoo_accounts_top_back);
        mRightCloseView = mRootView.findViewById(R.id.qihoo_accounts_top_right);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewFragment.backView();
            }
        });
        // Back arrow visibility is fixed here from the page's setting.
        if(viewFragment.isNotShowBack()){
            mBackView.setVisibility(View.GONE);
        }else{
            mBackView.setVisibility(View.VISIBLE);
        }
        mLoading = mRootView.findViewById(R.id.qihoo_accounts_top_loading);
        mCloseView = mRootView.findViewById(R.id.qihoo_accounts_top_close_img);

        mRightCloseView.setOnClickListener(mCloseClickListener);
    }

    /**
     * Time of the last accepted close click. The starting value of 0 lets the first click through.
     */
    private long mOldClickTime = 0;
    private final View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (!isFastClick()) {
                if(mRootView != null) {
                    AccountActivityHelper.hideKeyboard(mViewFragment.getAppViewActivity(), mRootView);
                }
                mViewFragment.getAppViewActivity().existForBack();
            }
        }
    };


    private boolean isFastClick() {
        long newClickTime = System.currentTimeMillis();
        // A click 800 ms after the last accepted one is dropped and does not reset the window. A
        // click at 1200 ms is accepted and resets it.
        boolean isFastClick = ((newClickTime - mOldClickTime) <= 1000);
        if (!isFastClick) {
            mOldClickTime = newClickTime;
            return false;
        }
        return true;
    }

    public void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
        mCloseView.setVisibility(View.GONE);
        // Removing the listener blocks closing while work runs.
        mRightCloseView.setOnClickListener(null);
    }

    public void endLoading() {
        mLoading.setVisibility(View.GONE);
        mCloseView.setVisibility(View.VISIBLE);
        mRightCloseView.setOnClickListener(mCloseClickListener);
    }

    public void updateTitle(String title) {

        if (!TextUtils.isEmpty(title)) {
            mTitleView.setText(title);
        } else {
            mTitleView.setText("");
        }
    }

    public void updateTitle(int stringId) {
        // Ids of 0 or below clear the title instead of loading a resource.
        if (stringId > 0) {
            ViewThemer.setTextFromRes(mTitleView, stringId);
        } else {
            mTitleView.setText("");
        }
    }

    public String getCurrentShowTitle() {
        return mTitleView.getText().toString();
    }

    public void setTitleBold() {
        // Fake bold draws thicker glyphs through the paint without needing a bold typeface.
        mTitleView.getPaint().setFakeBoldText(true);
    }
}
