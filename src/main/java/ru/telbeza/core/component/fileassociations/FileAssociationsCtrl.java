/*
 * Drives a Swing editor for associations between a protocol (optionally with a data format) and an
 * ordered list of commands, stored in a CommandAssociationConfig model. initActions fills the
 * protocol combo and binds list selections, buttons, the protocol combo and the format checkbox to
 * the do* handlers, pairing most buttons with a check* predicate of this class. Selecting a key
 * refills the command list from the model, and selecting a command shows its icon and re-runs
 * checkEnable. Every handler that edits the model first warns when the model is not write-enabled,
 * yet still goes on to edit it and then sends MODIFICATIONS_ASSOCIATIONS_SIGNAL.
 */
package ru.telbeza.core.component.fileassociations;

import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;

import ru.telbeza.core.business.application.CommandAssociationConfig;
import ru.telbeza.core.business.application.CommandAssociationConfig.AssociationConfig;
import ru.telbeza.core.business.application.CommandAssociationConfig.AssociationKey;
import ru.telbeza.core.foundation.application.AppConfigManager;
import ru.telbeza.core.foundation.application.ApplicationCommandBuilder;
import ru.telbeza.core.foundation.application.GenericAppConfig;
import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.command.ContextI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.chooser.Chooser;
import ru.telbeza.core.foundation.component.chooser.ChooserModel;
import ru.telbeza.core.foundation.component.genericdialog.ComponentBuilder;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.component.genericdialog.SimpleDialog;
import ru.telbeza.core.foundation.controller.GUIController;
import ru.telbeza.core.foundation.io.IOBuilder;
import ru.telbeza.core.foundation.io.IOFormat;
import ru.telbeza.core.foundation.io.IOFormatGroup;
import ru.telbeza.core.foundation.io.IOProtocol;
import ru.telbeza.utils.Translator;

/**
 * Holds no fields; the panel, the view and the model are fetched on each call through getGUI(),
 * getView() and getModel() and cast to their concrete types.
 */
public class FileAssociationsCtrl extends GUIController {


  /**
   * The protocol combo must be filled before the closing doChangeProtocol(null) call, because that
   * call reads the combo's selected protocol to build the format list.
   */
  @Override
  protected void initActions() // NOPMD
  {
    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();

    populateProtocolsCombobox();

    // The handler receives the given event type; doSelectionFormatList reads the key list back
    // from the event source.
    addTargetAction(this, "doSelectionFormatList", gui.getAssociationKeyList(), ListSelectionEvent.class);
    addTargetAction(this, "doAddAssociation", gui.getAddAssociationButton());
    // Each button bound here is paired by name with a check* predicate below, which decides
    // whether the button should be enabled.
    addTargetAction(this, "doRemoveAssociation", "checkEnableRemoveFormatButton", gui.getRemoveAssociationButton(), false);
    addTargetAction(this, "doResetAssociation", "checkEnableResetAssociationButton", gui.getResetSharedAssociationButton(), false);


    addTargetAction(this, "doSelectionAppConfList", gui.getCommandList(), ListSelectionEvent.class);
    addTargetAction(this, "doAddApplication", "checkEnableAddApplicationButton", gui.getAddAppConfButton(), false);
    addTargetAction(this, "doRemoveApplication", "checkEnableRemoveApplicationButton", gui.getRemoveAppConfButton(), false);
    addTargetAction(this, "doUpApplication", "checkEnableUpButton", gui.getUpAppConfButton(), false);
    addTargetAction(this, "doDownApplication", "checkEnableDownButton", gui.getDownAppConfButton(), false);




    addTargetAction(this, "doChangeProtocol", gui.getProtocolsCombo());
    addTargetAction(this, "doChooseFormat", gui.getFormatCheckbox(), ItemEvent.class);

    // Fill the formats combo for the initially selected protocol
    doChangeProtocol(null);
  }

  private void populateProtocolsCombobox()
  {

    // toArray drops the element type, so the combo holds plain Objects and every reader casts the
    // selection to IOProtocol.
    Object[] protocols = IOBuilder.instance().getProtocols().toArray();


    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
    gui.getProtocolsCombo().setModel(new DefaultComboBoxModel<>(protocols));
  }


  /**
   * In shared mode the result is true whatever is selected. Otherwise all of these must hold: a
   * selected row, a config found for its key, and that config neither shared nor modified. For
   * example, a shared entry outside shared mode gives false.
   */
  public boolean checkEnableRemoveFormatButton() {
    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
    CommandAssociationConfig model = (CommandAssociationConfig)((FileAssociations)getView()).getModel();
    if (model.isSharedMode()) {
      // in shared mode everything may be edited
      return true;
    }
    int selection = gui.getAssociationKeyList().getSelectedIndex();
    AssociationKey assKey = (AssociationKey) gui.getAssociationKeyList().getSelectedValue();
    AssociationConfig assConfig = null;
    if (assKey != null) {
      assConfig = model.getAssociationConfig(assKey);
    }
    return (selection >= 0 && assConfig != null && !assConfig.isShared() && !assConfig.isModify());
  }

  /**
   * Outside shared mode, reset is allowed only for a selected key whose config reports isModify,
   * which is the opposite of the remove check's last test.
   */
  public boolean checkEnableResetAssociationButton() {
    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
    CommandAssociationConfig model = (CommandAssociationConfig) ((FileAssociations)getView()).getModel();
    if (model.isSharedMode()) {
      // in shared mode everything may be edited
      return true;
    }
    int selection = gui.getAssociationKeyList().getSelectedIndex();
    AssociationKey assKey = (AssociationKey) gui.getAssociationKeyList().getSelectedValue();
    AssociationConfig assConfig = null;
    if (assKey != null) {
      assConfig = model.getAssociationConfig(assKey);
    }
    return (selection >= 0 && assConfig != null && assConfig.isModify());
  }


  public boolean checkEnableAddApplicationButton() {
    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
    // Because of the OR, a non-empty key list enables the button even with nothing selected; only
    // an empty list with no selection gives false.
    return (gui.getAssociationKeyList().getModel().getSize() > 0 || gui.getAssociationKeyList().getSelectedValue() != null);
  }

  public boolean checkEnableRemoveApplicationButton() {
    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
    // Depends only on whether the command list has rows, not on whether one is selected.
    return (gui.getCommandList().getModel().getSize() > 0);
  }

  public boolean checkEnableUpButton() {
    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
    JList listAp = gui.getCommandList();
    // Blocks moving the first row up. With 3 rows, index 0 gives false and index 2 gives true; no
    // selection gives false.
    return (listAp.getModel().getSize() > 0 && listAp.getSelectedValue() != null && listAp.getSelectedIndex() != 0);
  }

  public boolean checkEnableDownButton() {
    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
    JList listAp = gui.getCommandList();
    // Blocks moving the last row down. With 3 rows, the last index is 3 - 1 = 2, so index 2 gives
    // false and index 0 gives true.
    return (listAp.getModel().getSize() > 0 && listAp.getSelectedValue() != null && listAp.getSelectedIndex() != listAp.getModel().getSize() - 1);
  }

  /**
   * True only while a command row is selected.
   */
  public boolean checkEnableEditApplicationButton() {
    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
    return (gui.getCommandList().getSelectedValue() != null);
  }


  /*
   * Selection of a key in the list switches the list of commands shown
   */
  public void doSelectionFormatList(ListSelectionEvent e) {
    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
    FileAssociations view = (FileAssociations) getView();
    ContextI context = view.getFileAssociationsContext();

    // The event comes from the association key list, so its selected value is the key whose
    // commands are to be shown.
    JList formatList = (JList) e.getSource();
    AssociationKey assKey = (AssociationKey) formatList.getSelectedValue();



    JList appList = gui.getCommandList();
    DefaultListModel model = (DefaultListModel) appList.getModel();
    // The list and the icon are cleared first, so a deselected key (null) leaves both empty
    // instead of showing the previous key's commands.
    model.clear();
    gui.getIconLabel().setIcon(null);

    if (assKey != null) {
      List<CommandBuilder> cmdBuilderList = ((CommandAssociationConfig) view.getModel()).getCommandListAssociation(assKey);
      if (cmdBuilderList != null && cmdBuilderList.size() > 0) {
        for (CommandBuilder commandBuilder : cmdBuilderList) {
          // Each builder is refreshed from the view's context, and only builders whose status is
          // OK are shown. The visible list can therefore be shorter than the model's list for the
          // key.
          Status st = commandBuilder.updateFromContext(context);
          if (st.isOK())
            model.addElement(commandBuilder);
        }
        // Selecting row 0 changes the command list's selection, which is the event
        // doSelectionAppConfList is bound to. If every builder failed, the list is empty and JList
        // ignores the out-of-range index.
        appList.setSelectedIndex(0);
      }
    }
  }


  public void doChangeProtocol(ActionEvent e) {
    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
    // Clears the formats first, so a null protocol or a protocol without a format group leaves the
    // combo empty.
    gui.getFormatsCombo().removeAllItems();
    IOProtocol proto = (IOProtocol) gui.getProtocolsCombo().getSelectedItem();
    if (proto != null) {
      IOFormatGroup group = proto.getFormatGroup();
      if (group != null) {
        gui.getFormatsCombo().setModel( new DefaultComboBoxModel<>(group.getFormats()));
      }
      // An editable combo lets the user type a format name, which reaches doAddAssociation as a
      // String rather than an IOFormat.
      gui.getFormatsCombo().setEditable(proto.canAddFormat());
    }
  }


  public void doChooseFormat(ItemEvent e) {
    // The checkbox state turns the data-format controls on or off, and doAddAssociation reads the
    // same checkbox to decide whether a format is part of the key.
    boolean selection = ((JCheckBox) e.getItem()).isSelected();
    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
    gui.setEnableDataFormat(selection);
  }

  public void doAddAssociation(ActionEvent e) {
    // The warning does not return, so the association is still added to the model after the dialog
    // closes.
    if (!((CommandAssociationConfig)getView().getModel()).isWriteEnabled()) {
      JOptionPane.showMessageDialog(
          getParentGUI(),
          ComponentBuilder.buildMessageBox(
              Translator.translate("THE_ASSOCIATIONS_SETTINGS_LOCKED_ALL_MODIFICATION_WILL_NOT_BE_SAVED"),
              Translator.translate("THIS_USUALLY_DUE_A_CONFIGURATION_ERROR")),
              Translator.translate("WARNING"),
              JOptionPane.WARNING_MESSAGE);
    }

    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();

    IOProtocol protocol = (IOProtocol) gui.getProtocolsCombo().getSelectedItem();
    IOFormat format = null;
    // When unchecked, format stays null and the association is keyed on the protocol alone.
    if (gui.getFormatCheckbox().isSelected()) {
      Object obj = gui.getFormatsCombo().getSelectedItem();
      if (obj instanceof IOFormat) {
        format = (IOFormat) obj;
      } else {
        // A typed entry in the editable combo is a String; it becomes an IOFormat built from that
        // string, with the other three constructor arguments null.
        format = new IOFormat((String)obj,null,null,null);
      }
    }
    // New associations start with an empty command list; commands are added later through
    // doAddApplication.
    Status status = ((CommandAssociationConfig) getView().getModel()).addAssociation(protocol,format, new ArrayList<>());
    // On failure only the model's short message is shown; enabling is re-checked and the change is
    // signalled only on success.
    if (status.hasFailed()){
      JOptionPane.showMessageDialog(
          gui,
          status.getShortMsg(),
          Translator.translate("WARNING"),
          JOptionPane.WARNING_MESSAGE);
    }
    else {
      checkEnable();
      send("MODIFICATIONS_ASSOCIATIONS_SIGNAL", null);
    }
  }


  public void doRemoveAssociation(ActionEvent e) {
    if (!((CommandAssociationConfig)getView().getModel()).isWriteEnabled()) {
      JOptionPane.showMessageDialog(
          getParentGUI(),
          ComponentBuilder.buildMessageBox(
              Translator.translate("THE_ASSOCIATIONS_SETTINGS_LOCKED_ALL_MODIFICATION_WILL_NOT_BE_SAVED"),
              Translator.translate("THIS_USUALLY_DUE_A_CONFIGURATION_ERROR")),
              Translator.translate("WARNING"),
              JOptionPane.WARNING_MESSAGE);
    }


    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();

    JList formatList = gui.getAssociationKeyList();
    AssociationKey assKey = (AssociationKey) formatList.getSelectedValue();

    // Only an explicit YES removes the key; NO or closing the dialog leaves the model unchanged.
    int answer = JOptionPane.showConfirmDialog(
        gui,
        Translator.translate("DO_U_REALLY_WANT_REMOVE_ASSOTIATION"),
        Translator.translate("REMOVE_ASSOCIATION"),
        JOptionPane.YES_NO_OPTION,
        JOptionPane.WARNING_MESSAGE);
    if (answer == JOptionPane.YES_OPTION) {
      ((CommandAssociationConfig) getView().getModel()).removeAssociation(assKey);
      checkEnable();
      send("MODIFICATIONS_ASSOCIATIONS_SIGNAL", null);
    }
  }


  public void doResetAssociation(ActionEvent e) {
    if (!((CommandAssociationConfig)getView().getModel()).isWriteEnabled()) {
      JOptionPane.showMessageDialog(
          getParentGUI(),
          ComponentBuilder.buildMessageBox(
              Translator.translate("THE_ASSOCIATIONS_SETTINGS_LOCKED_ALL_MODIFICATION_WILL_NOT_BE_SAVED"),
              Translator.translate("THIS_USUALLY_DUE_A_CONFIGURATION_ERROR")),
              Translator.translate("WARNING"),
              JOptionPane.WARNING_MESSAGE);
    }


    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
    JList formatList = gui.getAssociationKeyList();
    // Operates on the selected key, which may be null when nothing is selected.
    AssociationKey assKey = (AssociationKey) formatList.getSelectedValue();

    ((CommandAssociationConfig) getView().getModel()).resetSharedCommandList(assKey);
    send("MODIFICATIONS_ASSOCIATIONS_SIGNAL", null);

  }


  /*
   * Handling the selection in the list of applications
   */
  public void doSelectionAppConfList(ListSelectionEvent e) {
    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();
    CommandBuilder cmd = (CommandBuilder) gui.getCommandList().getSelectedValue();
    // With no selected command the icon is left as it is, but checkEnable still runs so the up,
    // down and remove buttons follow the cleared selection.
    if (cmd != null) {
      Icon icon = null;
      Image image = cmd.getImage();
      if (image != null) {
        // The command's image is scaled to 22x22 pixels; a command with no image clears the icon,
        // because icon stays null.
        icon = new ImageIcon(image.getScaledInstance(22, 22, Image.SCALE_SMOOTH));
      }
      gui.getIconLabel().setIcon(icon);
    }
    checkEnable();
  }


  public void doAddApplication(ActionEvent e) {
    if (!((CommandAssociationConfig)getView().getModel()).isWriteEnabled()) {
      JOptionPane.showMessageDialog(
          getParentGUI(),
          ComponentBuilder.buildMessageBox(
              Translator.translate("THE_ASSOCIATIONS_SETTINGS_LOCKED_ALL_MODIFICATION_WILL_NOT_BE_SAVED"),
              Translator.translate("THIS_USUALLY_DUE_A_CONFIGURATION_ERROR")),
              Translator.translate("WARNING"),
              JOptionPane.WARNING_MESSAGE);
    }

    // The selector dialog and the chooser it shows both come from the view and are reused on every
    // call.
    SimpleDialog cmdSelector = ((FileAssociations) getView()).getCommandSelector();

    FileAssociations view = (FileAssociations) getView();

    List<CommandBuilder> commands = new ArrayList<>();


    List<CommandBuilder> commandsList = view.getCommandsList();
    // The candidates are the view's command builders followed by one ApplicationCommandBuilder for
    // each configured application, built fresh on each call.
    commands.addAll(commandsList);

    AppConfigManager appMgr = view.getApplicationConfigMgr();
    for (GenericAppConfig app: appMgr.getApplicationList()) {
      ApplicationCommandBuilder b = new ApplicationCommandBuilder();
      b.initApplicationConfig(app);
      commands.add(b);
    }

    Chooser<CommandBuilder> chooser = view.getChooser();
    ((ChooserModel) chooser.getModel()).setList(commands);
    chooser.update();

    ((GenericDialog) cmdSelector.getGUI()).pack();
    cmdSelector.setVisible(true);

    // The signal is sent once setVisible returns, whatever the user did in the selector.
    send("MODIFICATIONS_ASSOCIATIONS_SIGNAL", null);
  }

  public void doRemoveApplication(ActionEvent e) {
    if (!((CommandAssociationConfig)getView().getModel()).isWriteEnabled()) {
      JOptionPane.showMessageDialog(
          getParentGUI(),
          ComponentBuilder.buildMessageBox(
              Translator.translate("THE_ASSOCIATIONS_SETTINGS_LOCKED_ALL_MODIFICATION_WILL_NOT_BE_SAVED"),
              Translator.translate("THIS_USUALLY_DUE_A_CONFIGURATION_ERROR")),
              Translator.translate("WARNING"),
              JOptionPane.WARNING_MESSAGE);
    }

    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();

    // Both selections are read from the lists as they stand when the button is pressed and passed
    // unchanged to the model.
    AssociationKey assKey = (AssociationKey) gui.getAssociationKeyList().getSelectedValue();
    CommandBuilder appConf = (CommandBuilder) gui.getCommandList().getSelectedValue();

    ((CommandAssociationConfig) ((FileAssociations) getView()).getModel()).removeApplication(assKey, appConf);
    checkEnable();
    send("MODIFICATIONS_ASSOCIATIONS_SIGNAL", null);
  }

  public void doUpApplication(ActionEvent e) {
    if (!((CommandAssociationConfig)getView().getModel()).isWriteEnabled()) {
      JOptionPane.showMessageDialog(
          getParentGUI(),
          ComponentBuilder.buildMessageBox(
              Translator.translate("THE_ASSOCIATIONS_SETTINGS_LOCKED_ALL_MODIFICATION_WILL_NOT_BE_SAVED"),
              Translator.translate("THIS_USUALLY_DUE_A_CONFIGURATION_ERROR")),
              Translator.translate("WARNING"),
              JOptionPane.WARNING_MESSAGE);
    }


    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();

    AssociationKey assKey = (AssociationKey) gui.getAssociationKeyList().getSelectedValue();
    CommandBuilder appConf = (CommandBuilder) gui.getCommandList().getSelectedValue();

    CommandAssociationConfig model = (CommandAssociationConfig) getView().getModel();
    // The model reorders the command within the key's list; the two setSelectedValue calls then
    // restore the key and command selection, scrolling to them, so the moved command stays
    // selected.
    model.upApplicationForTheFormat(assKey, appConf);
    gui.getAssociationKeyList().setSelectedValue(assKey, true);
    gui.getCommandList().setSelectedValue(appConf, true);
    send("MODIFICATIONS_ASSOCIATIONS_SIGNAL", null);
  }

  public void doDownApplication(ActionEvent e) {
    if (!((CommandAssociationConfig)getView().getModel()).isWriteEnabled()) {
      JOptionPane.showMessageDialog(
          getParentGUI(),
          ComponentBuilder.buildMessageBox(
              Translator.translate("THE_ASSOCIATIONS_SETTINGS_LOCKED_ALL_MODIFICATION_WILL_NOT_BE_SAVED"),
              Translator.translate("THIS_USUALLY_DUE_A_CONFIGURATION_ERROR")),
              Translator.translate("WARNING"),
              JOptionPane.WARNING_MESSAGE);
    }


    FileAssociationsPanel gui = (FileAssociationsPanel) getGUI();

    AssociationKey assKey = (AssociationKey) gui.getAssociationKeyList().getSelectedValue();
    CommandBuilder appConf = (CommandBuilder) gui.getCommandList().getSelectedValue();

    CommandAssociationConfig model = (CommandAssociationConfig) getView().getModel();
    // Same flow as doUpApplication in the other direction, with an extra checkEnable so the down
    // button turns off once the command reaches the last row.
    model.downApplicationForTheFormat(assKey, appConf);
    gui.getAssociationKeyList().setSelectedValue(assKey, true);
    gui.getCommandList().setSelectedValue(appConf, true);
    checkEnable();
    send("MODIFICATIONS_ASSOCIATIONS_SIGNAL", null);
  }
}
