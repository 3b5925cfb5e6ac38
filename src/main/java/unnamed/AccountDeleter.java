/*
 * Declares an account deletion contract whose Boolean outcome is delivered through a generic
 * callback.
 */
package unnamed;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

public interface AccountDeleter {
    void deleteAccounts(Context context, QihooAccount account, ResultCallback<Boolean> deleteResultCallback);

    public interface ResultCallback<T> {
        void onResult(T t);
    }
}
