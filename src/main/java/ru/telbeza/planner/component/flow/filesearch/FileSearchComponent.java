package ru.telbeza.planner.component.flow.filesearch;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;

/**
 * Компонент поиска файлов проекта по их содержимому ({@link FileSearchPanel}).
 */
public class FileSearchComponent extends GUIComponent {

  /**
   * Сообщение о выборе файлов в списке
   */
  public static String CHANGE_SELECTION_SIGNAL = "CHANGE_SELECTION_SIGNAL";
  /**
   * Sent once per selected node with a BeanDBConfig that names the node's parent folder.
   */
  public static String DOUBLE_CLICK_SIGNAL = "DOUBLE_CLICK_SIGNAL";

  /**
   * @param gparent      parent component
   * @param parent       SWING 'parent' resource
   * @param projectModel project model
   */
  public FileSearchComponent(GComponent gparent, Container parent, ProjectModel projectModel) {
    super("FileSearch", gparent, null, null, true);
    // The parent's context is used, so the menu and open commands that FileSearchCtrl builds from
    // getContext() work on the same context.
    setContext(gparent.getContext());
    setParentGUI(parent);
    // The model holds the project model as its source.
    setModel(new Model(projectModel));
    ((FileSearchPanel) getGUI()).setProjectModel(projectModel);
  }

  /**
   * The model set in the constructor holds the project model as its source. createModel gives
   * none, so this cast depends on that constructor call.
   */
  public ProjectModel getProjectModel() {
    return (ProjectModel) ((Model) getModel()).getSource();
  }

  public Connection connectSelectionChange(SignalListener listener) {
    return ((FileSearchCtrl) getController()).addConnection(listener, "signalPerformed", CHANGE_SELECTION_SIGNAL,
      SignalEvent.class);
  }

  public Connection connectDoubleClickSignal(SignalListener listener) {
    return ((FileSearchCtrl) getController()).addConnection(listener, "signalPerformed", DOUBLE_CLICK_SIGNAL,
      SignalEvent.class);
  }

  @Override
  protected ControllerI createDefaultController() {
    return new FileSearchCtrl();
  }

  @Override
  protected Component createSource(Object parent) {
    return new FileSearchPanel();
  }

  @Override
  protected void createSubComponent() {
  }

  /**
   * No default model is made here, because the constructor sets a Model wrapping the project model
   * once super has run.
   */
  @Override
  protected ModelI createModel() {
    return null;
  }

  /**
   * Заполнение списка всеми файлами проекта, по имени без учета регистра.
   */
  @Override
  protected void updateView() {
    FileSearchPanel gui = (FileSearchPanel) getGUI();
    ProjectData projectData = getProjectModel().getProjectData();
    // The node manager's result is copied into a new list, so the sort below does not reorder it.
    List<Node> files = new ArrayList<Node>(
      projectData.getNodeManager().getAllKidsByType(projectData.getProject(), Node.FILE_TYPE_PROP));
    // Case is ignored, so "a.txt", "B.txt" and "c.txt" keep that order instead of "B.txt" sorting
    // first.
    Collections.sort(files, (o1, o2) -> o1.getName().compareToIgnoreCase(o2.getName()));
    GaiaListModel<Node> listModel = new GaiaListModel<Node>(files);
    // The selection is cleared before the model is swapped, so indexes chosen in the old list do
    // not point at other files in the new one.
    gui.getFileList().clearSelection();
    gui.setModel(listModel);
    gui.getFileList().setModel(listModel);
    gui.updateStatusLabel();
  }
}
