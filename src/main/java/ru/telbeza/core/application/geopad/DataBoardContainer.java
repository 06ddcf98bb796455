/*
 * Shows data boards as tabs. The views_ list is kept parallel to the tabs, so view i is tab i.
 * open wraps a DBConfig in a data source that hides trashed URIs, then builds a DataBoard with the
 * shared popup properties, the trash and its own drop handler. It wires the board's signals,
 * registers the board with the DataBoardManager and adds its tab. Board selection changes are
 * forwarded through selectionSignals_ to whatever listeners have connected with
 * connectSelectionChanged. The constructor registers this container and a Properties component in
 * the context.
 */
package ru.telbeza.core.application.geopad;

import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTaskPane;

import ru.telbeza.core.business.io.DataDescription;
import ru.telbeza.core.business.io.protocols.file.FileDBConfig;
import ru.telbeza.core.foundation.io.DBConfig;
import ru.telbeza.core.component.databoard.DataBoard;
import ru.telbeza.core.component.databoard.DataBoardCommandEntryProperties;
import ru.telbeza.core.component.databoard.DataBoardManager;
import ru.telbeza.core.component.databoard.command.CdCommandBuilder;
import ru.telbeza.core.component.databoard.command.DataCopyCommandBuilder;
import ru.telbeza.core.component.databoard.command.DataMoveCommandBuilder;
import ru.telbeza.core.component.databoard.command.DefaultOpenCommandBuilder;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.databoard.interfaces.DataBoardDockableContainerI;
import ru.telbeza.core.component.databoard.interfaces.DataSourceFilterI;
import ru.telbeza.core.component.databoard.interfaces.DockableI;
import ru.telbeza.core.component.properties.ConnectionSignalI;
import ru.telbeza.core.component.properties.Properties;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.menumanager.CommandMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.LateCommandActionListener;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.component.trash.TrashOwnerI;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.Controller;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.toolkit.tools.dragndrop.DropImporterI;

/**
 * Holds the data boards of the main window, one tab each. Every board gets the shipped popup menu,
 * the shared trash, and a drop handler that offers to copy or move the dropped data into it. The
 * selection of the boards is passed on to the properties component of the Properties command.
 */
public class DataBoardContainer extends JTabbedPane implements DataBoardDockableContainerI, ConnectionSignalI {

    /**
     * This logger is used only by dump.
     */
    private static final Logger LOGGER = Logger.getLogger(DataBoardContainer.class);

    /**
     * The manager tracks the open boards and the selected boards. It also holds the drag-and-drop
     * lines stored by BoardDropHandler.
     */
    private final DataBoardManager manager_ = new DataBoardManager();
    /**
     * This list must match the tab order. bindDocument and closeView always change both at the
     * same index, and getSelectedBoard relies on this.
     */
    private final List<DockableI> views_ = new ArrayList<DockableI>();
    private final ContextI context_;
    /**
     * Every board shares this one object, so all boards get the same popup entries.
     */
    private final DataBoardCommandEntryProperties menuProperties_ = new DataBoardCommandEntryProperties();
    private final TrashOwnerI trash_;
    /**
     * This Controller defines no actions. It serves only as the signal hub for the
     * selection-changed connections.
     */
    private final Controller selectionSignals_ = new Controller() {
        @Override
        protected void initActions() {
        }
    };

    public DataBoardContainer(ContextI context, List<MenuEntryBuilderI> popupEntries, TrashOwnerI trash) {
        context_ = context;
        trash_ = trash;
        menuProperties_.setMenuEntryBuilderList(popupEntries);
        // The container is registered as the context's ConnectionSignalI, through which listeners
        // reach connectSelectionChanged.
        context.registerInput(ConnectionSignalI.class, this);
        // Only the dialog of the Properties command is shown here: the pane stays collapsed, so a
        // selection fetches nothing.
        Properties properties = new Properties(new JPanel(), context);
        ((JXTaskPane) properties.getGUI()).setCollapsed(true);
        // Commands obtain this component with context.getInput(Properties.class).
        context.registerInput(Properties.class, properties);
    }

    /**
     * Opens a data board on a directory.
     */
    public DataBoard open(File directory) {
        // The absolute path makes a relative directory such as "." resolve against the current
        // directory at the moment of opening.
        FileDBConfig config = new FileDBConfig();
        config.setLocation(directory.getAbsolutePath());
        return open(config);
    }

    /**
     * Opens a data board on a data store (a folder, or a store of a project).
     */
    public DataBoard open(DBConfig config) {
        DBDataSource source;
        try {
            source = new DBDataSource(config) {
                @Override
                public List<DataDescription> getContents(DataSourceFilterI filter, Status status) {
                    // What is in the trash is hidden from the boards.
                    List<DataDescription> content = super.getContents(filter, status);
                    // A null list passes through unfiltered. Otherwise the filter runs on a copy,
                    // so the list returned by super stays unchanged. Each data item is dropped
                    // when its URI equals an entry of the trash content.
                    if (content != null) {
                        List<?> trashed = trash_.getTrashContent();
                        content = new ArrayList<DataDescription>(content);
                        content.removeIf(d -> trashed.contains(d.getURI()));
                    }
                    return content;
                }
            };
        } catch (IOException e) {
            // If the source cannot be created, the error is shown through the context, no tab is
            // added, and the caller gets null.
            context_.handleException(null, e);
            return null;
        }
        // The handler needs the board, and the board's constructor needs the handler. So board_ is
        // set right after construction, and it is null until then.
        BoardDropHandler dropHandler = new BoardDropHandler();
        final DataBoard board = new DataBoard(this, true, context_, source, menuProperties_, dropHandler, trash_, true);
        dropHandler.board_ = board;
        board.setVisible(true);
        // Each selection change is sent with the board's current selected data as its content.
        board.connectSignalListener("selection changed",
            ev -> selectionSignals_.send(SELECTION_CHANGED_SIGNAL, board.getSelectedData()));
        // When a board gains focus, it is added to the selected boards and the last-selected board
        // is cleared.
        board.connectSignalListener("focus gained", ev -> {
            manager_.addSelectedBoard(board);
            manager_.clearLastSelectedBoard();
        });
        // A double-click enters a folder, else opens the data as the Open command does.
        board.connectSignalListener("item double-clicked", ev -> {
            // Both builders are checked against the board's own context, which carries its
            // selection. If neither builder applies, the double-click does nothing. Passing null
            // to actionPerformed runs the command at once.
            ContextI context = board.getDataBoardContext();
            CommandBuilder command = new CdCommandBuilder();
            if (!command.isApplicableTo(context)) {
                command = new DefaultOpenCommandBuilder();
            }
            if (command.isApplicableTo(context)) {
                new LateCommandActionListener(command, context).actionPerformed(null);
            }
        });
        // The board is registered and selected before its tab is bound. refresh(true) then loads
        // its content once the tab exists.
        manager_.addBoard(board);
        manager_.addSelectedBoard(board);
        bindDocument(new DataBoardView(board));
        board.refresh(true);
        return board;
    }

    public TrashOwnerI getTrash() {
        return trash_;
    }

    /**
     * @return the selected board, or null when none is open
     */
    public DataBoard getSelectedBoard() {
        // getSelectedIndex is -1 when there are no tabs. Otherwise the cast assumes every view in
        // views_ is a DataBoardView, as open creates them.
        int i = getSelectedIndex();
        return i < 0 ? null : ((DataBoardView) views_.get(i)).getDataBoard();
    }

    public void closeView(DockableI view) {
        // A view that is not in the list, including null from getSelectedView when there are no
        // tabs, is ignored.
        int i = views_.indexOf(view);
        if (i >= 0) {
            // The view and its tab are removed at the same index to keep the lists parallel.
            views_.remove(i);
            removeTabAt(i);
            DataBoard board = ((DataBoardView) view).getDataBoard();
            manager_.removeSelectedBoard(board);
            manager_.removeLastSelectedBoard(board);
            // For a DataBoardView, viewClosed disposes the board.
            view.viewClosed();
        }
    }

    public DockableI getSelectedView() {
        int i = getSelectedIndex();
        return i < 0 ? null : views_.get(i);
    }

    @Override
    public void doRelayout() {
        revalidate();
        repaint();
    }

    @Override
    public void revalidateDataViewsContainer() {
        revalidate();
    }

    @Override
    public Connection connectSelectionChanged(SignalListener listener) {
        // The listener's signalPerformed method is called with a SignalEvent each time a board
        // sends SELECTION_CHANGED_SIGNAL.
        return selectionSignals_.addConnection(listener, "signalPerformed", SELECTION_CHANGED_SIGNAL, SignalEvent.class);
    }

    @Override
    public void removeConnection(Connection connection) {
        selectionSignals_.removeConnection(connection);
    }

    @Override
    public DataBoardManager getDataBoardManager() {
        return manager_;
    }

    @Override
    public void bindDocument(DockableI dockable) {
        // Binding a view that is already present only selects its tab, so no duplicate tab is
        // added.
        int i = views_.indexOf(dockable);
        if (i < 0) {
            views_.add(dockable);
            addTab(dockable.getTitle(), dockable.getIcon(), dockable.getComponent(), dockable.getTooltipText());
            i = views_.size() - 1;
        }
        setSelectedIndex(i);
    }

    @Override
    public Component getComponent() {
        return this;
    }

    @Override
    public void updateViewTitle(Component component) {
        // The tab index of the component also indexes views_, which supplies the new title.
        int i = indexOfComponent(component);
        if (i >= 0) {
            setTitleAt(i, views_.get(i).getTitle());
        }
    }

    @Override
    public void updateTooltipText(Component data, String tip) {
        int i = indexOfComponent(data);
        if (i >= 0) {
            setToolTipTextAt(i, tip);
        }
    }

    @Override
    public void autoLayout() {
        doRelayout();
    }

    @Override
    public void clearLoadedViewSlots() {
        // The loop iterates over a copy because closeView removes from views_, which would break
        // iteration over the list itself.
        for (DockableI view : new ArrayList<DockableI>(views_)) {
            closeView(view);
        }
        // The manager's board list is cleared once every tab is closed.
        manager_.clearBoards();
    }

    @Override
    public void dump() {
        // Logs one line per open view, with its ID prefix, title and tooltip.
        for (DockableI view : views_) {
            LOGGER.info(view.getIDPrefix() + " '" + view.getTitle() + "': " + view.getTooltipText());
        }
    }

    /**
     * Drops hold public URIs, one a line: they become the drag-and-drop data read by the copy and
     * move commands, offered in a popup menu on the target board.
     */
    private class BoardDropHandler implements DropImporterI<String> {
        private DataBoard board_;
        private Point dropPoint_;

        @Override
        public void importData(String data) {
            // Each line of the drop becomes one entry. Lines can end with LF or CRLF, so
            // "a\r\nb\n" gives ["a", "b"].
            manager_.setDndData(data.split("\\r?\\n"));
            MenuBuilder builder = new MenuBuilder();
            builder.setEntryBuilders(Arrays.<MenuEntryBuilderI> asList(
                CommandMenuItemBuilder.make(new DataCopyCommandBuilder()),
                CommandMenuItemBuilder.make(new DataMoveCommandBuilder())));
            Component target = board_.getGUI();
            Point p = dropPoint_;
            // When the drop gave no point, the current mouse position is used instead, converted
            // from screen coordinates to those of the board component.
            if (p == null) {
                p = MouseInfo.getPointerInfo().getLocation();
                SwingUtilities.convertPointFromScreen(p, target);
            }
            // The menu is built in the target board's context, so the copy and move commands act
            // on that board.
            builder.buildPopupMenu(board_.getDataBoardContext()).show(target, p.x, p.y);
        }

        @Override
        public Point getDropPoint() {
            return dropPoint_;
        }

        @Override
        public void setDropPoint(Point dropPoint) {
            dropPoint_ = dropPoint;
        }
    }
}
