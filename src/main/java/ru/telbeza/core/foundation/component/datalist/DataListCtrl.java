/*
 * Controller for DataList that drives its sort button and its display-settings button. doSort
 * builds a popup with an ascending/descending pair for each model property and marks the current
 * choice. sortData then sorts the model's elements with the shared ElementComparator and stores
 * the list back. Picking the default sort clears the comparator key and sends the Refresh signal
 * instead of reordering. doRendererConfig opens a dialog holding a DataListEditorComponent, and OK
 * or Apply copies the edited layout and colours into the renderer and the model's visible
 * properties. DataList reads sortedData_ and comparator_ to save and restore the sort.
 */
package ru.telbeza.core.foundation.component.datalist;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.StringIconData;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

public class DataListCtrl extends GUIController {

  private static final Logger LOGGER = Logger.getLogger(DataListCtrl.class);

  private ElementComparator comparator_;
  private boolean sortedData_ = false;

  /**
   * The comparator is created here, so this has to run before doSort or sortData. The actions are
   * looked up by the method names given.
   */
  protected void initActions() {
    comparator_ = new ElementComparator();
    DataListPanel gui = (DataListPanel)getGUI();
    this.addTargetAction(this,"doSort",gui.getSortButton());
    this.addTargetAction(this,"doRendererConfig",gui.getRendererButton());
  }

  public void doSort(ActionEvent e) {
    DataList view = (DataList) getView();
    List<StringIconData> prop = ((DataListModel)view.getModel()).getPropertyList();
    // The current key and order are read so the popup can preselect the choice now in force.
    String oldComparison = comparator_.getComparatorKey();
    boolean oldOrder = comparator_.getComparisonOrder();
    JPopupMenu popup = new JPopupMenu();
    for (int i = 0; i < prop.size(); i++) {
      final String property = prop.get(i).getName();
      boolean asc = false;
      boolean desc = false;
      // Only the submenu whose property equals the current key gets a checked item. For example,
      // key "name" with ascending true checks Ascending under "name" and leaves both items
      // unchecked in every other submenu.
      if (oldComparison != null && oldComparison.equals(property)) {
        asc = oldOrder;
        desc = !oldOrder;
      }
      final JMenu menu = new JMenu(Translator.translate(property));
      // One group per property, so Ascending and Descending exclude each other only within the
      // same submenu.
      ButtonGroup group = new ButtonGroup();

      final JRadioButtonMenuItem itemA = new JRadioButtonMenuItem(Translator.translate("Ascending"));
      itemA.setSelected(asc);
      itemA.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          sortData(true, property);
        }
      });

      final JRadioButtonMenuItem itemD = new JRadioButtonMenuItem(Translator.translate("Descending"));
      itemD.setSelected(desc);
      itemD.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          sortData(false, property);
        }
      });

      group.add(itemA);
      group.add(itemD);
      menu.add(itemA);
      menu.add(itemD);
      popup.add(menu);
    }

    popup.addSeparator();

    JMenuItem noSortMenuItem = new JMenuItem(Translator.translate("DEFAULT_SORT"));
    noSortMenuItem.addActionListener(new ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent e) {
        // Clearing the key means the next popup checks nothing. The comparator would log an error
        // if it were used before a new key is set.
        comparator_.setComparatorKey(null);
        defaultSortData();
      }
    });
    popup.add(noSortMenuItem);

    JButton sortButton = (JButton)e.getSource();
    // The popup opens right under the button. The event source must be a JButton or the cast
    // fails.
    popup.show(sortButton, 0, sortButton.getHeight());
  }

  public void doRendererConfig(ActionEvent e) {
    final DataListRenderer dataListRenderer = ((DataList) getView()).getRenderer();
    final DataListEditorComponent dataListEditor = new DataListEditorComponent((Container)getGUI(), true,
                                                                 dataListRenderer.getRendererConfiguration());
    dataListEditor.setPropertyList( ((DataListModel)getView().getModel()).getPropertiesName() );

    // Climbs the parent chain to the enclosing Window. If none is found, parent ends as null.
    Container parent = (DataListPanel)getGUI();
    // Find the enclosing window to own the dialog
    while (!(parent instanceof Window) && parent != null) {
      parent = parent.getParent();
    }
    final SimpleDialog dialog = new SimpleDialog(parent, true, true);
    dialog.setTitle( Translator.translate("CUSTOMIZE_LIST_DISPLAY") );
    dialog.setContent(dataListEditor.getGUI());
    dataListEditor.setVisible(true);
    
    dialog.setVisibleActions("Ok", "Apply", "Cancel");

    // The OK and Apply handlers do the same work: they take the editor's properties, update the
    // renderer's panel and configuration, repaint, and reset the visible properties.
    final DataListEditorComponent dataListEditorFinal = dataListEditor;
    dialog.connectOkSignalTo(new SignalListener(){
      public void signalPerformed(SignalEvent ev) {
        DataListEditorCtrl.DataListEditorProperties p = ((DataListEditorCtrl)dataListEditorFinal.getController()).getDataListEditorProperties();
        dataListRenderer.setDisplayablePanel(p.getDisplayablePanel(), p.getPropertyMapKey());
        dataListRenderer.setRendererConfig(p.getConfiguration());
        getGUI().repaint();
        // The visible property names come from the key set of the property map, so their order
        // follows that map's iteration order.
        List<String> visiblePName = new ArrayList<String>(p.getPropertyMapKey().keySet());
        ((DataListModel) getView().getModel()).setVisibleProperty(visiblePName);
      }
    });
    dialog.connectApplySignalTo(new SignalListener(){
      public void signalPerformed(SignalEvent ev) {
        DataListEditorCtrl.DataListEditorProperties p = ((DataListEditorCtrl)dataListEditorFinal.getController()).getDataListEditorProperties();
        dataListRenderer.setDisplayablePanel(p.getDisplayablePanel(), p.getPropertyMapKey());
        dataListRenderer.setRendererConfig(p.getConfiguration());
        getGUI().repaint();
        List<String> visiblePName = new ArrayList<String>(p.getPropertyMapKey().keySet());
        ((DataListModel) getView().getModel()).setVisibleProperty(visiblePName);
      }
    });


    ((GenericDialog) dialog.getGUI()).pack();
    dialog.setVisible(true);
  }

  /**
   * The list from getListElements is sorted in place (Collections.sort is stable) and then given
   * back through setList so the model can react.
   */
  public void sortData(boolean ascending, String propertyKey) {
    LOGGER.info("Sort in order ascending = " + ascending + " with the property = " + propertyKey);
    sortedData_ = true;
    comparator_.setComparatorKey(propertyKey);
    comparator_.setComparisonOrder(ascending);

    final DataListModel model = (DataListModel)getView().getModel();
    final List<ElementI> list = model.getListElements();
    Collections.sort(list, comparator_);
    model.setList(list);
  }

  /**
   * No reordering happens here. Only listeners of the Refresh signal restore the default order.
   */
  private void defaultSortData() {
    sortedData_ = false;
    send(DataList.REFRESH_SIGNAL, null);
  }


  public ElementComparator getComparator() {
    return comparator_;
  }

  public boolean isSortedData() {
    return sortedData_;
  }

  public static class ElementComparator implements Comparator<ElementI> {

    private String comparatorKey_;
    private boolean ascending_;

    /**
     * Descending just negates the result. For example, values 3 and 5 compare as negative, which
     * becomes positive, so 5 comes first. Nulls still go first in either direction, because that
     * branch returns before the negation.
     */
    public int compare(ElementI o1, ElementI o2) {
      if (comparatorKey_ != null && comparatorKey_.length() > 0) {
        final Comparable value1 = o1.getElement(comparatorKey_);
        final Comparable value2 = o2.getElement(comparatorKey_);

        // Null values are ordered before non-null values; two nulls compare as equal.
        if (value1 == null || value2 == null) {
          return value1 == value2 ? 0 : (value1 == null ? -1 : 1);
        }
        int result = value1.compareTo(value2);
        return ascending_ ? result : -result;
      }
      // With a null or empty key, every pair logs an error and returns -1, whatever the elements.
      LOGGER.error("The comparator key is not set");
      return -1;
    }

    public String getComparatorKey() {
      return comparatorKey_;
    }

    public boolean getComparisonOrder() {
      return ascending_;
    }

    public void setComparatorKey(String comparatorKey) {
      this.comparatorKey_ = comparatorKey;
    }

    public void setComparisonOrder(boolean ascending) {
      this.ascending_ = ascending;
    }

  }
}
