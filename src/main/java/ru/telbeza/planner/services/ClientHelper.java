/*
 * Wraps HTTP calls to the planner server behind one base URL: each query builds a
 * SimpleWebServiceClient for an action name such as PROJECT-LIST or REGISTERS, reads the text
 * reply and checks it for a known prefix before parsing it. fromDistrib derives the base URL from
 * server.host and server.port in the distribution configuration and caches both in static fields,
 * so the file is read once per class load. Register lookups all go through
 * getRegisterNameAndNumberList, whose entries getRegisterInfoList then splits into numbers or
 * names. The remaining getters only take apart the stored base URL.
 */
package ru.telbeza.planner.services;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;

public class ClientHelper {
	private static final Logger LOGGER = Logger.getLogger(ClientHelper.class);
	
	/**
	 * Shared by every instance created through fromDistrib; set by initHostAndPortFromDistrib and
	 * never cleared.
	 */
	static private String DIST_SERVER_HOST;
	static private int DIST_SERVER_PORT;
	private String baseURL_;
	
	static public ClientHelper fromDistrib() throws IOException {		
		initHostAndPortFromDistrib();
		return new ClientHelper("http://"+DIST_SERVER_HOST+":"+DIST_SERVER_PORT+"/plannerserver");
	}
	
	static private void initHostAndPortFromDistrib() throws IOException {
		// A null host marks the values as not yet loaded, so after one successful load later calls
		// skip reading the file.
		if (DIST_SERVER_HOST == null) {
			Properties props = ConfHelper.loadConfFromDistrib();
			DIST_SERVER_HOST = props.getProperty("server.host");
			String portSpec = props.getProperty("server.port");
			// NumberUtils.toInt returns 0 for null or non-numeric text, so a missing port and a
			// port of 0 both end in the exception below.
			DIST_SERVER_PORT = NumberUtils.toInt(portSpec);
			if (DIST_SERVER_PORT == 0) {
				throw new IOException("Invalid specification for SERVER_PORT: "+portSpec);
			}
		}
	}
	
	/**
	 * The URL is stored as given, without checks; getServerHost and getServerPort parse it only
	 * when they are called.
	 */
	public ClientHelper(String baseURL) {
		baseURL_ = baseURL;
	}
	
	public String getServerStatus() throws IOException {
		SimpleWebServiceClient wsClient = new SimpleWebServiceClient(baseURL_, "SERVER-STATUS");
		return wsClient.getResponse();
	}
	
	public List<String> getPlannerProjects() throws IOException {
		return getPlannerProjectsByJobmgrProject(null);
	}
        
    /**
     * A null jobmgrProject asks for every project; otherwise the value is sent as the jobmgr
     * parameter to filter the list.
     */
    public List<String> getPlannerProjectsByJobmgrProject(String jobmgrProject) throws IOException {
        SimpleWebServiceClient projectListClient = new SimpleWebServiceClient(baseURL_, "PROJECT-LIST");
        String response;
        String prefix = "projects:";
        if (jobmgrProject==null) {
            response = projectListClient.getResponse();
        } else {
            response = projectListClient.getResponse("jobmgr",jobmgrProject);
        }
        if (response.startsWith(prefix)) {
            // Example: 'projects: a,b' gives [a, b]; items are not trimmed one by one, so
            // 'projects:a, b' keeps the space in ' b', and 'projects:' alone gives one empty
            // string.
            String [] gdProjects = response.substring(prefix.length()).trim().split(",");
            // Copied into an ArrayList so callers can add or remove entries, which the fixed-size
            // Arrays.asList view does not allow.
            return new ArrayList<String>(Arrays.asList(gdProjects));
        } else {
                throw new IOException("Server did not return valid list of projects"+
                ((jobmgrProject==null)?" : ":" for '"+jobmgrProject+"' : ")+response);
        }        
    }
	
	/**
	 * Only the 'jobmgr:' prefix is checked; any other reply is logged and reported as false, while
	 * an IOException from getResponse propagates.
	 */
	public boolean checkConnectionForPlannerProject(String plannerProjectName) throws IOException {
		SimpleWebServiceClient projCheckClient = new SimpleWebServiceClient(baseURL_, "PROJECT-INFO");
		String response = projCheckClient.getResponse("project",plannerProjectName);
		if (response.startsWith("jobmgr:")) {
			return true;
		} else {
			LOGGER.info("Server response for project '"+plannerProjectName+"' : "+response);
			return false;
		}
	}
        
        // Get jobmgr:...;path:...; => return path
        public String getProjectPath(String plannerProjectName) throws IOException {
            SimpleWebServiceClient projCheckClient = new SimpleWebServiceClient(baseURL_, "PROJECT-INFO");
            String response = projCheckClient.getResponse("project",plannerProjectName);
            LOGGER.info("Server response for project '"+plannerProjectName+"' : "+response);
            if (response.startsWith("jobmgr:")) {
                    // The greedy groups pick the last 'path:' and the last ';' after it, so
                    // 'jobmgr:J1;path:/data/p1;' gives '/data/p1'; matches() needs the whole reply
                    // to fit, so a reply with no ';' after the path gives null.
                    Pattern p = Pattern.compile(".*path:(.*);.*"); // Must match jobmgr:...;path:(.*)
                    Matcher m = p.matcher(response);
                    if (m.matches())
                        return m.group(1);
                    else {
                        LOGGER.warn("Cannot get path in server response for project '"+plannerProjectName+"' : "+response);
                        return null;
                    }
            } else {
                    LOGGER.info("Server response for project '"+plannerProjectName+"' : "+response);
                    return null; // project not present on server
            }        
    }
	
	public List<String> getRegisterNumberList(String plannerProjectName, String jobPath) throws IOException {
		return getRegisterInfoList(plannerProjectName, jobPath, true);
	}
	
	public List<String> getRegisterNameList(String plannerProjectName, String jobPath) throws IOException {
		return getRegisterInfoList(plannerProjectName, jobPath, false);
	}
	
	/**
	 * Shared by the number and name getters; the flag picks which side of '|' to keep, and the
	 * result keeps the server's order.
	 */
	private List<String> getRegisterInfoList(String plannerProjectName, String jobPath, boolean number) throws IOException {
		List<String> registers = getRegisterNameAndNumberList(plannerProjectName, jobPath);
		List<String> registerNumbers = new ArrayList<String>(registers.size());
		for (String registerNameNb : registers) {
			int ind = registerNameNb.indexOf("|");
			// Each entry looks like "?number|name" with one leading character before the number.
			// For example, "#12|Main" gives "12" or "Main". An entry without "|" has ind = -1, so
			// it is skipped for numbers, while a name gives the whole entry.
			if (number && ind < 0) {
				continue;
			}
			// For names everything after the first '|' is kept, so 'x1|A|B' gives 'A|B' as the
			// name and '1' as the number.
			int start = (number) ? 1 : 1+ind;
			int end = (number) ? ind : registerNameNb.length();
			registerNumbers.add(registerNameNb.substring(start, end));
		}
		return registerNumbers;
	}
	
	public List<String> getRegisterNameAndNumberList(String plannerProjectName, String jobPath) throws IOException {
		// Both values are concatenated unescaped into the query, so "&" or "=" inside plannerProjectName or
		// jobPath changes the parameters sent.
		String response = getResponse("REGISTERS", "&PROJECT_NAME="+plannerProjectName+"&JOB_PATH="+jobPath);
		LOGGER.info("Server response for register '"+plannerProjectName+"' : "+response);
		String prefix = "registers:";
		if (response.startsWith(prefix)) {		
			// Same parsing as the project list: 'registers:#1|Main,#2|Aux' gives ['#1|Main',
			// '#2|Aux'].
			String [] registers = response.substring(prefix.length()).trim().split(",");
			return new ArrayList<String>(Arrays.asList(registers));
		} else {
			throw new IOException("Server did not return valid list of registers: "+response);
		}
	}
	
	/**
	 * Passes the pre-built parameter text as a single argument, unlike the key and value calls
	 * used above.
	 */
	private String getResponse(String action, String parameters) throws IOException {
		SimpleWebServiceClient client = new SimpleWebServiceClient(baseURL_, action);
		return client.getResponse(parameters);
	}
	
	public String getServerHost() {
		try {
			// Host of the stored base URL; a malformed URL is logged and gives null instead of an
			// exception.
			return new URL(baseURL_).getHost();
		} catch (MalformedURLException e) {
			LOGGER.error("Invalid server configuration", e);
			return null;
		}
	}
	
	public int getServerPort() {
		try {
			// URL.getPort gives -1 when the URL names no port, the same value returned here for a
			// malformed URL.
			return new URL(baseURL_).getPort();
		} catch (MalformedURLException e) {
			LOGGER.error("Invalid server configuration", e);
			return -1;
		}		
	}

	public String getServerURL() {
		return baseURL_;
	}
}
