/*
 * Sends one request payload to a server and returns the raw reply bytes, or null when nothing
 * usable came back. With UDP enabled, request hands a UDP send to a single-thread executor shared
 * by all instances and waits 500 ms for it. After that it starts an HTTP POST while the UDP
 * attempt keeps running, and MyUdpTask.done aborts that POST as soon as UDP yields data. If HTTP
 * gives nothing, request then blocks on the UDP result. Without UDP only the POST is made, and
 * every failure is swallowed into a null result.
 */
package com.qihoo360.newssdk.apull.cloudsafe;

import android.net.http.AndroidHttpClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * 网络请求的封装，使用http&udp两种网络请求方式进行网络请求
 *
 */
public class NetworkRequest {
    private static final boolean DEBUG = false;
    private static final String TAG = "NetworkRequest";
    /**
     * Destination port for every UDP datagram; the host comes from the constructor.
     */
    private static final int UDP_PORT = 53;
    /**
     * How long request waits for UDP alone, in milliseconds, before it also starts HTTP.
     */
    private static final int UDP_WAIT_TIMEOUT = 500;
    /**
     * Size of the receive buffer; DatagramSocket.receive truncates any longer datagram to these
     * 1472 bytes.
     */
    private static final int MAX_UDP_PACKAGE_SIZE = 1472;
    /**
     * Receive timeout in milliseconds; when it expires receive throws, requestByUdp returns null,
     * and the final udpTask.get in request stops waiting.
     */
    private static final int UDP_SOCKET_TIMEOUT = 5000; 

    /**
     * Shared by all instances and created only by a constructor call with tryUdpFirst set; request
     * uses it only in that mode, so UDP tasks from every instance run one at a time.
     */
    private static ExecutorService sExecutor = null;

    private String mHttpAddress = null;
    private String mUdpHost = null;
    private boolean mTryUdpFirst = false;

    NetworkRequest(String httpAddress, String udpIpAddress, boolean tryUdpFirst) {
        mHttpAddress = httpAddress;
        mUdpHost = udpIpAddress;
        mTryUdpFirst = tryUdpFirst;
        
        if (mTryUdpFirst && sExecutor == null) {
            sExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /**
     * 使用包特定的方式packet网络数据包
     * 
     * @param data
     *            线程内部需要使用的网络数据
     */
    byte[] request(byte[] data) {
        // True while a UDP attempt is still running and may yet produce the answer; it decides
        // whether HTTP is linked to the UDP task and whether request waits on UDP at the end.
        boolean isUdpTaskSubmitted = false;
        MyUdpTask udpTask = null;

        if (mTryUdpFirst) {
            // 开始udp发送
            Task udpTaskCallable = new Task(data);
            udpTask = new MyUdpTask(udpTaskCallable);

            sExecutor.submit(udpTask);
            isUdpTaskSubmitted = true;

            try {
                // A timeout leaves the flag set, so UDP keeps running alongside HTTP; a null
                // result or any other exception clears it, because that attempt has finished
                // without data.
                byte[] result = udpTask.get(UDP_WAIT_TIMEOUT, TimeUnit.MILLISECONDS);
                if (result != null) {
                    return result;
                }
                // udp已结束但无结果，不再等待udp
                isUdpTaskSubmitted = false;
            } catch (TimeoutException e) {
            } catch (Exception e) {
                isUdpTaskSubmitted = false;
            }
        }

        byte[] ret;
        // Passing the task lets a late UDP reply abort the POST. For example, a reply at 800 ms
        // misses the 500 ms wait, arrives during HTTP, aborts it, and is then picked up below.
        if (isUdpTaskSubmitted) {
            // 超时，尝试http发送，并试探性获取udp的结果
            ret = requestByHttp(data, udpTask);
        } else {
            ret = requestByHttp(data, null);
        }

        // HTTP returned null either because it failed or because a UDP reply aborted it. get then
        // waits for the UDP outcome, bounded by the 5 s socket timeout, and any exception leaves
        // ret null.
        if (ret == null && isUdpTaskSubmitted) {
            try {
                ret = udpTask.get();
            } catch (Exception e) {
            }
        }

        return ret;
    }

    /**
     * 将网络数据以http协议向指定路径post
     * 
     * @param udpTask
     *            udp尝试中有回包，则会把之前发送的http请求中断
     */
    private byte[] requestByHttp(byte[] postData, MyUdpTask udpTask) {
        // Stays null unless a 200 response is read to the end.
        byte[] ret = null;

        // 调用AndroidHttpClient包装层进行网络请求

        AndroidHttpClient httpClient = AndroidHttpClient.newInstance("");
        // The client created above is closed in finally on every path, so each call uses its own
        // client and keeps no connection state.
        HttpPost httpPost = new HttpPost(mHttpAddress);
        httpPost.setEntity(new ByteArrayEntity(postData));

        BasicHttpParams bhp = new BasicHttpParams();
        // Only the connect timeout is set here, at 15 s; a UDP abort can end the request sooner.
        HttpConnectionParams.setConnectionTimeout(bhp, 15 * 1000);
        httpPost.setParams(bhp);

        // Registered before execute so that a UDP reply arriving during the POST can abort it;
        // execute then throws and the exception is caught below.
        if (udpTask != null) {
            udpTask.setNeedCanceldHttpPost(httpPost);
        }

        // 发送HTTP(POST)请求
        HttpResponse httpResponse = null;
        try {
            httpResponse = httpClient.execute(httpPost);
            // Any status other than 200 yields null without reading the body.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                InputStream is = httpResponse.getEntity().getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int readCount = 0;
                int bufferSize = 8192;
                byte[] buffer = new byte[bufferSize];
                // Reads until read returns -1 at end of stream, gathering the whole body in
                // memory.
                while ((readCount = is.read(buffer)) > 0) {
                    baos.write(buffer, 0, readCount);
                }

                ret = baos.toByteArray();
            }
        } catch (ConnectTimeoutException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } catch (Error e) {
        } finally {
            httpClient.close();
        }

        return ret;
    }

    private byte[] requestByUdp(byte[] udpData) {
        byte[] ret = null;

        try {
            // Resolves the configured host, a literal IP or a name, on each call; a lookup failure
            // throws and the method returns null.
            InetAddress serverAddr = InetAddress.getByName(mUdpHost);

            DatagramSocket socket = new DatagramSocket();
            // 初始化发送用的DatagramPacket,包含要发往目标的字节信息、字节数、目标主机、监听的端口
            DatagramPacket packet = new DatagramPacket(udpData, udpData.length, serverAddr, UDP_PORT);
            socket.setSoTimeout(UDP_SOCKET_TIMEOUT);

            socket.send(packet);

            // 准备接收服务器的响应
            byte[] receiveBuf = new byte[MAX_UDP_PACKAGE_SIZE];
            // receive below blocks until a datagram arrives or 5000 ms pass, and only the first
            // datagram is taken.
            DatagramPacket response = new DatagramPacket(receiveBuf, receiveBuf.length);
            // 接收服务器的响应，超时前一直等待
            socket.receive(response);

            // Copies just the received length out of the 1472-byte buffer, so the result carries
            // no unused trailing bytes.
            int len = response.getLength();
            byte[] data = response.getData();
            byte[] udpRet = new byte[len];

            for (int i = 0; i < len; i++) {
                udpRet[i] = data[i];
            }

            socket.close();

            ret = udpRet;
        } catch (Exception e) {
        }

        return ret;
    }

    /**
     * Turns each byte into two lowercase hex digits, high nibble first; masking with 0x0f undoes
     * sign extension, so byte -1 gives (b>>4)&0x0f = 15 and b&0x0f = 15, that is "ff". Null input
     * returns null.
     */
    private static String bytesToHexString(byte[] bytes) {
        char[] HEX = "0123456789abcdef".toCharArray();
        if (bytes == null) {
            return null;
        } else {
            int len = bytes.length;
            StringBuilder buf = new StringBuilder(len * 2);
            for (byte b : bytes) {
                buf.append(HEX[(b >> 4) & 0x0f]);
                buf.append(HEX[b & 0x0f]);
            }
            return buf.toString();
        }
    }

    /**
     * Adapts requestByUdp to Callable so it can run inside MyUdpTask on the shared executor.
     */
    class Task implements Callable<byte[]> {
        byte[] mData = null;

        Task(byte[] data) {
            mData = data;
        }

        @Override
        public byte[] call() {
            return requestByUdp(mData);
        }

    }

    /**
     * FutureTask that carries the HTTP POST to cancel once the UDP call completes with data.
     */
    class MyUdpTask extends FutureTask<byte[]> {
        HttpPost mPost = null;

        MyUdpTask(Callable<byte[]> callable) {
            super(callable);
        }

        void setNeedCanceldHttpPost(HttpPost post) {
            mPost = post;
        }

        @Override
        protected void done() {
            // 当udp收到回包时，由此方法中断http请求；udp失败时http继续
            try {
                // get does not block here because done runs after completion; a cancelled task
                // throws, and that is only logged.
                if (mPost != null && get() != null) {
                    mPost.abort();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
