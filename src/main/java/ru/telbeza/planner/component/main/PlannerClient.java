package ru.telbeza.planner.component.main;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.clientapi.SoapClientMessagingService;
import ru.telbeza.core.communication.clientapi.SoapClientSessionService;
import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.component.databoard.DndDataProvider;
import ru.telbeza.core.component.databoard.command.DndDataProviderI;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.core.foundation.project.ProjectType;
import ru.telbeza.planner.appli.Config;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.common.MessageUtilities;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartPanel;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.component.flow.PlannerFlowComponent;
import ru.telbeza.planner.component.flow.command.NodePropertyEditor;
import ru.telbeza.planner.component.flow.filesearch.FileSearchComponent;
import ru.telbeza.planner.component.flow.filesmanagement.FilesManagementComponent;
import ru.telbeza.planner.component.production.gui.prod.ProdBoardPreferencesManager;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.project.ProjectModelSwingInteractor;
import ru.telbeza.planner.component.tree.BrowserModel;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanDBConfig;
import ru.telbeza.planner.component.tree.protocol.gdprotocol.GDDropImporter;
import ru.telbeza.planner.data.GeoProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.planner.services.ClientHelper;
import ru.telbeza.planner.services.Services;
import ru.telbeza.utils.Translator;

/**
 * Planner client: the project is taken from the server's list, the SOAP session is opened
 * (GeoClient), the project is opened and the main window "MAINFRAME" shows its flow chart
 * (PlannerFlowComponent), files list and search. It is the FlowChartAccessorI of the flow commands.
 */
public class PlannerClient extends GeoClient implements FlowChartAccessorI {
	private static final Logger logger = Logger.getLogger(PlannerClient.class);

	/** Mask name of the main window, the parent of the board and table masks. */
	public static final String MAINFRAME = "MAINFRAME";

	/** Store of the user settings (the application name of ConfigMigration). */
	public static final String CONFIG_STORE = "Planner";

	private String plannerProject_;
	private ProjectModel projectModel_;
	private PlannerFlowComponent flowComponent_;

	public PlannerClient() {
		// The login name is the user set in the context and the first part of the session key in
		// openProject.
		client_name = System.getProperty("user.name");
	}

	/**
	 * Starts the client: project (given or chosen), session, project in the context, main window.
	 *
	 * @param projectName the project to open, or null to choose it from the list
	 */
	public void start(String projectName) {
		GeoProjectModel project = null;
		try {
			project = chooseProject(ClientHelper.fromDistrib(), projectName);
		} catch (IOException e) {
			logger.error("Cannot get the planner projects", e);
			JOptionPane.showMessageDialog(null, Translator.translate("CANNOT_CONNECT_TO_SERVER") + " [ " + e.getMessage() + " ]",
					Translator.translate("LAUNCHING_APPLICATION"), JOptionPane.ERROR_MESSAGE);
			// Exit code 10 when the project list cannot be read from the server.
			System.exit(10);
		}
		if (project == null) {
			// Exit code 0 when the list is empty or the choice was cancelled.
			System.exit(0);
		}
		plannerProject_ = project.getName_();
		// The project directory is the path the server gave in chooseProject.
		projectHome = project.getProjectPath();

		// openProject takes the SESSION service from the ServiceManager input that initServices
		// registers, so it comes after initClient.
		initClient();
		openProject();

		// The frame is registered as MAINFRAME and as the Window input before registerInputs. It
		// is also passed there as the parent of the project model's dialogs.
		JFrame frame = new JFrame(getProjectName());
		MaskManager.instance().register(MAINFRAME, frame);
		_context.registerInput(Window.class, frame);
		registerInputs(frame, projectHome);
		// the messages update the data models, so they are read once the models are registered
		((SoapClientMessagingService) _context.getInput(ServiceManager.class).get("MESSAGING")).start();

		FlowChartPanel fpanel = new FlowChartPanel();
		// The project node is the root: the flow chart opens on it, and the drop importer adds to
		// it.
		Node root = projectModel_.getProject();
		flowComponent_ = new PlannerFlowComponent(_context, frame.getContentPane(), fpanel, MAINFRAME, projectModel_, false,
				new GDDropImporter(projectModel_, root));
		flowComponent_.init();
		frame.getContentPane().add(fpanel);
		flowComponent_.setVisible(true);
		flowComponent_.handle(root);
		// The property editor connects to flowComponent_, so it is added only once the flow
		// component is built.
		addPropertyEditor(fpanel);

		// the files list and the search open the flow chart on the folder of the chosen file
		SignalListener openFolder = new SignalListener() {
			@Override
			public void signalPerformed(SignalEvent ev) {
				// "Node" is the folder to show and "Node_sel" is the node to select in it. The
				// signal comes once per selected node, so with three files selected the last
				// file's folder stays shown.
				BeanDBConfig config = (BeanDBConfig) ev.getContent();
				flowComponent_.handle((Node) config.getProperty("Node"));
				flowComponent_.setSelectedNode((Node) config.getProperty("Node_sel"));
			}
		};
		FilesManagementComponent files = new FilesManagementComponent(flowComponent_, fpanel, projectModel_);
		files.connectDoubleClickSignal(openFolder);
		files.setVisible(true);
		fpanel.addTabComponent(Translator.translate("FILES"), files.getGUI());
		FileSearchComponent search = new FileSearchComponent(flowComponent_, fpanel, projectModel_);
		search.connectDoubleClickSignal(openFolder);
		search.setVisible(true);
		fpanel.addTabComponent(Translator.translate("SEARCH"), search.getGUI());

		// Swing notifies window listeners before it applies the default close operation, so the
		// session is closed before EXIT_ON_CLOSE ends the process.
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				closeSession();
			}
		});
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(1200, 800);
		frame.setVisible(true);
	}

	/**
	 * The "Properties" tab of the flow chart panel shows the node selected in the flow chart.
	 */
	void addPropertyEditor(FlowChartPanel fpanel) {
		NodePropertyEditor editor = new NodePropertyEditor("NodePropertyEditor", flowComponent_) {
			@Override
			protected void updateComponent(Observable o, Object arg) {
				// Only a flow selection message whose user data is a single Node changes the
				// editor. Any other user data leaves the last node shown.
				if (arg instanceof Message && ((Message) arg).equals(MessageUtilities.FLOW_SELECTION_CHANGED)
						&& ((Message) arg).getUserData() instanceof Node) {
					setNode((Node) ((Message) arg).getUserData());
				}
			}
		};
		editor.setVisible(true);
		flowComponent_.getFlowChartComponent().connectComponent(editor);
		fpanel.setPropertyEditor(editor.getGUI());
	}

	/**
	 * The project of the server's list with the given name, else the one the user chooses; the
	 * server must confirm the connection to it. Null when the list is empty or the choice cancelled.
	 */
	GeoProjectModel chooseProject(ClientHelper ch, String projectName) throws IOException {
		List<GeoProjectModel> projects = new ArrayList<GeoProjectModel>();
		GeoProjectModel choice = null;
		for (String name : ch.getPlannerProjects()) {
			// Empty names in the server's list are skipped.
			if (name.length() > 0) {
				projects.add(new GeoProjectModel(name));
				// A matching name skips the first dialog, but it must still pass the connection
				// check. If it fails, the user chooses from the list.
				if (name.equals(projectName)) {
					choice = projects.get(projects.size() - 1);
				}
			}
		}
		if (projects.isEmpty()) {
			// With no project name given, the message is formatted with an empty string.
			JOptionPane.showMessageDialog(null, String.format(Translator.translate("PROJECT_NOT_EXIST"), projectName == null ? "" : projectName),
					Translator.translate("LAUNCHING_APPLICATION"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		// The loop ends only when the server confirms a project or the user cancels the dialog.
		// The dialog preselects the first project.
		while (true) {
			if (choice == null) {
				choice = (GeoProjectModel) JOptionPane.showInputDialog(null, Translator.translate("PROJECT_NAME"),
						Translator.translate("PROJECTS"), JOptionPane.QUESTION_MESSAGE, null, projects.toArray(), projects.get(0));
				if (choice == null) {
					return null;
				}
			}
			if (ch.checkConnectionForPlannerProject(choice.getName_())) {
				// The project path is read only after the connection is confirmed.
				choice.setProjectPath(ch.getProjectPath(choice.getName_()));
				return choice;
			}
			JOptionPane.showMessageDialog(null, Translator.translate("CANNOT_CONNECT_TO_PROJECT") + " " + choice.getName_(),
					Translator.translate("LAUNCHING_APPLICATION"), JOptionPane.ERROR_MESSAGE);
			choice = null;
		}
	}

	/**
	 * User and project are set in the context before the session opens: the messaging handler
	 * subscribes the session with them.
	 */
	@Override
	protected void initServices() {
		_context.setUser(client_name);
		_context.setProject(plannerProject_);
		PlannerMessagingHandler handler = new PlannerMessagingHandler(_context);
		_services = new Services(handler);
		// The port is passed as text.
		_services.init(server_host, "" + server_port, server_context);
		_context.registerInput(ServiceManager.class, _services.getServiceManager());
	}

	/**
	 * Moves the open session to the project and loads its description in the context.
	 */
	void openProject() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("PROJECT", plannerProject_);
		((SoapClientSessionService) _context.getInput(ServiceManager.class).get("SESSION")).updateSession(parameters);
		_projectName = plannerProject_;
		// The session key is the user name and the project joined by SEPARATOR.
		_context.init(client_name, plannerProject_, client_name + SEPARATOR + plannerProject_, new Config(client_conf, null),
				server_host, "" + server_port, server_context);
	}

	/**
	 * Registers in the context the data models and the inputs that the flow chart and its commands
	 * look up.
	 *
	 * @param parent parent of the project model's dialogs
	 * @param projectHome project directory
	 */
	void registerInputs(Container parent, String projectHome) {
		DataModelManager dm = new DataModelManager();
		_context.registerInput(DataModelManager.class, dm);
		// The data models are in the context before the project model and the browser model are
		// built from it.
		dm.registerDataModel("PROJECT", ModelFactory.createProjectData(_context));
		dm.registerDataModel("ASPRO", ModelFactory.createAsproData(_context));
		dm.registerDataModel("PARAMETER", ModelFactory.createCommonData(_context));
		dm.registerDataModel("PROCESS", ModelFactory.createJobData(_context));
		_context.registerInput(GDContext.class, _context);

		projectModel_ = new ProjectModel(_context, new ProjectModelSwingInteractor(parent));
		_context.registerInput(ProjectModel.class, projectModel_);
		// Registered before start creates the flow component, so getFlowComponent returns null
		// until then.
		_context.registerInput(FlowChartAccessorI.class, this);
		_context.registerInput(BrowserModel.class, new BrowserModel(_context));
		_context.registerInput(ProdBoardPreferencesManager.class, new ProdBoardPreferencesManager());

		// A failed load is only logged. The configuration is registered anyway.
		_context.registerInput(AppConfigManager.class, load(new AppConfigManager(CONFIG_STORE)));
		_context.registerInput(LsubParamMgr.class, load(new LsubParamMgr(false, CONFIG_STORE)));
		// the site's associations ($APPLISITE) and the user's, their commands set from the context
		CommandAssociationConfig associations = new CommandAssociationConfig(CONFIG_STORE);
		// The association load needs the context, and a failure there is only logged as well.
		if (associations.load(_context).hasFailed()) {
			logger.warn("Cannot load the configuration " + CommandAssociationConfig.class.getName());
		}
		_context.registerInput(CommandAssociationConfig.class, associations);
		_context.registerInput(DndDataProviderI.class, new DndDataProvider());
		// The context project serves as both the name and the label, with an empty list for the
		// last argument.
		_context.registerInput(Project.class, new Project(_context.getProject(), _context.getProject(),
				ProjectType.getDefaultProjectType(), projectHome, new ArrayList<>()));
	}

	private static <T extends ConfigModel> T load(T config) {
		// The config is returned whether or not its load succeeded.
		if (config.load().hasFailed()) {
			logger.warn("Cannot load the configuration " + config.getClass().getName());
		}
		return config;
	}

	private void closeSession() {
		// Messaging is stopped before the session is closed.
		ServiceManager sm = _context.getInput(ServiceManager.class);
		((SoapClientMessagingService) sm.get("MESSAGING")).stop();
		((SoapClientSessionService) sm.get("SESSION")).closeSession();
	}

	@Override
	public FlowComponent getFlowComponent() {
		return flowComponent_;
	}

	@Override
	public ProjectModel getProjectModel() {
		return projectModel_;
	}
}
