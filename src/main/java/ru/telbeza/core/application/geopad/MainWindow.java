/*
 * Builds the main frame. It creates a window context cascaded from the application context, reads
 * the command list from COMMANDS, loads the persistent trash, and sets up the board container,
 * menu bar, toolbar and optional console split. The constructor's order matters: the context holds
 * the commands before the toolbar and menus read them, and the trash is loaded before the boards
 * receive it. Timer tasks check the site files, change menu icons through signals_ and call
 * reloadApplications or reloadFormats. The Applications and Tools menus are rebuilt on each
 * opening, in the context of the selected board.
 */
package ru.telbeza.core.application.geopad;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.Timer;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.business.project.GctProjectBuilder;
import ru.telbeza.core.component.application.ApplicationEditor;
import ru.telbeza.core.component.applicationmenu.ApplicationMenuBuilder;
import ru.telbeza.core.component.applicationmenu.CheckModifApplicationsSharedConfigTask;
import ru.telbeza.core.component.applicationmenu.CheckModifAssociationSharedConfigTask;
import ru.telbeza.core.component.applicationmenu.RefreshApplicationMenuI;
import ru.telbeza.core.component.applicationmenu.ReloadApplicationSharedConfigTask;
import ru.telbeza.core.component.applicationmenu.ReloadAssociationSharedConfigTask;
import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.command.DeleteTrash;
import ru.telbeza.core.component.databoard.command.DndDataProviderI;
import ru.telbeza.core.component.toolbar.Toolbar;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationFamilyMgr;
import ru.telbeza.core.foundation.application.console.ConsoleI;
import ru.telbeza.core.foundation.application.console.SimpleConsole;
import ru.telbeza.core.foundation.command.CascadedContext;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.CommandBuilderGBeanFactory;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.BindingI;
import ru.telbeza.core.foundation.component.menumanager.CommandMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.component.menumanager.MenuLoader;
import ru.telbeza.core.foundation.component.trash.TrashOwnerI;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.foundation.io.config.GBeanReader;
import ru.telbeza.core.foundation.io.config.GBeanWriter;
import ru.telbeza.core.foundation.io.config.IOConfigBuilder;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.core.foundation.project.Project;
import ru.telbeza.core.foundation.project.ProjectManager;
import ru.telbeza.core.foundation.project.ProjectType;
import ru.telbeza.toolkit.gct.gvtproject.GVTProjectException;
import ru.telbeza.toolkit.gct.jobmanager.JobManager;
import ru.telbeza.utils.Translator;

/**
 * The main window: data boards (popup menu from {@link #DATABOARD_MENU}), the quick toolbar, the
 * Applications menu (reloaded when the site files change), the Tools menu (commands of
 * {@link #COMMANDS}), the Admin menu and the console.
 */
public class MainWindow extends JFrame implements RefreshApplicationMenuI {

    private static final Logger LOGGER = Logger.getLogger(MainWindow.class);

    /** Menu of every data board, read by MenuLoader. */
    public static final String DATABOARD_MENU = "DataBoardMenu.xml";

    /** Commands of the Tools menu, also offered to the toolbar and to the format associations. */
    public static final String COMMANDS = "Commands.xml";

    /** File of the trash content in the user's config store. */
    static final String TRASH_FILE = "Trash.xml";

    /** Period of the checks of the site files, in milliseconds. */
    private static final long CHECK_PERIOD = 60000;

    /**
     * This context holds the window and the command list, and it is the parent of every board's
     * context.
     */
    private final CascadedContext context_;
    /**
     * This Controller has no actions. It only relays the icon signals of the two menus to their
     * listeners.
     */
    private final Controller signals_ = new Controller() {
        @Override
        protected void initActions() {
        }
    };
    private final JMenu applicationsMenu_ = new JMenu(Translator.translate("Applications"));
    private final JMenu toolsMenu_ = new JMenu(Translator.translate("Tools"));
    private final DataBoardContainer boards_;
    private final List<CommandBuilder> commands_;
    /**
     * The timer runs as a daemon, so its thread does not keep the JVM alive after the window
     * exits.
     */
    private final Timer timer_ = new Timer("Site configuration check", true);
    /**
     * Both checkers are set in startChecks. They are shared with the reload tasks and with
     * reloadApplications and reloadFormats, which reset their dates.
     */
    private CheckModifApplicationsSharedConfigTask checkApplications_;
    private CheckModifAssociationSharedConfigTask checkFormats_;

    public MainWindow(ContextI appContext, File directory) throws IOException {
        super(Geopad.PRODUCT);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        // The context is created first, because every step below reads inputs from it or registers
        // inputs into it.
        context_ = createContext(appContext, this);
        commands_ = loadCommands(MainWindow.class.getResource(COMMANDS));
        // The list is registered under List.class, so the toolbar and the commands obtain it
        // through getInput(List.class).
        context_.registerInput(List.class, commands_);

        // A one-element array lets the anonymous binding change the flag. It starts true and is
        // held only in memory, so it is true again at each start.
        Boolean[] askConfirmation = {Boolean.TRUE};
        DeleteTrash trash = new DeleteTrash(this, new BindingI<Boolean>() {
            @Override
            public void setValue(Boolean value) {
                askConfirmation[0] = value;
            }

            @Override
            public Boolean getValue() {
                return askConfirmation[0];
            }
        });
        // The trash is loaded before the container is built, so the first refresh of a board
        // already hides the stored trash content.
        loadTrash(trash);
        boards_ = new DataBoardContainer(context_,
            MenuLoader.loadEntryBuilder(MainWindow.class.getResource(DATABOARD_MENU)), trash);
        // The copy and move commands read the drop lines that BoardDropHandler stored in the
        // manager through this provider.
        context_.registerInput(DndDataProviderI.class, boards_.getDataBoardManager().getDndDataProvider());

        setJMenuBar(createMenuBar());
        Toolbar toolbar = new Toolbar(this, true, commands_, context_);
        toolbar.setVisible(true);
        getContentPane().add(toolbar.getGUI(), BorderLayout.NORTH);
        ConsoleI console = context_.getInput(ConsoleI.class);
        // The console is split in only when it is a SimpleConsole. A resize weight of 0.8 gives
        // the boards 80% of any extra height.
        if (console instanceof SimpleConsole) {
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, boards_, ((SimpleConsole) console).getComponent());
            split.setResizeWeight(0.8);
            getContentPane().add(split, BorderLayout.CENTER);
        } else {
            getContentPane().add(boards_, BorderLayout.CENTER);
        }
        // The Applications menu icon follows REFRESH_APPLICATION_MENU_ICON_SIGNAL, while the Tools
        // menu icon follows REFRESH_FORMAT_MENU_ICON_SIGNAL. Each event's content is the icon.
        connectRefreshApplicationMenuIcon(ev -> applicationsMenu_.setIcon((ImageIcon) ev.getContent()));
        signals_.addConnection((SignalListener) ev -> toolsMenu_.setIcon((ImageIcon) ev.getContent()),
            "signalPerformed", REFRESH_FORMAT_MENU_ICON_SIGNAL, SignalEvent.class);
        // The checks start before the first board opens. Their first run comes one period later.
        startChecks();
        boards_.open(directory);
        // A -DprojectName is opened after the board on the starting directory, so its store tabs
        // come after it. A failure is shown in a dialog, and the window is still built.
        String projectName = System.getProperty("projectName");
        if (projectName != null) {
            try {
                openProject(findProject(context_.getInput(ProjectManager.class), projectName));
            } catch (IOException | GVTProjectException e) {
                context_.handleException(null, e);
            }
        }
        // The window is only sized here. GeopadMain makes it visible after the plugins load.
        setSize(1000, 750);
    }

    /**
     * @return the project of this name in the project list (site and user), else the job manager's
     *         project of this name ($proj_root), built from its .gvtProject as a GCT project
     */
    static Project findProject(ProjectManager projects, String name) throws IOException, GVTProjectException {
        // The match is exact and case-sensitive on the project name, and the first match wins.
        for (Project project : projects.getProjectList()) {
            if (name.equals(project.getProjectName())) {
                return project;
            }
        }
        // When no project matches, a GCT project is created. Its home is the job manager's
        // directory for that name, and its content is read from the .gvtProject by scanGvtProject.
        Project project = projects.createProject(ProjectType.getProjectTypeFromName("GCT"), name);
        project.setProjectHomePath(JobManager.getProjDir(name).getAbsolutePath());
        GctProjectBuilder.scanGvtProject(project);
        return project;
    }

    /**
     * Makes the project the current one of the commands and opens a board on each of its data stores.
     */
    void openProject(Project project) {
        // Commands read the current project from the window context as the Project.class input.
        context_.registerInput(Project.class, project);
        // One board opens per data store. A store whose source fails shows an error and adds no
        // tab.
        for (DBConfig store : project.getDatastoreList()) {
            boards_.open(store);
        }
    }

    /**
     * The context of the window: the application context plus the window; a failed command is
     * shown to the user.
     */
    static CascadedContext createContext(ContextI appContext, final Window window) {
        // Each failure is logged with its stack trace and then shown in a dialog. String.valueOf
        // turns a null message into the text "null".
        CascadedContext context = new CascadedContext(appContext) {
            @Override
            public void handleException(CommandI command, Throwable cause) {
                LOGGER.error("Command failed", cause);
                JOptionPane.showMessageDialog(window, String.valueOf(cause.getMessage()), Translator.translate("ERROR"),
                    JOptionPane.ERROR_MESSAGE);
            }
        };
        // The window is registered so that commands can find a parent for their dialogs through
        // Window.class.
        context.registerInput(Window.class, window);
        return context;
    }

    /**
     * Reads a list of commands: a gbean whose list "Commands" holds "Command" gbeans.
     */
    @SuppressWarnings("unchecked")
    static List<CommandBuilder> loadCommands(URL location) throws IOException {
        // The factory registration is called on every load, before the reader parses the file.
        CommandBuilderGBeanFactory.register();
        GBeanReader reader = new GBeanReader();
        // If the reader cannot be initialised, an IOException naming the location is thrown, and
        // the constructor fails with it.
        if (reader.init(location).hasFailed()) {
            throw new IOException("Cannot read " + location);
        }
        GBeanI bean = reader.loadGBean();
        reader.close();
        // The list is copied into a new ArrayList. The cast is unchecked, so an element that is
        // not a CommandBuilder fails only when it is used.
        return new ArrayList<CommandBuilder>(bean.getList("Commands"));
    }

    private JMenuBar createMenuBar() {
        JMenu file = new JMenu(Translator.translate("FILE"));
        JMenuItem open = new JMenuItem(Translator.translate("OPEN") + "...");
        open.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            // Only directories can be chosen. Cancelling opens nothing.
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                boards_.open(chooser.getSelectedFile());
            }
        });
        JMenuItem project = new JMenuItem(Translator.translate("OPEN_PROJECT") + "...");
        project.addActionListener(e -> {
            // The choice is made among the loaded projects. Cancel returns null, which opens
            // nothing.
            Object chosen = JOptionPane.showInputDialog(this, Translator.translate("OPEN_PROJECT"),
                Translator.translate("OPEN_PROJECT"), JOptionPane.QUESTION_MESSAGE, null,
                context_.getInput(ProjectManager.class).getProjectList().toArray(), null);
            if (chosen != null) {
                openProject((Project) chosen);
            }
        });
        JMenuItem trash = new JMenuItem(Translator.translate("TRASH") + "...");
        trash.addActionListener(e -> showTrash(boards_.getTrash()));
        JMenuItem close = new JMenuItem(Translator.translate("CLOSE"));
        // With no tab open, getSelectedView returns null, which closeView ignores.
        close.addActionListener(e -> boards_.closeView(boards_.getSelectedView()));
        JMenuItem quit = new JMenuItem(Translator.translate("Quit"));
        // Quit dispatches WINDOW_CLOSING, so it follows the same path as the close button and
        // reaches EXIT_ON_CLOSE.
        quit.addActionListener(e -> dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING)));
        file.add(open);
        file.add(project);
        file.add(close);
        file.add(trash);
        file.addSeparator();
        file.add(quit);

        // Both menus are built when opened, in the context of the selected board, so that the
        // commands see its selection and the applications as last loaded.
        onOpen(applicationsMenu_, this::populateApplicationsMenu);
        onOpen(toolsMenu_, () -> {
            List<MenuEntryBuilderI> entries = new ArrayList<MenuEntryBuilderI>();
            for (CommandBuilder command : commands_) {
                entries.add(CommandMenuItemBuilder.make(command));
            }
            MenuBuilder builder = new MenuBuilder();
            builder.setEntryBuilders(entries);
            // The menu is emptied before each build, so reopening it does not duplicate the
            // entries.
            toolsMenu_.removeAll();
            builder.buildMenu(getCommandContext(), toolsMenu_);
        });

        JMenuBar bar = new JMenuBar();
        bar.add(file);
        bar.add(applicationsMenu_);
        bar.add(toolsMenu_);
        // The Admin menu receives the window context as the parent of its own context.
        bar.add(new AdminMenu(context_, this));
        return bar;
    }

    /**
     * The trash is kept between runs in the user's config store: read at start, written on each change.
     */
    static void loadTrash(final TrashOwnerI trash) {
        // The file is Trash.xml in the user's Geopad config store.
        final String path = new File(IOConfigBuilder.instance().buildConfigStore(Geopad.PRODUCT), TRASH_FILE).getPath();
        GBeanReader reader = new GBeanReader();
        // A missing file, or a reader that cannot be initialised, leaves the trash empty without
        // logging anything.
        if (new File(path).exists() && reader.init(path).isOK()) {
            try {
                trash.loadTrashContext(reader.loadGBean());
                reader.close();
            } catch (IOException e) {
                LOGGER.error("Cannot read the trash " + path, e);
            }
        }
        // Every change of the trash model rewrites the whole trash context to the file. A write
        // failure is only logged.
        trash.getModel().addObserver((o, arg) -> {
            GBeanWriter writer = new GBeanWriter();
            writer.init(path);
            try {
                writer.dumpGBean(trash.getTrashContext());
            } catch (IOException e) {
                LOGGER.error("Cannot write the trash " + path, e);
            }
        });
    }

    /**
     * The trash list: the selected items are restored to the boards, or the whole trash is deleted.
     */
    private void showTrash(final TrashOwnerI trash) {
        final DefaultListModel<Object> items = new DefaultListModel<Object>();
        // Each update runs on the event thread and refills the whole list from the current trash
        // content.
        final Observer update = (o, arg) -> SwingUtilities.invokeLater(() -> {
            items.clear();
            for (Object item : trash.getTrashContent()) {
                items.addElement(item);
            }
        });
        // The list is filled once now, before any change is observed.
        update.update(null, null);
        trash.getModel().addObserver(update);
        final JList<Object> list = new JList<Object>(items);
        list.setCellRenderer(trash.getTrashListRenderer());
        JButton restore = new JButton(Translator.translate("RESTORE"));
        // The selected items are restored. With no selection, an empty array is passed.
        restore.addActionListener(e -> trash.restore(list.getSelectedValuesList().toArray()));
        JButton empty = new JButton(Translator.translate("EMPTY_TRASH"));
        empty.addActionListener(e -> trash.emptyTrash());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(restore);
        buttons.add(empty);
        // The dialog has no modality, so several trash dialogs can be open together, each with its
        // own observer.
        JDialog dialog = new JDialog(this, Translator.translate("TRASH"));
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // The observer is removed when the dialog closes, so a closed dialog's list is no
                // longer refilled.
                trash.getModel().deleteObserver(update);
            }
        });
        dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(500, 300);
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }

    /**
     * The fill action runs on menuSelected, which happens each time the menu is opened.
     */
    private static void onOpen(JMenu menu, final Runnable fill) {
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                fill.run();
            }

            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    /**
     * @return the context of the selected board, else the window context
     */
    ContextI getCommandContext() {
        // With no board open, commands run in the window context.
        DataBoard board = boards_.getSelectedBoard();
        return board == null ? context_ : board.getDataBoardContext();
    }

    private void populateApplicationsMenu() {
        applicationsMenu_.removeAll();
        // The menu is emptied and rebuilt from the applications as last loaded. The editor item
        // always comes after a separator.
        new ApplicationMenuBuilder().populateMenu(getCommandContext(), applicationsMenu_);
        applicationsMenu_.addSeparator();
        JMenuItem edit = new JMenuItem(Translator.translate("APPLICATIONS_DEFINITION") + "...");
        // The editor receives the same managers that reloadApplications reloads, together with the
        // name of the system user.
        edit.addActionListener(e -> new ApplicationEditor(this, true, context_.getInput(AppConfigManager.class),
            context_.getInput(ApplicationFamilyMgr.class), System.getProperty("user.name")).showView());
        applicationsMenu_.add(edit);
    }

    /**
     * The site files are checked periodically; a change is shown on the menu icon and reloaded.
     */
    private void startChecks() {
        // With a CHECK_PERIOD of 60000, the checks run at 60 s, 120 s and so on. The reload tasks
        // start at 90000 ms (60000 times 3 over 2) and then repeat every 60 s, so each reload
        // comes half a period after a check.
        checkApplications_ = new CheckModifApplicationsSharedConfigTask(this);
        checkFormats_ = new CheckModifAssociationSharedConfigTask(this);
        timer_.schedule(checkApplications_, CHECK_PERIOD, CHECK_PERIOD);
        timer_.schedule(checkFormats_, CHECK_PERIOD, CHECK_PERIOD);
        timer_.schedule(new ReloadApplicationSharedConfigTask(this, checkApplications_), CHECK_PERIOD * 3 / 2, CHECK_PERIOD);
        timer_.schedule(new ReloadAssociationSharedConfigTask(this, checkFormats_), CHECK_PERIOD * 3 / 2, CHECK_PERIOD);
    }

    @Override
    public Connection connectRefreshApplicationMenuIcon(SignalListener listener) {
        return signals_.addConnection(listener, "signalPerformed", REFRESH_APPLICATION_MENU_ICON_SIGNAL, SignalEvent.class);
    }

    @Override
    public void removeRefreshConnection(Connection connection) {
        signals_.removeConnection(connection);
    }

    @Override
    public void reloadApplications() {
        // A failed load is only logged. The checkers' recorded dates are then reset.
        CoreInputs.check("applications", context_.getInput(AppConfigManager.class).load());
        CoreInputs.check("application families", context_.getInput(ApplicationFamilyMgr.class).load());
        checkApplications_.resetApplicationsModificationDate();
        checkApplications_.resetFamiliesModificationDate();
    }

    @Override
    public void reloadFormats() {
        // The associations are reloaded against the window context, not the context of a board.
        CoreInputs.check("format associations", context_.getInput(CommandAssociationConfig.class).load(context_));
        checkFormats_.resetModificationDate();
    }

    @Override
    public void sendRefreshMenuIconSignal(final String signalName, final ImageIcon icon) {
        // The listeners set menu icons, so the signal is sent on the event dispatch thread
        // whatever thread calls this method.
        SwingUtilities.invokeLater(() -> signals_.send(signalName, icon));
    }
}
