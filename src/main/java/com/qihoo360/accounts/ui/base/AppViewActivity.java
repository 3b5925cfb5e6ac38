/*
 * Hosts a whole page flow inside one activity, swapping BasePage views in a single FrameLayout and
 * attaching presenters to each page through its PageRegistration annotation. onCreate reads the
 * intent extras, installs the theme inflater factory and lets the subclass register page classes.
 * It then builds the container and shows the first page, taken from the "qihoo_account_first_page"
 * extra or else the login view. A stack of page keys and parallel maps for page objects,
 * presenters, caller bundles and request codes are kept in step by showViewWithResult, backView,
 * showView with createNew, and onDestroy. startActivityForView packs a presenter slot into the
 * upper bits of the request code so that onActivityResult can route the result back to that
 * presenter.
 */
package com.qihoo360.accounts.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import unnamed.AccountSessionManager;
import unnamed.AppConfig2;
import unnamed.BasePage;
import unnamed.BasePresenter;
import unnamed.PageNavigator;
import unnamed.PageRegistration;
import unnamed.ResourceIds3;
import unnamed.ThemeInflaterFactory;
import unnamed.ViewThemer;
import unnamed.CountryPrefs;
import unnamed.ErrorDialogHelper;
import unnamed.AccountActivityHelper;
import unnamed.DoingDialogHelper;
import unnamed.InfoDialogHelper;
import unnamed.ToastManager;
import unnamed.LoadingView2;
import unnamed.ErrorDialogView;
import unnamed.DialogView;
import unnamed.ToastInterceptor;
import unnamed.TokenInfo;

public abstract class AppViewActivity extends Activity {
    private static final String TAG = "QihooAccount";

    /**
     * Registry from page key to page class, filled by addPage during initAllPages;
     * initializeFragment throws IllegalArgumentException for a key that is not in it.
     */
    private Map<String, Class<? extends BasePage>> mAllPages = new HashMap<>();   //所有页面
    private FrameLayout mContainer;

    private LayoutInflater mInflater;
    /**
     * Live page instances by the key from generateCurrentKey; entries are added only after a page
     * produced a view and are removed when the page is popped.
     */
    private Map<String, BasePage> mInitViews;
    /**
     * Presenters of each page, keyed like mInitViews; the list is registered when the page is
     * instantiated, even if the page declares no presenters.
     */
    private Map<String, ArrayList<BasePresenter>> mViewPresenters;
    /**
     * View that is fully on screen; null until the first page is shown, then replaced at the end
     * of each transition animation.
     */
    private View mCurrentShowView;
    /**
     * Intent extras, possibly null; they are merged into every page's bundle after the caller's
     * bundle, so they win on a clashing key.
     */
    private Bundle mInitBundle = null;
    private String mFirstShowPage = "qihoo_account_login_view";
    /**
     * Top of the stack is the visible page; its size at push time becomes the new page's index.
     */
    private Stack<String> mPageStacks;    //当前流程的所有页面
    /**
     * Bundle the caller passed for each page, before merging, so backView can rebuild the page's
     * view from it.
     */
    private Map<String, Bundle> mParams;
    /**
     * 页面返回使用
     */
    private Map<String, Integer> mViewRequestCode;

    /**
     * 页面跳转使用
     */
    private PageNavigator mJump;

    /**
     * Maps a request slot to the presenter waiting for an activity result; the slot is sent as
     * slot + 1 in the upper 16 bits of the request code.
     */
    private Map<Integer, BasePresenter> mPendingViewActivityResults;

    /**
     * Next slot to try; it wraps modulo the slot limit.
     */
    private int mNextCandidateRequestIndex = 0;

    /**
     * Upper bound on outstanding presenter results; allocateRequestIndex throws
     * IllegalStateException once this many are pending.
     */
    private final int MAX_NUM_PENDING_VIEW_ACTIVITY_RESULTS = 65534;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any content view is set, so the decor view exists only once the window
        // creates it here.
        disableAutoFillImport();

        // Null when the intent has no extras; initParams and getSavedInstanceState both tolerate
        // that.
        mInitBundle = getIntent().getExtras();

        //初始化界面相关的所有bundle数据
        initBundle(mInitBundle);

        // Sets the global language before any page is inflated, so pages see it from the first
        // view.
        setLanguage();

        LayoutInflater inflater = LayoutInflater.from(this);
        // The factory has to be installed before anything inflates through this inflater, because
        // LayoutInflater rejects a second setFactory call; the previous factory is passed in for
        // wrapping.
        inflater.setFactory(createFactory(inflater.getFactory()));

        // Must precede showView, since initializeFragment resolves page classes only from what was
        // registered here.
        initAllPages();

        //初始化相关参数
        initLocalParams();

        //初始化内容布局
        mContainer = createContainer();
        // Relies on createContainer having run on the line above; a subclass override sees
        // mContainer already set.
        onSetContentView();

        //初始化参数
        initParams();

        //显示第一个页面
        showView(mFirstShowPage, mInitBundle, true);
    }


    /**
     * Subclass hook; the default wraps the inflater's existing factory in a ThemeInflaterFactory.
     */
    public ThemeInflaterFactory createFactory(LayoutInflater.Factory factory) {
        return new ThemeInflaterFactory(factory);
    }

    //通过反射关闭 decor view 的自动填充
    private void disableAutoFillImport() {
        // setImportantForAutofill exists only from Android O, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Window window = getWindow();
                View decorView = window.getDecorView();
                Method method = View.class.getDeclaredMethod("setImportantForAutofill", int.class);
                method.setAccessible(true);
                int NO_IMPORTANT_FOR_AUTOFILL = 0x8; // View#IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
                method.invoke(decorView, NO_IMPORTANT_FOR_AUTOFILL);
            } catch (Exception e) {
                // A reflection failure is only printed, and the activity keeps going with autofill
                // settings unchanged.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Hook that receives the raw intent extras, possibly null, before language and pages are set
     * up; it does nothing by default.
     */
    public void initBundle(Bundle bundle) {
    }

    /**
     * 获取界面中用于整体显示的string，读取失败则设置为中文
     */
    private void setLanguage() {
        // Fallback that is kept when the resource lookup throws.
        String language = "zh_CN";
        try {
            language = ViewThemer.getResourceString(this, ResourceIds3.StringIds.quc_lang);
        } catch (Exception e) {
        }
        AppConfig2.setLanguage(language);
    }

    public void onSetContentView() {
        // The container fills the whole window.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setContentView(mContainer, params);
    }

    /**
     * Null until onCreate has called createContainer.
     */
    public FrameLayout getContainer() {
        return mContainer;
    }

    /**
     * 获取AppViewActivity中用于添加界面View的ViewGroup
     */
    public FrameLayout createContainer() {
        return new FrameLayout(this);
    }

    /**
     * 初始化各类参数
     */
    private void initLocalParams() {
        // Fresh stack and maps for each activity instance; showView and onDestroy expect them to
        // be non-null.
        mPageStacks = new Stack<>();
        mInitViews = new HashMap<>();
        mViewPresenters = new HashMap<>();
        mViewRequestCode = new HashMap<>();
        mParams = new HashMap<>();
        mInflater = LayoutInflater.from(this);

        // Hands the subclass's dialog and loading view classes to the shared helper singletons,
        // which build dialogs from these classes.
        DoingDialogHelper.getInstance().setDoingViewClass(createDoingDialog());
        ErrorDialogHelper.getInstance().setDialogClass(createErrorDialog());
        InfoDialogHelper.getInstance().setDialogClass(createPromptDialog());
        // With the default createToast, a null interceptor is set.
        ToastManager.getInstance().setInterceptor(createToast());

        mJump = createJumpManager();

        // Created only once per instance, so pending result slots are not dropped if this runs
        // again.
        if (null == mPendingViewActivityResults) {
            mPendingViewActivityResults = new HashMap<>();
            mNextCandidateRequestIndex = 0;
        }
    }

    protected ToastInterceptor createToast() {
        return null;
    }

    public abstract Class<? extends LoadingView2> createDoingDialog();

    public abstract Class<? extends ErrorDialogView> createErrorDialog();

    public abstract Class<? extends DialogView> createPromptDialog();

    /**
     * The navigator given to every page and every presenter created afterwards.
     */
    public abstract PageNavigator createJumpManager();

    /**
     * 初始化所有页面的信息，把页面的key和页面的class添加到mAllPages里面
     */
    public abstract void initAllPages();

    /**
     * 往mAllPages中添加页面
     */
    public void addPage(String pageKey, Class<? extends BasePage> pageClass) {
        // A second call with the same key replaces the earlier class.
        mAllPages.put(pageKey, pageClass);
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        try {
            // With null extras, getString throws and the catch keeps the default; a missing key
            // returns null, which the check below turns back into the login view.
            mFirstShowPage = mInitBundle.getString("qihoo_account_first_page");
        } catch (Exception e) {
        }

        if (TextUtils.isEmpty(mFirstShowPage)) {
            mFirstShowPage = "qihoo_account_login_view";
        }
    }

    /**
     * 获取第一个需要显示的页面
     */
    public String getFirstShowPage() {
        return mFirstShowPage;
    }

    /**
     * 显示界面
     */
    public void showView(String pageKey, Bundle bundle) {
        // Pushes onto the existing stack and expects no result.
        showView(pageKey, bundle, false);
    }

    /**
     * 显示界面，createNew为true时先清空各类界面栈
     */
    public void showView(String pageKey, Bundle bundle, boolean createNew) {
        //如果需要创建新的Page, 清空所有的，重置mInitView和页面堆栈mPageStack
        if (createNew) {
            // Pops from the top down, giving each presenter onStop then onDestroy, so the new page
            // starts at index 0 and is marked as the first page.
            while (!mPageStacks.isEmpty()) {
                //从页面栈中取出顶部页面 并删除
                String lastKey = mPageStacks.pop();
                //需要移除所有页面 页面删除的时候不能调用 backView
                ArrayList<BasePresenter> presenters = mViewPresenters.get(lastKey);
                if (presenters != null) {
                    for (BasePresenter presenter : presenters) {
                        presenter.onStop();
                        presenter.onDestroy();
                    }
                }
            }

            mInitViews.clear();
            mViewPresenters.clear();

            mParams.clear();
            mViewRequestCode.clear();
        }

        // Integer.MIN_VALUE means no request code; saveCurrentPage then stores none, and backView
        // delivers no result for this page.
        showViewWithResult(pageKey, bundle, Integer.MIN_VALUE);
    }

    /**
     * 跳转到新的页面,并需要返回数据
     */
    public void showViewWithResult(String pageKey, Bundle bundle, int requestCode) {
        AccountActivityHelper.prepareViewSwitch(this);

        // Stack depth becomes the new page's index; for example, with two pages already shown the
        // new page gets index 2.
        int lastSize = mPageStacks.size();
        BasePage page = initializeFragment(pageKey, lastSize);
        //设置是否为第一个界面
        if (mPageStacks.isEmpty()) {
            // A page pushed onto an empty stack is the first page, which after createNew includes
            // any page shown that way.
            page.setFirstPage(true);
        } else {
            page.setFirstPage(false);
        }

        // The merged bundle goes to the page and its presenters. mParams keeps only the caller's
        // bundle, which backView later merges again before passing it to onCreateView.
        Bundle savedInstanceState = getSavedInstanceState(bundle);
        // The page and its presenters receive the merged bundle, so intent extras override the
        // caller's values on the same key.
        View pageView = page.onCreateView(mInflater, mContainer, savedInstanceState);
        //保存最后一次设置的参数
        mParams.put(page.generateCurrentKey(), bundle);

        // When the page returns no view, the switch stops here: the old page stays on top and no
        // lifecycle calls are made.
        if (pageView != null) {
            //执行当前场景presenter的onStop
            execTopFragmentOnStop();
            //添加新的FragmentView
            mContainer.addView(pageView);
            //开启切屏动画
            viewInAnimation(pageView);
            //执行新添加界面的presenter的onCreate和onResume
            execCurrentFragmentOnCreateAndOnResume(page, savedInstanceState);
            // 将View(key)添加到缓存中
            saveCurrentPage(page, requestCode);
        }
    }

    /**
     * 执行FragmentView上的presenter的onStop方法
     */
    private void execTopFragmentOnStop() {
        // Stops only the presenters of the page being covered; they are not destroyed, because
        // backView resumes them later.
        if (!mPageStacks.isEmpty()) {
            String topKey = mPageStacks.peek();
            ArrayList<BasePresenter> presenters = mViewPresenters.get(topKey);
            if (presenters != null) {
                for (BasePresenter presenter : presenters) {
                    presenter.onStop();
                }
            }
        }
    }

    /**
     * 执行FragmentView上的presenter的onStop和onDestroy方法
     */
    private Integer execTopFragmentOnStopAndOnDestroy() {
        // Caller must ensure the stack is non-empty; backView only calls this with at least two
        // pages.
        String lastKey = mPageStacks.pop();

        ArrayList<BasePresenter> presenters = mViewPresenters.get(lastKey);
        if (presenters != null) {
            // Every presenter is stopped before any of them is destroyed.
            for (BasePresenter presenter : presenters) {
                presenter.onStop();
            }
        }
        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                presenter.onDestroy();
            }
        }
        mInitViews.remove(lastKey);
        mParams.remove(lastKey);
        mViewPresenters.remove(lastKey);
        // Null when the page was opened without a request code, which tells backView to skip
        // result delivery.
        Integer requestCode = mViewRequestCode.get(lastKey);
        mViewRequestCode.remove(lastKey);

        return requestCode;
    }

    /**
     * 执行新界面的presenter的onCreate和onResume方法
     */
    private void execCurrentFragmentOnCreateAndOnResume(BasePage page, Bundle savedState) {
        ArrayList<BasePresenter> presenters = mViewPresenters.get(page.generateCurrentKey());
        if (presenters != null) {
            for (BasePresenter presenter : presenters) {
                // Each presenter gets onCreate then onResume before the next presenter starts, in
                // annotation order.
                presenter.onCreate(savedState);
                presenter.onResume();
            }
        }
    }

    /**
     * 将View(key)添加到缓存中
     */
    private void saveCurrentPage(BasePage view, int requestCode) {
        String key = view.generateCurrentKey();
        mInitViews.put(key, view);
        mPageStacks.add(key);
        // The sentinel check keeps mViewRequestCode free of pages that expect no result.
        if (requestCode != Integer.MIN_VALUE) {
            mViewRequestCode.put(key, requestCode);
        }
    }

    /**
     * 根据key初始化相关界面
     */
    private BasePage initializeFragment(String key, int index) {
        // Looks up a cached instance under the key joined with the index, for example
        // "qihoo_account_login_view" at depth 0 gives "qihoo_account_login_view0"; otherwise a new
        // instance is built.
        BasePage page = mInitViews.get(key + index);
        if (page == null) {
            Class<? extends BasePage> anPage = mAllPages.get(key);
            if (anPage == null) {
                throw new IllegalArgumentException("Not exist page with key:" + key + ", you must add it in method initAllPages().");
            }

            try {
                // Needs a public no-argument constructor; this catch also wraps failures from
                // presenter creation, reporting them under the page class name.
                page = anPage.newInstance();
                page.setJump(mJump);
                page.setActivity(this);
                page.mKey = key;
                page.mIndex = index;

                initPresenters(page);
            } catch (Exception e) {
                throw new IllegalArgumentException("can not instance of " + anPage.getName());
            }
        }

        return page;
    }

    /**
     * 初始化presenter并添加的当前显示view的presenter集合里面
     */
    private void initPresenters(BasePage page) throws IllegalAccessException, InstantiationException {
        String key = page.generateCurrentKey();
        ArrayList<BasePresenter> presenters = mViewPresenters.get(page.generateCurrentKey());
        if (presenters == null) {
            presenters = new ArrayList<>();
        }
        // Clearing the reused list makes a re-created page start with only the presenters built
        // below.
        presenters.clear();

        mViewPresenters.put(key, presenters);

        // pageClasses lists the presenter types; each one is instantiated fresh and wired to this
        // activity, the page and the navigator, in array order.
        PageRegistration registration = page.getClass().getAnnotation(PageRegistration.class);
        if (registration == null) {
            return;
        }

        Class[] classes = registration.pageClasses();
        if (classes == null) {
            return;
        }

        for (Class presenterClass : classes) {
            // Each listed class must extend BasePresenter and have a no-argument constructor, or
            // the cast or newInstance fails.
            BasePresenter presenter = (BasePresenter) presenterClass.newInstance();
            presenter.setActivity(this);
            presenter.setView(page);
            presenter.setJumpManager(mJump);

            presenters.add(presenter);
        }
    }

    /**
     * 在这里首先判断是否在初始化第一个界面，第二次之后需要开启动画显示界面
     */
    private void viewInAnimation(final View view) {
        // The first page appears without animation; later pages slide in from the right while the
        // old view slides out to the left.
        if (mCurrentShowView == null) {
            mCurrentShowView = view;
            endShowView();
        } else {
            onAnimationStart();
            Animation inAnimation = AnimationUtils.loadAnimation(this, ResourceIds3.AnimIds.slide_from_right);
            final Animation outAnimation = AnimationUtils.loadAnimation(this, ResourceIds3.AnimIds.slide_to_left);
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The old view leaves the container only when the incoming animation ends, so
                    // both views are attached during the transition.
                    mCurrentShowView.clearAnimation();
                    mContainer.removeView(mCurrentShowView);
                    mCurrentShowView = view;
                    //动画结束
                    endShowView();
                    AppViewActivity.this.onAnimationEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(inAnimation);
            mCurrentShowView.startAnimation(outAnimation);
        }
    }

    /**
     * Runs when an animated switch begins; the first page, shown without animation, does not
     * trigger it.
     */
    public void onAnimationStart() {
    }

    public void onAnimationEnd() {
    }

    /**
     * Called each time a view becomes current, including the first one, which has no animation.
     */
    public void endShowView() {
    }

    /**
     * 返回上一级界面
     */
    public void backView() {
        // Result code 0 with no data.
        backView(0, null);
    }

    /**
     * Mirror of viewInAnimation for going back: the revealed view slides in from the left and the
     * current one slides out to the right.
     */
    private void viewOutAnimation(final View view) {
        if (mCurrentShowView == null) {
            mCurrentShowView = view;
            endShowView();
        } else {
            onAnimationStart();
            Animation inAnimation = AnimationUtils.loadAnimation(this, ResourceIds3.AnimIds.slide_from_left);
            final Animation outAnimation = AnimationUtils.loadAnimation(this, ResourceIds3.AnimIds.slide_to_right);
            inAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mCurrentShowView.clearAnimation();
                    mContainer.removeView(mCurrentShowView);
                    mCurrentShowView = view;
                    //动画结束
                    endShowView();
                    AppViewActivity.this.onAnimationEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(inAnimation);
            mCurrentShowView.startAnimation(outAnimation);
        }
    }

    private Bundle getSavedInstanceState(Bundle bundle) {
        // Always returns a new non-null bundle; for example, caller "phone"="1" with extras
        // "phone"="2" yields "2".
        Bundle savedState = new Bundle();
        //设置保存参数
        if (bundle != null) {
            savedState.putAll(bundle);
        }
        //设置初始化mInitBundle中所有参数
        if (mInitBundle != null) {
            savedState.putAll(mInitBundle);
        }
        return savedState;
    }

    /**
     * 返回上一级界面,如果上一级界面为空则直接停止当前的activity
     */
    public void backView(int resultCode, Intent data) {
        // Called before every switch, the same as in showViewWithResult.
        AccountActivityHelper.prepareViewSwitch(this);
        //上一级界面不为空
        if (mPageStacks != null && mPageStacks.size() > 1) {
            //执行当前场景presenter的onStop和onDestroy
            Integer requestCode = execTopFragmentOnStopAndOnDestroy();
            //重绘界面
            String currentKey = mPageStacks.peek();
            // The revealed page is the cached instance, so its presenters keep their state and get
            // onResume without a new onCreate.
            BasePage page = mInitViews.get(currentKey);
            // The revealed page gets onResume but not onCreate. Its view is rebuilt from the
            // same merged bundle it got first.
            View pageView = page.onCreateView(mInflater, mContainer, getSavedInstanceState(mParams.get(currentKey)));
            //添加新的FragmentView
            mContainer.addView(pageView);
            //开启切屏动画
            viewOutAnimation(pageView);
            //执行新添加界面的presenter的onResume
            ArrayList<BasePresenter> presenters = mViewPresenters.get(currentKey);
            // Each presenter is resumed, then gets the popped page's result when that page was
            // opened with a request code.
            if (presenters != null) {
                for (BasePresenter presenter : presenters) {
                    presenter.onResume();

                    if (requestCode != null) {
                        presenter.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }

            // The activity's own onActivityResult gets the raw code; a code below 65536 shifts to
            // 0 there and goes to the session manager and super.
            if (requestCode != null) {
                //回调Activity的onActivityResult方法
                onActivityResult(requestCode, resultCode, data);
            }
        } else {
            // With one page or none, the activity finishes and returns the result instead.
            existForBack(resultCode, data);
        }
    }

    /**
     * 直接关闭当前界面
     */
    public void existForBack() {
        // 0 is Activity.RESULT_CANCELED.
        existForBack(0, null);
    }

    /**
     * 直接关闭当前界面并回调onActivityResult
     */
    public void existForBack(int resultCode, Intent data) {
        // The result is set before finish so that it reaches the caller.
        setResult(resultCode, data);
        finish();
        // Runs after finish(), where a subclass can call overridePendingTransition.
        setPendingTransition();
    }

    public void setPendingTransition() {

    }

    public void startActivityForView(BasePresenter presenter, Intent intent, int requestCode) {
        // -1 passes through unchanged, so no slot is reserved and no result is routed to a
        // presenter.
        if (requestCode == -1) {
            startActivityForResult(intent, requestCode);
        } else {

            int requestIndex = allocateRequestIndex(presenter);
            // Example: slot 0 with code 7 gives (1 << 16) + 7 = 65543; only the low 16 bits of the
            // code survive, so 70000 becomes 4464.
            startActivityForResult(intent, ((requestIndex + 1) << 16) + (requestCode & 0xffff));
        }
    }

    private int allocateRequestIndex(BasePresenter presenter) {
        // Sanity check that we havent exhausted the request index space.
        if (mPendingViewActivityResults.size() >= MAX_NUM_PENDING_VIEW_ACTIVITY_RESULTS) {
            throw new IllegalStateException("Too many pending Fragment activity results.");
        }

        // Find an unallocated request index in the mPendingViewActivityResults map.
        while (mPendingViewActivityResults.containsKey(mNextCandidateRequestIndex)) {
            // The size check above guarantees a free slot, so this scan ends.
            mNextCandidateRequestIndex =
                    (mNextCandidateRequestIndex + 1) % MAX_NUM_PENDING_VIEW_ACTIVITY_RESULTS;
        }

        int requestIndex = mNextCandidateRequestIndex;
        mPendingViewActivityResults.put(requestIndex, presenter);
        // Advances past the slot just used, so the next allocation starts its search after it.
        mNextCandidateRequestIndex =
                (mNextCandidateRequestIndex + 1) % MAX_NUM_PENDING_VIEW_ACTIVITY_RESULTS;

        return requestIndex;
    }

    @Override
    public void onBackPressed() {
        //如果是第一个界面,直接退出界面,否则，将栈中的内容往上退
        String key = null;
        try {
            // Stack.peek throws on an empty stack; the catch leaves key null and falls through to
            // backView.
            key = mPageStacks.peek();
        } catch (Exception e) {
        }

        if (!TextUtils.isEmpty(key)) {
            ArrayList<BasePresenter> presenters = mViewPresenters.get(key);
            if (presenters != null) {
                for (BasePresenter presenter : presenters) {
                    // The first presenter that returns true consumes the press, and later
                    // presenters are not asked.
                    if (presenter.onBackPress()) {
                        return;
                    }
                }
            }
        }

        backView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: 65543 >> 16 = 1, which is slot 0; codes from plain activity calls below 65536
        // give 0.
        int requestIndex = requestCode >> 16;
        if (requestIndex != 0) {
            int index = requestIndex - 1;
            BasePresenter presenter = mPendingViewActivityResults.get(index);

            // Freeing the slot lets allocateRequestIndex reuse it.
            mPendingViewActivityResults.remove(index);

            if (presenter == null) {
                // A result for an empty slot is logged and dropped.
                Log.w(TAG, "Activity result delivered for unknown Fragment.");
            } else {

                int activityRequestCode = requestCode & 0xffff;

                presenter.onActivityResult(activityRequestCode, resultCode, data);
            }
        } else {
            //activity获得startActivityForResult的结果
            AccountSessionManager.get(getApplicationContext()).onActivityResult(requestCode, resultCode, data);
            // Only codes without a presenter slot reach the session manager and the base Activity.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Every finish notifies the session manager, including those from existForBack and the
        // success handlers.
        AccountSessionManager.get(getApplicationContext()).onFinish();
        super.finish();
    }

    @Override
    public void onDestroy() {
        //需要移除所有页面
        while (!mPageStacks.isEmpty()) {
            //所有页面不能调用 backView()， 需要移除生命周期
            String lastKey = mPageStacks.pop();

            // Each remaining page is stopped and destroyed from the top down, without animations
            // or result delivery.
            ArrayList<BasePresenter> presenters = mViewPresenters.get(lastKey);
            if (presenters != null) {
                for (BasePresenter presenter : presenters) {
                    presenter.onStop();
                    presenter.onDestroy();
                }
            }
        }

        this.mInitViews.clear();

        this.mViewPresenters.clear();

        this.mParams.clear();

        this.mViewRequestCode.clear();

        // Country defaults are saved on each destroy.
        CountryPrefs.saveDefaultCountry(this);

        super.onDestroy();
    }

    /**
     * Returns the account built from the token under the "data" extra with RESULT_OK, then closes
     * the flow.
     */
    public void handleLoginSuccess(TokenInfo info) {
        Intent data = new Intent();
        data.putExtra("data", info.toQihooAccount());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Same result shape as a login, used after registration.
     */
    public void handleRegisterSuccess(TokenInfo info) {
        Intent data = new Intent();
        data.putExtra("data", info.toQihooAccount());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
