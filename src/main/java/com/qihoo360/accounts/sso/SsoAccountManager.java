/*
 * Reads, adds and removes accounts in the SSO store on background threads, retrying each call up
 * to mMaxGetAccountsCount times with a mSleepWateTime pause, and posts results to mHandler. The
 * Context overloads obtain their own QihooSsoAPI and release it once the work ends, while the
 * getAccounts overload taking a QihooSsoAPI leaves release to its caller. A read or delete that
 * still fails after the last attempt reports null or false.
 */
package com.qihoo360.accounts.sso;

import android.content.Context;
import android.os.Handler;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;

import unnamed.AccountDeleter;

public class SsoAccountManager implements AccountDeleter {

    /**
     * With the 1000 ms pause, a call that keeps failing ends after about five seconds: getAccounts
     * and addAccounts sleep after each failure, deleteAccounts before each attempt.
     */
    private int mMaxGetAccountsCount = 5;// 尝试请求次数
    private int mSleepWateTime = 1000;
    /**
     * Handler() binds to the Looper of the thread that constructs this object, so it must be built
     * on a thread with a Looper, and every callback runs on that thread.
     */
    private Handler mHandler = new Handler();

    public void getAccounts(final Context context, final ResultCallback<QihooAccount[]> listener) {
        final QihooSsoAPI ssoAPI = QihooSsoAPI.getInstance(context);
        getAccounts(ssoAPI, new ResultCallback<QihooAccount[]>() {

            @Override
            public void onResult(QihooAccount[] result) {
                // The API is released before the result is forwarded, whether the read found
                // accounts or gave up with null.
                ssoAPI.release();
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * Starts a new thread on each call; the listener is invoked without a null check on this path,
     * so callers must pass one.
     */
    public void getAccounts(QihooSsoAPI ssoAPI, final ResultCallback<QihooAccount[]> listener) {
        final QihooSsoAPI api = ssoAPI;
        new Thread(new Runnable() {

            @Override
            public void run() {
                realGetAccounts(api, 0, listener);
            }
        }).start();
    }

    private void realGetAccounts(final QihooSsoAPI api, int times,
            final ResultCallback<QihooAccount[]> listener) {
        // times counts attempts made: reads happen at 0 through 4, and the call with times equal
        // to 5 posts null, so at most five reads and six nested calls.
        if (times < mMaxGetAccountsCount) {
            times = times + 1;
            final QihooAccount[] result = api.getAccounts();
            if (result == null || result.length <= 0) {
                try {
                    Thread.sleep(mSleepWateTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                realGetAccounts(api, times, listener);
            } else {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onResult(result);
                    }
                });
            }
        } else {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onResult(null);
                }
            });
        }
    }

    public void addAccounts(final Context context, final QihooAccount account, final ResultCallback<Boolean> listener) {
        final QihooSsoAPI api = QihooSsoAPI.getInstance(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int times = 0;
                boolean flag = false;
                while (true) {
                    // The api created here is released once the loop ends, on either path.
                    if (times < mMaxGetAccountsCount && !flag) {
                        times = times + 1;
                        // On success flag becomes true, so the next pass of the loop takes the
                        // else branch, skips the false report and releases the API.
                        flag = api.attachAccount(account);
                        if (flag) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    listener.onResult(true);
                                }
                            });
                        } else {
                            try {
                                Thread.sleep(mSleepWateTime);
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        // After five failed attaches, false is posted only when a listener was
                        // given; either way the loop exits below.
                        if (!flag && listener != null) {
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    listener.onResult(false);
                                }
                            });
                        }
                        api.release();
                        break;
                    }
                }
            }
        }).start();
    }

    @Override
    public void deleteAccounts(final Context  context, final QihooAccount account,
                               final ResultCallback<Boolean> listener) {
        final QihooSsoAPI api = QihooSsoAPI.getInstance(context);
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                realDeleteAccounts(api, account, 0, new ResultCallback<Boolean>() {
                    
                    @Override
                    public void onResult(Boolean result) {
                        // As in getAccounts, release comes before forwarding, and a null listener
                        // is simply not called.
                        api.release();
                        if (listener != null) {
                            listener.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }

    private void realDeleteAccounts(final QihooSsoAPI api, final QihooAccount account, int times, 
                                    final ResultCallback<Boolean> listener) {
        if (times < mMaxGetAccountsCount) {
            // The wait comes before each attempt, so even a delete that succeeds at once reports
            // after about one second.
            try {
                Thread.sleep(mSleepWateTime);
            } catch (Exception e) {
            }
            if (api.detachAccount(account)) {
                // Posted to mHandler, so deleteAccounts results arrive on the main thread.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        listener.onResult(true);
                    }
                });
            } else {
                // Retries with the count raised by one; the fifth failure leads to times equal to
                // 5 and a posted false.
                realDeleteAccounts(api, account, times + 1, listener);
            }
        } else {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onResult(false);
                }
            });
        }
    }

}
