/*
 * Reads a server base URL from a ".plannerServer" file in a project directory and probes that
 * server over HTTP to see whether it answers for a given project. The probe returns false when the
 * file is missing, the request fails or times out, or the reply does not start with "jobmgr:".
 */
package ru.telbeza.planner.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.file.FileUtils;

public class DotPlannerServerUtil {

	private static final Logger LOGGER = Logger.getLogger(DotPlannerServerUtil.class);

	public static String loadServerURL(String projPath) throws IOException {
		File f = new File(projPath, ".plannerServer");
		return FileUtils.loadFirstLine(f);
	}

	public static boolean isServerOnline(String projPath, String plannerProjName) {
		File f = new File(projPath, ".plannerServer");
		if (f.exists()) {
			String urlText = null;
			try {
				String baseURL = FileUtils.loadFirstLine(f);
				// Strips any newline left on the loaded line so it cannot end up inside the URL.
				baseURL = baseURL.replace("\n", "");
				urlText = baseURL + "/servlet/HttpPlannerServlet?ACTION=PROJECT-INFO&project="
					+ URLEncoder.encode(String.valueOf(plannerProjName), "UTF-8");
				URL url = new URL(urlText);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Connect and read timeouts of 500 ms each keep the check short when the server is
				// down.
				conn.setConnectTimeout(500);
				conn.setReadTimeout(500);
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String response = br.readLine();
				conn.disconnect();
				// String.valueOf turns a null first line (empty reply) into "null", which fails
				// the prefix test.
				if (String.valueOf(response).startsWith("jobmgr:")) {
					return true;
				}
			}
			catch (SocketTimeoutException e) {
				LOGGER.warn("No reply from  " + urlText, e);
			}
			catch (IOException ex) {
				// urlText is still null only when reading the file failed, so the message names
				// the file; otherwise it names the URL.
				LOGGER.error(urlText == null ? "Failed to read " + f : "Failed to get reply from " + urlText, ex);
			}
		}

		return false;
	}

}
