package ru.telbeza.core.component.xpsview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.tree.DefaultTreeModel;

import ru.telbeza.core.business.common.BusinessTypes;
import ru.telbeza.core.business.io.protocols.xps.XpsVersionChildProvider;
import ru.telbeza.core.business.model.DataDictionary;
import ru.telbeza.core.foundation.component.datatree.StringTreeNode;
import ru.telbeza.core.foundation.component.elementviewer.ElementModelI;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewer;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerModel;
import ru.telbeza.core.foundation.component.elementviewer.ElementViewerPanel;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;

/**
 * Dialog allowing creating/updating views with the following possibilities:
 * <ul>
 * <li>Choose a XPS version ;</li>
 * <li>Filter further on version elements (domains and data types) ;</li>
 * <li>Choose the type of the root element of the view ;</li>
 * <li>Choose the tree organisation of the view.</li>
 * </ul>
 */
@SuppressWarnings("serial")
public class CreateXpsView extends GenericDialogComponent {

  /** Signal of the creation of the view */
  public static final String CREATED_VIEW_SIGNAL = "CREATED_VIEW_SIGNAL";
  /** The element viewer to choose the version ... */
  private ElementViewer elementViewer_;
  /** The context of the XPS view */
  private XpsViewContext xpsViewContext_;

  /**
   * Constructor
   * @param parent Parent container
   * @param initialize Call init
   * @param typeMap Map of the supported type
   * @param versionMap Map of the supported version
   * @param context The context of the dialog
   */
  public CreateXpsView(
      Container parent,
      boolean initialize,
      Map<String, ElementModelI> typeMap,
      Map<String, ElementModelI> versionMap,
      XpsViewContext context
      ) {
    // The superclass is not asked to initialise, because the maps and context must be set before
    // init() builds the GUI in createSource().
    super(parent, false);
    CreateXpsViewModel model = new CreateXpsViewModel();
    setModel(model);
    model.setTypeMap(typeMap);
    model.setVersionMap(versionMap);
    xpsViewContext_ = context;
    if (initialize) {
      // When initialize is false, the caller must call init() later, after which the GUI exists.
      init();
    }
  }

  /**
   * Connect a signal performed when a view was created and to update the view.
   * @param listener Listener of the signal provoking the display of the view.
   * @return The connection.
   */
  public Connection connectCreatedView(SignalListener listener) {
    return ((CreateXpsViewCtrl) getController()).addConnection(
        listener, "signalPerformed", CREATED_VIEW_SIGNAL, SignalEvent.class);
  }

  /* (non-Javadoc)
   * @see ru.telbeza.core.foundation.controller.GUIComponent#createDefaultController()
   */
  @Override
  protected ControllerI createDefaultController() {
    return new CreateXpsViewCtrl();
  }

  /* (non-Javadoc)
   * @see ru.telbeza.core.foundation.controller.GUIComponent#createModel()
   */
  @Override
  protected ModelI createModel() {
    return new CreateXpsViewModel();
  }

  /* (non-Javadoc)
   * @see ru.telbeza.core.foundation.controller.GUIComponent#createSource(java.lang.Object)
   */
  @SuppressWarnings("unchecked")
  @Override
  protected Component createSource(Object parent) {
    // Create the dialog
    Container p = GUIComponent.getParentContainer((Component) parent);
    CreateXpsViewDialog gui;
    // The dialog must be owned by the enclosing window; any parent that is not a Dialog is cast to
    // Frame, so a parent that is neither fails here.
    if (p instanceof Dialog) {
      gui = new CreateXpsViewDialog((Dialog) p, false);
    }
    else {
      gui = new CreateXpsViewDialog((Frame) p, false);
    }
    // Fill the model with saved values
    CreateXpsViewModel model = (CreateXpsViewModel) getModel();
    Map<String, ElementModelI> typeMap = model.getTypeMap();
    String[] dataTypesArray = typeMap.keySet().toArray(new String[0]);
    gui.getTypeCombo().setModel(
        new DefaultComboBoxModel<>(typeMap.values().toArray(new ElementModelI[0]))
    );
    // No type is preselected; the user has to make an explicit choice.
    gui.getTypeCombo().setSelectedIndex(-1);
    // The full list of type names is kept in the model so that update() can restore it when a
    // domain filter yields no data types.
    model.setTypeNameArray(dataTypesArray);
    gui.getViewTypeCombo().setModel(new DefaultComboBoxModel<>(dataTypesArray));
    gui.getViewTypeCombo().setSelectedIndex(-1);
    // Create the element viewer
    elementViewer_ = new ElementViewer(
        xpsViewContext_.getInput(Container.class),
        true,
        model.getVersionMap(),
        "Version",
        xpsViewContext_.getInput(XpsVersionChildProvider.class));
    // The tree style is fixed, so the style toggle button is hidden.
    elementViewer_.setStyle(ElementViewerModel.ELEMENT_TREE_STYLE);
    ((ElementViewerPanel) elementViewer_.getGUI()).getStyleButton().setVisible(false);
    elementViewer_.setVisible(true);
    gui.setLeftElement((JComponent) elementViewer_.getGUI());
    // Any change of the selected version re-evaluates which dialog buttons are enabled.
    elementViewer_.connectSelectionChanged(
        "CHANGE_SELECTION_SIGNAL",
        new SignalListener() {

      @Override
      public void signalPerformed(SignalEvent ev) {
        ((CreateXpsViewCtrl) getController()).checkEnable();
      }
    });
    // Sub contents
    CreateXpsViewTreeRenderer renderer = new CreateXpsViewTreeRenderer();
    gui.getPreselectionTree().setCellRenderer(renderer);
    gui.getViewTree().setCellRenderer(renderer);
    // Display
    gui.pack();
    return gui;
  }

  /* (non-Javadoc)
   * @see ru.telbeza.core.foundation.controller.GUIComponent#createSubComponent()
   */
  @Override
  protected void createSubComponent() {
  }

  /**
   * Get the element viewer attached to this particular gui source.
   * @return The element viewer.
   */
  protected ElementViewer getElementViewer() {
    return elementViewer_;
  }

  /**
   * Get the context of this view
   * @return The context of the view.
   */
  protected XpsViewContext getXpsViewContext() {
    return xpsViewContext_;
  }

  /* (non-Javadoc)
   * @see ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent#update(java.util.Observable, java.lang.Object)
   */
  @Override
  @SuppressWarnings("unchecked")
  public void update(Observable o, Object arg) {
    // Every notification is assumed to be a SignalEvent; other argument types fail the cast.
    SignalEvent event = (SignalEvent) arg;
    if (event.getName().equals("DOMAIN_LIST_HAS_CHANGED_SIGNAL")) {
      CreateXpsViewDialog gui = (CreateXpsViewDialog) getGUI();
      List<String> dataTypes = DataDictionary.getDataTypesForDomain(
          (List<String>) event.getContent());
      String[] dataTypesArray;
      // An empty domain selection means no filtering, so all type names saved at creation are
      // shown again.
      if (dataTypes.size() <= 0) {
        dataTypesArray = ((CreateXpsViewModel) getModel()).getTypeNameArray();
      }
      else {
        dataTypesArray = new String[dataTypes.size()];
        int i = 0;
        for (String dataType : dataTypes) {
          // The combo shows plural labels, not type IDs, so the lookup below has to map a label
          // back to its ID.
          dataTypesArray[i] = BusinessTypes.getPluralLabel(dataType);
          i++;
        }
        // Sorted so the filtered list has a stable alphabetical order.
        Arrays.sort(dataTypesArray);
      }
      JComboBox combo = gui.getViewTypeCombo();
      // The current choice is read before the model is replaced, because setting a new model drops
      // the selection.
      String type = (String) combo.getSelectedItem();
      combo.setModel(new DefaultComboBoxModel<>(dataTypesArray));
      // The previous choice is kept only if its type is still among the filtered data types; when
      // the filtered list is empty, no previous choice survives.
      if (type != null && dataTypes.contains(BusinessTypes.findIDbyPluralLabel(type))) {
        combo.setSelectedItem(type);
      }
      else {
        // Otherwise the view type is cleared everywhere: combo, view tree and the model's view
        // definition, so none of them keeps a type that is no longer offered.
        combo.setSelectedIndex(-1);
        ((DefaultTreeModel) gui.getViewTree().getModel()).setRoot(new StringTreeNode());
        ((DefaultTreeModel) gui.getViewTree().getModel()).reload();
        CreateXpsViewModel model = (CreateXpsViewModel) getModel();
        model.getViewDefinition().setViewType(null);
      }
    }
  }

  @Override
  protected void updateView() {
    ((CreateXpsViewCtrl) getController()).checkEnable();
  }

}
