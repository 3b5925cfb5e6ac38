/*
 * Base class for a single input row. Subclasses supply the resource ids of the EditText and its
 * surrounding layout, and the constructor looks both up under the root view. Tapping anywhere in
 * the layout focuses the field and opens the keyboard. Visibility is read and set on the layout
 * rather than on the field.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public abstract class InputItem {

    public View mRootView, mInputLayout;
    public EditText mInputEditText;
    public BasePage mViewFragment;

    public InputItem(BasePage viewFragment, View rootView) {
        mViewFragment = viewFragment;
        mRootView = rootView;

        // Called from the constructor before subclass fields are initialized, so the id getters
        // must not depend on those fields.
        initView();
    }

    public void initView() {
        mInputEditText = (EditText) mRootView.findViewById(getInputEditTextResId());
        mInputLayout = mRootView.findViewById(getInputLayoutResId());

        mInputLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    EditTextHelper2.requestViewFocus(mInputEditText);
                    AccountActivityHelper.showKeyboard(mViewFragment.getAppViewActivity(), mInputEditText);
                }

                // Returns true for every event, so the layout consumes all touches; only the
                // finger lift acts.
                return true;
            }
        });
    }

    public abstract int getInputEditTextResId();

    public abstract int getInputLayoutResId();

    public String getInputValue() {
        // The value is trimmed, so "  abc " reads as "abc".
        return mInputEditText.getText().toString().trim();
    }

    public void setInputValue(String value) {
        mInputEditText.setText(value);
    }

    public boolean isVisible() {
        return mInputLayout.getVisibility() == View.VISIBLE;
    }

    public void setVisibility(int visibility) {
        mInputLayout.setVisibility(visibility);
    }

    public EditText getInputEditText() {
        return mInputEditText;
    }

    public void showKeyBoard() {
        setViewFocus(mInputEditText);
        AccountActivityHelper.showKeyboard(mViewFragment.getAppViewActivity(), mInputEditText);
        // Keeps the cursor at the end of any existing text after the keyboard opens.
        inputSelectionEnd();
    }

    public void inputSelectionEnd() {
        mInputEditText.setSelection(mInputEditText.getText().toString().length());
    }

    public static void setViewFocus(View view) {
        if (view != null) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();
        }
    }
}
