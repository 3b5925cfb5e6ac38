/*
 * A LinearLayout that inflates the chargeactivity_leftview layout into itself when it is
 * constructed and does nothing else.
 */
package unnamed;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 左边视图
 */
public class LeftView extends LinearLayout {
    private static final String TAG = LeftView.class.getSimpleName();

    public LeftView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), ResourceIds4.Layouts.chargeactivity_leftview, this);
    }
}
