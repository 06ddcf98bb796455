package ru.telbeza.planner.maspro;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.clientapi.SoapClientDataService;
import ru.telbeza.core.communication.clientapi.SoapClientSessionService;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.common.GeoConstants;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.AsproTable;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.maspro.parser.AsproTableHandlerI;
import ru.telbeza.planner.maspro.parser.MasproData;
import ru.telbeza.planner.maspro.parser.MasproParser;
import ru.telbeza.planner.services.ClientHelper;
import ru.telbeza.planner.services.GDClientApi;

/**
 * GeoMaspro interacts with the (D)GeoServer 
 * Communication with Database is performed through the distribution server
 */
public class GeoMaspro implements GeoConstants
{
	protected final static Logger logger = Logger.getLogger(GeoMaspro.class);

	/**
	 * The shutdown hook reads projname and uname_conn; an empty uname_conn makes it skip closing
	 * and unlocking the Maspro session.
	 */
	protected static String projname = null;
	protected static String uname_conn = "";
	
	private static AsproTableHandlerI _handler = null;
	
	protected static MasproData    _data;
	protected static boolean       _isAspro;
	protected static MasproParser  _parser;
	
	private static SoapClientSessionService sessionService_;
	private static GDClientApi _gdservice;
	private static GDContext _context;
	
	static String[] sampleCommands = {"MP 002",
		"CR 2 q", "CR 3 w",  "CR 4 e", "Q"};
	
	/**
	 * Args
	 * [0] rmi://localhost@1552/intlabs/GeoServer/plates
	 * [1] client table path (optional)
	 * 
	 * @param args
	 */
	@SuppressWarnings("unchecked")
	public static void main(String[] args)
	{
	    System.out.println("Start Maspro");
	    // A shutdown hook is added to release handles when the keyboards asks to stop
	    Runtime.getRuntime().addShutdownHook
	      (new Thread("MasproShutdownHook") {
	        public void run() {
	        	// The hook does nothing until handleAspro has set _data, so an exit during startup
	        	// skips server cleanup. Otherwise it closes the Maspro session, unlocks the
	        	// project's Maspro sessions and then closes the SOAP session, and it also runs
	        	// when main calls System.exit.
	        	if (_gdservice!=null && _data!=null) {
	        		System.out.println("addShutdownHook");
		          	if (!uname_conn.equals("")) {
		          		logger.info("closeMasproSessionPar  Session_User ="+uname_conn);
		          		if (_parser!=null) {
			          		_parser.closeMasproSession(uname_conn);
		          			System.out.println("closeMasproSession");
		          		}
	          		}
					String session_user = uname_conn;
					if (!session_user.equals("") && projname!=null) {
						try {
							_gdservice.unlockMasproSessions(projname, session_user);
							System.out.println("unlockMasproSessions");
						} catch (Exception e) {
							logger.error("Quit GeoMaspro ",e);
						}
					}
					sessionService_.closeSession();
	  		        System.out.println("closeSession");
				  }
	        }
	      }
	    );
	
		String xnstring = null;
		boolean xnflag = false;
		boolean debug=false;
		logger.info(" ****************************************");
		logger.info(" *********** BEGIN  GEOMASPRO ***********");
		logger.info(" ****************************************");
    System.out.println("analyse parameters");
		for (int i = 0; i < args.length; ++i)
		{
		    System.out.println("GeoMaspro args["+i+"] = "+args[i]);
	        logger.info(" GeoMaspro args["+i+"] = "+ args[i]);

	        if (!xnflag && args[i].startsWith("rmi://") ){
		    	xnstring = args[i];
		    	xnflag = true;
		    }
	        
	        if (args[i].equals("-debug")) {
	    	    debug=true;	
	    	    logger.setLevel(Level.DEBUG);	
	        }
	        
		}
		int breakidx = -1;
		if (xnstring!=null) {
			breakidx = xnstring.lastIndexOf("GeoServer/");
		 	// lastIndexOf yields -1 when 'GeoServer/' is absent, and 0 would leave no prefix, so
		 	// both cases stop the process.
		 	if (breakidx<=0) {
			    System.out.println("GeoMaspro error: 'GeoServer' is missing ");
		        logger.error("GeoMaspro error: 'GeoServer' is missing ");
		        System.exit(23);
		 	}
		} else {
		    System.out.println("GeoMaspro error: 'rmi:...' argument is missing ");
	        logger.error("GeoMaspro error: 'rmi:...' argument is missing ");
	        System.exit(22);
	    	
		}
			    
		String rmixnstr=xnstring.substring(0, breakidx);
		// for example: rmi://test@1552/intlabs/GeoServer/Datfra_1
		String path = xnstring.substring(breakidx+"GeoServer/".length());
		rmixnstr = rmixnstr + "GeoServer";

		String uname;
		// uname_conn is user.name + '_maspro_' + MASPROC_NUM; if the property is unset, it is
		// concatenated as the text 'null'.
		uname = System.getProperty("user.name") + "_maspro";
		String masproc_num = System.getProperty("MASPROC_NUM");
		uname_conn = uname + "_" + masproc_num;

    try
    {
    	// testing elements of the table
    	StringTokenizer stk = new StringTokenizer(path,"/");
		// The first path token is also the name searched for when the path has a single element.
		// An empty path throws here and lands in the outer catch, which exits with status 1.
		String res = stk.nextToken();
        // example: rmi://localhost:1552/GeoServer

		String[] split = rmixnstr.split("[:@]");

		String server_host = split[1].substring(2); // host name or address
		String[] split2 = split[2].split("/");
		String server_port = split2[0];

		String[] split3 = path.split("/");
		// The project name is the first path element, so the example path Datfra_1 names the
		// project Datfra_1.
		projname = split3[0];

    System.out.println("project="+projname);

    String serverName = System.getProperty("SERVER_NAME")==null ?
    		"plannerserver" : System.getProperty("SERVER_NAME");

    String uri = serverName + "/servlet/GeoSoapServlet";
    sessionService_ = new SoapClientSessionService();

    // Get the location of the GeoServer
    ClientHelper ch = ClientHelper.fromDistrib();
    String serverURL = ch.getServerURL();
    if (serverURL==null) {
      logger.error("Cannot start geomaspro, server URL is null");
      System.exit(23);
    }
    URL url = new URL(serverURL);
    server_host = url.getHost();
    // URL.getPort returns -1 when the URL names no port, and that is then passed on as '-1'.
    server_port = String.valueOf(url.getPort());

    // All three services target the same host, port and servlet URI, and the data and GD services
    // are built on sessionService_, whose session is opened below.
    sessionService_.init(server_host, server_port + "", uri, null);

    // session information will be allocated at connection
    SoapClientDataService dataService = new SoapClientDataService(sessionService_);
    dataService.init(server_host, server_port + "", uri, null);

    // session information will be allocated at connection
    _gdservice = new GDClientApi(sessionService_);
		_gdservice.init(server_host, server_port + "", uri, null);

    ServiceManager sm = new ServiceManager();
    sm.register("DATA",      dataService);
    sm.register("SESSION",   sessionService_);
    sm.register("GDSERVICE", _gdservice);

    // Allocation of the general context
    _context = new GDContext();
    _context.registerInput(ServiceManager.class, sm);

    _context.init(uname,projname,uname_conn,null,server_host,server_port,null);

    // Session parameters: connection time and local address
    Date date = new Date();
    SimpleDateFormat formater = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    String dateStr = formater.format(date);

    String addresse = null;
    try {
      addresse = InetAddress.getLocalHost().getHostAddress();
    } catch (UnknownHostException unknownHostException) {
      unknownHostException.printStackTrace();
    }

    // These parameters are set before openSession is called; HOST stays null when the local
    // address lookup failed.
    sessionService_.setParameter("PROJECT", projname);
    sessionService_.setParameter("USER", uname_conn);
    sessionService_.setParameter("CONNECTNAME", uname_conn);
    sessionService_.setParameter("HOST", addresse);
    sessionService_.setParameter("TIME", dateStr);

    // opens a session
    String idsession = sessionService_.openSession();
    if (idsession == null) {
        System.out.println("GeoMaspro error: openConnection pb ");
        logger.error("GeoMaspro error: openConnection pb ");
        System.exit(23);
    }
 
    ProjectData data = new ProjectData(_context);
    Node projectNode = data.getProject();
    if (projectNode ==null || projectNode.getName()==null) {
      System.out.println("GeoMaspro error: wrong project name ");
      logger.error("GeoMaspro error: wrong project name ");
      System.exit(23);
    }



   		boolean found = false;
		Node node = projectNode;
		String ASPRO_type;
		// Counting the arguments without '-debug', two or more means a table name was given. It is
		// read from args[1], or from args[2] when debug is on, so there '-debug' is expected
		// first.
		if ( ( (args.length - (debug?1:0) ) ) >= 2 )	{
      System.out.println("GeoMaspro info: called for a tapes table");
			// We use now only a project and table name (not a path).
	        List kids = data.getAllNodes(projectNode);
	        Iterator descs = kids.iterator();
			while (descs.hasNext()) {
				Node nds = (Node)descs.next();
				String type = nds.getType();
                if (type==null)
                    continue;
				// A match needs type 'table', subtype property 'tapes' and the requested name;
				// nodes without a type are skipped.
				if (type.equals("table")) {
					String subtype = data.getPropertyValue(nds,"subtype");
					String tname = args[1+(debug?1:0)];
					if (subtype.equals("tapes") && tname.equals(nds.getName())) {
						found = true;
                        node = nds;
						break;
					}

				}
			}

			if (!found) {
        System.out.println("GeoMaspro error: table "+args[1]+" not found! ");
				logger.error("GeoMaspro error: table "+args[1]+" not found! ");
        System.exit(50);
			}
			ASPRO_type = "tapes";
		} else {
			// Example of the path: intlabs project

          while (true) {
            // Each further path token descends to the children of that name. Once the tokens run
            // out, the tables under the current node's parent are searched for the last token. For
            // proj/dir/tab the walk goes project, dir, tab, then looks for 'tab' among dir's
            // tables.
            if (!stk.hasMoreTokens()) {
  				    // description name
  				    Node elemtop = data.getParent(node);
  				    if (elemtop==null) {
                System.out.println("GeoMaspro error: wrong path for table ");
      				  logger.error("GeoMaspro error: wrong path for table ");
                System.exit(23);
  				    }

              List tables = data.getTables(elemtop);
              for (int i=0; i< tables.size(); ++i) {
                node = (Node)tables.get(i);
                if (node.getName().equals(res)) {
                  found = true;
                  break;
                }
              }

              if (!found) {
                System.out.println("GeoMaspro error1: no type table  found! "+res);
                logger.error("GeoMaspro error: no type table  found! "+res);
                System.exit(50);
              }
              break;
            } else {
              // folder
              res = stk.nextToken();
              List<Node> kids = data.getKidNodes(node, res);
              if (kids.size() <= 0 ) {
                System.out.println("GeoMaspro error: wrong path for table ");
                logger.error("GeoMaspro error: wrong path for table ");
                System.exit(23);			
              }
              // Among children with the same name, one with no children is refused while tokens
              // remain. Otherwise the loop stops at the first whose parent is not a folder, or
              // else keeps the last, and a final null means the last candidate was refused.
              for (int i=0; i< kids.size(); ++i){
                node = kids.get(i);
                // an intermediate folder should have items
                if (stk.hasMoreTokens() && data.getKidNodes(node).isEmpty())
                  node = null;
                else {
                  Node elemtop = data.getParent(node);
				          if (!elemtop.getType().equals("folder")) {
					          break;              
                  }
                }
              }
              if (node == null) {
                System.out.println("GeoMaspro error: wrong path for table ");
                logger.error("GeoMaspro error: wrong path for table ");
                System.exit(23);			
              }
            }
          }

			logger.info("GeoMaspro main - element is "+node.toString());

			String type = node.getType();
			data.getProperties(node);
      System.out.println(node.getName()+" type "+type);
			// Only a node of type 'table' may be processed; anything else ends the process.
			if (type==null || !type.equals("table")) {
        System.out.println("GeoMaspro error2: no type table  found! "+res);
        logger.error("GeoMaspro error: no type table  found! "+res);
        System.exit(50);
			}

			String subtype = data.getPropertyValue(node, "subtype");

			String tablename = node.getName();
			System.out.println("GeoMaspro info: called for "+subtype+" table  "+tablename);

	    // When the server returns a nearest parameter set for the node's id, the type becomes
	    // 'profiles' whatever the subtype.
	    String idxml = node.getId() + "";
			AsproTable appliedParm = _gdservice.getNearestParameter(idxml);
			if (appliedParm != null) {
        System.out.println("GeoMaspro info: called for parameters "+appliedParm.getName());
				ASPRO_type="profiles";
			} else {
				ASPRO_type = subtype;
        System.out.println("GeoMaspro info: no parameters for this table");
			}
    }

		// _isAspro is true only for 'profiles', so tapes tables and any other subtype run with it
		// false.
		_isAspro = ASPRO_type.equalsIgnoreCase("profiles");
		// The node's 'id_oracle' property is passed as the database id and its node id as the xml
		// id.
		handleAspro(projname, data.getPropertyValue(node, "id_oracle"), node.getId() + "");

		System.out.println( "deconection name: "+uname_conn);

  } // end of geomaspro
  // TODO: here we have to deconnect from Database in order to deconect we have to get the environemnet

	catch (Exception e)
	{
		logger.error("GeoMaspro main",e);
		System.out.println( "GeoMaspro error : " + e);
		e.printStackTrace();
		System.exit(1);
	}

	// The process exits with status 0 here after a normal run.
	System.exit(0);
	} // end of main
			
	/**
	 * Reads Maspro commands from the standard input and processes them.
	 */	
	public static void handleAspro(String projectName, String idDatabase, String xmlid)
	{			
		// Commands come from standard input, which is closed only on the successful-parse branch.
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		logger.info("handleAspro(BufferedReader) - handling ASPRO type commands");
		
	    int Masprosession = 1;
		// Built in this order because each object is passed to the next; assigning _data also arms
		// the shutdown hook.
		_handler = new RMIAsproTableHandler(_context, idDatabase, xmlid);
	    _data  = new MasproData(_handler,uname_conn);
		_data.initData();
	    _parser= new MasproParser(in, _data);

	    // Parser test
	    logger.debug("parse maspro");
	    // A failed parse only prints the listing: no Maspro session is opened and no command runs.
	    if (!_parser.parse())
	    	_parser.printListing(System.out);

		else {
	        // Warnings are listed but do not stop processing.
	        if (_parser.hasWarning())
	            _parser.printListing(System.out);


			Date d    = new Date();
			// DeltaT is the number of milliseconds spent opening the Maspro session.
			long t1 = d.getTime();
			long dt3=0;
			
			logger.info("Open Maspro Session "+uname_conn);
			Masprosession = _parser.openMasproSession(_isAspro,uname_conn);
			// Masprosession starts at 1, and only a 0 return from openMasproSession lets the
			// commands run.
			if (Masprosession==0) {
				d = new Date();
				long t2 = d.getTime();
				dt3= (t2-t1);
				System.out.println("GeoMaspro begin session "+uname_conn);
				System.out.println(" DeltaT = "+dt3);
			
				_parser.process();
			}
			try {
				in.close();
	        }  catch (Exception ex) {
	        	logger.error("handleAspro()",ex);
	        }

				
			System.out.println("GeoMaspro quit session "+uname_conn);
		}

	}

}
