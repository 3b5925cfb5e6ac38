/*
 * Builds and stores a diagnostic event saying whether the upload host resolves and accepts
 * connections. reportNetworkStatus acts only when switch 5 is on and hands the work to
 * TaskPool.executor, since buildNetworkStatus can block on DNS and up to two 30-second connects. A
 * built event is saved in ReportDatabase at level L5.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.ReportTask;
import com.qihoo.sdk.report.common.EventBuilder;
import com.qihoo.sdk.report.common.SdkConfig;
import com.qihoo.sdk.report.common.Utils;
import com.qihoo.sdk.report.db.ReportDatabase;
import com.qihoo.sdk.report.exec.TaskPool;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NetworkCheck {

  public static void reportNetworkStatus(final Context context, final String url) {
    if (Utils.isSwitchOn(SdkConfig.getSwitches(context), 5)) {
      ReportTask r = new ReportTask(true) {
        @Override
        public void doTask() {

          JSONObject data = buildNetworkStatus(context, url, 80);
          if (data != null) {
            ReportDatabase.saveEvent(context, data, false, QHStatAgent.DataUploadLevel.L5);
          }

        }
      };
      TaskPool.executor.execute(r);
    }

  }

  /**
   * Fills ip, host, port and port360 with "1" or "0" for a probe result, or null when that probe
   * did not run. A resolved host with a closed port gives ip, port "0" and a port360 result from
   * the fixed fallback host. An open port leaves port360 null, an unresolved host leaves ip and
   * port null, and an exception sets ip to "err". Returns null if building the event throws.
   */
  static JSONObject buildNetworkStatus(Context context, String url, int port) {
    JSONObject data = null;
    String ip = null, host = null, isPort = null, isPort360 = null;
    boolean isWifi =false;
    try {
      isWifi = Utils.isWifi(context);
      URL u = new URL(url);
      host = u.getHost();
      InetSocketAddress address =
          new InetSocketAddress(u.getHost(), port);
      if (address != null && address.getAddress() != null) {
        ip = address.getAddress().getHostAddress();
        isPort = checkPort(u.getHost(), port) ? "1" : "0";
        if(isPort.equals("0")){
          isPort360 = checkPort("www.probe-host.example",80)?"1":"0";
        }
      }else{
        isPort360 = checkPort("www.probe-host.example",80)?"1":"0";
      }

    } catch (Throwable t) {
      ip = "err";
      Utils.logError("NetworkCheck", "", t);
      isPort360 = checkPort("www.probe-host.example",80)?"1":"0"; //异常时直接探测
    }
    Utils.log("NetworkCheck", "检测完成");
    try {
      Map<String,String> detail = new HashMap<String, String>();
      detail.put("ip",ip);
      detail.put("host",host);
      detail.put("port",isPort);
      detail.put("port360",isPort360);
      data = EventBuilder.build(context,"__DC_Network_Status__", null, detail,
          isWifi ? 1 : 0, null, null, System.currentTimeMillis());
    } catch (Throwable t) {
      Utils.logError("NetworkCheck", "", t);
    }
    return data;
  }

  /**
   * Opens and closes a plain TCP socket with 30-second connect and read timeouts; any failure
   * reports false.
   */
  private static boolean checkPort(String host, int port) {
    Utils.log("NetworkCheck","开始检测端口:host="+host+",port="+port);
    Socket socket = new Socket();
    boolean available = false;
    try {
      socket.setSoTimeout(30 * 1000);
      socket.connect(new InetSocketAddress(host, port), 30 * 1000);
      available = true;
    } catch (Throwable t) {
      available = false;
      Utils.logError("NetworkCheck","portCheck error",t);
    } finally {
      try {
        socket.close();
      }catch (Throwable et){
        Utils.logError("NetworkCheck","portCheck error",et);
      }
    }

    return available;
  }

}
