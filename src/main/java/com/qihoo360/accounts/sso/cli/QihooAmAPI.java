/*
 * Wraps QihooAccountManager so a caller can block until its startup settles. LocalAm builds the
 * manager on the main looper with itself as the ServiceCallback. waitReady then waits on the
 * LocalAm monitor until any of the three callbacks sets mDone, and isSuccess afterwards tells
 * whether the service connected.
 */
package com.qihoo360.accounts.sso.cli;

import android.content.Context;

import unnamed.ServiceCallback;

public class QihooAmAPI {

    static class LocalAm implements ServiceCallback {
        private final QihooAccountManager mAm;
        private boolean mDone;
        private boolean mSuccess;

        LocalAm(Context context) {
            mAm = new QihooAccountManager(context, this, context.getMainLooper());
        }
        
        /**
         * Callbacks arrive through handlers on the main looper, so this must run on another thread
         * or mDone never changes. An interrupt returns early with the interrupt flag restored and
         * isSuccess possibly still false.
         */
        void waitReady() {
            synchronized (this) {
                // Loops until a callback sets mDone or the thread is interrupted. The timeout only re-checks the flag and never
                // ends the wait.
                while (!mDone) {
                    try {
                        wait(timeoutMs);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
        
        boolean isSuccess() {
            return mSuccess;
        }
        
        QihooAccountManager getAm() {
            return mAm;
        }

        @Override
        public void onServiceConnected() {
            synchronized (this) {
                mDone = true;
                mSuccess = true;
                notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected() {
            mDone = true;
            synchronized (this) {
                notifyAll();
            }
        }

        @Override
        public void onServiceError(int reason) {
            mDone = true;
            synchronized (this) {
                notifyAll();
            }
        }
        
    }

    /**
     * Thirty seconds per wait slice, shared by every LocalAm.
     */
    private static int timeoutMs = 30000;
}
