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

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.clientapi.SoapClientMessagingService;
import ru.telbeza.core.communication.clientapi.SoapClientSessionService;
import ru.telbeza.core.component.databoard.DndDataProvider;
import ru.telbeza.core.component.databoard.command.DndDataProviderI;
import ru.telbeza.core.component.databoard.command.lsub.LsubParamMgr;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.io.config.ConfigModel;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.core.foundation.project.ProjectType;
import ru.telbeza.planner.appli.Config;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.ModelFactory;
import ru.telbeza.planner.component.flow.FlowChartAccessorI;
import ru.telbeza.planner.component.flow.FlowChartPanel;
import ru.telbeza.planner.component.flow.FlowComponent;
import ru.telbeza.planner.component.flow.PlannerFlowComponent;
import ru.telbeza.planner.component.production.gui.prod.ProdBoardPreferencesManager;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.project.ProjectModelSwingInteractor;
import ru.telbeza.planner.component.tree.BrowserModel;
import ru.telbeza.planner.component.tree.protocol.gdprotocol.GDDropImporter;
import ru.telbeza.planner.data.GeoProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.planner.services.ClientHelper;
import ru.telbeza.planner.services.Services;
import ru.telbeza.utils.Translator;

/**
 * Клиент планировщика: выбор проекта из списка сервера, сессия SOAP (GeoClient), открытие проекта
 * и главное окно "MAINFRAME" со схемой (PlannerFlowComponent). Сам служит FlowChartAccessorI
 * для команд схемы.
 */
public class PlannerClient extends GeoClient implements FlowChartAccessorI {
	private static final Logger logger = Logger.getLogger(PlannerClient.class);

	/** Имя маски главного окна, родителя масок досок и таблиц. */
	public static final String MAINFRAME = "MAINFRAME";

	/** Хранилище пользовательских настроек (имя приложения в ConfigMigration). */
	public static final String CONFIG_STORE = "Planner";

	private String plannerProject_;
	private ProjectModel projectModel_;
	private PlannerFlowComponent flowComponent_;

	public PlannerClient() {
		client_name = System.getProperty("user.name");
	}

	/**
	 * Запуск клиента: проект (заданный или выбранный), сессия, проект в контексте, главное окно.
	 *
	 * @param projectName проект из аргументов или null, чтобы выбрать его из списка
	 */
	public void start(String projectName) {
		GeoProjectModel project = null;
		try {
			project = chooseProject(ClientHelper.fromDistrib(), projectName);
		} catch (IOException e) {
			logger.error("Cannot get the planner projects", e);
			JOptionPane.showMessageDialog(null, Translator.translate("CANNOT_CONNECT_TO_SERVER") + " [ " + e.getMessage() + " ]",
					Translator.translate("LAUNCHING_APPLICATION"), JOptionPane.ERROR_MESSAGE);
			System.exit(10);
		}
		if (project == null) {
			System.exit(0);
		}
		plannerProject_ = project.getName_();
		projectHome = project.getProjectPath();

		initClient();
		((SoapClientMessagingService) _context.getInput(ServiceManager.class).get("MESSAGING")).start();
		openProject();

		JFrame frame = new JFrame(getProjectName());
		MaskManager.instance().register(MAINFRAME, frame);
		_context.registerInput(Window.class, frame);
		registerInputs(frame, projectHome);

		FlowChartPanel fpanel = new FlowChartPanel();
		Node root = projectModel_.getProject();
		flowComponent_ = new PlannerFlowComponent(_context, frame.getContentPane(), fpanel, MAINFRAME, projectModel_, false,
				new GDDropImporter(projectModel_, root));
		flowComponent_.init();
		frame.getContentPane().add(fpanel);
		flowComponent_.setVisible(true);
		flowComponent_.handle(root);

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
	 * Проект из списка сервера: заданный по имени, иначе выбранный пользователем; сервер должен
	 * подтвердить доступ к нему. null, если список пуст или выбор отменён.
	 */
	GeoProjectModel chooseProject(ClientHelper ch, String projectName) throws IOException {
		List<GeoProjectModel> projects = new ArrayList<GeoProjectModel>();
		GeoProjectModel choice = null;
		for (String name : ch.getPlannerProjects()) {
			if (name.length() > 0) {
				projects.add(new GeoProjectModel(name));
				if (name.equals(projectName)) {
					choice = projects.get(projects.size() - 1);
				}
			}
		}
		if (projects.isEmpty()) {
			JOptionPane.showMessageDialog(null, Translator.translate("PROJECT_NOT_EXIST"),
					Translator.translate("LAUNCHING_APPLICATION"), JOptionPane.ERROR_MESSAGE);
			return null;
		}
		while (true) {
			if (choice == null) {
				choice = (GeoProjectModel) JOptionPane.showInputDialog(null, Translator.translate("PROJECT_NAME"),
						Translator.translate("PROJECTS"), JOptionPane.QUESTION_MESSAGE, null, projects.toArray(), projects.get(0));
				if (choice == null) {
					return null;
				}
			}
			if (ch.checkConnectionForPlannerProject(choice.getName_())) {
				choice.setProjectPath(ch.getProjectPath(choice.getName_()));
				return choice;
			}
			JOptionPane.showMessageDialog(null, Translator.translate("CANNOT_CONNECT_TO_PROJECT") + " " + choice.getName_(),
					Translator.translate("LAUNCHING_APPLICATION"), JOptionPane.ERROR_MESSAGE);
			choice = null;
		}
	}

	/**
	 * Пользователь и проект задаются в контексте до открытия сессии: по ним обработчик сообщений
	 * подписывает сессию.
	 */
	@Override
	protected void initServices() {
		_context.setUser(client_name);
		_context.setProject(plannerProject_);
		PlannerMessagingHandler handler = new PlannerMessagingHandler(_context);
		_services = new Services(handler);
		_services.init(server_host, "" + server_port, server_context);
		_context.registerInput(ServiceManager.class, _services.getServiceManager());
	}

	/**
	 * Переводит открытую сессию на проект и загружает в контекст его описание.
	 */
	void openProject() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("PROJECT", plannerProject_);
		((SoapClientSessionService) _context.getInput(ServiceManager.class).get("SESSION")).updateSession(parameters);
		_projectName = plannerProject_;
		_context.init(client_name, plannerProject_, client_name + SEPARATOR + plannerProject_, new Config(client_conf, null),
				server_host, "" + server_port, server_context);
	}

	/**
	 * Регистрирует в контексте модели данных и то, что ищут схема и её команды (getInput).
	 *
	 * @param parent родитель диалогов модели проекта
	 * @param projectHome каталог проекта
	 */
	void registerInputs(Container parent, String projectHome) {
		DataModelManager dm = new DataModelManager();
		_context.registerInput(DataModelManager.class, dm);
		dm.registerDataModel("PROJECT", ModelFactory.createProjectData(_context));
		dm.registerDataModel("ASPRO", ModelFactory.createAsproData(_context));
		dm.registerDataModel("PARAMETER", ModelFactory.createCommonData(_context));
		dm.registerDataModel("PROCESS", ModelFactory.createJobData(_context));
		_context.registerInput(GDContext.class, _context);

		projectModel_ = new ProjectModel(_context, new ProjectModelSwingInteractor(parent));
		_context.registerInput(ProjectModel.class, projectModel_);
		_context.registerInput(FlowChartAccessorI.class, this);
		_context.registerInput(BrowserModel.class, new BrowserModel(_context));
		_context.registerInput(ProdBoardPreferencesManager.class, new ProdBoardPreferencesManager());

		_context.registerInput(CommandAssociationConfig.class, load(new CommandAssociationConfig(CONFIG_STORE)));
		_context.registerInput(AppConfigManager.class, load(new AppConfigManager(CONFIG_STORE)));
		_context.registerInput(LsubParamMgr.class, load(new LsubParamMgr(false, CONFIG_STORE)));
		_context.registerInput(DndDataProviderI.class, new DndDataProvider());
		_context.registerInput(Project.class, new Project(_context.getProject(), _context.getProject(),
				ProjectType.getDefaultProjectType(), projectHome, new ArrayList<>()));
	}

	private static <T extends ConfigModel> T load(T config) {
		if (config.load().hasFailed()) {
			logger.warn("Cannot load the configuration " + config.getClass().getName());
		}
		return config;
	}

	private void closeSession() {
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
