/*
 * A LayoutInflater.Factory that themes views as they are inflated. For each tag it first asks the
 * wrapped factory. If that gives no view and a helper is registered for the exact tag name, the
 * helper creates one. Any registered helper then runs updateView on the view, and exceptions are
 * ignored so theming cannot break inflation. Returning null leaves the inflater to build the view
 * itself.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo360.accounts.ui.base.factory.AutoCompleteTextViewHelper;
import com.qihoo360.accounts.ui.base.factory.ButtonHelper;
import com.qihoo360.accounts.ui.base.factory.CheckBoxHelper;
import com.qihoo360.accounts.ui.base.factory.EditTextHelper;
import com.qihoo360.accounts.ui.base.factory.ImageViewHelper;
import com.qihoo360.accounts.ui.base.factory.LinearLayoutHelper;
import com.qihoo360.accounts.ui.base.factory.ListViewHelper;
import com.qihoo360.accounts.ui.base.factory.ProgressBarHelper;
import com.qihoo360.accounts.ui.base.factory.RelativeLayoutHelper;
import com.qihoo360.accounts.ui.base.factory.TextViewHelper;
import com.qihoo360.accounts.ui.base.factory.ViewHelper;

import java.util.HashMap;
import java.util.Map;

public class ThemeInflaterFactory implements LayoutInflater.Factory {

    private LayoutInflater.Factory delegate;
    /**
     * Keyed by the tag name exactly as the inflater passes it, so a fully qualified tag matches
     * only if it was added under that full name.
     */
    private Map<String, AttributeViewBase> helpers;

    public ThemeInflaterFactory(LayoutInflater.Factory delegate) {
        this.delegate = delegate;

        helpers = new HashMap<>();

        helpers.put("RelativeLayout", new RelativeLayoutHelper());
        helpers.put("LinearLayout", new LinearLayoutHelper());
        helpers.put("TextView", new TextViewHelper());
        helpers.put("Button", new ButtonHelper());
        helpers.put("View", new ViewHelper());
        helpers.put("CheckBox", new CheckBoxHelper());
        helpers.put("ImageView", new ImageViewHelper());
        helpers.put("ProgressBar", new ProgressBarHelper());
        helpers.put("EditText", new EditTextHelper());
        helpers.put("AutoCompleteTextView", new AutoCompleteTextViewHelper());
        helpers.put("ListView", new ListViewHelper());
    }

    /**
     * Adds or replaces the helper for a tag, so a built-in helper can be overridden.
     */
    public void addHelper(String tag, AttributeViewBase base) {
        helpers.put(tag, base);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = null;
        if (delegate != null) {
            view = delegate.onCreateView(name, context, attrs);
        }

        // The helper also restyles views the delegate created, not only the ones it creates
        // itself.
        AttributeViewBase helper = helpers.get(name);
        if (view == null && helper != null) {
            view = helper.createView(context, attrs);
        }

        if (helper != null) {
            try {
                helper.updateView(view, context, attrs);
            } catch (Exception e) {
            }
        }

        return view;
    }
}
