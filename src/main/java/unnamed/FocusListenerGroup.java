/*
 * Fans one focus change out to several listeners kept in a HashSet. Adding the same listener twice
 * registers it once, and the call order is unspecified.
 */
package unnamed;

import android.view.View;

import java.util.HashSet;

public class FocusListenerGroup implements View.OnFocusChangeListener {

    private HashSet<View.OnFocusChangeListener> listeners = new HashSet<View.OnFocusChangeListener>();

    public void addListener(View.OnFocusChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        for (View.OnFocusChangeListener listener : listeners) {
            listener.onFocusChange(v, hasFocus);
        }
    }
}
