/*
 * Controls the dialog where the user ticks processes or a single line, picks X and Y words among
 * theirs and opens a limits graph. start loads the register R2 process names from the ASPRO data
 * before initialising the view. The two checkbox handlers refill X_COMBO and Y_COMBO with the
 * words getWordName finds for the ticked rows. draw turns the ticked rows, their button colours
 * and both combo choices into a TapesLimitAccessor shown by a new IntGraphicView. Handlers read
 * the view's row vectors by one shared index, and all but cancel, onClose and the colour chooser
 * need start's _view.
 */
package ru.telbeza.planner.component.aspro.controllers;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.apache.log4j.Logger;

import ru.telbeza.core.communication.messaging.Message;
import ru.telbeza.core.foundation.component.graphics.graphics.TapesLimitAccessor;
import ru.telbeza.core.foundation.component.graphics.graphics.TapesLimitFactory;
import ru.telbeza.core.foundation.component.graphics.intimp.IntGraphicView;
import ru.telbeza.planner.appli.DataModelManager;
import ru.telbeza.planner.appli.GDContext;
import ru.telbeza.planner.component.aspro.model.AsproData;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.views.TapesLimitDefView;
import ru.telbeza.planner.component.common.SubController;
import ru.telbeza.planner.component.production.gui.tapes.TapesLimitDefGUI;
import ru.telbeza.planner.component.production.gui.tapes.TapesLimitGUI;
import ru.telbeza.planner.data.GValue;
import ru.telbeza.planner.data.Profil;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.data.TapesLimitDataInfo;
import ru.telbeza.planner.generic.Mask;
import ru.telbeza.utils.Translator;

public class TapesLimitDefController extends SubController {

  private static final Logger LOGGER = Logger
      .getLogger(TapesLimitDefController.class);

  // Données extraites des Register de l'application
  protected LinkedHashMap processNames_ = null;

  /**
   * Fourteen fixed reference colours built once in the constructor and passed to every
   * TapesLimitAccessor that draw creates.
   */
  protected ArrayList<Color> colorRefList_ = null;

  // Reference au modele
  private AsproModel _model;

  // Reference a la vue
  TapesLimitDefView _view = null;

  public TapesLimitDefController(GDContext ctx, AsproModel model,
      String parentMaskName) {
    super(ctx, parentMaskName, TapesLimitDefGUI.class);
    _model = model;
    // Recuperer les registres stockes dans le modele
    _model.getAsproRegisters();

    createColorTab();
  }

  @Override
  public boolean start() {
    // Creer la vue
    _view = new TapesLimitDefView(_model, getMaskName());
    _view.setDefaultController(this);

    // Recuperer les donnees ASPRO
    AsproData asproData = (AsproData) getContext().getInput(
        DataModelManager.class).getDataModel("ASPRO");

    // Recuperer les noms de tous les process
    Register reg = _model.getRegisterByName("R2");
    List list = asproData.getRegisterValues(reg);
    // Filled before the view's init so that getProcessNames already returns the names while init
    // runs.
    sortProcessNames(list);

    // Faire l'init de la vue
    _view.init();
    _view.showView();

    return true;
  }

  public void cancel(Message message) {
    passivate();
  }

  /**
   * Le comportement atendu pour le fenetrage dans se cas est le meme que
   * lorsque le bouton annuler est actionne. on retourne donc a la methode
   * <em>cancel</em>.
   * 
   * @param message
   *            le message recu
   */
  public void onClose(Message message) {
    WindowEvent e = (WindowEvent) message.getUserData();
    // Other window events such as closed or activated are ignored; only a closing request is
    // treated like the cancel button.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      cancel(message);
    }
  }

  /**
   * Names keep the order of the register values and a repeated name stays at its first position,
   * so values A, B, A give the keys A, B; every list element is cast to GValue.
   */
  protected void sortProcessNames(List list) {
    processNames_ = new LinkedHashMap();

    int size = list.size();
    GValue value;
    String val = null;
    for (int compt = 0; compt < size; compt++) {
      value = (GValue) list.get(compt);
      val = value.getValue();
      // Mettre le nom du process dans la liste tout en gardant l'ordre de
      // lecture
      processNames_.put(val, val);
    }
  }

  public void draw(Message message) {
    try {
      Mask mask = getMask();

      TapesLimitDefView view = _view;
      Vector words = new Vector();

      HashMap selected = new HashMap();
      LinkedHashMap colors = new LinkedHashMap();
      Vector checkBoxesProc = view.getCheckBoxesProc();
      Vector checkBoxesLines = view.getCheckBoxesLines();
      Vector labels = view.getLabels();
      Vector buttons = view.getButtons();
      // The four vectors are read with the same index, so each row's process box, line box, label
      // and colour button must sit at the same position in all of them.
      int nbElem = checkBoxesProc.size();

      for (int compt = 0; compt < nbElem; compt++) {
        JCheckBox checkBoxProc = (JCheckBox) checkBoxesProc.elementAt(compt);
        JCheckBox checkBoxLine = (JCheckBox) checkBoxesLines.elementAt(compt);
        JButton jButton = (JButton) buttons.elementAt(compt);
        // A ticked process box contributes its label and its button colour; a row with only the
        // line box ticked contributes its label without a colour, so colors may hold fewer keys
        // than selected.
        if (checkBoxProc.isSelected()) {
          JLabel label = (JLabel) labels.elementAt(compt);
          selected.put(label.getText(), "");
          colors.put(label.getText(), jButton.getBackground());
        } else
          if (checkBoxLine.isSelected()) {
            JLabel label = (JLabel) labels.elementAt(compt);
            selected.put(label.getText(), "");
          }
      }

      JComboBox xCombo = (JComboBox) mask.getComponent("X_COMBO");
      JComboBox yCombo = (JComboBox) mask.getComponent("Y_COMBO");

      String wordX = (String) xCombo.getSelectedItem();
      String wordY = (String) yCombo.getSelectedItem();

      // words holds the X word at index 0 and the Y word at index 1.
      words.add(wordX);
      words.add(wordY);

      // Creation de l'accesseur et de la fenetre
      TapesLimitAccessor acc = new TapesLimitAccessor(_model, selected, colors, words, colorRefList_);

      TapesLimitGUI gui = new TapesLimitGUI(colors);
      gui.setTitle(Translator.translate("LIMITS"));
      // The Y word is passed before the X word here, the reverse of their order in words.
      IntGraphicView graphic = new IntGraphicView(gui.getPanel(), gui.getWidth(), gui.getHeight(), wordY, wordX);

      graphic.setGraphicFactory(new TapesLimitFactory());
      graphic.setDataAccessor(acc);
      graphic.setMargin(0.05);
      graphic.setDataInfo(new TapesLimitDataInfo());
      graphic.setVisible(true);
    } catch (Exception e) {
      // The graph is made visible only as the last step, so a failure earlier leaves it hidden and
      // is just logged.
      LOGGER.error("draw", e);
    }
  }

  public LinkedHashMap getProcessNames() {
    return processNames_;
  }

  protected void createColorTab() {
    colorRefList_ = new ArrayList();
    colorRefList_.add(new Color(0, 255, 255));
    colorRefList_.add(new Color(51, 51, 255));
    colorRefList_.add(new Color(255, 153, 255));
    colorRefList_.add(new Color(255, 51, 204));
    colorRefList_.add(new Color(204, 0, 204));
    colorRefList_.add(new Color(255, 0, 102));
    colorRefList_.add(new Color(255, 153, 0));
    colorRefList_.add(new Color(255, 204, 0));
    colorRefList_.add(new Color(255, 255, 51));
    colorRefList_.add(new Color(204, 204, 204));
    colorRefList_.add(new Color(0, 0, 0));
    colorRefList_.add(new Color(51, 255, 51));
    colorRefList_.add(new Color(0, 153, 51));
    colorRefList_.add(new Color(102, 102, 0));
  }

  public ArrayList getColorRefList() {
    return colorRefList_;
  }

  public void color_ActionPerformed(Message message) {
    ActionEvent event = (ActionEvent) message.getUserData();
    JButton button = (JButton) event.getSource();
    Color color = button.getBackground();

    Mask mask = getMask();
    Component component = (Component) mask.getRootComponent();

    // Afficher le selecteur de couleur
    Color newColor = JColorChooser.showDialog(component, Translator.translate("CHANGE_PROFILE_COLOR"), color);
    // showDialog returns null when the chooser is cancelled, leaving the button's colour as it
    // was; the colour lives on the button and is read from there by draw.
    if (newColor != null) {
      button.setBackground(newColor);
    }
  }

  public void jCheckBoxProcActionPerformed(Message message) {
    try {
      HashMap selected = new HashMap();
      Vector checkBoxesProc = _view.getCheckBoxesProc();
      Vector checkBoxesLines = _view.getCheckBoxesLines();
      Vector labels = _view.getLabels();
      int nbElem = checkBoxesProc.size();
      JCheckBox checkBox = null;
      JCheckBox jCheckBoxLines = null;
      for (int compt = 0; compt < nbElem; compt++) {
        checkBox = (JCheckBox) checkBoxesProc.elementAt(compt);
        jCheckBoxLines = (JCheckBox) checkBoxesLines.elementAt(compt);
        // Ticking a process box clears every line box, so process rows and a line row are never
        // ticked together; selected then holds the label of each ticked process.
        jCheckBoxLines.setSelected(false);
        if (checkBox.isSelected()) {
          JLabel label = (JLabel) labels.elementAt(compt);
          selected.put(label.getText(), "");
        }
      }

      // If getWordName fails it returns null and keySet throws, which the catch below logs while
      // the combos stay untouched.
      LinkedHashMap map = getWordName(selected);

      Set mapSet = map.keySet();
      Iterator itProcs = mapSet.iterator();

      Mask mask = getMask();
      JComboBox xCombo = (JComboBox) mask.getComponent("X_COMBO");
      JComboBox yCombo = (JComboBox) mask.getComponent("Y_COMBO");

      String processName = null;
      String yValue = null;
      String xValue = null;

      xValue = (String) xCombo.getSelectedItem();
      yValue = (String) yCombo.getSelectedItem();

      // The previous choices are read before the lists are cleared so they can be restored after
      // the refill.
      xCombo.removeAllItems();
      yCombo.removeAllItems();

      while (itProcs.hasNext()) {
        processName = (String) itProcs.next();
        xCombo.addItem(processName);
        yCombo.addItem(processName);
      }

      // A null previous value means the combo had no selection; X then defaults to the first word
      // and Y to the second, and getItemAt yields null when the list is too short.
      if (xValue == null) {
        xValue = (String) xCombo.getItemAt(0);
      }
      if (yValue == null) {
        yValue = (String) yCombo.getItemAt(1);
      }
      xCombo.setSelectedItem(xValue);
      yCombo.setSelectedItem(yValue);
    } catch (Exception e) {
      LOGGER.error("jCheckBoxProcActionPerformed", e);
    }
  }

  public void jCheckBoxLinesActionPerformed(Message message) {
    try {
      HashMap selected = new HashMap();
      Vector checkBoxesProc = _view.getCheckBoxesProc();
      Vector checkBoxesLines = _view.getCheckBoxesLines();
      Vector labels = _view.getLabels();
      int nbElem = checkBoxesProc.size();
      ActionEvent evt = (ActionEvent) message.getUserData();
      JCheckBox checkBox = null;
      JCheckBox checkBoxRef = (JCheckBox) evt.getSource();
      JCheckBox jCheckBoxLines = null;
      // Line boxes act like radio buttons: every process box is cleared, every other line box is
      // unticked and the clicked one is forced on, even when the click had just unticked it.
      for (int compt = 0; compt < nbElem; compt++) {
        checkBox = (JCheckBox) checkBoxesProc.elementAt(compt);
        jCheckBoxLines = (JCheckBox) checkBoxesLines.elementAt(compt);
        if (checkBox.isSelected()) {
          checkBox.setSelected(false);
        }
        if (jCheckBoxLines != checkBoxRef) {
          jCheckBoxLines.setSelected(false);
        } else
          if (jCheckBoxLines == checkBoxRef) {
            jCheckBoxLines.setSelected(true);
            JLabel label = (JLabel) labels.elementAt(compt);
            // Only the clicked row's label goes into selected, so getWordName receives a single
            // name.
            selected.put(label.getText(), "");
          }
      }

      LinkedHashMap map = getWordName(selected);

      Set mapSet = map.keySet();
      Iterator itProcs = mapSet.iterator();

      Mask mask = getMask();
      JComboBox xCombo = (JComboBox) mask.getComponent("X_COMBO");
      JComboBox yCombo = (JComboBox) mask.getComponent("Y_COMBO");

      String processName = null;
      String yValue = null;
      String xValue = null;

      xValue = (String) xCombo.getSelectedItem();
      yValue = (String) yCombo.getSelectedItem();

      // Same refill and restore steps as in jCheckBoxProcActionPerformed.
      xCombo.removeAllItems();
      yCombo.removeAllItems();

      while (itProcs.hasNext()) {
        processName = (String) itProcs.next();
        xCombo.addItem(processName);
        yCombo.addItem(processName);
      }

      if (xValue == null) {
        xValue = (String) xCombo.getItemAt(0);
      }
      if (yValue == null) {
        yValue = (String) yCombo.getItemAt(1);
      }
      xCombo.setSelectedItem(xValue);
      yCombo.setSelectedItem(yValue);
    } catch (Exception e) {
      LOGGER.error("jCheckBoxLinesActionPerformed", e);
    }
  }

  /**
   * Parcourir les profils de la table et retourner, pour les profils dont le
   * process fait partie de ceux passes en parametre, les noms des mots des
   * registres R7, R10, R13 et R16
   * 
   * @param processChoosen
   *            les noms des process choisis
   * @return linkedHashMap LinkedHashMap des mots en correspondance avec les
   *         process demandes
   */
  protected LinkedHashMap getWordName(HashMap processChoosen) {
    try {
      LinkedHashMap retour = new LinkedHashMap();
      GValue procValue;
      GValue wordAValue;
      GValue wordBValue;
      GValue wordCValue;
      GValue wordDValue;
      Profil profil;
      String process = null;
      String wordAName = null;
      String wordBName = null;
      String wordCName = null;
      String wordDName = null;
      AsproData asproData = (AsproData) getContext().getInput(
          DataModelManager.class).getDataModel("ASPRO");
      Register regProc = _model.getRegisterByName("R2");
      Register regA = _model.getRegisterByName("R7");
      Register regB = _model.getRegisterByName("R10");
      Register regC = _model.getRegisterByName("R13");
      Register regD = _model.getRegisterByName("R16");
      // Parcourir les profiles de la table
      List listProfiles = asproData.getProfiles(_model.getTable(), false);
      if (listProfiles == null) {
        // No profiles gives an empty map, which leaves both combos empty in the handlers.
        return retour;
      }
      int length = listProfiles.size();

      // Example: chosen {P}, and two profiles of process P whose R7, R10, R13, R16 values are (W1,
      // "", W2, missing) and (W2, W3, missing, missing), give the keys W1, W2, W3 in that order;
      // empty and missing words are skipped and a repeated word keeps its first position.
      for (int compt = 0; compt < length; compt++) {
        profil = (Profil) listProfiles.get(compt);
        procValue = asproData.getValue(_model.getTable(), profil, regProc);
        process = procValue == null ? null : procValue.getValue();
        if (process != null) {
          // Membership is tested with get(...) != null, which works because both callers store ""
          // as the value for each chosen name.
          if (processChoosen.get(process) != null) {
            // Recuperer le nom du mot A
            wordAValue = asproData.getValue(_model.getTable(), profil, regA);
            wordAName = wordAValue == null ? null : wordAValue.getValue();
            if (wordAName != null) {
              if (!wordAName.equals("")) {
                retour.put(wordAName, "");
              }
            }

            // Recuperer le nom du mot B
            wordBValue = asproData.getValue(_model.getTable(), profil, regB);
            wordBName = wordBValue == null ? null : wordBValue.getValue();
            if (wordBName != null) {
              if (!wordBName.equals("")) {
                retour.put(wordBName, "");
              }
            }

            // Recuperer le nom du mot C
            wordCValue = asproData.getValue(_model.getTable(), profil, regC);
            wordCName = wordCValue == null ? null : wordCValue.getValue();
            if (wordCName != null) {
              if (!wordCName.equals("")) {
                retour.put(wordCName, "");
              }
            }

            // Recuperer le nom du mot D
            wordDValue = asproData.getValue(_model.getTable(), profil, regD);
            wordDName = wordDValue == null ? null : wordDValue.getValue();
            if (wordDName != null) {
              if (!wordDName.equals("")) {
                retour.put(wordDName, "");
              }
            }
          }
        }
      }
      return retour;
    } catch (Exception e) {
      LOGGER.error("getWordName", e);
      // Any failure returns null, unlike the empty map returned when the table has no profiles.
      return null;
    }
  }

  @Override
  public void addTargetActions() {
    String maskName = getMaskName();

    // The last argument of each call matches a handler of this class (draw, cancel, onClose); the
    // window listener is registered on the component named like the mask itself.
    addTargetAction(maskName, "DRAW", ActionListener.class, "draw");
    addTargetAction(maskName, "CANCEL", ActionListener.class, "cancel");
    addTargetAction(maskName, maskName, WindowListener.class, "onClose");
  }

  @Override
  public String getRootMaskName() {
    return "TAPES_LIMIT_DEF_DIALOG";
  }
}
