/*
 * Calls a planner HTTP servlet with GET requests and returns the first line of the reply. The
 * action is fixed at construction and parameters are appended as URL-encoded query pairs. Connect
 * and read timeouts default to 5000 ms unless system properties override them.
 */
package ru.telbeza.planner.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.SystemPropertiesUtil;

public class SimpleWebServiceClient {

  private static final Logger LOGGER = Logger.getLogger(SimpleWebServiceClient.class);
  private String              serviceURL_;
  private int                 connectTimeout_ = SystemPropertiesUtil.getInt("planner.webclient.timeout.connect", 5000);
  private int                 readTimeout_    = SystemPropertiesUtil.getInt("planner.webclient.timeout.read", 5000);

  public SimpleWebServiceClient(String serverBaseURL, String action) {
    // The action sits in the query string, so every request string must start with '&', e.g.
    // action "list" with id=7 gives ".../HttpPlannerServlet?ACTION=list&id=7".
    serviceURL_ = serverBaseURL + "/servlet/HttpPlannerServlet?ACTION=" + action;
  }

  public void setTimeouts(int connectTimeout, int readTimeout) {
    this.readTimeout_ = readTimeout;
    this.connectTimeout_ = connectTimeout;
  }

  public String getResponse(Map<String, String> parameters) throws IOException {
    String request = buildRequestString(parameters);
    return getResponse(request);
  }

  public String getResponse() throws IOException {
    return getResponse("");
  }

  public String getResponse(String... keyValuePairs) throws IOException {
    // Commons MapUtils takes the array as alternating key and value, e.g. ("id", "7", "user",
    // "bob") gives two entries.
    Map<String, String> map = MapUtils.putAll(new HashMap<String, String>(), keyValuePairs);
    String request = buildRequestString(map);
    return getResponse(request);
  }

  /**
   * Only the first line of the response body is returned; any further lines are never read.
   */
  public String getResponse(String request) throws IOException {
    URL url = new URL(serviceURL_ + request);
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    conn.setConnectTimeout(connectTimeout_);
    conn.setReadTimeout(readTimeout_);
    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    String response = br.readLine();
    conn.disconnect();
    return response;
  }

  private String buildRequestString(Map<String, String> parameters) {
    StringBuilder b = new StringBuilder();
    String enc = "UTF-8";
    // Keys and values are each encoded as UTF-8 and prefixed with '&' and '=', so an empty map
    // yields an empty string and a request with only the action.
    for (Map.Entry<String, String> entry : parameters.entrySet()) {
      try {
        b.append('&').append(URLEncoder.encode(entry.getKey(), enc));
        b.append('=').append(URLEncoder.encode(entry.getValue(), enc));
      } catch (UnsupportedEncodingException e) {
        LOGGER.error("Unsupported encoding used to build URL request: 'UTF-8'");
        return null;
      }

    }
    return b.toString();
  }
}
