/*
 * Keeps the project's file nodes in a Swing list model, plus a map from node id to that node's
 * properties and icon. init rebuilds both from the project's node tree. addNode, removeNode and
 * updateNode apply single changes to both structures. isExists and getIcon read only the map, so a
 * node is known to them only while its id is a key there.
 */
package ru.telbeza.planner.component.flow.filesmanagement;

import java.awt.Image;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.foundation.common.GaiaListModel;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.component.project.ProjectModel;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;
import ru.telbeza.planner.data.utils.NodeManager;

/**
 * Модель списка файлов проекта
 */
public class FilesManagementModel extends Model {
  static final Logger LOG = Logger.getLogger(FilesManagementModel.class);

  /**
   * Keyed by node id. Each value holds the file's property list and an icon that is built on first
   * use.
   */
  private Map<Integer, NodeProp> filesMap_;
  private ProjectModel projectModel_;

  private GaiaListModel<Node> listModel_;

  public FilesManagementModel(ProjectModel projectModel) {
    projectModel_ = projectModel;
    filesMap_ = new HashMap<Integer, NodeProp>();
    listModel_ = new GaiaListModel<Node>(new ArrayList(0));
  }

  protected GaiaListModel<Node> getListModel() {
    return listModel_;
  }

  protected ProjectModel getProjectModel() {
    return projectModel_;
  }

  /**
   * Удаление нода обработка перехваченного сообщения
   *
   * @param node нод
   */
  protected void removeNode(Node node) {
    // The list is searched only when the id was a key in the map. The loop stops at the first node
    // with the same id, so each call removes at most one list entry.
    if (filesMap_.remove(node.getId()) != null) {
      for (Iterator<Node> it = listModel_.iterator(); it.hasNext(); ) {
        Node n = it.next();
        if (n.getId() == node.getId()) {
          it.remove();
          break;
        }
      }
    }
  }

  /**
   * Добавление нода - обработка перехваченного сообщения
   *
   * @param node нод
   */
  protected void addNode(Node node) {
    // The icon field is left null, so getIcon builds the icon the first time the cell is drawn. If
    // the id is already present, its map entry is replaced and the node is still appended to the
    // list.
    List<Property> properties = projectModel_.getProperties(node);
    NodeProp nodeProp = new NodeProp();
    nodeProp.properties_ = properties;
    filesMap_.put(node.getId(), nodeProp);
    listModel_.add(node);
  }

  /**
   * обновление нода - обработка перехваченного сообщения
   *
   * @param node нод
   */
  protected void updateNode(Node node) {
    int idNode = node.getId();
    // Ids that are not in the map are ignored. The properties are replaced, but an icon cached
    // earlier is kept.
    NodeProp nodeProp = filesMap_.get(idNode);
    if (nodeProp != null) {
      nodeProp.properties_ = projectModel_.getProperties(node);
      List<Node> list = listModel_.getAllElements();
      for (Node no : list) {
        int noId = no.getId();
        if (idNode == noId) {
          // Only the name is copied, and only to the first listed node with the same id.
          no.setName(node.getName());
          break;
        }
      }
      
      //передернем список
      Collections.sort(list);

    }
  }

  /**
   * Функция заполнения списка файлов из данных проекта
   */
  protected void init() {
    ProjectData projectData = projectModel_.getProjectData();
    Node projectNode = projectData.getProject();

    NodeManager nodeMgr = projectData.getNodeManager();
    // Takes all descendants of the project node whose type is "file".
    List<Node> filesList = nodeMgr.getAllKidsByType(projectNode, "file");

    //сортируем по имени, без учета регистра
    Collections.sort(filesList, new Comparator<Node>() {
      @Override
      public int compare(Node o1, Node o2) {
        // Names are compared ignoring case, so "b.txt" and "A.txt" come out as "A.txt", "b.txt".
        return o1.getName().compareToIgnoreCase(o2.getName());
      }
    });
    //обновляем список: a copy, as the list model keeps the list it is given and a node update
    //arriving meanwhile sorts that one (updateNode) while the loop below reads this one
    listModel_.addAll(new ArrayList<Node>(filesList));

    //обновляем список свойств
    filesMap_.clear();
    // The map is rebuilt from scratch, so any icons cached earlier are dropped. Properties come
    // from the node manager here, not from the project model as in addNode.
    for (Node n : filesList) {
      List<Property> properties = nodeMgr.getProperties(n);
      NodeProp nodeProp = new NodeProp();
      nodeProp.properties_ = properties;
      filesMap_.put(n.getId(), nodeProp);
    }
  }

  /**
   * Проверка нода на существование
   *
   * @param n нод
   * @return существует ли нод
   */
  protected boolean isExists(Node n) {
    return filesMap_.get(n.getId()) != null;
  }

  /**
   * Получение иконки
   *
   * @param n нод
   * @return иконка
   */
  protected ImageIcon getIcon(Node n) {
    // Returns null when the id is not in the map, or when there is no non-empty "path" property.
    // Otherwise the icon is built once and then returned from the cache.
    NodeProp nodeProp = filesMap_.get(n.getId());
    ImageIcon icon = null;
    if (nodeProp != null) {
      icon = nodeProp.icon_;
      if (icon == null) {
        Property pathProp = getProperty(nodeProp.properties_, "path");

        if (pathProp != null && pathProp.getValue().length() > 0) {
          // The path becomes a file URI. The file protocol's resource builder then produces an
          // image, which is scaled to 20 by 20 pixels.
          URI uri = new File(pathProp.getValue()).toURI();

          Image image = FileProtocol.instance().getResourceBuilder().getResourceImage(uri);
          icon = ImageIconService.getScaled(image, 20, 20);
          nodeProp.icon_ = icon;
        }
      }
    }
    return icon;
  }

  protected int getFileCount() {
    return listModel_.getSize();
  }

  /**
   * Returns the first property whose name matches exactly. It returns null if the list or the name
   * is null, or if nothing matches.
   */
  private static Property getProperty(List<Property> propList, String propName) {
    if (propList != null && propName != null) {
      for (Property p : propList) {
        if (p.getName().equals(propName)) {
          return p;
        }
      }
      return null;
    }
    else {
      return null;
    }
  }

  /**
   * Holds the data for one node in the map. icon_ stays null until getIcon fills it.
   */
  private static class NodeProp {
    List<Property> properties_;
    ImageIcon icon_;
  }
}
