/*
 * Starts a standalone planner client. The constructor reads the server host and port, builds a
 * GDContext and starts the client services with a messaging handler. It then opens a server
 * session for the project and user, initialises the context and registers four data models in it.
 * run() takes the project model from the context, wraps it in a bean data source and shows it in a
 * DataBoard inside a JFrame. The context is the shared state through which the service manager and
 * the data model manager are reached, so init() must finish before run() or subscribe() use it.
 * loadUri() separately prints the objects a reader finds at a URI, and handleError() turns a
 * failing service's errors into dialogs.
 */
package ru.telbeza.planner.component.tree.protocol.gdprotocol;

import java.awt.Component;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import ru.telbeza.core.communication.client.ClientService;
import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.clientapi.SoapClientDataService;
import ru.telbeza.core.communication.clientapi.SoapClientMessagingService;
import ru.telbeza.core.communication.clientapi.SoapClientSessionService;
import ru.telbeza.core.communication.message.ServiceError;
import ru.telbeza.core.communication.message.ServiceErrorHandler;
import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.parameter.model.CommonData;
import ru.telbeza.planner.component.production.model.JobData;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanDataSource;
import ru.telbeza.planner.data.Job;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.services.ClientHelper;
import ru.telbeza.planner.services.GDClientApi;
import ru.telbeza.planner.services.GenMessagingHandler;
import ru.telbeza.planner.services.Services;
import ru.telbeza.utils.Translator;

/**
 * Standalone launcher: opens a session for a project (the argument, else a fixed one) and the
 * current OS user on the server of the planner's server.conf (-DPLANNER_HOME), then shows a data
 * board; it also handles service errors itself.
 */
public class Test implements ServiceErrorHandler {

  /**
   * Server host, port as text and a fixed server context, all filled by init() and passed both to
   * Services.init and to GDContext.init.
   */
  String host_;
  String port_;
  String serverContext_;
  /**
   * The project, fixed unless main is given one; init() pairs it with the user to build the
   * connection name.
   */
  String _project = "100ir01";
  /**
   * OS login name; it goes into the connection name, the session USER parameter and the
   * JOB_MESSAGE subscription filter.
   */
  String _user = System.getProperty("user.name");
  /**
   * Either user&project or just the user, as chosen in init().
   */
  String _connectName;
  /**
   * Shared registry holding the ServiceManager and DataModelManager that run() and the messaging
   * handler look up by class.
   */
  private GDContext context_;
  /**
   * Created in initServices and kept so init() can reach its service manager.
   */
  private Services _services;



  /**
   * Uses the default value of _project.
   */
  public Test() throws IOException {
    init();
  }

  public Test(String project) throws IOException {
    _project = project;
    init();
  }

  /**
   * Builds everything the client needs, in an order the calls depend on; an IOException from any
   * step propagates out of the constructor.
   */
  private void init() throws IOException {

    ClientHelper ch = ClientHelper.fromDistrib();
    serverContext_ = "plannerserver";
    host_ = ch.getServerHost();
    // The port is turned into a String because the services and the context take it as text.
    port_ = "" + ch.getServerPort();

    // The project part is dropped when the project is null or empty, or the user is empty; e.g.
    // user u1 with project 100ir01 gives u1&100ir01, while an empty project gives just u1.
    if ((_project != null) && (!_project.equals("")) && !_user.equals("")) {
            _connectName = _user + "&" + _project;
    } else {
      _connectName = _user;
    }
    
    // Initialise le context
    context_ = new GDContext();

    // Initialise les services
    initServices();
    
    // Enregistre le service manager dans le context
    context_.registerInput(ServiceManager.class, _services.getServiceManager());
    
    // Ouvre une session pour le user et le projet
    SoapClientSessionService sessionService = (SoapClientSessionService)context_.getInput(ServiceManager.class).get("SESSION");
    // The session needs PROJECT and USER set before openSession(), and it must be open before
    // context_.init below.
    sessionService.setParameter("PROJECT", _project);
    sessionService.setParameter("USER", _user);
    sessionService.openSession();

    // The context reads the project description through the service manager and its session.
    context_.init(_user, _project, _connectName, null, host_, port_, serverContext_);

    // Initialise le data model manager et l'enregistre dans le context.
    DataModelManager dm = new DataModelManager();
    // The keys are how later code finds the models: run() fetches PROJECT by this name and casts
    // it to ProjectData, so a renamed key or another class here breaks run().
    dm.registerDataModel("PROJECT", new ProjectData(context_));
    dm.registerDataModel("ASPRO", new AsproData(context_));
    dm.registerDataModel("PARAMETER", new CommonData(context_));
    dm.registerDataModel("PROCESS", new JobData(context_));
    
    context_.registerInput(DataModelManager.class, dm);

  }

  /**
   * Needs context_ to exist already, because the handler is built on it and the service manager is
   * registered in it; called before new GDContext(), registerInput would throw a
   * NullPointerException.
   */
  private void initServices() {
    MyMessagingHandler handler = new MyMessagingHandler(context_);
   
    // Services gets the handler here, and init() then connects it to host, port and server
    // context.
    _services = new Services(handler);
    _services.init(host_, port_, serverContext_);
    
     //  Enregistre le service manager dans le context
    context_.registerInput(ServiceManager.class, _services.getServiceManager());
  }
  
  /**
   * Needs the constructor to have registered the PROJECT model. Any exception is only printed, so
   * a failure can leave the frame unshown or partly built.
   */
  public void run() {
    try {
      // The source's database reads the project's nodes through the context.
      ProjectData project = (ProjectData) context_.getInput(DataModelManager.class).getDataModel("PROJECT");
      BeanDataSource source = new BeanDataSource(project.getProject());
      ((GDDataBase) source.getDataBase()).setContext(context_);
      
      JFrame frame = new JFrame();
      // The frame is 300 wide and 500 high; the board's component is added to its content pane
      // before the frame is shown.
      frame.setSize( 300, 500 );
      // The board is built on the frame's content pane and fed by the bean data source.
      DataBoard db = new DataBoard(frame.getContentPane(), true, context_, source, null, null, null, true);
      db.setVisible(true);
                                   
      Component c = db.getGUI();
      frame.getContentPane().add(c);
      
      frame.setVisible(true);
      // refresh(true) runs once the board's component is in the frame and the frame is visible.
      db.refresh( true );
      

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Prints what a reader yields for the URI: a Node as type and name, a Property as value and
   * name, a Profil as name; any other object is skipped. The reader from IOBuilder must be a
   * GDReader or the cast throws, and every exception is only printed.
   */
  public void loadUri(URI uri) {
    try {
      System.out.println("**************");
      GDReader reader = (GDReader) IOBuilder.instance().getReader(uri);
      Status status = reader.init(uri);
      // load() and getData() run only when init(uri) reports OK; otherwise a single line is
      // printed.
      if (status.isOK()) {
        reader.load();
        for (Object o : reader.getData()) {

          if (o instanceof Node) {
            Node n = (Node) o;
            System.out.println(n.getType() + " " + n.getName());
          } else if (o instanceof Property) {
            Property n = (Property) o;
            System.out.println(n.getValue() + " " + n.getName());
          }else if (o instanceof Profil) {
            Profil n = (Profil) o;
            System.out.println(n.getName());
          }
        }
      } else {
        System.out.println("Cannot initialize reader");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  public static void main(String[] args) throws IOException {
    // The first argument, if any, chooses the project; further arguments are ignored.
    Test test = args.length > 0 ? new Test(args[0]) : new Test();
    test.run();

  }


  /**
   * Session and messaging failures show a dialog and end the process with exit code 10. Data and
   * GDClientApi failures show a dialog and let it continue, and any other service is ignored. For
   * those last two, getErrors() must hold at least one error, and only the first is shown.
   */
  @Override
  public void handleError(ClientService service) {

    if (service instanceof SoapClientSessionService) {
      JOptionPane.showMessageDialog(null, Translator.translate("CANNOT_CONNECT_SERVER_ITS_PROBABLY_DOWN"), Translator.translate("LAUNCHING_APPLICATION"), JOptionPane.ERROR_MESSAGE);
      System.exit(10);
    } else if (service instanceof SoapClientMessagingService) {
      JOptionPane.showMessageDialog(null, Translator.translate("CANNOT_CONNECT_TO_SERVER"), Translator.translate("LAUNCHING_APPLICATION"), JOptionPane.ERROR_MESSAGE);
      System.exit(10);
    } else if (service instanceof SoapClientDataService) {
      ServiceError error = service.getErrors().get(0);
      
      // SERVER_ERROR_CODE puts the translated database-access text before the server message; any
      // other code shows the message alone.
      if ("SERVER_ERROR_CODE".equals(error.getCode())) {
        JOptionPane.showMessageDialog(null, Translator.translate("ERROR_WHILE_ACCESSING_DATABASE") + " " + error.getMessage(), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
      } else {
        JOptionPane.showMessageDialog(null, error.getMessage(), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
      }
    } else if(service instanceof GDClientApi) {
      ServiceError error = service.getErrors().get(0);
      
      if ("SERVER_ERROR_CODE".equals(error.getCode())) {
        JOptionPane.showMessageDialog(null, Translator.translate("ERROR_WHILE_ACCESSING_DATABASE") + " " + error.getMessage(), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
      } else {
        JOptionPane.showMessageDialog(null, error.getMessage(), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
      }
    }

  }
  
  /**
   * Inner class, so it reads Test's context_, _project and _user rather than the ctx given to its
   * constructor.
   */
  class MyMessagingHandler extends GenMessagingHandler {
    public MyMessagingHandler(GDContext ctx) {
      super(ctx);
    }

    @Override
    public void subscribe(String sessionid) {
      // The messaging service is looked up in the outer context under MESSAGING, so the
      // ServiceManager must already be registered there.
      SoapClientMessagingService messaging = (SoapClientMessagingService)context_.getInput(ServiceManager.class).get("MESSAGING");
      

      Map<String, Object> parameters = new HashMap<String, Object>();
      // The same map filters all three data subscriptions to Job records of this project.
      parameters.put( "datatype", Job.class.getName() );
      parameters.put( "project", _project );
      messaging.subscribe( "INSERT_DATA", sessionid, parameters );
      messaging.subscribe( "UPDATE_DATA", sessionid, parameters );
      messaging.subscribe( "DELETE_DATA", sessionid, parameters );

      // A new map is built so the one already passed for the data events stays unchanged; job
      // messages are filtered by user and project.
      parameters = new HashMap<String, Object>();
      parameters.put( "user", _user );
      parameters.put( "project", _project );

      messaging.subscribe( "JOB_MESSAGE", sessionid, parameters );
      
  
    }
  }
}
