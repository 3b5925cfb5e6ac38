/*
 * Sends an encoded query by HTTP POST to serverUrl and, in async mode, also by UDP to port 53 of
 * dnsHost, returning the first usable answer. In async mode query wraps a UdpQueryTask in an
 * HttpQueryTask on the shared executor and waits up to 500 ms for it. If UDP has not answered,
 * postRequest starts the POST and registers it with the task, so when the UDP task finishes its
 * done() aborts the POST. If HTTP then yields nothing, query blocks for the UDP result. Without
 * async only HTTP is used.
 */
package unnamed;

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
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;

public class DnsTransport {
    /**
     * Static and single-threaded: created by the first async instance and shared by all, so UDP
     * queries from every async transport run one at a time.
     */
    private static ExecutorService executor = null;
    private String serverUrl = null;
    private String dnsHost = null;
    private boolean async = false;

    DnsTransport(String url, String host, boolean isAsync) {
        serverUrl = url;
        dnsHost = host;
        async = isAsync;
        if (async == true && executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
    }

    byte[] query(byte[] payload) {
        byte[] result = null;
        boolean queryOnUdp = false;
        HttpQueryTask httpTask = null;
        UdpQueryTask udpTask = null;

        if (async == true) {
            udpTask = new UdpQueryTask(payload);
            httpTask = new HttpQueryTask(udpTask);
            executor.submit(httpTask);
            queryOnUdp = true;
            try {
                  // A non-null answer within 500 ms returns at once; a null one means UDP failed,
                  // so queryOnUdp is cleared and HTTP runs alone with no later wait on the task. A
                  // timeout keeps queryOnUdp true.
                  result = httpTask.get(500, TimeUnit.MILLISECONDS);
                  if (result != null) {
                        return result;
                  }
                  queryOnUdp = false;
            } catch (TimeoutException e) {
                  // UDP answer still pending; race it against the HTTP post
            } catch (Exception e) {
                  // Execution or interruption failures give up on UDP entirely.
                  queryOnUdp = false;
            }
        }

        if (queryOnUdp == true) {
            // Passing the task lets a finishing UDP query abort this POST.
            result = postRequest(payload, httpTask);
        } else {
            result = postRequest(payload, null);
        }

        // HTTP gave nothing, possibly because done() aborted it; get() blocks until the UDP task
        // ends, and its socket's 5 second receive timeout limits the wait for the reply.
        if (result == null && queryOnUdp == true) {
            try {
              result = httpTask.get();
            } catch (Exception e2) {
            }
        }
        return result;
    }

    /**
     * Returns the full response body only for status 200; any other status or any throwable yields
     * null, and the client is closed in every case.
     */
    private byte[] postRequest(byte[] payload, HttpQueryTask task) {
        byte[] result = null;

        AndroidHttpClient client = AndroidHttpClient.newInstance("");
        HttpPost request = new HttpPost(serverUrl);

        ByteArrayEntity body = new ByteArrayEntity(payload);
        request.setEntity(body);

        // Registered before execute so that done() can abort the request.
        if (task != null) {
            task.setRequest(request);
        }

        try {
            HttpResponse response = client.execute(request);
            int code = response.getStatusLine().getStatusCode();
            if (code == HttpStatus.SC_OK) {
                InputStream in = response.getEntity().getContent();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int read = 0;
                // A read into this non-empty buffer returns at least one byte or -1 at end of
                // stream, so the loop ends only at end of stream.
                while ((read = in.read(buf)) > 0) {
                    out.write(buf, 0, read);
                }
                result = out.toByteArray();
            }
        } catch (ConnectTimeoutException e) {
        } catch (IOException e) {
        } catch (Exception e) {
        } catch (Error e) {
        } finally {
            client.close();
        }
        return result;
    }

    /**
     * Resolves dnsHost, sends one datagram to port 53, waits up to 5 seconds for one reply and
     * copies exactly the received length; any exception gives null.
     */
    private byte[] queryUdp(byte[] payload) {
        byte[] result = null;

        try {
            InetAddress addr = InetAddress.getByName(dnsHost);
            DatagramSocket socket = new DatagramSocket();
            DatagramPacket sendPacket = new DatagramPacket(payload, payload.length, addr, 53);
            socket.setSoTimeout(5 * 1000);
            socket.send(sendPacket);

            // A reply longer than this buffer is cut to its size.
            byte[] buf = new byte[1472];
            DatagramPacket recvPacket = new DatagramPacket(buf, buf.length);
            socket.receive(recvPacket);

            int len = recvPacket.getLength();
            byte[] data = recvPacket.getData();
            result = new byte[len];
            for (int i = 0; i < len; i++) {
                result[i] = data[i];
            }
            socket.close();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    class UdpQueryTask implements Callable<byte[]> {
        byte[] payload = null;

        public byte[] call() {
            return runUdpQuery();
        }

        UdpQueryTask(byte[] data) {
            payload = data;
        }

        public byte[] runUdpQuery() {
            return queryUdp(payload);
        }
    }

    /**
     * FutureTask around a UdpQueryTask that also holds the HTTP request to abort once UDP is
     * finished.
     */
    class HttpQueryTask extends FutureTask<byte[]> {
        HttpPost request = null;

        HttpQueryTask(Callable<byte[]> callable) {
            super(callable);
        }

        void setRequest(HttpPost httpRequest) {
          request = httpRequest;
        }

        /**
         * Called on normal completion, failure or cancellation; the abort makes client.execute
         * throw, so postRequest returns null and query falls back to the UDP result.
         */
        @Override
        protected void done() {
            try {
                if (request != null) {
                  request.abort();
                }
            } catch (Exception e) {
              e.printStackTrace();
            }
        }
    }
}
