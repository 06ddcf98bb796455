/*
 * Shows a split view with a tree of a job model's nodes on the left and an editor for the selected
 * node's properties on the right. The tree controller's selection handler stores the chosen node
 * in _ioSelection. ModelConfig reads that node to choose its keys, fetch values from the "PROJECT"
 * data model and write edits back through the "DATA" service. createSubComponent builds the
 * editor, config, model and tree once. initView then activates the controller, which opens the
 * model, and refreshes the view, while close passivates it and closes the model.
 */
package ru.telbeza.planner.component.tree;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.telbeza.core.business.io.protocols.file.FileProtocol;
import ru.telbeza.core.business.io.protocols.libris.LibrisProtocol;
import ru.telbeza.core.business.io.protocols.xps.XpsProtocol;
import ru.telbeza.core.communication.clientapi.ServiceManager;
import ru.telbeza.core.communication.clientapi.SoapClientDataService;
import ru.telbeza.core.foundation.common.config.ConfigI;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.common.property.EditionInfo;
import ru.telbeza.core.foundation.common.property.PropertyType;
import ru.telbeza.core.foundation.common.property.PropertyTypes;
import ru.telbeza.core.foundation.component.configeditor.ConfigEditor;
import ru.telbeza.core.foundation.component.configeditor.EditionListener;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.view.ViewI;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Property;

public class ModelParametersComponent extends GUIComponent {

  /**
   * Job model node handed to JobModelParamModel; the tree shows its contents.
   */
  private Node _jobModel;

  /**
   * Node being edited, or null when nothing or an "Input"/"Output" node is selected; every
   * ModelConfig read and write goes through it.
   */
  private Node _ioSelection;
  private BeanTree _tree;
  private TreeController _treeController;
  private ConfigEditor _modelProperty;
  private ModelConfig _config;
  /**
   * Choices for "Type", refilled by getPropertyType; getProperty falls back to the first entry
   * when the node has no stored value.
   */
  private List<String> _types = new ArrayList<String>();

  /**
   * Datastore choices, rebuilt on each getPropertyType("Datastore") call; getProperty returns the
   * first one when the node has no stored Datastore.
   */
  List<String> _datastore = new ArrayList<String>();

  public ModelParametersComponent(GDContext ctx, Container parent, Node jobModel) {
    super(parent, false);
    setContext(ctx);
    _jobModel = jobModel;

  }

  protected Component createSource(Object parent) {
    return new ModelParametersGUI();
  }

  protected void createSubComponent() {
    // Guard so a repeated call does not build a second editor, config and tree.
    if (_modelProperty == null) {
      ModelParametersGUI gui = (ModelParametersGUI) getGUI();
      _modelProperty = new ConfigEditor(gui._eastPanel);
      _modelProperty.setDirectEditionMode(true);
      _config = new ModelConfig();
      gui._eastPanel.add(_modelProperty.getGUI());
      _modelProperty.getGUI().setBackground(Color.RED);

      // Applies an explicitly validated "IO name" or "Name" edit straight away; no other property
      // is applied by this listener.
      _modelProperty.connectEditionListener(new EditionListener() {

        public void propertyEdited(EditionInfo info) {
          if (info.isExplicitValidation() && (info.getPropertyName().equals("IO name") || info.getPropertyName().equals("Name"))) {
            _modelProperty.applyEdition();
          }
        }

      });

      // Hidden until handleSelection picks a node that is not "Input" or "Output".
      _modelProperty.setVisible(false);
      JobModelParamModel model = new JobModelParamModel((GDContext) getContext(), _jobModel);
      setModel(model);
      // The tree is built on the same model that was just set on the component.
      _tree = new BeanTree(gui._treePanel, model, "name", new BeanNameBuilder((GDContext) getContext()));

      _treeController = new TreeController(_tree);
    }

  }

  public Object getSelection() {
    // Needs createSubComponent to have run, because _tree is created there.
    return _tree.getSelection();
  }

  protected void initView() {
    super.initView();

    // Activating first opens the model before updateView makes tree.update read it.
    _treeController.activate();
    updateView();
  }

  public void close() {
    // Passivating closes the JobModelParamModel opened in initView.
    _treeController.passivate();
    setVisible(false);
  }

  protected void updateView() {
    _tree.setVisible(true);
    _tree.update();
    Object selection = _tree.getSelection();
    // A selection that is not a Node leaves the previous _ioSelection in place.
    if (selection instanceof Node) {
      _ioSelection = (Node) selection;
    }

    updateConfigEditor();
  }

  private void updateConfigEditor() {
    // init ignores its argument and rebuilds the key list from _ioSelection, so it has to run
    // before setConfig hands the config to the editor.
    _config.init(null);
    _modelProperty.setConfig(_config);

    // Validate and repaint so the panel lays out again when the number of rows changes.
    _modelProperty.getGUI().validate();
    _modelProperty.getGUI().repaint();
  }

  protected ControllerI createDefaultController() {
    return new ModelParameterController((GDContext) getContext(), this);
  }

  @Override
  protected ModelI createModel() {
    // The real model is created in createSubComponent and set with setModel.
    return null;
  }

  /**
   * ConfigI view over _ioSelection: the keys are "IO name" and "Datastore", plus "Filter" when the
   * node's Datastore property is "SDS".
   */
  public class ModelConfig implements ConfigI {

    List<String> properties = new ArrayList<String>();

    public void init(GBeanI source) {
      properties.clear();
      properties.add("IO name");
      properties.add("Datastore");
      if (_ioSelection != null) {
		// For example, a node whose Datastore is "SDS" gets three keys, while a node with any
		// other value or none gets two.
		ProjectData data = (ProjectData) getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
		Property property = data.getProperty(_ioSelection, "Datastore");
		if (property != null && "SDS".equals(property.getValue())) {
			properties.add("Filter");
		}
      }
    }

    public GBeanI getGBean() {
      return null;
    }

    /**
     * Does nothing when no node is selected. "IO name" renames the node itself. Any other key
     * updates the matching Property, or inserts a new one whose parent id is the node's id. Values
     * are cast to String.
     */
    public void setProperty(String key, Object value) {
      if (_ioSelection != null) {
        if (key.equals("IO name")) {
          _ioSelection.setName((String) value);
          SoapClientDataService service = (SoapClientDataService) getContext().getInput(ServiceManager.class).get("DATA");
          service.update(_ioSelection);
        } else {
          ProjectData data = (ProjectData) getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
          Property property = data.getProperty(_ioSelection, key);
          if (property != null) {
            property.setValue((String) value);
            SoapClientDataService service = (SoapClientDataService) getContext().getInput(ServiceManager.class).get("DATA");
            service.update(property);
          } else {
            property = new Property();
            property.setName(key);
            property.setValue((String) value);
            property.setParentId(_ioSelection.getId());
            SoapClientDataService service = (SoapClientDataService) getContext().getInput(ServiceManager.class).get("DATA");
            service.insert(property);
            if (key.equals("Datastore")) {
              System.out.println("-----> INSERT DATASTORE  : " + key + " " + value);
            }
            System.out.println("-----> PROPERTY NOT FOUND : " + key);
          }
        }
      }
    }

    /**
     * Returns "" when nothing is selected or nothing is found. For example, a node with no
     * Datastore property reads as the first entry of _datastore.
     */
    public Object getProperty(String key) {
      String property = "";
      if (_ioSelection != null) {
        if (key.equals("IO name")) {
          property = _ioSelection.getName();
        } else {
          ProjectData data = (ProjectData) getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
          Property prop = data.getProperty(_ioSelection, key);
          if (prop != null) {
            property = prop.getValue();
          } else {
            if (key.equals("Type")) {
              property = _types.size() > 0 ? _types.get(0) : "";
            } else if (key.equals("Datastore")) {
              property = _datastore.size() > 0 ? _datastore.get(0) : "";
            }
          }
        }
      }

      return property;
    }

    public Iterator getKeys() {
      return properties.iterator();
    }

    public String buildPersistentID() {
      return "";
    }

    /**
     * Adds "Seismic" and then the business type of each XPS format. The argument is only checked
     * against null.
     */
    private void updateType(String type) {

      if (type != null) {
        _types.add("Seismic");

        IOFormat formats[] = XpsProtocol.instance().getFormatGroup().getFormats();
        for (int i = 0; i < formats.length; i++)
          _types.add(formats[i].getBusinessType());
      }
    }

    /**
     * Get the PropertyType of the given property.
     */
    public PropertyType getPropertyType(String propertyName) {
      PropertyType type = PropertyTypes.STRING;

      // Clearing first keeps repeated calls from duplicating the four choices: the XPS, Libris and
      // File protocol names, plus "SDS".
      if (propertyName.equals("Datastore")) {
        _datastore.clear();
        _datastore.add(XpsProtocol.instance().getName());
        _datastore.add(LibrisProtocol.instance().getName());
        _datastore.add(FileProtocol.instance().getName());
        _datastore.add("SDS");

        type = PropertyTypes.createMonoselectionPropertyType(_datastore);
      }
      if (propertyName.equals("Type")) {
        ProjectData data = (ProjectData) getContext().getInput(DataModelManager.class).getDataModel("PROJECT");
        Property property = data.getProperty(_ioSelection, "Datastore");
        // Stays empty when the node has no Datastore property, so the selection list then offers
        // no choices.
        _types.clear();
        if (property != null) {
          updateType(property.getValue());
        }
        type = PropertyTypes.createMonoselectionPropertyType(_types);
      }
      return type;
    }

    public boolean isPropertyModifiable(String propertyName) {
      return true;
    }

    public int compareTo(Object o) {
      return 0;
    }

  }

  /**
   * Ties the model's open and close to controller activation and moves the editor to follow the
   * tree selection.
   */
  public class TreeController extends BeanTreeController {

    public TreeController(ViewI view) {
      super(view);

    }

    public void initActions() {
      super.initActions();

    }

    public boolean activate() {
      ((JobModelParamModel) getModel()).open();
      return super.activate();
    }

    public boolean passivate() {
      ((JobModelParamModel) getModel()).close();
      return super.passivate();
    }

    /**
     * Handle the tree selection
     */
    public void handleSelection() {

      Node selection = (Node) ((BeanTree) getView()).getSelection();
      // The "Input" and "Output" nodes have no properties to edit, so the editor is hidden for
      // them.
      if (selection == null || "Input".equals(selection.getName()) || "Output".equals(selection.getName())) {
        _ioSelection = null;
        _modelProperty.setVisible(false);
      } else {
        _ioSelection = selection;

        // Same refresh as updateConfigEditor, with the editor also made visible.
        _config.init(null);
        _modelProperty.setConfig(_config);
        _modelProperty.setVisible(true);

        _modelProperty.getGUI().validate();
        _modelProperty.getGUI().repaint();
      }
    }
  }

};
