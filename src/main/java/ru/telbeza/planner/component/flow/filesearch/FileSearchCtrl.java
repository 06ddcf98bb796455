/*
 * Controller for the file-search list. Mouse and selection events on the list are routed to
 * doListMouseEvent and doSelectionChanged. Each selection change is copied into the project model
 * and sent as CHANGE_SELECTION_SIGNAL. Opening builds a command from the component's context, and
 * the popup menu and its key shortcuts come from the entry builders set up in initMenuBuilder.
 * Data messages about file nodes rebuild the list on the Swing thread.
 */
package ru.telbeza.planner.component.flow.filesearch;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.menumanager.CommandMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.planner.component.flow.command.DefaultOpenCommandBuilder;
import ru.telbeza.planner.component.flow.command.OpenWithMenuItemBuilder;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.utils.Translator;

/**
 * Контроллер поиска файлов: выбор файлов в списке, открытие по двойному щелчку или Enter,
 * контекстное меню (открыть, открыть с помощью, открыть папку, выделить на потоке).
 */
public class FileSearchCtrl extends GUIController implements SubscriberI {
  private static final Logger LOGGER = Logger.getLogger(FileSearchCtrl.class);

  private MenuBuilder menuBuilder_;

  @Override
  protected void initActions() {
    FileSearchPanel gui = (FileSearchPanel) getGUI();
    // The menu is built before any listener is attached, so menuBuilder_ is already set when the
    // first popup trigger arrives.
    initMenuBuilder();
    addTargetAction(this, "doListMouseEvent", gui.getFileList(), MouseEvent.class);
    addTargetAction(this, "doSelectionChanged", gui.getFileList(), ListSelectionEvent.class);
    gui.getFileList().addKeyListener(new KeyAdapter() {
      @Override
      public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          doOpenFile();
        }
      }
    });
    // the files made, deleted or renamed since the start are searched too
    Messaging.instance().subscribe(this, "DELETE_DATA");
    Messaging.instance().subscribe(this, "UPDATE_DATA");
    Messaging.instance().subscribe(this, "INSERT_DATA");
  }

  /**
   * A message on file nodes fills the list again from the project, then applies the search text.
   */
  @Override
  public void receive(Message message) {
    // Only the first file node in the message matters: the refresh is scheduled once and the
    // method returns, so a message naming three files still triggers only one rebuild.
    for (Object o : (List) message.getUserData()) {
      if (o instanceof Node && ((Node) o).getType().equals("file")) {
        // updateView replaces the list model with every project file, which drops the current
        // filter, so a non-empty search text is applied again afterwards.
        SwingUtilities.invokeLater(() -> {
          ((FileSearchComponent) getView()).updateView();
          FileSearchPanel gui = (FileSearchPanel) getGUI();
          if (!gui.getFilterText().getText().isEmpty()) {
            gui.filterModel(gui.getFilterText().getText());
          }
        });
        return;
      }
    }
  }

  /**
   * Контекстное меню и двойной щелчок на списке файлов
   *
   * @param e MouseEvent
   */
  public void doListMouseEvent(MouseEvent e) {
    // The popup trigger is checked on both press and release because platforms differ on which of
    // the two events carries it.
    if ((e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED) && e.isPopupTrigger()) {
      JList list = ((FileSearchPanel) getGUI()).getFileList();
      int row = list.locationToIndex(e.getPoint());
      // A right click on an unselected row replaces the selection with that row, so the menu acts
      // on it. A click on an already selected row keeps a multi-selection. On an empty list
      // locationToIndex gives -1 and the selection is left alone.
      if (row >= 0 && !list.isSelectedIndex(row)) {
        list.setSelectedIndex(row);
        // Pushes the new selection into the project model before the menu is built from the
        // context.
        selectFile();
      }
      JPopupMenu popup = menuBuilder_.buildPopupMenu(((FileSearchComponent) getView()).getContext());
      popup.show(e.getComponent(), e.getX(), e.getY());
    }
    else if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getClickCount() == 2) {
      doOpenFile();
    }
  }

  /**
   * Выбор файлов в списке
   *
   * @param e ListSelectionEvent
   */
  public void doSelectionChanged(ListSelectionEvent e) {
    selectFile();
    ((FileSearchPanel) getGUI()).updateStatusLabel();
  }

  /**
   * Открытие выбранных файлов командой по умолчанию
   */
  public void doOpenFile() {
    CommandI command = new DefaultOpenCommandBuilder().buildCommand(((FileSearchComponent) getView()).getContext());
    // The builder gives null when no default command applies, and then nothing is opened.
    if (command == null) {
      return;
    }
    Status st = command.execute();
    // A failure is only logged; getSelectedValue names just the first selected file.
    if (st.hasFailed()) {
      LOGGER.error("Cannot execute the default command to open the node: "
        + ((FileSearchPanel) getGUI()).getFileList().getSelectedValue() + "\n" + st.getShortMsg());
    }
  }

  private void selectFile() {
    Object[] sel = ((FileSearchPanel) getGUI()).getFileList().getSelectedValues();
    ProjectModel projectModel = ((FileSearchComponent) getView()).getProjectModel();
    // With no selection the project model is cleared, but the signal is still sent with the empty
    // array.
    if (sel != null && sel.length > 0) {
      List<Node> selection = new ArrayList<Node>(sel.length);
      for (Object o : sel) {
        selection.add((Node) o);
      }
      projectModel.setSelection(selection);
    }
    else {
      projectModel.clearSelection();
    }
    send(FileSearchComponent.CHANGE_SELECTION_SIGNAL, sel);
  }

  private void initMenuBuilder() {
    // The entries appear in this order: open, open with, open folder, select on flow.
    menuBuilder_ = new MenuBuilder();
    List<MenuEntryBuilderI> menuEntryList = new ArrayList<MenuEntryBuilderI>();
    menuEntryList.add(CommandMenuItemBuilder.make(new DefaultOpenCommandBuilder()));
    OpenWithMenuItemBuilder openWithBuilder = new OpenWithMenuItemBuilder();
    openWithBuilder.setLabel(Translator.translate("OPEN_WITH"));
    menuEntryList.add(openWithBuilder);
    menuEntryList.add(CommandMenuItemBuilder.make(new OpenFolderCommandBuilder(this)));
    menuEntryList.add(CommandMenuItemBuilder.make(new SelectModelCommandBuilder(this)));
    menuBuilder_.setEntryBuilders(menuEntryList);

    // клавиатурные сочетания команд меню
    FileSearchPanel gui = (FileSearchPanel) getGUI();
    ContextI context = ((FileSearchComponent) getView()).getContext();
    // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT lets the shortcuts fire while the list or any other child
    // of the panel has focus.
    InputMap inputMap = gui.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    ActionMap actionMap = gui.getActionMap();
    int keyIndex = 0;
    for (MenuEntryBuilderI menuEntry : menuEntryList) {
      for (Map.Entry<KeyStroke, Action> entry : menuEntry.getKeyActionMap(context).entrySet()) {
        // The counter runs across all entries, so the action keys are unique: with two entries of
        // one stroke each, they become KeyAction0 and KeyAction1. If two entries share a
        // keystroke, the later binding replaces the earlier one in the input map.
        String link = "KeyAction" + keyIndex++;
        inputMap.put(entry.getKey(), link);
        actionMap.put(link, entry.getValue());
      }
    }
  }

  /**
   * Returns null until initActions has run.
   */
  protected MenuBuilder getMenuBuilder() {
    return menuBuilder_;
  }
}
