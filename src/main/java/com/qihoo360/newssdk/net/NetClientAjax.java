/*
 * Runs HTTP GET, POST and file downloads for remote callback objects, each in an AsyncTask on a
 * shared thread pool. The public entry points register an IAjaxCallBack under the request URL, so
 * the URL is the key for both callback lookup and download state. visitServer does the blocking
 * work on the pool thread and turns each outcome into a ResponseData code. The task's UI-thread
 * hooks report start, progress and result back to the callback. Downloads also keep a per-URL flag
 * in a map that the read loop checks on every chunk.
 */
package com.qihoo360.newssdk.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.RemoteException;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

public class NetClientAjax {
  private final Context mContext;
  /**
   * Request kinds passed as the AsyncTask parameter and compared in visitServer to pick POST,
   * plain GET, or GET streamed into a file.
   */
  public static final int VISIT_TYPE_GET = 1;
  public static final int VISIT_TYPE_POST = 2;
  public static final int VISIT_TYPE_DOWN = 3;
  private static final int KEEP_ALIVE = 3;

  /**
   * Callback per URL, wrapped as a synchronized map. A second request for the same URL replaces
   * the earlier callback, so both tasks report to the newer one until either finishes and removes
   * it.
   */
  private final Map<String, IAjaxCallBack> mCallBackInfos;

  private static final int SOCKET_OPERATION_TIMEOUT = 5000;

  /**
   * Download flags keyed by URL. Every access is synchronized on the map itself. A present entry
   * means a download for that URL is running.
   */
  private final HashMap<String, Boolean> mStopMap;

  public static final int DEFAULT_BUF_SIZE = 8 * 1024;
  /**
   * Pool sizing scales with CPU count, for example 4 cores give 5 core threads and a maximum of 6.
   */
  private static final int CORE_POOL_SIZE = NetWorkUtil.getCpuNum() + 1;
  private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE + 1;
  /**
   * Unbounded queue, so ThreadPoolExecutor queues extra tasks rather than growing past the core
   * size.
   */
  private static final BlockingQueue<Runnable> sPoolWorkQueue =
      new LinkedBlockingQueue<Runnable>();
  private static final ThreadFactory sThreadFactory = new ThreadFactory() {
    private final AtomicInteger mCount = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
      return new Thread(r, "NetClientAjax #" + mCount.getAndIncrement());
    }
  };
  /**
   * Shared by every instance because it is static, so all requests from all clients compete for
   * the same threads.
   */
  public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE,
      MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);

  /**
   * Carries one request through the AsyncTask lifecycle. Each hook looks up the callback again by
   * URL, because stopDownLoad or an earlier task may have removed it.
   */
  class NetAsynTask extends AsyncTask<Integer, Long, ResponseData> {

    private final AjaxParams mAjaxParams;

    private final String mUrl;

    public NetAsynTask(AjaxParams params) {
      mAjaxParams = params;
      mUrl = mAjaxParams.getmUrl();
    }

    /**
     * Lets visitServer, running on the worker thread, hand (total, current) byte counts to
     * onProgressUpdate on the UI thread.
     */
    public void onProgress(long totalSize, long currentSize) {
      publishProgress(totalSize, currentSize);
    }

    @Override
    protected ResponseData doInBackground(Integer... params) {
      ResponseData responseData = new ResponseData();
      try {
        int visitType = Integer.parseInt(String.valueOf(params[0]));
        responseData = visitServer(visitType, mAjaxParams, this);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return responseData;
    }

    /**
     * A callback whose binder is dead, or whose onStart throws RemoteException, is dropped so that
     * later hooks skip it.
     */
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      IAjaxCallBack callBack = mCallBackInfos.get(mUrl);
      if (callBack != null) {
        if (callBack.asBinder().isBinderAlive()) {
          try {
            callBack.onStart(mUrl);
          } catch (RemoteException e) {
            mCallBackInfos.remove(mUrl);
            e.printStackTrace();
          }
        } else {
          mCallBackInfos.remove(mUrl);
        }
      }
    }

    /**
     * Code 1 goes to onResult and every other code to onError. The callback is removed afterwards
     * in all branches, which ends its registration for this URL.
     */
    @Override
    protected void onPostExecute(ResponseData result) {
      super.onPostExecute(result);
      IAjaxCallBack callBack = mCallBackInfos.get(mUrl);
      if (callBack != null) {
        if (callBack.asBinder().isBinderAlive()) {
          try {
            if (result.mResponseCode == 1) {
              callBack.onResult(mAjaxParams.getmUrl(), result);
              mCallBackInfos.remove(mUrl);
            } else {
              callBack.onError(mUrl, result);
              mCallBackInfos.remove(mUrl);
            }

          } catch (RemoteException e) {
            mCallBackInfos.remove(mUrl);
            e.printStackTrace();
          }
        } else {
          mCallBackInfos.remove(mUrl);
        }
      }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
      super.onProgressUpdate(values);
      IAjaxCallBack callBack = mCallBackInfos.get(mUrl);
      if (callBack != null) {
        if (callBack.asBinder().isBinderAlive()) {
          try {
            callBack.onProgress(mUrl, values[0], values[1]);
          } catch (RemoteException e) {
            mCallBackInfos.remove(mUrl);
            e.printStackTrace();
          }
        } else {
          mCallBackInfos.remove(mUrl);
        }
      }
    }
  }

  /**
   * A fresh client per request: 5-second connect, read and pool timeouts, 8 KB socket buffer,
   * redirects followed, and the one-retry handler.
   */
  private DefaultHttpClient openHttpClient() {
    DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
    HttpParams httpParams = new BasicHttpParams();
    HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
    ConnManagerParams.setTimeout(httpParams, SOCKET_OPERATION_TIMEOUT);
    HttpConnectionParams.setSoTimeout(httpParams, SOCKET_OPERATION_TIMEOUT);
    HttpConnectionParams.setConnectionTimeout(httpParams, SOCKET_OPERATION_TIMEOUT);
    HttpConnectionParams.setSocketBufferSize(httpParams, DEFAULT_BUF_SIZE);
    HttpClientParams.setRedirecting(httpParams, true);
    defaultHttpClient.setParams(httpParams);
    // Applied after setParams, but it is the same params object the client already holds, so the
    // charset still takes effect.
    HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
    defaultHttpClient.setHttpRequestRetryHandler(new NetRetryHandler());
    return defaultHttpClient;
  }

  /**
   * Returns a default ResponseData without trying anything when there is no network. Otherwise it
   * maps success to code 1 and each failure class to its own code, and the finally block always
   * releases the download flag and closes resources.
   */
  private ResponseData visitServer(int visitType, AjaxParams params, NetAsynTask repositry) {
    ResponseData responseData = new ResponseData();
    if (NetWorkUtil.isNetConnect(mContext)) {
      if (params == null) {
        throw new RuntimeException("AjaxParams not be Null");
      }
      String postUrl = params.getmUrl();
      IAjaxCallBack callBack = mCallBackInfos.get(postUrl);
      DefaultHttpClient httpClient = openHttpClient();
      HttpRequestBase request = null;
      HttpResponse httpResponse = null;
      FileOutputStream fileOutputStream = null;
      FileChannel channel = null;
      FileLock lock = null;
      BufferedReader reader = null;
      InputStream inputStream = null;
      File outFile = null;
      long currentLenth = 0;
      try {
        // Set to 1 before the request so a download that finishes without an exception counts as
        // success; the download branch replaces it when the status code is not a success.
        responseData.mResponseCode = 1;
        if (visitType == VISIT_TYPE_POST) {
          request = new HttpPost(postUrl);
          ((HttpPost) request).setEntity(params.getEntity());
          httpResponse = httpClient.execute(request);
        } else if (visitType == VISIT_TYPE_GET) {
          request = new HttpGet(postUrl);
          httpResponse = httpClient.execute(request);
        } else if (visitType == VISIT_TYPE_DOWN) {
          request = new HttpGet(postUrl);
          // The parent directory is created first so that the FileOutputStream below can open a
          // path in a new folder.
          outFile = new File(params.getmDownPath());
          String outDir = outFile.getParent();
          File outDirFile = new File(outDir);
          if (!outDirFile.exists()) {
            outDirFile.mkdirs();
          }
          if (params.isContinue()) {
            if (outFile.exists()) {
              if (outFile.isFile()) {
                long startPosition = params.getStartPosition();
                long endPosition = params.getEndPosition();
                if (startPosition > 0) {
                  // Resume the download from the requested byte range
                  String endPositionStr = "";
                  // For example, start 1000 and end 1999 give "bytes=1000-1999", while an end not
                  // above the start gives the open range "bytes=1000-".
                  if (endPosition > startPosition) {
                    endPositionStr = endPosition + "";
                  }
                  String range = "bytes=" + startPosition + "-" + endPositionStr;
                  request.setHeader("RANGE", range);
                  // The progress counter starts from the bytes already on disk, so reports cover
                  // the whole file and not just this session.
                  currentLenth = outFile.length();
                }
              }
            }
          }
          httpResponse = httpClient.execute(request);
        }
        if (visitType == VISIT_TYPE_DOWN) {
          int downCode = httpResponse.getStatusLine().getStatusCode();
          if (downCode != HttpStatus.SC_OK && downCode != HttpStatus.SC_PARTIAL_CONTENT) {
            responseData.mResponseCode = 2;
            return responseData;
          }
          // downLoad marked the URL as active before starting this task: it refuses a second start
          // for it, and stopDownLoad clears it to end the read loop.
          // This is -1 when the server sends no length, and that value is passed on as the total
          // in progress reports.
          long totalSize = httpResponse.getEntity().getContentLength();
          // For example, a 500-byte body resuming a 1000-byte file gives a total of 1500. The
          // value -1 is kept unchanged.
          if (totalSize >= 0) {
            totalSize += currentLenth;
          }
          inputStream = httpResponse.getEntity().getContent();
          long timeNow = SystemClock.uptimeMillis();
          // Append mode for resumed downloads keeps the existing bytes, and overwrite mode
          // truncates the file.
          if (params.isContinue()) {
            fileOutputStream = new FileOutputStream(outFile, true);
          } else {
            fileOutputStream = new FileOutputStream(outFile, false);
          }
          channel = fileOutputStream.getChannel();
          // tryLock returns null when another process holds an overlapping lock, and writing then
          // proceeds without one. The finally block checks for null before releasing.
          lock = channel.tryLock();
          byte[] buffer = new byte[DEFAULT_BUF_SIZE];
          int length = 0;
          // Keep reading until the end of the stream or until the download is stopped
          while (getStopMark(postUrl)) {
            length = inputStream.read(buffer, 0, DEFAULT_BUF_SIZE);
            if (length == -1) {
              break;
            }
            channel.write(ByteBuffer.wrap(buffer, 0, length));
            // Bytes are counted only when the callback wants progress, so the counter stays at its
            // starting value otherwise.
            if (callBack != null && callBack.isProgress()) {
              currentLenth += length;
              long timeNew = SystemClock.uptimeMillis();
              long rate = callBack.getRate();
              // Throttles reports to at most one per getRate() milliseconds. With a rate of 200,
              // chunks arriving 50 ms apart produce roughly one report every fifth chunk.
              if (timeNew - timeNow > rate) {
                repositry.onProgress(totalSize, currentLenth);
                timeNow = timeNew;
              }
            }
          }
          // The saved path is returned only while the flag is still set, that is, when the loop
          // ended at end of stream.
          if (getStopMark(postUrl)) {
            responseData.mResultValue = outFile.getAbsolutePath();
          }
        } else {
          if (httpResponse != null) {
            // readLine strips line terminators, so a multi-line body comes back joined with no
            // newlines.
            reader =
                new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            StringBuilder sb = new StringBuilder();
            String inputLine = "";
            while ((inputLine = reader.readLine()) != null) {
              sb.append(inputLine);
            }
            responseData.mResultValue = sb.toString();
            int code = httpResponse.getStatusLine().getStatusCode();
            // A 416 is treated as success here, the same as 200 and 206.
            if (code == HttpStatus.SC_OK || code == HttpStatus.SC_PARTIAL_CONTENT
                || code == HttpStatus.SC_REQUESTED_RANGE_NOT_SATISFIABLE) {
              responseData.mResponseCode = 1;
            } else {
              responseData.mResponseCode = 2;
            }
          }
        }
      } catch (UnknownHostException e) {
        // Order matters: more specific exceptions such as ConnectTimeoutException, which
        // subclasses InterruptedIOException, must be caught before the general IOException branch
        // gives code 6.
        responseData.mResponseCode = 11;
      } catch (ClientProtocolException e) {
        responseData.mResponseCode = 8;
      } catch (MalformedURLException e) {
        responseData.mResponseCode = 8;
      } catch (ConnectionPoolTimeoutException e) {
        responseData.mResponseCode = 3;
      } catch (ConnectTimeoutException e) {
        responseData.mResponseCode = 3;
      } catch (ConnectException e) {
        responseData.mResponseCode = 2;
      } catch (SocketTimeoutException e) {
        responseData.mResponseCode = 5;
      } catch (SocketException e) {
        responseData.mResponseCode = 9;
      } catch (NoHttpResponseException e) {
        responseData.mResponseCode = 10;
      } catch (NullPointerException e) {
        responseData.mResponseCode = 10;
      } catch (IOException e) {
        responseData.mResponseCode = 6;
      } catch (Exception e) {
        responseData.mResponseCode = 7;
      } finally {
        // Runs for every request kind. Removing the flag lets a later downLoad of the same URL
        // start again.
        synchronized (mStopMap) {
          mStopMap.remove(postUrl);
        }
        try {
          // Shutdown comes first so that pooled connections close even if a later close throws.
          httpClient.getConnectionManager().shutdown();
          if (lock != null && lock.isValid()) {
            lock.release();
          }
          if (channel != null) {
            // Forces written bytes to storage before the channel and stream are closed.
            channel.force(true);
            channel.close();
          }
          if (fileOutputStream != null) {
            fileOutputStream.flush();
            fileOutputStream.close();
          }
          if (reader != null) {
            reader.close();
          }
          if (inputStream != null) {
            inputStream.close();
          }
          if (request != null) {
            request.abort();
          }
          if (httpResponse != null && httpResponse.getEntity() != null) {
            // httpResponse is only non-null after a successful execute, and a response such as
            // 204 carries no entity to consume.
            httpResponse.getEntity().consumeContent();
          }
        } catch (IOException e) {
          // A failure while cleaning up overrides any earlier code, including success, with 6.
          responseData.mResponseCode = 6;
        }
      }
    } else if (visitType == VISIT_TYPE_DOWN) {
      // Nothing was started, so the URL marked by downLoad is released here.
      synchronized (mStopMap) {
        mStopMap.remove(params.getmUrl());
      }
    }
    return responseData;
  }

  /**
   * Keeps only the application context, so the client does not hold a reference to an Activity.
   */
  public NetClientAjax(Context context) {
    mContext = context.getApplicationContext();
    mCallBackInfos = Collections.synchronizedMap(new HashMap<String, IAjaxCallBack>(3));
    mStopMap = new HashMap<String, Boolean>(3);
  }

  /**
   * Allows at most one retry per request, since executionCount starts at 1 and reaching 2 stops
   * it.
   */
  class NetRetryHandler implements HttpRequestRetryHandler {

    private NetRetryHandler() {}

    // Retries once after any failure
    @Override
    public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
      if (executionCount >= 2) {
        return false;
      }
      if (exception instanceof InterruptedIOException) {
        return true;
      } else if (exception instanceof UnknownHostException) {
        return true;
      } else if (exception instanceof ConnectException) {
        return true;
      } else if (exception instanceof SSLException) {
        return true;
      }
      // Both outcomes of this check return true, so only the count limit above ever refuses a
      // retry.
      HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
      boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
      if (idempotent) {
        return true;
      }
      return true;
    }

  }

  /**
   * On API levels before Honeycomb, execute already runs tasks in parallel. Later levels use the
   * shared pool and fall back to execute if scheduling there throws.
   */
  public void get(String url, IAjaxCallBack iAjaxCallBack) {
    mCallBackInfos.put(url, iAjaxCallBack);
    NetAsynTask task = new NetAsynTask(new AjaxParams(url));
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      task.execute(VISIT_TYPE_GET);
    } else {
      try {
        task.executeOnExecutor(THREAD_POOL_EXECUTOR, VISIT_TYPE_GET);
      } catch (Throwable throwable) {
        task.execute(VISIT_TYPE_GET);
      }
    }
  }

  /**
   * The callback key is params.getmUrl(), which must match the URL that the task reads back in its
   * hooks.
   */
  public void post(AjaxParams params, IAjaxCallBack iAjaxCallBack) {
    mCallBackInfos.put(params.getmUrl(), iAjaxCallBack);
    NetAsynTask task = new NetAsynTask(params);
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
      task.execute(VISIT_TYPE_POST);
    } else {
      try {
        task.executeOnExecutor(THREAD_POOL_EXECUTOR, VISIT_TYPE_POST);
      } catch (Throwable throwable) {
        task.execute(VISIT_TYPE_POST);
      }
    }
  }

  /**
   * Does nothing when a download of the same URL is already flagged, so the second caller's
   * callback is never registered or called.
   */
  public void downLoad(String url, String saveFilePath, boolean isContinue,
      IAjaxCallBack iAjaxCallBack) {
    if (markDownActive(url)) {
      mCallBackInfos.put(url, iAjaxCallBack);
      AjaxParams params = new AjaxParams(url);
      params.setmDownPath(saveFilePath);
      params.setContinue(isContinue);
      NetAsynTask task = new NetAsynTask(params);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        task.execute(VISIT_TYPE_DOWN);
      } else {
        try {
          task.executeOnExecutor(THREAD_POOL_EXECUTOR, VISIT_TYPE_DOWN);
        } catch (Throwable throwable) {
          task.execute(VISIT_TYPE_DOWN);
        }
      }
    }
  }

  /**
   * Clearing the flag makes the read loop's next check end the transfer. The callback is removed
   * so that no further progress or result reaches it. An unknown URL is ignored.
   */
  public void stopDownLoad(String url) {
    synchronized (mStopMap) {
      if (mStopMap.containsKey(url)) {
        mStopMap.remove(url);
        mCallBackInfos.remove(url);
      }
    }
  }

  /**
   * The check and the insert share one lock, so two threads racing on the same URL cannot both get
   * true.
   */
  private boolean markDownActive(String url) {
    synchronized (mStopMap) {
      if (mStopMap.containsKey(url)) {
        return false;
      }
      mStopMap.put(url, true);
      return true;
    }
  }

  /**
   * Returns null, not false, once the URL has been removed from the map.
   */
  private Boolean getStopMark(String url) {
    synchronized (mStopMap) {
      return mStopMap.get(url);
    }
  }

}
