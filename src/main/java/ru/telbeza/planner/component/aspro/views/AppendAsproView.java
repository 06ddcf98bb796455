package ru.telbeza.planner.component.aspro.views;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import ru.telbeza.core.foundation.io.aspro.AsproImporter;
import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.model.GenericTableModel;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.GDView;
import ru.telbeza.utils.Translator;

/**
 * This class builds and manages the append action of table register data from a file.
 */

public class AppendAsproView extends GDView {

  /** Importer of the appended file. */
  private AsproImporter importer_ = null;

  /** Selected file. */
  private File file_ = null;

  /** Original table model. */
  private DefaultTableModel modelAppend_ = null;

  /** State. */
  private int state_ = 0;

  /**
   * Creates a view.
   * @param model a not null model.
   * @param importer an importer.
   * @param file a file.
   * @param maskName a not null mask name.
   */
  public AppendAsproView(AsproModel model, AsproImporter importer, File file, String maskName) {
    super(model, maskName);
    importer_ = importer;
    file_ = file;
  }

  /**
   * Initializes a view.
   */
  @Override
  protected void initView() {
    // initData must run first, because initPanel reads state_ and modelAppend_, which initData
    // sets.
    initData();
    initPanel();
  }

  protected void initPanel() {

    JTable table = (JTable)getMask().getComponent("TABLE_APPEND");
    table.setModel(modelAppend_);

    JLabel label = (JLabel)getMask().getComponent("LABEL_TITLE");

    String message = String.format(Translator.translate("ASPRO_APPEND_FILE_TO_TABLE"),
        file_.getName(),
        ((GenericTableModel)getModel()).getTableName());

    label.setText(message);

    JLabel labelTab = (JLabel)getMask().getComponent("LABEL_EXIST_TAB");
    JRadioButton but = (JRadioButton)getMask().getComponent("RADIO_BUTTON");
    // Only state 1, where the file has more titles than the table, shows the radio button, and it
    // always starts unselected.
    if (state_ == 0) {
      // table length equal appended file length
      labelTab.setText(Translator.translate("ASPRO_EXISTING_REG_EQUAL_APPEND_REG"));
      but.setVisible(false);
      but.setEnabled(false);
    }
    else if (state_ == 1) {
      // table length less than appended file length
      labelTab.setText(Translator.translate("ASPRO_EXISTING_REG_LESS_APPEND_REG"));
      but.setVisible(true);
      but.setEnabled(true);
      but.setSelected(false);
    }
    else if (state_ == 2) {
      // table length greater than appended file length
      labelTab.setText(Translator.translate("ASPRO_EXISTING_REG_GREATER_APPEND_REG"));
      but.setVisible(false);
      but.setEnabled(false);
    }
  }

  protected void initData() {

    state_ = 0;
    // Titles are read by position; titles[i] is used only for i below the header size, which
    // assumes the titles array is at least that long.
    String[] titles = importer_.getDataToTransfert().getTitlesArray();
    int indexAppend = importer_.getDataToTransfert().getHeaderSize();
    int lengthTable = ((GenericTableModel)getModel()).getNbRegisters();

    // The table is sized to the larger of the register count and the file header size, so either
    // side's extra entries show against an empty cell.
    int index = 0;
    if (indexAppend == lengthTable) {
      // table length equal appended file length
      state_ = 0;
      index = indexAppend;
    }
    else if (indexAppend > lengthTable) {
      // table length less than appended file length
      state_ = 1;
      index = indexAppend;
    }
    else {
      // table length greater than appended file length
      state_ = 2;
      index = lengthTable;
    }

    Object[][] modelReg = new Object[index][3];
    for (int i = 0; i < index; i++) {
      // Register numbers are 1-based: row 0 is shown as "R1".
      modelReg[i][0] = "R" + String.valueOf(i + 1);
      if (i < lengthTable) {
        Register r = ((GenericTableModel)getModel()).getRegister(i);
        modelReg[i][1] = r.getDescription();
      }
      else {
        modelReg[i][1] = "";
      }

      if (i < indexAppend) {
        modelReg[i][2] = titles[i];
      }
      else {
        modelReg[i][2] = "";
      }
    }
    Object[] columnNames = new Object[3];
    columnNames[0] = Translator.translate("ASPRO_REGISTER_NB");
    columnNames[1] = Translator.translate("ASPRO_EXISTING_TITLES");
    columnNames[2] = Translator.translate("ASPRO_APPEND_TITLES");
    modelAppend_ = new DefaultTableModel(modelReg, columnNames);
  }

  /**
   * Sets an update in table model.
   * @param val the value to be set.
   * @param row the corresponding row index.
   * @param col the corresponding column index.
   */
  public void setValueAt(String val, int row, int col) {
    modelAppend_.setValueAt(val, row, col);
  }

  /**
   * Returns 0 when both lengths are equal, 1 when the file is longer and 2 when the table is
   * longer.
   */
  public int getState() {
    return state_;
  }

}
