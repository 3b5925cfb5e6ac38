package com.qihoo.magic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of installable apps on the add-app screen.
 */
public class TransportContactListView extends ListView {

    public TransportContactListView(Context context) {
        super(context);
    }

    public TransportContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransportContactListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
