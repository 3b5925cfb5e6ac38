package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public abstract class BaseFragment extends Fragment {
    /**
     * load the content, must be defined by children
     */
    public abstract void loadContent();

    /**
     * show this Fragment within the giving FragmentManager
     * @param fm        the FragmentManager instance
     * @param tag       a unique tag
     */
    public void showIn(FragmentManager fm, String tag) {
        // Replaces whatever fragment occupies the activity's content view, within a single
        // transaction.
        FragmentTransaction ft = fm.beginTransaction();
        final Fragment fragment = fm.findFragmentById(android.R.id.content);
        if (fragment != null) {
            ft.remove(fragment);
        }
        ft.add(android.R.id.content, this, tag);
        // State loss is allowed, so the commit does not throw after onSaveInstanceState. The
        // change may be lost if the activity is later restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * callback when the Fragment is being shown
     */
    public void onShowing() {

    }

    /**
     * callback when the Fragment is being hidden
     */
    public void onHiding() {

    }
}
