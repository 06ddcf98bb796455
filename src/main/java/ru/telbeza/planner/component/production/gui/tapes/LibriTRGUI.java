/*
 * Builds a Swing dialog form that collects settings for a library file. These include library type
 * and name, a file number, staging, tape processing and type choices, minimum, maximum and group
 * values for a key row, four words and a flag, a register list, free-text extra parameters, and
 * tape definition and sort choices. The constructor calls initFrame once, which creates every
 * widget, stores the inputs in private fields and arranges them into stacked bordered sections.
 * The class has no getters, and each widget gets a setName identifier, which is how code outside
 * the class can find it. The combo boxes and the list start with no items, so their contents have
 * to be supplied after construction.
 */
package ru.telbeza.planner.component.production.gui.tapes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.component.common.GeoConstants;
import ru.telbeza.planner.util.FormatNumeric;
import ru.telbeza.utils.Translator;

public class LibriTRGUI extends GenericDialog implements GeoConstants {
  private JTextField fileNumber;
  private JTextField minLine;
  private JTextField maxLine;
  private JTextField minWordA;
  private JTextField maxWordA;
  private JTextField groupWordA;
  private JTextField minWordB;
  private JTextField maxWordB;
  private JTextField groupWordB;
  private JTextField minWordC;
  private JTextField maxWordC;
  private JTextField groupWordC;
  private JTextField minWordD;
  private JTextField maxWordD;
  private JTextField groupWordD;
  private JTextField minFlag;
  private JTextField maxFlag;
  private JTextField fileName;
  private JTextArea otherParameters;

  /**
   * All six combo boxes are created empty; boxReturnLibriCount is also hidden when initFrame
   * finishes.
   */
  private JComboBox boxTapesType;
  private JComboBox boxTapesProcessing;
  private JComboBox boxTypeLibrary;
  private JComboBox boxTapesSort;
  private JComboBox boxTapesDef;
  private JComboBox boxReturnLibriCount;
  private JCheckBox staged;
  /**
   * These two radio buttons share one ButtonGroup built in initFrame, so selecting one clears the
   * other.
   */
  private JRadioButton pvr;
  private JRadioButton geocluster;

  private JLabel wordA;
  private JLabel wordB;
  private JLabel wordC;
  private JLabel wordD;
  private JLabel labelReturnLibri;

  private JList listReg;

  /**
   * The icon comes from ImageIconService, and initFrame then runs, so every widget field is
   * non-null once construction returns.
   */
  public LibriTRGUI() {
    setIconImage(ImageIconService.getGaiaIcon("planner.png").getImage());
    initFrame();
  }

  /**
   * Each call creates fresh widgets and assigns them to the fields, then hands the finished panels
   * to the inherited setNorthComponent and setCenterComponent.
   */
  public void initFrame() {
    // The matte border draws a single one-pixel grey line along the top edge only. Compounded with
    // the empty border's padding, it gives every section a thin rule above it. Borders hold no
    // per-component state, so one instance is shared by all sections.
    Border raisedetched = BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(196, 196, 196));
    Border empty = BorderFactory.createEmptyBorder(10, 5, 10, 5);
    Border sidePadding = BorderFactory.createEmptyBorder(0, 10, 0, 10);
    Border compound = BorderFactory.createCompoundBorder(raisedetched, empty);
    // These three labels start with no text and are not kept in fields, so their text can only be
    // set by code that finds them through their names.
    JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 10));
    JLabel label = new JLabel();
    label.setName("TAPES_LABEL");
    north.add(label);
    label = new JLabel();
    label.setName("ASPRO_LABEL");
    north.add(label);
    label = new JLabel();
    label.setName("MODEL_LABEL");
    north.add(label);
    setNorthComponent(north);

    JPanel center = new JPanel();
    center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));

    JPanel centerTop = new JPanel();
    // GridLayout fills cells row by row, and exactly nine components are added, three per row. Row
    // 1 holds the type label, the combo and geocluster. Row 2 holds the name label, fileName and
    // pvr. Row 3 holds the number label, fileNumber and staged. Inserting or removing one
    // component shifts every later cell.
    centerTop.setLayout(new GridLayout(3, 3, 30, 10));
    label = new JLabel(Translator.translate("LIBRARY_TYPE") + ": ");
    centerTop.add(label);
    boxTypeLibrary = new JComboBox();
    boxTypeLibrary.setName("TAPES_LIBRARY_COMBO");
    // This stores an Integer under the key "box", where other code can read it back with
    // getClientProperty; it does not change how the combo behaves.
    boxTypeLibrary.putClientProperty("box", new Integer(15));
    // A preferred width of 10 has little effect because GridLayout stretches every cell to the
    // widest one; the 30 mainly sets the row height.
    boxTypeLibrary.setPreferredSize(new Dimension(10, 30));
    centerTop.add(boxTypeLibrary);
    ButtonGroup buttonGroup = new ButtonGroup();
    geocluster = new JRadioButton(Translator.translate("GEOCLUSTER"));
    geocluster.setName("GEOCLUSTER_BUTTON");
    geocluster.setToolTipText(Translator.translate("IF_SELECTED_GEOCLUSTER"));
    // geocluster starts selected and pvr does not, so one of the two is always selected from the
    // start, and the group keeps exactly one selected after that.
    geocluster.setSelected(true);
    buttonGroup.add(geocluster);
    centerTop.add(geocluster);
    label = new JLabel(Translator.translate("LIBRARY_NAME") + ": ");
    centerTop.add(label);
    fileName = new JTextField("#1#.ltr");
    fileName.setName("FILENAME_TEXT");
    centerTop.add(fileName);
    pvr = new JRadioButton(Translator.translate("ALTAIR"));
    pvr.setName("ALTAIR_BUTTON");
    pvr.setToolTipText(Translator.translate("IF_SELECTED_PVR"));
    pvr.setSelected(false);
    buttonGroup.add(pvr);
    centerTop.add(pvr);
    centerTop.setBorder(compound);
    center.add(centerTop);
    label = new JLabel(Translator.translate("FILE_NUMBER") + ":");
    centerTop.add(label);
    fileNumber = new JTextField("1");
    fileNumber.setName("FILE_NUMBER_TEXT");
    // This is another client-property tag, stored under the key "text".
    fileNumber.putClientProperty("text", new Integer(13));
    centerTop.add(fileNumber);
    staged = new JCheckBox(Translator.translate("STAGED"));
    staged.setName("STAGED_BUTTON");
    staged.setSelected(true);
    centerTop.add(staged);

    centerTop.setBorder(compound);
    center.add(centerTop);

    // Two rows of label and combo pairs fill the four cells of this grid.
    JPanel centerProcess = new JPanel(new GridLayout(2, 2, 10, 10));
    label = new JLabel(Translator.translate("PROCESS_FROM_TAPES_R2") + ":");
    centerProcess.add(label);
    boxTapesProcessing = new JComboBox();
    boxTapesProcessing.setName("PROCESSING_TAPES_COMBO");
    boxTapesProcessing.putClientProperty("box", new Integer(3));
    boxTapesProcessing.setPreferredSize(new Dimension(10, 30));
    centerProcess.add(boxTapesProcessing);
    label = new JLabel(Translator.translate("SELECT_TYPE_OF_TAPES") + ":");
    centerProcess.add(label);
    boxTapesType = new JComboBox();
    boxTapesType.setName("TAPES_TYPE_COMBO");
    boxTapesType.setPreferredSize(new Dimension(10, 30));
    boxTapesType.putClientProperty("box", new Integer(2));
    centerProcess.add(boxTapesType);
    centerProcess.setBorder(compound);
    center.add(centerProcess);

    JPanel centerBottom = new JPanel();
    centerBottom.setLayout(new BoxLayout(centerBottom, BoxLayout.X_AXIS));

    // The seven rows of four cells are the header row (blank, min, max, group), then KEY_R3,
    // WORD_A to WORD_D and FLAG, giving 28 components. Rows that have no group field get an empty
    // JLabel to keep the columns aligned.
    JPanel wordPanel = new JPanel(new GridLayout(7, 4, 5, 5));
    label = new JLabel(" ");
    wordPanel.add(label);
    label = new JLabel(Translator.translate("MIN_VALUE"));
    wordPanel.add(label);
    label = new JLabel(Translator.translate("MAX_VALUE"));
    wordPanel.add(label);
    label = new JLabel(Translator.translate("INC_GROUP_IX_GY"));
    wordPanel.add(label);
    // This one-element array is passed to each FormatNumeric. Every FormatNumeric is installed as
    // the field's Document through the JTextField(Document, String, int) constructor, with empty
    // initial text and 10 columns.
    char[] acceptChar = {'#'};
    label = new JLabel(Translator.translate("KEY_R3"));
    wordPanel.add(label);
    minLine = new JTextField();
    minLine.setName("MIN_LINE_TEXT");
    minLine.setCaretPosition(0);
    wordPanel.add(minLine);
    maxLine = new JTextField();
    maxLine.setName("MAX_LINE_TEXT");
    wordPanel.add(maxLine);
    // This placeholder fills the group column of the KEY_R3 row, so the WORD_A label starts the
    // next row.
    wordPanel.add(new JLabel(""));
    wordA = new JLabel(Translator.translate("WORD_A"));
    wordA.setName("WORD_A_LABEL");
    wordPanel.add(wordA);
    minWordA = new JTextField(new FormatNumeric(acceptChar, this), "", 10);
    minWordA.setName("MIN_WORD_A_TEXT");
    wordPanel.add(minWordA);
    maxWordA = new JTextField(new FormatNumeric(acceptChar, this), "", 10);
    maxWordA.setName("MAX_WORD_A_TEXT");
    wordPanel.add(maxWordA);
    groupWordA = new JTextField();
    groupWordA.setName("GROUP_WORD_A_TEXT");
    wordPanel.add(groupWordA);
    wordB = new JLabel(Translator.translate("WORD_B"));
    wordB.setName("WORD_B_LABEL");
    wordPanel.add(wordB);
    minWordB = new JTextField(new FormatNumeric(acceptChar, this), "", 10);
    minWordB.setName("MIN_WORD_B_TEXT");
    wordPanel.add(minWordB);
    maxWordB = new JTextField(new FormatNumeric(acceptChar, this), "", 10);
    maxWordB.setName("MAX_WORD_B_TEXT");
    wordPanel.add(maxWordB);
    groupWordB = new JTextField(0);
    groupWordB.setName("GROUP_WORD_B_TEXT");
    wordPanel.add(groupWordB);
    wordC = new JLabel(Translator.translate("WORD_C"));
    wordC.setName("WORD_C_LABEL");
    wordPanel.add(wordC);
    minWordC = new JTextField(new FormatNumeric(acceptChar, this), "", 10);
    minWordC.setName("MIN_WORD_C_TEXT");
    wordPanel.add(minWordC);
    maxWordC = new JTextField(new FormatNumeric(acceptChar, this), "", 10);
    maxWordC.setName("MAX_WORD_C_TEXT");
    wordPanel.add(maxWordC);
    groupWordC = new JTextField();
    groupWordC.setName("GROUP_WORD_C_TEXT");
    wordPanel.add(groupWordC);
    wordD = new JLabel(Translator.translate("WORD_D"));
    wordD.setName("WORD_D_LABEL");
    wordPanel.add(wordD);
    minWordD = new JTextField(new FormatNumeric(acceptChar, this), "", 10);
    minWordD.setName("MIN_WORD_D_TEXT");
    wordPanel.add(minWordD);
    maxWordD = new JTextField(new FormatNumeric(acceptChar, this), "", 10);
    maxWordD.setName("MAX_WORD_D_TEXT");
    wordPanel.add(maxWordD);
    groupWordD = new JTextField();
    groupWordD.setName("GROUP_WORD_D_TEXT");
    wordPanel.add(groupWordD);
    label = new JLabel(Translator.translate("FLAG"));
    wordPanel.add(label);
    minFlag = new JTextField();
    minFlag.setName("MIN_FLAG_TEXT");
    wordPanel.add(minFlag);
    maxFlag = new JTextField(new FormatNumeric(acceptChar, this), "", 10);
    maxFlag.setName("MAX_FLAG_TEXT");
    wordPanel.add(maxFlag);
    // This last placeholder completes the FLAG row, bringing the grid to exactly 28 cells.
    wordPanel.add(new JLabel(""));

    centerBottom.add(wordPanel);
    JPanel listPanel = new JPanel();
    listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
    JPanel title = new JPanel();
    title.setLayout(new FlowLayout(FlowLayout.LEFT));
    label = new JLabel(Translator.translate("SELECT_REGISTER_FROM_APRO"));
    title.add(label);
    listPanel.add(title);
    listReg = new JList();
    listReg.setName("REG_LIST");
    // SINGLE_INTERVAL_SELECTION lets the user pick one contiguous run of registers, for example
    // rows 2 to 5, but not a scattered set.
    listReg.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    listReg.putClientProperty("list", new Integer(14));
    JScrollPane scroll = new JScrollPane(listReg);
    // The padding keeps the list 10 pixels clear of the word grid on its left and of the border on
    // its right.
    listPanel.setBorder(sidePadding);
    listPanel.add(scroll);
    centerBottom.add(listPanel);
    centerBottom.setBorder(compound);
    center.add(centerBottom);

    // The four rows are other parameters, tape definition, sort order and the hidden library-count
    // pair. GridLayout still counts the hidden components, so the fourth row's space stays
    // reserved even while it is invisible.
    JPanel centerMidle = new JPanel(new GridLayout(4, 2, 30, 10));
    label = new JLabel(Translator.translate(Translator.translate("OTHER_PARAMETERS")));
    centerMidle.add(label);
    otherParameters = new JTextArea(2, 30);
    otherParameters.setName("OTHER_TEXT");
    JScrollPane pane = new JScrollPane(otherParameters);
    centerMidle.add(pane);
    label = new JLabel(Translator.translate("TAPES_DEFINITION") + ":");
    centerMidle.add(label);
    boxTapesDef = new JComboBox();
    boxTapesDef.setName("TAPES_DEF_COMBO");
    boxTapesDef.setPreferredSize(new Dimension(10, 30));
    centerMidle.add(boxTapesDef);
    label = new JLabel(Translator.translate("SORT_TAPES_BY") + ":");
    centerMidle.add(label);
    boxTapesSort = new JComboBox();
    boxTapesSort.setName("TAPES_SORT_COMBO");
    boxTapesSort.setPreferredSize(new Dimension(10, 30));
    centerMidle.add(boxTapesSort);
    labelReturnLibri = new JLabel("Return Library Count in reg");
    labelReturnLibri.setName("LIBRARY_COUNT_LABEL");
    centerMidle.add(labelReturnLibri);
    // The label and its combo are both hidden, so making only one of them visible would leave the
    // row half filled.
    labelReturnLibri.setVisible(false);
    boxReturnLibriCount = new JComboBox();
    boxReturnLibriCount.setName("LIBRI_COUNT_COMBO");
    boxReturnLibriCount.setVisible(false);
    centerMidle.add(boxReturnLibriCount);
    centerMidle.setBorder(compound);
    center.add(centerMidle);

    setCenterComponent(center);
    getHelpButton().setVisible(false);
    // pack lays out the dialog first. setSize then sets the dialog to the preferred size reported
    // by its own layout manager.
    pack();

    setSize(getLayout().preferredLayoutSize(this));
  }
}
