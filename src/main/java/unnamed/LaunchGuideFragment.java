/*
 * Inflates a static guide layout and calls loadContent once the view has been posted to its
 * message queue. On destroy it replaces the view's anim_token tag.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo.magicmutiple.R;

/**
 * [启动界面]引导页
 *
 */
public class LaunchGuideFragment extends BaseFragment {
    
    private View guideView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        guideView = inflater.inflate(R.layout.layout_main_launch_guide1, container, false);
        
        // Posting defers loadContent until after the current layout pass is queued.
        guideView.post(new Runnable() {
            @Override
            public void run() {
                loadContent();
            }
        });
        
        return guideView;
    }
    
    @Override
    public void onDestroyView() {
        // A fresh Object under anim_token differs from any tag value stored earlier.
        guideView.setTag(R.id.anim_token, new Object());
        
        super.onDestroyView();
    }
    
    @Override
    public void loadContent() {
    }
}
