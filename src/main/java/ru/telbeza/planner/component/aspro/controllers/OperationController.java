/*
 * Drives a Swing dialog where the user types command-script lines into a table, locks the profiles
 * those lines select, and then runs the script through a MasproParser session. start fills the
 * labels and builds the shared handler_ through initParameters. It also subscribes to LOCK_DATA
 * messages and leaves Apply disabled. checkLock parses and runs only the leading profile-selection
 * commands, then locks the profiles they picked. apply builds the full script, parses it and runs
 * it in a session. On most failures apply unlocks the user's profiles again and disables Apply.
 * Button and window events reach the handler methods through the names registered in
 * addTargetActions.
 */
package ru.telbeza.planner.component.aspro.controllers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.communication.messaging.Messaging;
import ru.telbeza.core.communication.messaging.SubscriberI;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.gui.OperationsTable;
import ru.telbeza.planner.component.aspro.gui.OperationsTableModel;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.common.SubController;
import ru.telbeza.planner.component.project.ProjectData;
import ru.telbeza.planner.data.Common;
import ru.telbeza.planner.data.Node;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.planner.generic.MaskManager;
import ru.telbeza.planner.maspro.InteractiveTableHandler;
import ru.telbeza.planner.maspro.parser.AsproTableHandlerI;
import ru.telbeza.planner.maspro.parser.MasproData;
import ru.telbeza.planner.maspro.parser.MasproParser;
import ru.telbeza.planner.util.GeoUtils;
import ru.telbeza.utils.Translator;

public class OperationController extends SubController implements SubscriberI {

  private static final Logger LOGGER = Logger.getLogger(OperationController.class);

  /**
   * Built in initParameters and reused by checkLock, apply and commonBut, so start must run before
   * any of them.
   */
  private AsproTableHandlerI handler_ = null;

  /**
   * Local host name, appended to the session name that apply and checkLock build.
   */
  protected String host_ = "";
  /**
   * Set once the user has seen a parse warning in apply, so the next Apply click runs the script
   * despite the warning. It is cleared in start and after each session run.
   */
  protected boolean again_ = false;
  /**
   * The node's "subtype" property; only the value "profiles" loads commons and opens the session
   * with isAspro set to true.
   */
  protected String tableType_ = "";
  /**
   * Holds "user&project"; the session name is this plus "_maspro_", the host and "_inter".
   */
  protected String userConn_ = "";

  protected AsproModel _model = null;
  /**
   * The command, common and operation list dialogs currently open; each is disposed before its
   * button opens a new one.
   */
  protected JDialog fcmd = null, fcom = null, fope = null;

  /**
   * Profiles last locked by checkLock, or reloaded from the model's user profiles before an
   * unlock.
   */
  private ArrayList<Profil> _lockProfiles;

  public OperationController(GDContext ctx, AsproModel model, String maskName) {
    super(ctx, maskName, OperationsTable.class);
    _model = model;
  }

  /**
   * Fills labels and handler_ first, then subscribes to LOCK_DATA so a lock notice can enable
   * Apply. It clears the warning flag and shows the mask with Apply disabled.
   */
  public boolean start() {
    initParameters();

    Map<String, Object> parameters = new HashMap<>();
    parameters.put("datatype", Profil.class.getName());
    // The table id is passed as a String here, built by concatenating it with an empty string.
    parameters.put("idroot", "" + _model.getTable().getIdent_table());
    parameters.put("project", getContext().getProject());
    parameters.put("user", getContext().getUser());

    Messaging messaging = Messaging.instance();
    messaging.subscribe(this, "LOCK_DATA", parameters);

    again_ = false;

    apply(false);

    getMask().show();

    return true;
  }

  /**
   * Removes the LOCK_DATA subscription taken in start and hides the mask; the controller's other
   * state is kept.
   */
  public boolean stop() {
    Map<String, Object> parameters = new HashMap<>();
    parameters.put("datatype", Profil.class.getName());
    parameters.put("idroot", _model.getTable().getIdent_table());
    parameters.put("project", getContext().getProject());

    Messaging messaging = Messaging.instance();
    messaging.unsubscribe(this, "LOCK_DATA", parameters);

    getMask().hide();

    return true;
  }

  /**
   * Enables or disables the mask's APPLY_BUTTON and repaints it at once.
   */
  private void apply(boolean apply) {
    JButton applyB = (JButton) getMask().getComponent("APPLY_BUTTON");
    applyB.setEnabled(apply);
    applyB.repaint();
  }

  /**
   * A LOCK_DATA message enables Apply; a SELECT_PROJECT_ELEMENT message closes the controller
   * through passivate.
   */
  public void receive(Message message) {

    if (message.equals("SELECT_PROJECT_ELEMENT")) {
      passivate();
    } else if (message.equals("LOCK_DATA")) {
      apply(true);
    }
  }

  /**
   * Any exception is logged and swallowed. Labels set before the failure stay as they are, and
   * handler_ may stay null.
   */
  private void initParameters() {
    try {
      userConn_ = getContext().getUser() + "&" + getContext().getProject();
      host_ = GeoUtils.getLocalHost();

      ProjectData projectData = getProjectData();
      Mask mask = getMask();

      Node node = _model.getNode();

      String idXml = "" + node.getId();
      String idDatabase = projectData.getPropertyValue(node, "id_oracle");
      tableType_ = projectData.getPropertyValue(node, "subtype");

      // The locked count always starts at "0"; checkLock and the radio handlers update it later.
      String nbLocked = "0";
      int nbprof = _model.getNbProfiles();
      String nbProfiles = "" + nbprof;
      String nbRegisters = "" + _model.getNbRegisters();
      String nbCommons = "0";

      AsproData data = (AsproData) getContext().getInput(DataModelManager.class).getDataModel("ASPRO");

      handler_ = new InteractiveTableHandler(getContext(), idDatabase, idXml, data);

      // Commons are loaded only for profile tables. A null or empty list leaves the count at "0".
      if (tableType_.equals("profiles")) {

        List comlist = handler_.loadCommons();
        if (comlist != null && !comlist.isEmpty()) {
          nbCommons = "" + comlist.size();
        }   //end if
      }   //end if

      JLabel labelName = (JLabel) mask.getComponent("LABEL_NAME");
      String path = projectData.getFullpath(node);
      labelName.setText(path);

      JLabel profiles = (JLabel) mask.getComponent("PROFILES");
      profiles.setText(String.format(Translator.translate("ASPRO_PROFILES_QTY"), nbProfiles));
      JLabel locked = (JLabel) mask.getComponent("LOCKED");
      locked.setText(String.format(Translator.translate("ASPRO_LOCKED_QTY"), nbLocked));
      JLabel register = (JLabel) mask.getComponent("REGISTERS");
      register.setText(String.format(Translator.translate("ASPRO_REGISTERS_QTY"), nbRegisters));
      JLabel commons = (JLabel) mask.getComponent("COMMONS");
      commons.setText(String.format(Translator.translate("ASPRO_PARAMETERS_QTY"), nbCommons));

      // Resets the input widgets after the labels are filled.
      initIHM();
    } catch (Exception e) {
      LOGGER.error("initParameters", e);
    }
  }

  /**
   * Clears the message area, selects the new-selection radio button and gives the command table a
   * fresh OperationsTableModel. Any rows typed earlier are dropped.
   */
  protected void initIHM() {
    // reset the GUI
    Mask mask = getMask();

    JTextArea msgtxt = (JTextArea) mask.getComponent("MSG_TXT");
    JRadioButton radio = (JRadioButton) mask.getComponent("NEW_SELEC_RADIO_BUTTON");
    JTable table = (JTable) mask.getComponent("MODEL");

    msgtxt.setText("");
    radio.setSelected(true);
    table.setModel(new OperationsTableModel());
  }

  /**
   * Returns the names of the model's user profiles in the model's order; the count and the names
   * drive the script header in apply.
   */
  public Vector<String> getUserProfilesNames() {
    Vector<String> userProfilesNames = new Vector<String>();

    for (Profil profile : _model.getUserProfiles()) {
      userProfilesNames.add(profile.getName());
    }   //end for

    return userProfilesNames;
  }

  /**
   * Runs the full script. A header selects profiles, the table's items follow, and "Q" ends it.
   * The script is parsed, then processed inside a session opened under the session name built
   * here. Parse errors and run-time exceptions unlock the user's profiles and disable Apply. The
   * first parse warning only reports and returns, leaving Apply enabled for a second click.
   */
  public void apply(Message message) {
    try {
      testMyProfilesRadio();

      // get handles on GUI componants
      Mask mask = getMask();

      JTable table = (JTable) mask.getComponent("MODEL");
      // Ends any cell edit in progress so the typed value is committed to the model before rows
      // are read; without it the last edit would be lost.
      if (table.isEditing()) {
        table.getCellEditor().stopCellEditing();
      }   //end if

      JTable tableaspro = (JTable) MaskManager.instance().get(_parentMaskName).getComponent("ASPRO_TABLE");
      if (tableaspro.isEditing()) {
        tableaspro.getCellEditor().stopCellEditing();
      }   //end if

      // create the parsing command begin (if needed)
      // + get the command script
      Vector<String> user_profiles = getUserProfilesNames();
      ArrayList<String> script = new ArrayList<String>();

      int nbprof = _model.getNbProfiles();
      String unameConn = userConn_ + "_maspro_" + host_ + "_inter";

      JRadioButton myProfilesRadio = (JRadioButton) mask.getComponent("MY_PROF_RADIO_BUTTON");
      JRadioButton newSelectionRadio = (JRadioButton) mask.getComponent("NEW_SELEC_RADIO_BUTTON");

      // In new-selection mode no header is added; the profiles must come from the typed commands.
      // Both modes still refuse to run when the user holds no profiles.
      if (newSelectionRadio.isSelected()) {
        // Check the selected profiles number
        if (user_profiles.size() == 0) {
          JOptionPane.showMessageDialog((Component) mask.getRootComponent(),
                  Translator.translate("ASPRO_COMMAND_CHECK_AND_LOCK_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
          apply(false);
          return;
        }   // end if
      } else if (myProfilesRadio.isSelected()) {
        // Check the selected profiles number
        if (user_profiles.size() == 0) {
          JOptionPane.showMessageDialog((Component) mask.getRootComponent(),
                  Translator.translate("ASPRO_COMMAND_NO_PROFILE_SELECTED_MSG"),
                  Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
          apply(false);
          return;
        } else if (user_profiles.size() == nbprof) {
          script.add("MP");
        } else {
          for (int i = 0; i < user_profiles.size(); i++) {
            String prof_name = user_profiles.get(i);
            script.add("MPA" + " " + prof_name);
          }   // end for
        } // end if
      }	// end if

      // Blank rows are skipped. A row such as "RP x;CR y" is split on ";" into two script items,
      // and a row without ";" is one item.
      for (int i = 0; i < table.getRowCount(); i++) {
        String itemLine = (String) table.getValueAt(i, 0);

        if (itemLine.equals("")) {
          continue;
        }

        String[] items;

        if (itemLine.contains(";")) {
          items = itemLine.split(";");
        } else {
          items = new String[1];
          items[0] = itemLine;
        }   //end if

        for (int j = 0; j < items.length; j++) { // for each ";" expression
          String item = items[j];

          // In my-profiles mode the header already selects the profiles, so any item holding MP or
          // IP in upper or lower case is refused. This is a substring test, so an item like "TMP"
          // is refused too. Refusal unlocks the user's profiles (mode 1) and disables Apply.
          if (myProfilesRadio.isSelected() && (item.contains("MP") || item.contains("IP") || item.contains("mp") || item.contains("ip"))) {
            JOptionPane.showMessageDialog((Component) mask.getRootComponent(), Translator.translate("ASPRO_COMMAND_MP_IP_ERROR_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
            _lockProfiles = (ArrayList) _model.getUserProfiles();

            if (_lockProfiles != null) {
              // 1 = unlock
              _model.lockOrUnlockProfile(_lockProfiles, 1);
            }

            apply(false);
            return;
          }

          script.add(item);
        }   //end for
      }   //end for
      // Every script sent to the parser here ends with "Q".
      script.add("Q");

      // create the parser
      MasproData data = new MasproData(handler_, unameConn);
      data.initData();
      MasproParser parser = new MasproParser(script, data);

      // asks the parser to parse the script
      JTextArea msgtxt = (JTextArea) mask.getComponent("MSG_TXT");

      // A parse failure prints the parser's error listing and shows an error box. It then unlocks
      // the user's profiles and disables Apply before returning.
      if (!parser.parse()) {
        this.printMasproListing(msgtxt, parser);
        JOptionPane.showMessageDialog((Component) mask.getRootComponent(), Translator.translate("ASPRO_COMMAND_STATUS_PARSING_ERROR"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
        _lockProfiles = (ArrayList) _model.getUserProfiles();

        if (_lockProfiles != null) {
          _model.lockOrUnlockProfile(_lockProfiles, 1);
        }

        apply(false);
        return;
      } else if (parser.hasWarning() && !again_) {
        this.printMasproListing(msgtxt, parser);
        JOptionPane.showMessageDialog((Component) mask.getRootComponent(), Translator.translate("ASPRO_COMMAND_STATUS_PARSING_WARNING"), Translator.translate("WARNING"), JOptionPane.ERROR_MESSAGE);
        again_ = true;
        return;
      }   // end if

      msgtxt.setText(Translator.translate("ASPRO_COMMAND_STATUS_OK"));

      int Masprosession;
      boolean status, isAspro = true;

      // The session is opened as Aspro only for "profiles" tables; other subtypes pass false.
      isAspro = tableType_.equalsIgnoreCase("profiles");
      Masprosession = parser.openMasproSession(isAspro, unameConn);
      // Only a return value of 0 from openMasproSession runs and closes the session. On any other
      // value nothing is processed, and Apply is still disabled below.
      if (Masprosession == 0) {

        status = parser.process();

        if (!status) {
          msgtxt.setText(Translator.translate("ASPRO_COMMAND_STATUS_EXEC_ASPRO_COMMAND_STATUS_PROBLEM"));
        } else {
          msgtxt.setText(Translator.translate("ASPRO_COMMAND_STATUS_EXEC_OK"));
        }   // end if

        parser.closeMasproSession(unameConn);

        again_ = false;

        // Warnings raised while processing are listed and shown after the session closes. Here the
        // profiles are reloaded into _lockProfiles but not unlocked.
        if (parser.hasWarning()) {
          this.printMasproListing(msgtxt, parser);

          _lockProfiles = (ArrayList) _model.getUserProfiles();

          JOptionPane.showMessageDialog((Component) mask.getRootComponent(),
                  Translator.translate("ASPRO_COMMAND_STATUS_EXEC_WARNING"),
                  Translator.translate("WARNING"), JOptionPane.ERROR_MESSAGE);
        }   // end if

      }

      apply(false);
      // done !!
    } catch (Exception e) {
      LOGGER.error("apply", e);
      _lockProfiles = (ArrayList) _model.getUserProfiles();

      if (_lockProfiles != null) {
        _model.lockOrUnlockProfile(_lockProfiles, 1);
      }
      apply(false);
    }
  }

  /**
   * Runs only the profile-selection part of the script, then locks the profiles it selected.
   * Nothing is locked if any selected profile is locked by another user. It shows the locked count
   * only when the lock call returns 0.
   */
  public void checkLock(Message message) {
    try {

      testMyProfilesRadio();

      // get handles on GUI componants
      Mask mask = getMask();

      JTable table = (JTable) mask.getComponent("MODEL");
      if (table.isEditing()) {
        table.getCellEditor().stopCellEditing();
      }   //end if

      // create the parsing command (if needed)
      // get the command script, check if it contains MP
      boolean flagCMD = false;
      ArrayList<String> script = new ArrayList<String>();

      String unameConn = userConn_ + "_maspro_" + host_ + "_inter";

      JRadioButton myProfilesRadio = (JRadioButton) mask.getComponent("MY_PROF_RADIO_BUTTON");

      // Items containing MP, RP, IP, EP or TP, in either case, are collected until the first other
      // item is seen. Once flagCMD is set, later items are dropped even if they select profiles.
      // Example: "MP 1;CR x;RP 2" yields only "MP 1".
      for (int i = 0; i < table.getRowCount(); i++) {
        String itemLine = (String) table.getValueAt(i, 0);

        if (itemLine.equals("")) {
          continue;
        } else {
          String[] items;

          if (itemLine.contains(";")) {
            items = itemLine.split(";");
          } else {
            items = new String[1];
            items[0] = itemLine;
          }   //end if

          for (int j = 0; j < items.length; j++) {
            String item = items[j];

            // In my-profiles mode MP is refused, because the user's own profiles are the
            // selection.
            if (myProfilesRadio.isSelected() && (item.contains("MP") || item.contains("mp"))) {
              JOptionPane.showMessageDialog((Component) mask.getRootComponent(), Translator.translate("ASPRO_COMMAND_MP_ERROR_MSG"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
              return;
            } else if (!item.contains("MP") && !item.contains("RP") && !item.contains("IP") && !item.contains("EP") && !item.contains("mp") && !item.contains("rp") && !item.contains("ip") && !item.contains("ep") && !item.contains("TP") && !item.contains("tp")) {
              flagCMD = true;
            } else if (flagCMD == false) {
              script.add(item);
            }  //end if
          }   //end for
        }   //end if
      }   //end for

      // create the parser
      MasproData data = new MasproData(handler_, unameConn);
      data.initData();
      MasproParser parser = new MasproParser(script, data);

      // asks the parser to parse the script
      JTextArea msgtxt = (JTextArea) mask.getComponent("MSG_TXT");

      // Unlike apply, a warning stops here every time, and no "Q" is appended to this script.
      if (!parser.parse()) {
        this.printMasproListing(msgtxt, parser);
        JOptionPane.showMessageDialog((Component) mask.getRootComponent(), Translator.translate("ASPRO_COMMAND_STATUS_PARSING_ERROR"), Translator.translate("ERROR"), JOptionPane.ERROR_MESSAGE);
        return;
      } else if (parser.hasWarning()) {
        this.printMasproListing(msgtxt, parser);
        JOptionPane.showMessageDialog((Component) mask.getRootComponent(), Translator.translate("ASPRO_COMMAND_STATUS_PARSING_WARNING"), Translator.translate("WARNING"), JOptionPane.ERROR_MESSAGE);
        return;
      }   // end if

      msgtxt.setText(Translator.translate("ASPRO_COMMAND_STATUS_OK"));

      boolean status = parser.process();

      if (!status) {
        msgtxt.setText(Translator.translate("ASPRO_COMMAND_STATUS_PROBLEM"));
      } else {
        msgtxt.setText(Translator.translate("ASPRO_COMMAND_STATUS_EXEC_OK"));
      }   // end if

      // hit the command script a second time for checking the selected profiles		
      Map<Integer, Profil> mp_list = data.getCurrentProfiles();

      String value;
      int id;
      Profil profil;

      _lockProfiles = new ArrayList<Profil>();

      for (Iterator iterator = mp_list.keySet().iterator(); iterator.hasNext();) {
        id = ((Integer) iterator.next()).intValue();
        // get the selected profile

        profil = mp_list.get(id);

        if (profil == null) {
          System.out.println("profile NULL! " + id);
          continue;
        }

        // An empty lock value or the current user's name counts as free. Any other owner aborts
        // before lockOrUnlockProfile is called, so a partial lock never happens.
        value = _model.getProfileLock(profil);

        if (!value.equals("") && !value.equals(getContext().getUser())) {
          JOptionPane.showMessageDialog((Component) mask.getRootComponent(), Translator.translate("ASPRO_PROFILES_ALREADY_LOCKED_MSG"), Translator.translate("ASPRO_ERROR_MESSAGE"), JOptionPane.ERROR_MESSAGE);
          return;
        }   // end if

        _lockProfiles.add(profil);
      }   // end for

      // The count shown is the size of the whole map.
      String strnbp = "" + mp_list.size();

      // 0 = lock
      int retour = _model.lockOrUnlockProfile(_lockProfiles, 0);

      if (retour == 0) {
        msgtxt.setText(String.format(Translator.translate("ASPRO_PROFILES_LOCKED"), strnbp));

        JLabel locked = (JLabel) mask.getComponent("LOCKED");
        locked.setText(String.format(Translator.translate("ASPRO_LOCKED_QTY"), strnbp));
      }
      // done !!
    } catch (Exception e) {
      LOGGER.error("checkLock", e);
    }
  }   //end checkLock

  /**
   * In my-profiles mode Apply is enabled at once and the locked label shows the number of user
   * profiles. In new-selection mode the label shows 0, and Apply stays as it was.
   */
  public void radioBut(Message message) {
    // get handles on GUI componants
    Mask mask = getMask();

    JRadioButton myProfilesRadio = (JRadioButton) mask.getComponent("MY_PROF_RADIO_BUTTON");
    JLabel locked = (JLabel) mask.getComponent("LOCKED");

    if (myProfilesRadio.isSelected()) {
      Vector<String> user_profiles = getUserProfilesNames();

      String strnbp = "" + user_profiles.size();
      apply(true);

      locked.setText(String.format(Translator.translate("ASPRO_LOCKED_QTY"), strnbp));
    } else {
      locked.setText(String.format(Translator.translate("ASPRO_LOCKED_QTY"), 0));
    }   // end if
  }

  public void commandBut(Message message) {
    // The code and description vectors are parallel: entry i of showdesc describes entry i of
    // showvec, because listValues pairs them by index.
    Vector<String> showvec = new Vector<String>();
    Vector<String> showdesc = new Vector<String>();

    showvec.add(" MP ");
    showvec.add(" RP ");
    showvec.add(" IP ");
    showvec.add(" EP ");
    showvec.add(" LP ");
    showvec.add(" TP ");
    showvec.add(" CR ");
    showvec.add(" TR ");
    showvec.add(" XR ");
    showvec.add(" CC ");
    showvec.add(" D ");
    showvec.add(" O ");
    showvec.add(" Q ");

    showdesc.add(Translator.translate("COMMAND_MP"));
    showdesc.add(Translator.translate("COMMAND_RP"));
    showdesc.add(Translator.translate("COMMAND_IP"));
    showdesc.add(Translator.translate("COMMAND_EP"));
    showdesc.add(Translator.translate("COMMAND_LP"));
    showdesc.add(Translator.translate("COMMAND_TP"));
    showdesc.add(Translator.translate("COMMAND_CR"));
    showdesc.add(Translator.translate("COMMAND_TR"));
    showdesc.add(Translator.translate("COMMAND_XR"));
    showdesc.add(Translator.translate("COMMAND_CC"));
    showdesc.add(Translator.translate("COMMAND_D"));
    showdesc.add(Translator.translate("COMMAND_O"));
    showdesc.add(Translator.translate("COMMAND_Q"));

    // Only one command list dialog is kept open; the previous one is disposed first.
    if (fcmd != null) {
      fcmd.dispose();
    }

    fcmd = listValues(showvec, showdesc, null, "command", (Component) getMask().getRootComponent());
  }

  public void operationBut(Message message) {
    Vector<String> showvec = new Vector<String>();
    Vector<String> showdesc = new Vector<String>();

    showvec.add(" + ");
    showvec.add(" - ");
    showvec.add(" * ");
    showvec.add(" / ");
    showvec.add(" : ");
    showvec.add(" ^ ");
    showvec.add(" = ");
    showvec.add(" # ");
    showvec.add(" < ");
    showvec.add(" > ");

    showdesc.add(Translator.translate("OPERATION_ADDITION"));
    showdesc.add(Translator.translate("OPERATION_SUBSTR"));
    showdesc.add(Translator.translate("OPERATION_MUTL"));
    showdesc.add(Translator.translate("OPERATION_INT_DIV"));
    showdesc.add(Translator.translate("OPERATION_REAL_DIV"));
    showdesc.add(Translator.translate("OPERATION_PWR"));
    showdesc.add(Translator.translate("OPERATION_TEST_EQ"));
    showdesc.add(Translator.translate("OPERATION_TEST_DIFF"));
    showdesc.add(Translator.translate("OPERATION_TEST_LESS"));
    showdesc.add(Translator.translate("OPERATION_TEST_GREATER"));

    // Disposes any earlier operation list before opening a new one.
    if (fope != null) {
      fope.dispose();
    }

    fope = listValues(showvec, showdesc, null, "operation", (Component) getMask().getRootComponent());
  }

  /**
   * Shows the commons, sorted by number, with their descriptions and values. It does nothing for
   * non-profile tables or when no commons load.
   */
  public void commonBut(Message message) {
    if (tableType_.equals("profiles")) {
      Vector showvec = new Vector();
      Vector<String> showdesc = new Vector<String>();
      Vector<String> showval = new Vector<String>();

      List comlist = handler_.loadCommons();
      if (comlist != null && !comlist.isEmpty()) {
        String cname;
        Common com;
        Integer cnum;

        for (Iterator iter = comlist.iterator(); iter.hasNext();) {
          com = (Common) iter.next();
          cname = com.getName();
          // Names are read as one letter followed by a number: "C12" gives 12. A name with a
          // non-numeric tail throws NumberFormatException here.
          cnum = new Integer(cname.substring(1));
          showvec.add(cnum);
        }   //end for

        // Sorting numbers puts C2 before C10, which a plain string sort would not do.
        Collections.sort(showvec);

        String sortcname;
        String cdesc;
        String cval;

        for (int j = 0; j < showvec.size(); j++) {
          // Rebuilds each name as "C" plus the number and finds the matching common. The slot then
          // becomes the name again, and the description and value are added in sorted order.
          sortcname = "C" + showvec.get(j);

          for (Iterator iter = comlist.iterator(); iter.hasNext();) {
            com = (Common) iter.next();
            cname = com.getName();
            cdesc = com.getDescription();
            cval = com.getValue();
            if (cname.equals(sortcname)) {
              showvec.set(j, cname);
              showdesc.add(cdesc);
              showval.add(cval);
              break;
            }   //end if
          }
        }   //end for

        Mask mask = getMask();
        JLabel commons = (JLabel) mask.getComponent("COMMONS");
        // Refreshes the commons count label from the list just loaded.
        commons.setText(String.format(Translator.translate("ASPRO_PARAMETERS_QTY"), comlist.size()));

        if (fcom != null) {
          fcom.dispose();
        }

        fcom = listValues(showvec, showdesc, showval, "parameter", (Component) mask.getRootComponent());
      }   // end if (comlist != null)
    }   // end if (tableType_.equals("profiles"))
  }

  /**
   * Inserts a row at the selected row index. JTable reports -1 when no row is selected, and that
   * value is passed through as is.
   */
  public void insertBut(Message message) {
    JTable table = (JTable) getMask().getComponent("MODEL");
    int rindex = table.getSelectedRow();

    TableModel model = table.getModel();
    ((OperationsTableModel) model).insertRow(rindex);
    ((OperationsTableModel) model).fireTableStructureChanged();
  }

  /**
   * Updates the locked label to the user's profile count when my-profiles mode is on; in
   * new-selection mode it changes nothing.
   */
  protected void testMyProfilesRadio() {
    // get handles on GUI componants
    Mask mask = getMask();
    JRadioButton myProfilesRadio = (JRadioButton) mask.getComponent("MY_PROF_RADIO_BUTTON");

    if (myProfilesRadio.isSelected()) {
      Vector<String> user_profiles = getUserProfilesNames();

      String strnbp = "" + user_profiles.size();
      JLabel locked = (JLabel) mask.getComponent("LOCKED");
      locked.setText(String.format(Translator.translate("ASPRO_LOCKED_QTY"), strnbp));
    }   // end if
  }

  /**
   * Replaces the message area's text with the parser's error listing, one entry per line.
   */
  protected void printMasproListing(JTextArea msgtxt, MasproParser parser) {
    ArrayList listing = parser.getErrorListing();
    Iterator iter = listing.iterator();
    StringBuffer message = new StringBuffer();

    while (iter.hasNext()) {
      String line = (String) iter.next();
      message.append(line).append('\n');
    }   //end while

    msgtxt.setText(message.toString());
  }

  public void cancel(Message message) {
    passivate();
  }

  /**
   * Bound to key events on the LOCKED label; it repeats the label update done by
   * testMyProfilesRadio.
   */
  protected void lockClicked(Message message) {
    // get handles on GUI componants
    Mask mask = getMask();
    JRadioButton myProfilesRadio = (JRadioButton) mask.getComponent("MY_PROF_RADIO_BUTTON");

    if (myProfilesRadio.isSelected()) {
      Vector<String> user_profiles = getUserProfilesNames();
      String strnbp = "" + user_profiles.size();
      JLabel locked = (JLabel) mask.getComponent("LOCKED");
      locked.setText(String.format(Translator.translate("ASPRO_LOCKED_QTY"), strnbp));
    }   // end if
  }

  /**
   * Opens a non-modal, read-only table with one column for the items, plus a description and a
   * value column when those vectors are given. Description and value entries are matched to items
   * by index, so they need at least as many entries as element. The owner must be a Frame or
   * Dialog, otherwise an Error is thrown.
   */
  private JDialog listValues(Vector element, Vector desc, Vector value, String elname, Component owner) {

    final JDialog r;

    if (owner instanceof Frame) {
      r = new JDialog((Frame) owner, Translator.translate(elname + " list"), false);
    } else if (owner instanceof Dialog) {
      r = new JDialog((Dialog) owner, Translator.translate(elname + " list"), false);
    } else {
      throw new Error("Wrong parent !");
    }   //end if

    r.getContentPane().setLayout(new BorderLayout());

    int NbElements = element.size();
    int NbCol = 1;

    // The column count is 1, 2 or 3. The value column is always the last, index NbCol - 1, and
    // description is column 1.
    if (desc != null) {
      NbCol++;
    }   // end if

    if (value != null) {
      NbCol++;
    }   // end if

    JTable table = new JTable(NbElements, NbCol);
    table.setRowHeight(25);

    // Disabling the table makes the listing read-only.
    table.setEnabled(false);

    for (int i = 0; i < NbCol; i++) {
      table.getColumnModel().getColumn(i).setPreferredWidth(100);				
    }   // end for

    table.getColumnModel().getColumn(0).setHeaderValue(Translator.translate(elname));
    if (desc != null) {
      table.getColumnModel().getColumn(1).setHeaderValue(Translator.translate("DESCRIPTION"));
    }   // end if

    if (value != null) {
      table.getColumnModel().getColumn(NbCol - 1).setHeaderValue(Translator.translate("VALUE"));
    }   // end if

    JScrollPane scrollPane = new JScrollPane(table);

    for (int i = 0; i < NbElements; i++) {
      table.setValueAt(element.get(i), i, 0);
      if (desc != null) {
        table.setValueAt(desc.get(i), i, 1);
      }   // end if

      if (value != null) {
        table.setValueAt(value.get(i), i, NbCol - 1);
      }   // end if
    }   // end for

    r.getContentPane().add(scrollPane, "Center");

    JPanel south = new JPanel();

    JButton b_cancel = new JButton(Translator.translate("CANCEL"));
    south.add(b_cancel);

    b_cancel.addActionListener(
            new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                r.dispose();
              }   //end actionPerformed
            }); // end b_cancel.addActionListener

    // Width is 210 per column. Height is 300 below 10 rows, else 500. Example: the 13 commands in
    // 2 columns give 420x500, and the 10 operations also give 500, since 10 is not below 10.
    if (NbElements < 10) {
      r.setSize(NbCol * 210, 300);
    } else {
      r.setSize(NbCol * 210, 500);
    }

    r.setVisible(true);

    return r;
  }

  /**
   * Maps each mask component to the handler method named by the string. The strings must stay
   * equal to this class's handler names. Both radio buttons share radioBut.
   */
  public void addTargetActions() {
    String maskName = this.getMaskName();

    this.addTargetAction(maskName, "APPLY_BUTTON", ActionListener.class, "apply");
    this.addTargetAction(maskName, "CANCEL_BUTTON", ActionListener.class, "cancel");

    this.addTargetAction(maskName, "CHECK_AND_LOCK_BUTTON", ActionListener.class, "checkLock");
    this.addTargetAction(maskName, "MY_PROF_RADIO_BUTTON", ActionListener.class, "radioBut");
    this.addTargetAction(maskName, "NEW_SELEC_RADIO_BUTTON", ActionListener.class, "radioBut");
    this.addTargetAction(maskName, "CMD_BUTTON", ActionListener.class, "commandBut");
    this.addTargetAction(maskName, "OPERATION_BUTTON", ActionListener.class, "operationBut");
    this.addTargetAction(maskName, "COMMON_BUTTON", ActionListener.class, "commonBut");
    this.addTargetAction(maskName, "INSERT_BUTTON", ActionListener.class, "insertBut");

    this.addTargetAction(maskName, "LOCKED", KeyListener.class, "lockClicked");
    // Registers window events of the mask itself with onClose.
    this.addTargetAction(maskName, maskName, WindowListener.class, "onClose");
  }

  /**
   * Handle the mask close even
   *
   * @param message <code>Message</code>
   */
  public void onClose(Message message) {
    // The message's user data is expected to be the WindowEvent; only WINDOW_CLOSING closes the
    // controller, and other window events are ignored.
    WindowEvent e = (WindowEvent) message.getUserData();

    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      this.passivate();
    }
  }

  /**
   * Returns the fixed name of this dialog's root mask.
   */
  public String getRootMaskName() {
    return "OPERATIONS_TABLE_DIALOG";
  }
}
