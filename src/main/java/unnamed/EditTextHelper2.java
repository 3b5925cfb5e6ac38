/*
 * Static helpers that wire EditText behaviour: a clear button that tracks text and focus, focus
 * listeners combined through a FocusListenerGroup, cursor placement, and Enter-key navigation
 * across a chain of InputItem fields. bindClearButton layers a focus rule on top of
 * bindClearAction's text rule. Both rules set the same view's visibility, so whichever fires last
 * wins. The Enter chain is set up by recursion over the inputs, with one key listener per field.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

public class EditTextHelper2 {

    public static void bindClearButton(final Context context,
                                       final EditText editText,
                                       final View clearView) {

        // The button stays hidden until the field has both focus and text; the two listeners below
        // take over from here.
        clearView.setVisibility(View.GONE);

        addFocusListener(editText, new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    // Gaining focus with text such as "abc" shows the button. An empty field, or
                    // losing focus, hides it.
                    if (TextUtils.isEmpty(editText.getText().toString())) {
                        clearView.setVisibility(View.GONE);
                    } else {
                        clearView.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearView.setVisibility(View.GONE);
                }
            }
        });

        // Passes no action, so a click only clears the field, refocuses it and shows the keyboard.
        bindClearAction(context, editText, clearView, null);
    }

    public static void addFocusListener(EditText editText, View.OnFocusChangeListener listener) {

        // An existing listener that is not a group is replaced rather than wrapped, so it stops
        // receiving focus changes.
        View.OnFocusChangeListener focusChangeListener = editText.getOnFocusChangeListener();

        if (focusChangeListener != null && focusChangeListener instanceof FocusListenerGroup) {
            ((FocusListenerGroup) focusChangeListener).addListener(listener);
        } else {
            FocusListenerGroup group = new FocusListenerGroup();
            group.addListener(listener);
            editText.setOnFocusChangeListener(group);
        }
    }

    public static void bindClearAction(final Context context,
                                       final EditText editText,
                                       final View clearView,
                                       final Action action) {

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText(null) from the click handler, which
                // hides the button again.
                if (s.toString().length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    clearView.setVisibility(View.GONE);
                }
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (action != null) {
                    // The action runs before the text is cleared, so it can still read the old
                    // value.
                    action.execute();
                }
                editText.setText(null);
                requestViewFocus(editText);
                AccountActivityHelper.showKeyboard(context, editText);
            }
        });
    }

    public static void moveCursorToEnd(EditText editText) {

        if (editText != null) {

            // Empty text skips setSelection. With "abcd", the cursor goes to position 4.
            if (!TextUtils.isEmpty(editText.getText().toString())) {
                editText.setSelection(editText.getText().toString().length());
            }
        }
    }

    public static void setupEnterNavigation(Activity activity, Action action, InputItem... inputs) {
        bindEnterNavigation(activity, action, 0, inputs);
    }

    // Enter moves focus to the next visible input; after the last one it hides the keyboard and runs the action.
    private static void bindEnterNavigation(final Activity activity,
                                            final Action action,
                                            final int index,
                                            final InputItem... inputs) {

        // Recursion stops when index reaches inputs.length, and an empty array binds nothing. Each
        // call replaces that field's existing key listener.
        if (index < inputs.length && inputs.length > 0) {
            inputs[index].getInputEditText().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consume = false;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            // Both the down and up Enter events are consumed, so the field never
                            // sees Enter. Only ACTION_DOWN acts, so one press moves focus once.
                            consume = true;

                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                boolean nextFocused = false;

                                for (int i = index + 1; i < inputs.length && !nextFocused; i++) {
                                    InputItem nextInput = inputs[i];

                                    // Skips fields that are hidden or not yet measured. With
                                    // inputs A, B (hidden) and C, Enter in A focuses C.
                                    if (nextInput.isVisible() && nextInput.getInputEditText().getMeasuredHeight() > 0) {
                                        nextInput.showKeyBoard();
                                        nextFocused = true;
                                    }
                                }

                                // No later usable field exists, so this is treated as the last
                                // one: the keyboard is hidden and the action submits.
                                if (!nextFocused) {
                                    AccountActivityHelper.hideKeyboard(activity);
                                    if (action != null) {
                                        action.execute();
                                    }
                                }
                            }
                            break;
                    }

                    return consume;
                }
            });

            bindEnterNavigation(activity, action, index + 1, inputs);
        }
    }

    public static void requestViewFocus(View view) {

        if (view != null) {
            // Setting both focusable flags first lets requestFocus succeed on a view that was not
            // focusable before.
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.requestFocusFromTouch();
        }
    }

    public interface Action {
        void execute();
    }
}
