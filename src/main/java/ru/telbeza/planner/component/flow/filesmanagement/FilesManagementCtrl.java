package ru.telbeza.planner.component.flow.filesmanagement;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.core.foundation.command.CommandI;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.menumanager.CommandMenuItemBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.planner.component.flow.command.DefaultOpenCommandBuilder;
import ru.telbeza.planner.component.flow.command.OpenWithMenuItemBuilder;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.component.tree.protocol.beanprotocol.BeanDBConfig;
import ru.telbeza.planner.data.Node;
import ru.telbeza.utils.Translator;

/**
 * Контроллер управления файлами проекта
 */
public class FilesManagementCtrl extends GUIController implements SubscriberI {
  private static final Logger LOGGER = Logger.getLogger(FilesManagementCtrl.class);

  private MenuBuilder menuBuilder_;

  /**
   * Создание действий для контроллера
   */
  @Override
  protected void initActions() {
    FilesManagementPanel gui = (FilesManagementPanel) getGUI();
    initMenuBuilder();

    // Mouse and selection events on the list are sent by name to the public do* methods, so
    // renaming them breaks the binding.
    addTargetAction(this, "doListMouseEvent", gui.getFileList(), MouseEvent.class);
    addTargetAction(this, "doSelectionChanged", gui.getFileList(), ListSelectionEvent.class);
    // checkEnableFilter always returns true, so key events in the filter field are always passed
    // on; the actual filtering is done by the panel's document listener.
    addTargetAction(this, "doApplyFilter", "checkEnableFilter", gui.getFilterText(), KeyEvent.class, true);

    //keyboard listener for opening files
    gui.getFileList().addKeyListener(new KeyListener() {
      @Override
      public void keyPressed(KeyEvent e) {

      }

      @Override
      public void keyTyped(KeyEvent e) {

      }

      @Override
      public void keyReleased(KeyEvent e) {
        // Enter runs the same default open command as a double click, using the current context.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          doOpenFile();
        }
      }
    });

    //Регистрируем контроллер как подписчик и получаем уведомления обо всех операциях
    Messaging.instance().subscribe(this, "DELETE_DATA");
    // receive expects every message on these topics to carry a List as its user data.
    Messaging.instance().subscribe(this, "UPDATE_DATA");
    Messaging.instance().subscribe(this, "INSERT_DATA");
  }

  public boolean checkEnableFilter() {
    return true;
  }

  /**
   * Обработка событий мыши на списке файлов: контекстное меню и двойной щелчок
   *
   * @param e MouseEvent
   */
  public void doListMouseEvent(MouseEvent e) {
    if (e.getID() == MouseEvent.MOUSE_PRESSED || e.getID() == MouseEvent.MOUSE_RELEASED) {
      // Popup detection is checked on both press and release, since platforms differ in which
      // event raises the popup trigger.
      if (e.isPopupTrigger()) {
        FilesManagementPanel gui = (FilesManagementPanel) getGUI();
        JList list = gui.getFileList();
        int row = list.locationToIndex(e.getPoint());

        //если пункт меню не найден, то не выделять
        if (row >= 0) {
          List l = Arrays.asList(list.getSelectedValues());

          Node file = (Node) ((GaiaListModel) list.getModel()).getElementAt(row);

          //если нет в массиве выделенных
          if (!l.contains(file)) {
            list.setSelectedIndex(row);
            selectFile();
          }
        }

        FilesManagementComponent view = (FilesManagementComponent) getView();
        // The menu is built for the current context after the selection update, so commands see
        // the row that was just clicked.
        JPopupMenu popup = menuBuilder_.buildPopupMenu(view.getContext());
        popup.show(e.getComponent(), e.getX(), e.getY());
      }
    }
    else if (e.getID() == MouseEvent.MOUSE_CLICKED) {
      if (e.getClickCount() == 2) {
        //double click - is default command
        doOpenFile();
      }
    }
  }

  /**
   * Обработчик событий выбора файлов в списке (выбор нескольких файлов)
   *
   * @param e ListSelectionEvent
   */
  public void doSelectionChanged(ListSelectionEvent e) {
    // Each selection event, including intermediate adjusting ones, republishes the selection and
    // refreshes the status label.
    selectFile();
    ((FilesManagementComponent) getView()).updateStatusLabel();
  }

  /**
   * Открытие файла по умол.
   */
  public void doOpenFile() {
    DefaultOpenCommandBuilder defaultOpenCommandBuilder = new DefaultOpenCommandBuilder();
    // The default open command takes its targets from the component context, not from the list
    // directly.
    CommandI command = defaultOpenCommandBuilder.buildCommand(((FilesManagementComponent) getView()).getContext());

    Status st = command.execute();
    if (st.hasFailed()) {
      FilesManagementPanel gui = (FilesManagementPanel) getGUI();
      JList list = gui.getFileList();

      // Only the first selected value is logged, even when several were selected.
      LOGGER.error("Cannot execute the default command to open the node: " + list.getSelectedValue() + "\n" +
        st.getShortMsg());
    }
  }

  /**
   * Обработчик ввода в поле фильтра; фильтрация выполняется самой панелью
   *
   * @param e KeyEvent
   */
  public void doApplyFilter(KeyEvent e) {

  }

  /**
   * Метод выбора файлов в списке
   */
  private void selectFile() {
    FilesManagementPanel gui = (FilesManagementPanel) getGUI();
    Object[] sel = gui.getFileList().getSelectedValues();

    FilesManagementModel model = (FilesManagementModel) getView().getModel();
    List<Node> selection = null;
    // An empty selection clears the project selection, so listeners still receive
    // CHANGE_SELECTION_SIGNAL, with an empty array.
    if (sel != null && sel.length > 0) {
      selection = new ArrayList(sel.length);
      for (Object o : sel) {
        selection.add((Node) o);
      }

      model.getProjectModel().setSelection(selection);
    }
    else {
      model.getProjectModel().clearSelection();
    }

    //отправляем всем сообщение об изменении выбора
    send(FilesManagementComponent.CHANGE_SELECTION_SIGNAL, sel);


    //выделение выбранных файлов на потоке
    if (null != selection)
      selectFileOnTheFlow(model.getProjectModel(), selection);
  }

  /**
   * Метод формирует данные для отправки сообщения о выделении на потоке файлов,
   * соответствующих выбранным {@link Node}
   *
   * @param projectModel модель проекта
   * @param nodesSel     выделенные ноды
   */
  public void selectFileOnTheFlow(ProjectModel projectModel, List<Node> nodesSel) {
    // Sends one signal per selected node; selecting n files sends n messages.
    for (Node nodeSel : nodesSel) {
      Node parentNode = projectModel.getParent(nodeSel);
      BeanDBConfig dbConfig = new BeanDBConfig();
      String location = projectModel.getProjectData().getNodeManager().getFullpath(parentNode);
      //обрезаем последний разделитель пути
      if (location.charAt(location.length() - 1) == File.separatorChar) {
        location = location.substring(0, location.length() - 1);
      }
      dbConfig.setLocation(location);
      dbConfig.setProperty("Node", parentNode);
      dbConfig.setProperty("Node_sel", nodeSel);
      send(FilesManagementComponent.DOUBLE_CLICK_SIGNAL, dbConfig);
    }
  }

  /**
   * Метод создает список билдеров команд для контекстного меню
   * и регистрирует их клавиатурные сочетания на панели
   */
  private void initMenuBuilder() {
    menuBuilder_ = new MenuBuilder();
    List<MenuEntryBuilderI> menuEntryList = new ArrayList<MenuEntryBuilderI>();

    //default open
    menuEntryList.add(CommandMenuItemBuilder.make(new DefaultOpenCommandBuilder()));

    //open with
    OpenWithMenuItemBuilder openWithBuilder = new OpenWithMenuItemBuilder();
    openWithBuilder.setLabel(Translator.translate("OPEN_WITH"));
    menuEntryList.add(openWithBuilder);

    //open location
    menuEntryList.add(CommandMenuItemBuilder.make(new OpenFolderCommandBuilder(this)));

    //select model
    menuEntryList.add(CommandMenuItemBuilder.make(new SelectModelCommandBuilder(this)));

    menuBuilder_.setEntryBuilders(menuEntryList);

    //setup keyboard
    FilesManagementPanel gui = (FilesManagementPanel) getGUI();
    ContextI context = ((FilesManagementComponent) getView()).getContext();
    InputMap inputMap = gui.getInputMap();
    ActionMap actionMap = gui.getActionMap();

    int keyIndex = 0;
    for (MenuEntryBuilderI menuEntry : menuEntryList) {
      Map<KeyStroke, Action> keyActionMap = menuEntry.getKeyActionMap(context);
      for (Map.Entry<KeyStroke, Action> entry : keyActionMap.entrySet()) {
        // Keys are numbered across all builders, e.g. two entries with one shortcut each give
        // KeyAction0 and KeyAction1, so action names never collide.
        String link = "KeyAction" + keyIndex;
        inputMap.put(entry.getKey(), link);
        actionMap.put(link, entry.getValue());
        keyIndex++;
      }
    }
    // Bindings work while focus is anywhere inside the panel, including the list and the filter
    // field.
    gui.setInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, inputMap);
    gui.setActionMap(actionMap);
  }

  protected MenuBuilder getMenuBuilder() {
    return menuBuilder_;
  }

  /**
   * Метод приемка сообщений.
   *
   * @param message сообщение
   */
  @Override
  public void receive(Message message) {
    for (Object o : (List) message.getUserData()) {
      // Only nodes of type "file" are handled; other items in the message list are skipped.
      if (o instanceof Node && ((Node) o).getType().equals("file")) {
        Node node = (Node) o;
        FilesManagementModel model = (FilesManagementModel) getView().getModel();
        FilesManagementPanel gui = (FilesManagementPanel) getGUI();
        // The message itself is compared to the topic string.
        if (message.equals("DELETE_DATA")) {
          model.removeNode(node);
        }
        else if (message.equals("INSERT_DATA")) {
          //добавляем только если нода еще нет в списке
          if (!model.isExists(node)) model.addNode(node);
        }
        else if (message.equals("UPDATE_DATA")) {
          model.updateNode(node);
        }
        gui.getFileList().revalidate();
        gui.getFileList().repaint();
        ((FilesManagementComponent) getView()).updateStatusLabel();
      }
    }
  }
}
