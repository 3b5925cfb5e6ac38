/*
 * Hosts the app-picking list in a fragment and closes itself when a choice is made, the back arrow
 * or the add button is tapped, or the system back key is pressed. onCreate sets the layout and
 * immersive status bar, then initViews wires the clicks, registers one BroadcastReceiver for both
 * system package broadcasts and MSPluginManager plugin broadcasts, and adds the list fragment.
 * Each received event is passed to that fragment as an action and package name. The receiver is
 * unregistered in onDestroy.
 */
package com.qihoo.magic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.magic.core.DockerFragmentActivity;
import com.qihoo.magicmutiple.R;
import com.qihoo.lanrovex.MSPluginManager;

import unnamed.AddAppFragment;
import unnamed.DisplayUtils;
import unnamed.Environment2;

public class AddAnimationActivity extends DockerFragmentActivity implements View.OnClickListener {
    private static final String TAG = AddAnimationActivity.class.getSimpleName();
    private static final boolean debug = Environment2.debug;
    
    private static final Long animationDuration = 350L;
    
    private FrameLayout addButtonLayout;
    private FrameLayout packageListLayout;

    public abstract static class AddAnimationFragment extends Fragment {}

    private Long lastTime = 0L;
    
    /**
     * Holds the boolean extra "from_float" of the launching intent; it stays false when the intent
     * is null or the extra is absent.
     */
    public boolean fromFloat = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_ani_main);

        DisplayUtils.applyImmersive(this);
        DisplayUtils.setImmersiveColor(this, getResources().getColor(R.color.status_bar_color_purple));

        initViews();

        // Only the intent that created the activity is read here.
        readFromFloatExtra(getIntent());

    }

    private void readFromFloatExtra(Intent intent) {
        if (intent != null) {
            fromFloat = intent.getBooleanExtra("from_float", false);
        }
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_region:
                finish();
                break;
            case R.id.add_button_layout:
                close();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws if the receiver is not registered; catching Throwable makes
        // sure super.onDestroy() still runs, and the error is logged only when debug is on.
        try {
            unregisterReceiver(packageReceiver);
        } catch (Throwable e) {
            if (debug) Log.e(TAG, "", e);
        }
        super.onDestroy();
    }
    
    private AddAppFragment packageListFragment;
    
    private void initViews() {
        findViewById(R.id.back_region).setOnClickListener(this); //返回

        addButtonLayout = (FrameLayout)findViewById(R.id.add_button_layout);
        packageListLayout = (FrameLayout)findViewById(R.id.add_package_list);

        // After a configuration change or restore, the fragment manager already holds the list
        // under the tag "add". Reusing it and skipping the add transaction keeps a second copy
        // from being stacked in the container.
        packageListFragment = (AddAppFragment) getSupportFragmentManager().findFragmentByTag("add");
        boolean restored = packageListFragment != null;

        if (packageListFragment == null) {
            packageListFragment = new AddAppFragment();
        }
        
        addButtonLayout.setOnClickListener(this);
        
        // Runs on every onCreate and is paired with the unregister call in onDestroy.
        registerPackageReceiver();
        if (!restored) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.add_package_list, packageListFragment, "add");
            transaction.commit();
        }
    }

    /**
     * The single exit route: the add button, the back key and both fragment callbacks below all
     * end here.
     */
    public void close() {
        finish();
    }

    /** AddAppFragment: an app was chosen and the result set. */
    public void onAppAdded() {
        close();
    }

    /** AddPackageFragment: a package was chosen and the result set. */
    public void finishWithAnimation() {
        close();
    }
    
    private void registerPackageReceiver() {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so a filter with no data scheme would not match
        // them.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        IntentFilter pluginFilter = new IntentFilter();
        pluginFilter.addAction(MSPluginManager.ACTION_PACKAGE_ADDED);
        pluginFilter.addAction(MSPluginManager.ACTION_PACKAGE_REMOVED);
        pluginFilter.addDataScheme("package");
        // From TIRAMISU on, the plugin actions are registered with RECEIVER_NOT_EXPORTED, so only
        // this app's uid or the system can deliver them. Older releases have no export flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(packageReceiver, pluginFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(packageReceiver, pluginFilter);
        }
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                // The package name is the scheme-specific part of the data URI; for example,
                // package:com.example.app gives com.example.app.
                String packageName = intent.getData().getSchemeSpecificPart();
                // The fragment may not have been created yet, so events that arrive before that
                // are dropped.
                if (packageListFragment != null) {
                    packageListFragment.onPackageEvent(action, packageName);
                }
            }
        }
    };
    
    @Override
    public void onBackPressed() {
        close();
    }
    
}
