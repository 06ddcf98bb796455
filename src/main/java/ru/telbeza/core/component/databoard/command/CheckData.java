/*
 * Shows a list of URIs in a read-only three-column spreadsheet dialog, one row per URI, with a
 * status icon and a status message beside each, for a destination DBDataSource. createSource walks
 * up to the enclosing Window and builds a 1000x600 dialog owned by it. createSubComponent then
 * places the spreadsheet in that dialog, so it must run before setDataList. setDataList installs a
 * fresh model sized to the list and sets column alignment and widths. updateView hands the work to
 * the controller's launchCheckData, and CheckDataModel holds a can-paste flag and a list of URIs.
 */
package ru.telbeza.core.component.databoard.command;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.net.URI;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;

import ru.telbeza.core.business.common.data.DataAccessException;
import ru.telbeza.core.component.databoard.implementations.DBDataSource;
import ru.telbeza.core.component.spreadsheet.DynamicTableModelI;
import ru.telbeza.core.component.spreadsheet.RenderableI;
import ru.telbeza.core.component.spreadsheet.SpreadSheet;
import ru.telbeza.core.component.spreadsheet.SpreadSheetConfig;
import ru.telbeza.core.component.spreadsheet.Style;
import ru.telbeza.core.component.spreadsheet.TableValueFormatterI;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.genericdialog.GenericDialogComponent;
import ru.telbeza.core.foundation.controller.ControllerI;
import ru.telbeza.core.foundation.model.Model;
import ru.telbeza.core.foundation.service.icons.ImageIconService;
import ru.telbeza.utils.Translator;

public class CheckData extends GenericDialogComponent {


  /**
   * Column 0 holds the URI; columns 1 and 2 both show the row's Status, drawn as an icon and as
   * text by StatusTableValueFormatter.
   */
  private static int COLUMN_COUNT = 3;
  private static String[] COLUMNS_NAME = new String[]{"Data identification", "Status", "Error comment"};

  private SpreadSheet spreadSheet_;
  private DBDataSource dataSourceDestination_;

  public CheckData(Container parent, boolean initialize, boolean modal, DBDataSource dataSourceDestination) {
    super(parent, initialize, modal);
    setModel(new CheckDataModel());

    dataSourceDestination_ = dataSourceDestination;
  }

  /**
   * A new model replaces the old one, so every row starts with no Status. Styles and widths are
   * set after the swap, and column 1 is capped at 50 pixels to fit its icon.
   */
  public void setDataList(List<URI> dataList) {
    spreadSheet_.updateModel(new CheckSpreadSheetModel(dataList));
    RenderableI renderable = spreadSheet_.getAccessor().getRenderable();
    Style style = new Style();
    style.setStyleProperty("Horizontal alignment", Style.AlignmentProperties.Left);
    renderable.setColumnStyle(style, 0);
    renderable.setColumnStyle(style, 2);
    // A separate Style object is used for the centred column so that the left-aligned object
    // passed for columns 0 and 2 is not changed afterwards.
    style = new Style();
    style.setStyleProperty("Horizontal alignment", Style.AlignmentProperties.Center);
    renderable.setColumnStyle(style, 1);

    spreadSheet_.getTableModel().getTableColumnPropertiesAt(1).getTableColumn().setMaxWidth(50);
    spreadSheet_.getTableModel().getTableColumnPropertiesAt(0).getTableColumn().setMinWidth(150);
  }

  protected SpreadSheet getSpreadSheet() {
    return spreadSheet_;
  }

  protected DBDataSource getDataSourceDestination() {
    return dataSourceDestination_;
  }

  @Override
  protected ControllerI createDefaultController() {
    return new CheckDataCtrl();
  }

  @Override
  protected Component createSource(Object parent) {
    String title = Translator.translate("CHECK_BEFORE_PASTE");

    Container top = getParentGUI();
    // The parent GUI must sit inside a Window; if the parent GUI is itself a Window, the loop does
    // not run.
    while (!(top instanceof Window))
      top = top.getParent();
    // Create dialog
    CheckDataDialog gui;
    if (top instanceof Frame) {
      gui = new CheckDataDialog((Frame) top, title, modal_);
      gui.setLocationRelativeTo(top);
    }
    else if (top instanceof Dialog) {
      gui = new CheckDataDialog((Dialog) top, title, modal_);
      gui.setLocationRelativeTo(top);
    }
    else
      gui = new CheckDataDialog();
    gui.setSize(1000, 600);
    return gui;
  }

  @Override
  protected void createSubComponent() {
    CheckDataDialog gui = (CheckDataDialog) getGUI();

    // The no-argument model has no list, so the sheet shows zero rows until setDataList supplies
    // data.
    spreadSheet_ = new SpreadSheet(gui, new CheckSpreadSheetModel());
    SpreadSheetConfig config = spreadSheet_.getConfig();
    config.setHelpButton(false);
    config.setSelectAllDataButtonOption(false);
    spreadSheet_.setAutoResizeModeTable(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

    spreadSheet_.setSelectionAllowed(false, false);

    // Status cells in both status columns go through this formatter, which picks an icon or text
    // according to the column index.
    spreadSheet_.setValueFormatter(Status.class, new StatusTableValueFormatter());

    spreadSheet_.setVisible(true);

    gui.setSpreadSheetComponent(spreadSheet_.getGUI());
  }

  @Override
  protected void updateView() {
    ((CheckDataCtrl) getController()).launchCheckData();
  }

  public static class CheckDataModel extends Model {

    private boolean canPaste_ = false;
    private List<URI> validURIList_;

    public CheckDataModel() {
    };

    public void setCanPaste(boolean canPaste) {
      canPaste_ = canPaste;
    }

    public void setValidURIList(List<URI> uriList) {
      validURIList_ = uriList;
    }

    public boolean isCanPaste() {
      return canPaste_;
    }

    public List<URI> getValidURIList() {
      return validURIList_;
    }
  }

  /**
   * The Status for each row is kept in checkArray_, a parallel array with the same length as
   * dataList_. The structural edit methods do nothing, and listener registration is ignored.
   */
  protected static class CheckSpreadSheetModel implements DynamicTableModelI {

    private List<URI> dataList_ = null;
    private Status[] checkArray_;

    public CheckSpreadSheetModel() {}

    public CheckSpreadSheetModel(List<URI> dataList) {
      dataList_ = dataList;
      checkArray_ = new Status[dataList_.size()];
    }

    @Override
    public void insertRowsAt(int index, int nbRows) {}

    @Override
    public int insertColumnsAt(int index, int nbColumns, Class clazz) {
      return 0;
    }

    @Override
    public void deleteRowsAt(int[] index) {}

    @Override
    public void deleteColumnsAt(int[] index) throws DataAccessException {
    }

    @Override
    public boolean isReadOnlyColumn(int indexCol) {
      return false;
    }

    @Override
    public void changeColumnName(int columnIndex, String newColumnName) {

    }

    @Override
    public boolean isOneColumnReadOnly() {
      return false;
    }

    @Override
    public int getRowCount() {
      // With the no-argument constructor dataList_ is null, so the count is 0 and no cell is read.
      return dataList_ != null ? dataList_.size() : 0;
    }

    @Override
    public int getColumnCount() {
      return COLUMN_COUNT;
    }

    @Override
    public String getColumnName(int columnIndex) {
      return COLUMNS_NAME[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
      return columnIndex == 0 ? URI.class : Status.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      if (columnIndex == 0)
        return dataList_.get(rowIndex);
      else
        return checkArray_[rowIndex] != null ? rowIndex <= checkArray_.length - 1 ? checkArray_[rowIndex] : null
            : null;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      if (columnIndex == 0)
        dataList_.set(rowIndex, (URI) aValue);
      else
        checkArray_[rowIndex] = (Status) aValue;
    }

    @Override
    public void addTableModelListener(TableModelListener l) {

    }

    @Override
    public void removeTableModelListener(TableModelListener l) {

    }
  }

  private static class StatusTableValueFormatter implements TableValueFormatterI<Status> {

    @Override
    public String getDisplayableText(Status value, int row, int column) {
      // Text appears only in column 2, and only for a failed status or an OK status with a warning
      // type; a plain OK status shows an empty comment.
      return value != null
          && column == 2
          && (value.hasFailed() || (value.isOK() && value.getWarningType() != null)) ? value.getShortMsg()
          : "";
    }

    @Override
    public Icon getDisplayableImage(Status value, int row, int column) {
      // Icons appear only in column 1, checked in this order: working, then OK with a warning,
      // then valid or not valid. For example, an OK status with a warning type gets warning.png
      // rather than valid.png.
      if (value != null && column == 1) {
        if (value.isWorking())
          return ImageIconService.getGaiaIcon("run.png");
        if (value.isOK() && value.getWarningType() != null)
          return ImageIconService.getGaiaIcon("warning.png");
        return value.isOK() ? ImageIconService.getGaiaIcon("valid.png") : ImageIconService.getGaiaIcon("not_valid.png");
      }

      return null;
    }

    @Override
    public String getTooltipText(Status value, int row, int column) {
      return "";
    }
  }
}
