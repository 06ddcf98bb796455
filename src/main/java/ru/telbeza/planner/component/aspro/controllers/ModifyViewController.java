/*
 * Drives the dialog that edits an existing table view. start takes the view's current title from
 * the menu item that triggered it, builds a ModifyViewView and copies its column lists into the
 * inherited fields. ok then validates the new title, collects the chosen column identifiers and
 * passes the old title, new title and columns to the model before closing the dialog. initTitle_
 * links the two calls, so ok relies on start having run first.
 */
package ru.telbeza.planner.component.aspro.controllers;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.views.ModifyViewView;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.utils.Translator;

public class ModifyViewController extends AddViewController {

  /**
   * Title captured in start; ok uses it both to let an unchanged title through and as the name of
   * the view to modify.
   */
  protected String initTitle_ = "";

  private static final Logger LOGGER = Logger.getLogger(ModifyViewController.class);

  public ModifyViewController(GDContext ctx, AsproModel model, String parentMaskName) {
    super(ctx, model, parentMaskName);
  }

  @Override
  public boolean start() {
    Message msg = getActivationMessage();
    String titleView = getNameView(msg);

    initTitle_ = titleView;

    _view = new ModifyViewView(_model, titleView, getMaskName());
    _view.init();

    allColsIndex_ = _view.getAllColsIndex();
    allCols_ = _view.getAllCols();
    selectedColsIndex_ = _view.getSelectedColsIndex();

    _view.showView();

    return true;
  }

  protected String getNameView(Message message) {
    ActionEvent event = (ActionEvent) message.getUserData();
    JMenuItem item = (JMenuItem) event.getSource();

    String name = item.getName();
    // Keeps the text after the first '&', so a menu item named "VIEW&Sales" yields "Sales"; with
    // no '&' indexOf gives -1 and the whole name is returned.
    return name.substring(name.indexOf('&') + 1);
  }

  @Override
  public void ok(Message msg) {
    try {
      Mask mask = getMask();

      JTextField title = (JTextField) mask.getComponent("TITLE_TEXT");
      String titleview = title.getText();
      Component component = (Component) mask.getRootComponent();

      // A failing checkTitle blocks saving only when the title was edited; keeping the original
      // title skips the error dialog and continues.
      boolean test = checkTitle(titleview);
      if (!test) {
        if (!titleview.equals(initTitle_)) {
          JOptionPane.showMessageDialog(
            component,
            Translator.translate("ASPRO_CHANGE_NAME_MSG"),
            Translator.translate("ASPRO_CHANGE_NAME_TITLE"),
            JOptionPane.ERROR_MESSAGE
          );

          return;
        }
      }

      Vector<String> colview = new Vector<>();
      JList selectedColList = (JList) mask.getComponent("SELECTED_COL_LIST");
      ListModel selectedColsModel = selectedColList.getModel();

      int size = selectedColsModel.getSize();
      String col;
      int index;

      if (size != 0) {
        // Mettre les index des colonnes dans le résultat
        for (int i = 0; i < size; i++) {
          col = (String) selectedColsModel.getElementAt(i);
          // Each entry must contain ':'; the identifier is the trimmed part before it, so "12 :
          // Price" gives "12".
          index = col.indexOf(':');

          // L'index est au début de chaine
          colview.add(col.substring(0, index).trim());
        }
      }

      // Mettre à jour la vue
      _model.exportModifyTableView(initTitle_, titleview, colview);
      passivate();
    } catch (Exception e) {
      LOGGER.error("ok", e);
    }
  }
}
