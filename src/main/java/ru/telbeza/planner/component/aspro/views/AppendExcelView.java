package ru.telbeza.planner.component.aspro.views;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import ru.telbeza.planner.component.aspro.model.AsproModel;
import ru.telbeza.planner.component.aspro.model.GenericTableModel;
import ru.telbeza.planner.data.Register;
import ru.telbeza.planner.generic.GDView;
import ru.telbeza.utils.Translator;

/**
 * This class builds and manages the append action of table register data from a file.
 */

public class AppendExcelView extends GDView {

  /** Buffer (data) of the selected excel file. */
  private StringBuffer buffer_ = null;

  /** Selected file. */
  private File file_ = null;

  /** Original table model. */
  private DefaultTableModel modelAppend_ = null;

  /** Rows of the original table model. */
  private Object[][] modelReg_ = null;

  /** Columns name of the original table model. */
  private Object[] columnNames_ = null;

  /** Nb of registers in the table. */
  private int headerTableLength_ = -1;

  /** Nb of lines in the buffer. */
  private int nb_ = -1;

  /** Lines of the buffer. */
  private String[] nbLines_ = null;

  /**
   * Creates a view.
   * @param model a not null model.
   * @param buffer a not null buffer.
   * @param file a file.
   * @param maskName a not null mask name.
   */
  public AppendExcelView(AsproModel model, StringBuffer buffer, File file, String maskName) {
    super(model, maskName);
    buffer_ = buffer;
    file_ = file;
  }

  /**
   * Initializes a view.
   */
  @Override
  protected void initView() {
    // initData must run before initPanel, which installs modelAppend_ on the table.
    initData();
    initPanel();
  }

  protected void initPanel() {

    // Splits on "\n" only, so a "\r" before each line break stays in the text, and trailing empty
    // lines are dropped by split.
    nbLines_ = buffer_.toString().split("\n");
    nb_ = nbLines_.length;

    JLabel title = (JLabel)getMask().getComponent("TITLE_LABEL");
    title.setText(file_.getName() + ": " + nb_ + " " + Translator.translate("LINES"));

    JTable table = (JTable)getMask().getComponent("TABLE_APPEND");
    table.setModel(modelAppend_);

    JTextArea textData = (JTextArea)getMask().getComponent("TEXT_DATA");
    textData.setText(buffer_.toString());
  }

  protected void initData() {

    headerTableLength_ = ((GenericTableModel)getModel()).getNbRegisters();
    modelReg_ = new Object[headerTableLength_][3];
    for (int i = 0; i < headerTableLength_; i++) {
      Register r = ((GenericTableModel)getModel()).getRegister(i);
      modelReg_[i][0] = "R" + String.valueOf(i + 1);
      modelReg_[i][1] = r.getDescription();
      modelReg_[i][2] = "";
    }

    columnNames_ = new Object[3];
    columnNames_[0] = "Register Nb";
    columnNames_[1] = "Existing titles";
    columnNames_[2] = "Append titles";
    // These column headers are fixed English text, unlike AppendAsproView, which translates its
    // headers.
    modelAppend_ = new DefaultTableModel(modelReg_, columnNames_);
  }

  /*
   * (non-Javadoc)
   * @see ru.telbeza.planner.generic.GDView#showView()
   */
  @Override
  public void showView() {

    JRadioButton expand = (JRadioButton)getMask().getComponent("EXPAND_RADIO_BUTTON");
    // The expand option is cleared every time the view is shown, before the mask is displayed.
    expand.setSelected(false);

    getMask().show();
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
   * Returns number of lines in the buffer.
   * @return the number of lines in the buffer.
   */
  public int getNb() {
    return nb_;
  }

  /**
   * Returns number of row in model append.
   * @return the number of row in model append.
   */
  public int getNbColTable() {
    // Counts the rows of the append model, one per register, including rows added by updateTable.
    return modelAppend_.getRowCount();
  }

  /**
   * Returns the lines of the buffer.
   * @return the lines of the buffer.
   */
  public String[] getNbLines() {
    return nbLines_;
  }

  /**
   * Updates table.
   * @param titles the array of titles to be update.
   * @param nbColAppend the number of column to add in the final table.
   */
  public void updateTable(String[] titles, int nbColAppend) {

    // Starts again from the saved original rows, so repeated calls do not pile up rows from
    // earlier calls.
    modelAppend_ = new DefaultTableModel(modelReg_, columnNames_);
    int rowCount = modelAppend_.getRowCount();
    // Adds numbered empty rows only when nbColAppend exceeds the register count; with fewer, the
    // extra existing rows keep an empty append title.
    for (int i = rowCount; i < nbColAppend; i++) {
      modelAppend_.addRow(new Object[] { "R" + String.valueOf(i + 1), "", "" });
    }
    for (int i = 0; i < nbColAppend; i++) {
      // titles must hold at least nbColAppend entries, or this throws.
      modelAppend_.setValueAt(titles[i], i, 2);
    }
    JTable table = (JTable)getMask().getComponent("TABLE_APPEND");
    // The table component receives the new model instance, so earlier setValueAt edits to the old
    // model are discarded.
    table.setModel(modelAppend_);
  }

}
