package com.qihoo360.accounts.sso;

import android.os.AsyncTask;

/**
 * The background task type of the SSO account calls and the pay requests: work in
 * doInBackground, its result to onPostExecute on the main thread.
 */
public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
