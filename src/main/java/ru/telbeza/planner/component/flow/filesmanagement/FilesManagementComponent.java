package ru.telbeza.planner.component.flow.filesmanagement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

import ru.telbeza.core.foundation.component.menumanager.MenuBuilder;
import ru.telbeza.core.foundation.component.menumanager.MenuEntryBuilderI;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.utils.Translator;

/**
 * Компонент управления файлами
 */
public class FilesManagementComponent extends GUIComponent {

  /**
   * Сообщение о выборе файлов в списке
   */
  public static String CHANGE_SELECTION_SIGNAL = "CHANGE_SELECTION_SIGNAL";
  /**
   * Sent once per selected node with a BeanDBConfig that names the node's parent folder, not on an
   * actual double click.
   */
  public static String DOUBLE_CLICK_SIGNAL = "DOUBLE_CLICK_SIGNAL";

  /**
   * Constructor for the <code>FilesManagementComponent</code> class.
   *
   * @param gparent      parent component
   * @param parent       SWING 'parent' resource
   * @param projectModel project model
   */
  public FilesManagementComponent(GComponent gparent, Container parent, ProjectModel projectModel) {
    // Passes no model or controller to the base class; the model is set below and the controller
    // comes from createDefaultController.
    super("FilesManagement", gparent, null, null, true);

    setContext(gparent.getContext());
    setParentGUI(parent);

    // The model wraps the shared project model, so selection made here is pushed into the project
    // model by the controller.
    FilesManagementModel model = new FilesManagementModel(projectModel);
    setModel(model);

    FilesManagementPanel gui = (FilesManagementPanel) getGUI();
    // The panel keeps this list model as the unfiltered source for filtering, while the JList
    // shows it directly until the first filter edit replaces it with a filtered copy.
    gui.setModel(model.getListModel());
    gui.getFileList().setModel(model.getListModel());
    //setup list renderer
    gui.getFileList().setCellRenderer(new FileListRenderer());
  }

  public Connection connectSelectionChange(SignalListener listener) {
    return ((FilesManagementCtrl) getController()).addConnection(listener, "signalPerformed", CHANGE_SELECTION_SIGNAL,
      SignalEvent.class);
  }

  public Connection connectDoubleClickSignal(SignalListener listener) {
    return ((FilesManagementCtrl) getController()).addConnection(listener, "signalPerformed", DOUBLE_CLICK_SIGNAL,
      SignalEvent.class);
  }

  /**
   * Добавление пользовательского построителя команд по месту в контекстном меню
   *
   * @param menuEntry MenuEntryBuilderI  Новый построитель команд
   * @param position  int Позиция записи в контекстном меню
   */
  public void addCommandBuilderAt(MenuEntryBuilderI menuEntry, int position) {
    MenuBuilder menuBuilder = ((FilesManagementCtrl) getController()).getMenuBuilder();
    menuBuilder.addMenuEntryBuilderAt(menuEntry, position);
  }

  /**
   * Creates a default controller for this component.
   * <p>
   *
   * @return ControllerI.
   */
  @Override
  protected ControllerI createDefaultController() {
    return new FilesManagementCtrl();
  }

  /**
   * Создание основного SWING ресурса компонента - панели управления файлами.
   *
   * @param parent родительский элемент
   * @return панель управления файлами
   */
  @Override
  protected Component createSource(Object parent) {
    return new FilesManagementPanel();
  }

  /**
   * Дочерние компоненты не создаются.
   */
  @Override
  protected void createSubComponent() {
  }

  @Override
  protected ModelI createModel() {
    // Returns null because the model is built in the constructor, where the project model is
    // available.
    return null;
  }

  /**
   * Обновление представления: заполнение списка файлов и строки состояния.
   */
  @Override
  protected void updateView() {
    FilesManagementModel model = (FilesManagementModel) getModel();
    FilesManagementPanel gui = (FilesManagementPanel) getGUI();
    // Clears the selection before reloading so stale selected rows do not point at nodes that init
    // replaces.
    gui.getFileList().clearSelection();

    // init appends to the list model with addAll and does not clear it first, so repeated updates
    // can add entries more than once.
    model.init();

    gui.getFileList().revalidate();
    updateStatusLabel();
  }

  protected void updateStatusLabel() {
    FilesManagementModel model = (FilesManagementModel) getModel();
    FilesManagementPanel gui = (FilesManagementPanel) getGUI();

    int fileCount = model.getFileCount();
    // Counts the rows selected in the JList, which may be showing a filtered model, while
    // fileCount is always the size of the full list model.
    int selFileCount = gui.getFileList().getSelectedValues().length;
    JLabel label = gui.getFileCountLabel();
    StringBuffer text = new StringBuffer();
    // The selection part is shown only when something is selected, e.g. "SELECTION: 2 - TOTAL:
    // 10", otherwise just "TOTAL: 10".
    if(selFileCount > 0) {
      text.append(Translator.translate("SELECTION") + ": " + Integer.toString(selFileCount) + " - ");
    }
    text.append(Translator.translate("TOTAL") + ": " + Integer.toString(fileCount));
    label.setText(text.toString());
  }

  /**
   * Отрисовка элемента списка: имя файла и его иконка
   */
  private class FileListRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {

      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
      // The icon is looked up in the component's model by node id, so nodes missing from its map
      // get no icon.
      FilesManagementModel model = (FilesManagementModel) FilesManagementComponent.this.getModel();
      // add some padding around text
      setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 2));
      // Each row value is expected to be a Node; the text and icon are set only when it is
      // non-null.
      Node n = (Node) value;
      if (n != null) {
        // Reset font
        setFont(getFont().deriveFont(Font.PLAIN));
        setText(n.getName());
        setIcon(model.getIcon(n));
      }
      return this;
    }
  }
}
