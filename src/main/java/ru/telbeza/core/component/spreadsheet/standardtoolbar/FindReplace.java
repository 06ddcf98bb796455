/*
 * Runs a find-and-replace dialog for a spreadsheet as a GUIComponent, built from a
 * FindReplaceDialog view, a FindReplaceModel and a FindReplaceCtrl controller. The constructor
 * subscribes to the spreadsheet's selection changes, and dispose drops that connection before the
 * base teardown. When the selection changes while the dialog is visible, replace is marked not
 * valid and the controller re-checks its enabled state. updateView refills the find text and the
 * replace validity from the currently selected cell.
 */
package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;

import ru.telbeza.core.component.spreadsheet.GaiaCell;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.component.spreadsheet.SpreadSheetUIAccessorI;
import ru.telbeza.core.foundation.controller.Connection;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.controller.GUIComponent;
import ru.telbeza.core.foundation.model.ModelI;
import ru.telbeza.core.foundation.model.event.SignalEvent;
import ru.telbeza.core.foundation.model.event.SignalListener;
import ru.telbeza.utils.Translator;

public class FindReplace extends GUIComponent {

  /**
   * These are signal names on the controller; connectListener routes both of them to a listener's
   * signalPerformed.
   */
  public static final String SELECT_CELL_SIGNAL = "SELECT_CELL_SIGNAL";
  public static final String REPLACE_CELL_SIGNAL = "REPLACE_CELL_SIGNAL";
  private SpreadSheetUIAccessorI uiAccessor_;
  private SpreadSheetTableModel tableModel_;
  private Connection connection_;

  private SignalListener signalListener = new SignalListener() {
    @Override
    public void signalPerformed(SignalEvent ev) {
      // Other signals arriving on the selection connection are ignored, and a hidden dialog is
      // left untouched.
      if (ev.getName().equals("CHANGE_SELECTION_SIGNAL")) {
        FindReplaceDialog gui = (FindReplaceDialog) getGUI();
        if (gui.isVisible()) {
          FindReplaceModel model = (FindReplaceModel) getModel();
          model.setReplaceValid(false);
          getController().checkEnable();
        }
      }
    }
  };

  public FindReplace(Container parent, SpreadSheetTableModel model, SpreadSheetUIAccessorI uiAccessor) {
    super(parent, null, null, false);
    uiAccessor_ = uiAccessor;
    tableModel_ = model;
    // The returned connection is kept only so dispose can pass it to removeConnection.
    connection_ = uiAccessor_.connectChangeSelectionListerner(signalListener);
  }

  @Override
  public void dispose() {
    // Disconnecting first stops selection signals from reaching a dialog that the base dispose is
    // tearing down.
    uiAccessor_.removeConnection(connection_);
    super.dispose();
  }

  @Override
  protected void createSubComponent() {
  }

  protected void connectListener(SignalListener listener) {
    FindReplaceCtrl ctrl = (FindReplaceCtrl) getController();
    ctrl.addConnection(listener, "signalPerformed", SELECT_CELL_SIGNAL, SignalEvent.class);
    ctrl.addConnection(listener, "signalPerformed", REPLACE_CELL_SIGNAL, SignalEvent.class);
  }

  @Override
  protected ControllerI createDefaultController() {
    return new FindReplaceCtrl();
  }

  @Override
  protected Component createSource(Object parent) {
    // Walk up to the enclosing window to own the dialog
    Container ancestor = getParentGUI();
    // The parent itself is used when it is already a Window. Otherwise its ancestors are checked
    // upward until a Window is found or the chain ends.
    if (!(ancestor instanceof Window)) {
      ancestor = ancestor.getParent();
      do {
        if (ancestor instanceof Window) {
          break;
        }
        ancestor = ancestor.getParent();
      } while (ancestor != null);
    }
    // A Frame owner gets the Frame constructor, and any other ancestor is cast to Dialog.
    return ancestor instanceof Frame ? new FindReplaceDialog((Frame) ancestor, Translator.translate("FIND_REPLACE_TOOLTIP"), false)
        : new FindReplaceDialog((Dialog) ancestor, Translator.translate("FIND_REPLACE_TOOLTIP"), false);
  }

  @Override
  protected ModelI createModel() {
    return new FindReplaceModel();
  }

  @Override
  protected void updateView() {
    FindReplaceDialog gui = (FindReplaceDialog) getGUI();
    FindReplaceModel model = (FindReplaceModel) getModel();
    // Get selected cell
    GaiaCell selectedCell = getUIAccessor().getSelectedCell();
    // Init findcomboBox with selected cell value
    if (selectedCell != null) {
      // The cell's current value, as text, becomes both the model's find string and the combo box
      // entry.
      String findText = tableModel_.getDataValueAt(selectedCell.getRow(), selectedCell.getColumn()).toString();
      model.setFind(findText);
      gui.getFindCombobox().setSelectedItem(findText);
      // Replace is offered only for a cell the table reports as editable.
      if (tableModel_.isCellEditable(selectedCell.getRow(), selectedCell.getColumn())) {
        model.setReplaceValid(true);
      }
      else {
        model.setReplaceValid(false);
      }
    }
    else {
      model.setReplaceValid(false);
      // With no selected cell, the find combo box shows no entry.
      gui.getFindCombobox().setSelectedIndex(-1);
    }
    // Reset message label
    gui.getMessageLabel().setText("");
    // Disable wrap around
    gui.getWrapSearchCheck().setEnabled(false);
    // Packing first gives the dialog its final size, so centering it over the parent uses the
    // right bounds.
    gui.pack();
    gui.setLocationRelativeTo(getParentGUI());
  }

  protected SpreadSheetUIAccessorI getUIAccessor() {
    return uiAccessor_;
  }

  protected SpreadSheetTableModel getTableModel() {
    return tableModel_;
  }

  protected void setTableModel(SpreadSheetTableModel tableModel) {
    tableModel_ = tableModel;
  }
}
