/*
 * Builds a non-modal-style Swing dialog for tape allocation settings: tape count, source, type,
 * staging, processing, comments, a flag, extra free-text parameters, and where allocated VSNs are
 * returned. The constructor passes a title to GenericDialog and runs initFrame, which fills
 * private widget fields and stacks three bordered sections vertically. Every widget is given a
 * setName identifier, and tapesFrom is reachable only that way because it is held in a local
 * variable. The class also implements ItemListener.
 */
package ru.telbeza.planner.component.production.gui.tapes;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;

import ru.telbeza.core.foundation.component.genericdialog.GenericDialog;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.planner.util.FormatNumeric;
import ru.telbeza.utils.Translator;

public class TapesAllocationGUI extends GenericDialog implements ItemListener {
  private JTextField tapesCount;
  private JTextField tapesProcessing;
  private JTextField tapesComment;
  private JTextField tapesFlag;
  private JTextField libri;
  private JTextArea otherParameters;

  private JComboBox boxTapesCount;
  private JComboBox boxTapesType;
  private JComboBox boxTapesProcessing;
  private JComboBox boxTapesComment;
  private JComboBox boxReturnVSN;

  /**
   * Neither button is selected when the dialog opens. After the user picks one, their shared
   * ButtonGroup keeps exactly one of them selected.
   */
  private JRadioButton AllocatedVSNAspro;
  private JRadioButton AllocatedVSNLibri;
  private JCheckBox staged;

  public TapesAllocationGUI() {

    // Casting null to Dialog fixes which superclass constructor overload receives the missing
    // owner.
    super((Dialog)null, Translator.translate("TAPES_ALLOCATION_CREATION_LIBRI_BD"), false);
    setIconImage(ImageIconService.getGaiaIcon("planner.png").getImage());
    initFrame();
  }

  public void initFrame() {
    Border raisedetched = BorderFactory.createMatteBorder(1, 0, 0, 0, new Color(196, 196, 196));
    Border empty = BorderFactory.createEmptyBorder(10, 5, 10, 5);
    Border compound = BorderFactory.createCompoundBorder(raisedetched, empty);

    getHelpButton().setVisible(false);
    JPanel north = new JPanel(new FlowLayout(FlowLayout.LEFT, 10,10));
    JLabel label = new JLabel();
    label.setName("TAPES_LABEL");
    north.add(label);
    label = new JLabel();
    label.setName("ASPRO_LABEL");
    north.add(label);
    label = new JLabel();
    label.setName("MODEL_LABEL");
    north.add(label);
    JPanel center = new JPanel();
    center.setLayout(new BoxLayout(center, BoxLayout.Y_AXIS));
    setNorthComponent(north);

    JPanel centerTop = new JPanel();
    // The grid has 18 cells, but 17 components are added, three per row except the last. The
    // OPTIONAL_FLAG row therefore holds only its label and tapesFlag, and its third cell stays
    // empty.
    centerTop.setLayout(new GridLayout(6,3, 30,10));
    label = new JLabel(Translator.translate("COUNT_OF_TAPES") + ":");
    centerTop.add(label);
    // Only tapesCount gets a FormatNumeric document; the other text fields use the default
    // document.
    char acceptChar [] = {'#'};
    tapesCount = new JTextField(new FormatNumeric(acceptChar,this),"",10);
    tapesCount.setName("TAPES_COUNT_TEXT");
    centerTop.add(tapesCount);
    boxTapesCount = new JComboBox();
    boxTapesCount.setName("TAPES_COMBO");
    boxTapesCount.setPreferredSize(new Dimension(10,30));
    centerTop.add(boxTapesCount);
    label = new JLabel(Translator.translate("SELECT_TAPES_FROM") + " :");
    centerTop.add(label);
    // tapesFrom is not stored in a field, so its text can only be read by finding the component
    // named TAPES_FROM.
    JTextField tapesFrom = new JTextField();
    tapesFrom.setName("TAPES_FROM");
    centerTop.add(tapesFrom);
    // This blank label fills the third cell of the second row, so TYPE_OF_TAPES starts the next
    // row.
    centerTop.add(new JLabel("      "));
    label = new JLabel(Translator.translate("TYPE_OF_TAPES") + ":");
    centerTop.add(label);
    boxTapesType = new JComboBox();
    boxTapesType.setName("TAPES_TYPE_COMBO");
    boxTapesType.setPreferredSize(new Dimension(10,30));
    centerTop.add(boxTapesType);
    staged = new JCheckBox(Translator.translate("STAGED"));
    staged.setName("STAGED_BUTTON");
    staged.setSelected(true);
    centerTop.add(staged);
    label = new JLabel(Translator.translate("PROCESSING1") + ":");
    centerTop.add(label);
    tapesProcessing = new JTextField();
    tapesProcessing.setName("PROCESSING_TEXT");
    centerTop.add(tapesProcessing);
    boxTapesProcessing = new JComboBox();
    boxTapesProcessing.setName("PROCESSING_COMBO");
    boxTapesProcessing.setPreferredSize(new Dimension(10,30));
    centerTop.add(boxTapesProcessing);
    label = new JLabel(Translator.translate("OPTIONAL_COMMENTS") + ":");
    centerTop.add(label);
    tapesComment = new JTextField();
    tapesComment.setName("COMMENT_TEXT");
    centerTop.add(tapesComment);
    boxTapesComment = new JComboBox();
    boxTapesComment.setName("COMMENT_COMBO");
    // This combo's preferred height is 20, unlike the 30 used elsewhere, but GridLayout gives all
    // cells the same size, so the row height is set by the tallest cell.
    boxTapesComment.setPreferredSize(new Dimension(10,20));
    centerTop.add(boxTapesComment);
    label = new JLabel(Translator.translate("OPTIONAL_FLAG") + ":");
    centerTop.add(label);
    tapesFlag = new JTextField();
    tapesFlag.setName("FLAG_TEXT");
    centerTop.add(tapesFlag);
    center.add(centerTop);
    centerTop.setBorder(compound);

    JPanel centerMidle = new JPanel(new GridLayout(1,2, 30,10));
    label = new JLabel(Translator.translate("OTHER_PARAMETERS_FOR_LIBRI_BD"));
    centerMidle.add(label);
    otherParameters = new JTextArea(2,30);
    otherParameters.setName("OTHER_TEXT");
    JScrollPane pane = new JScrollPane(otherParameters);
    centerMidle.add(pane);
    centerMidle.setBorder(compound);
    center.add(centerMidle);

    // The 2x2 grid pairs each radio button with its target: the VSN combo for the table option and
    // the libri file name field for the library option.
    ButtonGroup group = new ButtonGroup();
    JPanel centerBottom = new JPanel(new GridLayout(2,2, 30,10));
    AllocatedVSNAspro = new JRadioButton(Translator.translate("RETURN_ALLOCATED_VSN_IN_ASPRO_TABLE"));
    AllocatedVSNAspro.setName("VSN_ASPRO_BUTTON");
    group.add(AllocatedVSNAspro);
    centerBottom.add(AllocatedVSNAspro);
    centerBottom.setBorder(compound);
    boxReturnVSN = new JComboBox();
    boxReturnVSN.setName("VSN_COMBO");
    boxReturnVSN.setPreferredSize(new Dimension(10,30));
    centerBottom.add(boxReturnVSN);
    AllocatedVSNLibri = new JRadioButton(Translator.translate("RETURN_ALLOCATED_VSN_IN_LIBRARY"));
    AllocatedVSNLibri.setName("LIBRI_BD_BUTTON");
    group.add(AllocatedVSNLibri);
    centerBottom.add(AllocatedVSNLibri);
    libri = new JTextField("#1#.lbd");
    libri.setName("LIBRI_TEXT");
    centerBottom.add(libri);
    center.add(centerBottom);

    setCenterComponent(center);
    pack();
    // After pack, the dialog is resized to its layout manager's preferred size.
    setSize(getLayout().preferredLayoutSize(this));
  }

  public void itemStateChanged(ItemEvent event) {
    if(event.getStateChange() == ItemEvent.SELECTED){
    }
  }
}
