package ru.telbeza.core.foundation.io.excel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.io.DataTransfer;
import ru.telbeza.core.foundation.io.GeoExporter;
import ru.telbeza.utils.Translator;

/**
 * Exports DataTransfer data to Excel
 */
public class ExcelXLSExporter implements GeoExporter {

    private static final Logger logger = Logger.getLogger(ExcelXLSExporter.class);
	/**
	 * Data Transfer to save
	 */
	private DataTransfer _data;
	
	public static final String XLS_FORMAT = ".xls";
	public static final String XLSX_FORMAT = ".xlsx";
	/**
	 * Constructor of Exporter with Data Transfer
	 * @param data DataTransfer to save
	 */
	public ExcelXLSExporter(DataTransfer data) {
		_data = data;
	}
	
	/**
	 * Set Data to Export
	 * @param data @see DataTransfer saved data
	 */
	@Override
	public void setData(DataTransfer data) {
		_data = data;
	}

	/**
	 * @return DataTransfer hoding saved data
	 */
	@Override
	public DataTransfer getData() {
		return _data;
	}
	
	/**
	 * Exports the data passed into the GeoExporter through 
	 * the setData(DataTransfer) method
	 * 
	 * @return Status of the export
	 * @param tracker Progress Tracker during the write() method
	 */
	@Override
	public Status doExport(ProgressTracker tracker) {
		    Status status = new Status();
            //OutputStream to write in to the given file
            FileOutputStream fout = null;
            String message = "Ok";
            //Create the necessary flow for the export
            Workbook workbook;

		    // The output file is opened before the workbook is built. If it cannot be opened, the
		    // method returns at once with a failure.
		    try {
                fout = new FileOutputStream( _data.getFileName());
                workbook = null;
            } catch (IOException ex1) {

                logger.error("Export Excel Error" + ex1.getMessage());
                message = Translator.translate("ERROR_WHEN_EXPORTING_FILE") + " " + _data.getFileName();
                status.setFailure(message, Status.UNSPECIFIED_ERROR);
                return status;
            }
            try {
                workbook = createWorkbook(_data.getFormat());
            }catch (IOException ex) {
                message = Translator.translate(
                        "IMPOSSIBLE_TO_CREATE_THE_EXCEL_WORKBOOK_FOR_THE_FILE")
                        + " " + _data.getFileName();
                logger.error(message, ex);
                status.setFailure(message, Status.UNSPECIFIED_ERROR);
                return status;
            }
            Status result;
            try {

                // The tracker is optional. Progress moves through 10, 50 and 100.
                if(tracker!=null) tracker.setProgress(Translator.translate("STARTED"), 10);

                //Populate the workbook through the table exporter
                exportTableToSheets(workbook);

                if(tracker!=null)tracker.setProgress(Translator.translate("IN_PROGRESS"), 50);

                //Save the file to the disk
                workbook.write(fout);

                if(tracker!=null)tracker.setProgress(Translator.translate("DONE"), 100);

                // The finally block closes the stream again. A second close of a FileOutputStream
                // has no effect.
                fout.close();
                result = Status.fromSuccess();

            } catch (Exception ex) {
                message = Translator.translate("ERROR_WHEN_EXPORTING_TO_THE_EXCEL_FILE")
                        + " " + _data.getFileName();
                logger.error(message, ex);
                status.setFailure(message, Status.UNSPECIFIED_ERROR);
                return status;
            } finally {
                try {
                    fout.close();
                } catch (Exception ex) {
                    message = Translator.translate("ERROR_WHEN_EXPORTING_TO_THE_EXCEL_FILE")
                            + " " + _data.getFileName();
                    logger.error(message, ex);
                    status.setFailure(message, Status.UNSPECIFIED_ERROR);
                    // Returning here overrides the success result, so a failed close reports the
                    // export as failed.
                    return status;
                }
            }

		return result;
	}
	
	/**
	 * Creates the workbook for the file type given
	 * @param fileType type of the excel file XLS of XLSX
	 * @return Workbook workbook created
	 * @throws IOException
	 * @see Workbook
	 */
	private Workbook createWorkbook(String fileType) throws IOException {
		// Only the exact ".xls" gives an HSSF workbook. Any other value, ".xlsx" included, gives
		// XSSF.
		if(fileType.equals(XLS_FORMAT))
			return new HSSFWorkbook();
		else
			return new XSSFWorkbook();

	}
	/**
	 * Create the header table
	 * @param workbook
	 */
	private void createAndFormatHeaderTable(ArrayList<Sheet> allsheet,Workbook workbook) {
		if(_data.getHeaderSize() == 0)
			return;

        String[] titlesA = _data.getTitlesArray();
        String[] subtitlesA = _data.getInfoArray();

		// Each sheet holds at most 256 columns
		for(int j = 0; j < titlesA.length; j++) {
            // A column's sheet is j/256 and its column on that sheet is j-index*256. For example,
            // j=300 goes to sheet 1, column 44.
            int index = j/256;
            // Titles without a matching info entry get an empty subtitle, so no comment is
            // attached to them.
            String subtitle = (j<subtitlesA.length) ? subtitlesA[j] : "";
            createCell(workbook, allsheet.get(index),titlesA[j],subtitle,0,j-index*256);
		}

	}

	/**
	 * Create the data table
	 * @param workbook
	 */
	public void createAndFormatDataTable(ArrayList<Sheet> allsheet,Workbook workbook) {
		// data rows start after the header row, if any
        int header_size = 0;
        // This must agree with the getHeaderSize() check in createAndFormatHeaderTable. Otherwise
        // data rows either overwrite the title row or leave row 0 empty.
        if(_data.getHeader().length()>0)
        {
            header_size++;
        }

		int nbRows = _data.getDataRowSize();
		int nbcols = _data.getDataSize();
		//Get all the data rows
        String[] rows = _data.getDataRows();
		//Add the rows to the workbook
        for(int i =0; i < nbRows; i++) {
            String row = rows[i];
            String[] cells = _data.getDataCells(row);

			//For all the columns
			for(int j = 0; j < nbcols; j++) {
                // Data columns are split across sheets in the same way as header columns.
                // getDataSize() must not exceed the sheet count times 256, or allsheet.get(index)
                // has no sheet to return.
                int index = j / 256;
				// Missing or null cells are written as empty strings, so every row covers all
				// nbcols columns.
				String value = (j < cells.length && cells[j] != null) ? cells[j] : "";
				if (value.startsWith("<html>")) {
					value = convertHTMLToString(value);
				}
				createAndFormatData(workbook, allsheet.get(index), value, null,i + header_size, j - index * 256);
			}
		}

	}

    /**
     * Extracts the text before the first closing tag of an HTML value
     */
    private String convertHTMLToString(Object html) {
        String chaine = null;
        try {
            chaine = String.valueOf(html);
        } catch (Exception ex) {
            return null;
        }

        if (!chaine.startsWith("<html>")) {
            return chaine;
        }

        // This keeps the text between the last '>' before the first "</" and that "</". For
        // example, "<html><b>Total</b></html>" gives "Total". With no closing tag, the value is
        // returned unchanged.
        int p = chaine.indexOf("</");
        int q = 0;
        if (p == -1) {
            return chaine;
        }

        q = chaine.lastIndexOf(">", p);
        if (q == -1) {
            return chaine;
        }

        return chaine.substring(q + 1, p);
    }

    /**
	 * Create the cell and add the value
	 *
     *
	 * @param cellValue
	 * @param tableRowIndex
	 * @param tableColIndex
     * @param comment
	 */
	private void createAndFormatData(Workbook workbook, Sheet sheet, Object cellValue,Object comment, int tableRowIndex, int tableColIndex) {

		// create the cell and the cell comments
        createCell(workbook, sheet,cellValue, comment, tableRowIndex,tableColIndex);
    }

    private Cell createCell(Workbook workbook, Sheet sheet, Object value, Object comment, int row, int col) {

        // An existing row or cell is reused, so writing the same position again replaces its
        // value.
        Row hssfRow = sheet.getRow(row);
        hssfRow = hssfRow == null ? sheet.createRow(row) : hssfRow;

        // The cast fits because callers pass columns below 256.
        Cell cell = hssfRow.getCell((short) col);
        cell = cell == null ? hssfRow.createCell((short) col) : cell;

        String cellValue = value == null ? "" : value.toString();

        cell.setCellValue(cellValue);

        // A comment is attached only when its text is non-empty.
        if(comment != null && comment.toString().length() > 0) {
            Comment commentStr = null;
            // create a drawing object
            Drawing drawing = sheet.createDrawingPatriarch();

            // create a creation helper
            CreationHelper factory = workbook.getCreationHelper();

            Object anchorObj;
            // The anchor class must match the workbook type, so this repeats the format test used
            // in createWorkbook.
            if (_data.getFormat().equals(XLS_FORMAT)){
                // The comment box spans columns 4 to 6 and rows 2 to 5, whatever the cell's
                // position.
                anchorObj = new HSSFClientAnchor(0, 0, 0, 0, (short)4, 2, (short) 6, 5);
            } else {
                anchorObj = new XSSFClientAnchor(0, 0, 0, 0, 4, 2, 6, 5);
            }

            commentStr = drawing.createCellComment((ClientAnchor)anchorObj);

            // Format specific for the text
            StringBuffer fullComment = new StringBuffer("");
            if(comment != null)
                fullComment.append(comment.toString());

            if(!fullComment.toString().equals("")) {

                RichTextString str = factory.createRichTextString(fullComment.toString());
                // and put it in the cell
                commentStr.setString(str);

                // assign the cell comment to the cell
                cell.setCellComment(commentStr);
            }
        }

        return cell;
	}

	/**
	 * Format the header (fill color and borders)
	 * @param cell
	 * @param workbook
	 */
	public void formatHeader(Cell cell, Workbook workbook) {

		// create the cell style with the cell fill colour
		CellStyle cellStyle = workbook.createCellStyle();
		cellStyle.setFillPattern(CellStyle.SOLID_FOREGROUND);
		cellStyle.setFillForegroundColor(IndexedColors.LIGHT_GREEN.getIndex());
		cellStyle.setBorderTop((short) 7);
		cellStyle.setBorderBottom((short) 7);
		cellStyle.setBorderLeft((short) 7);
		cellStyle.setBorderRight((short) 7);
		cell.setCellStyle(cellStyle);
	}

	private int getCellType(Object type) {
		if(type == null)
			return Cell.CELL_TYPE_STRING;

		if(type instanceof String)
			return Cell.CELL_TYPE_STRING;

		if(type instanceof Double || type instanceof Float || type instanceof Integer)
			return Cell.CELL_TYPE_NUMERIC;

		if(type instanceof Boolean)
			return Cell.CELL_TYPE_BOOLEAN;

		return Cell.CELL_TYPE_STRING;
	}
 
	  
	/**
	 * The table exporter, it exports the datas to the workbook
	 *
	 * @param workbook
	 * 
	 */
	public void exportTableToSheets(Workbook workbook) {

        ArrayList<Sheet> allSheet = new ArrayList<Sheet>();

        // Add one sheet per 256 columns
        int nbcols = _data.getHeaderSize();
        // One sheet is made per 256 header columns, plus one. For example, 300 columns give 2
        // sheets, and exactly 256 columns also give 2 sheets, the second with no columns.
        int sheetCount = nbcols/256+1;
        for(int i = 0; i< sheetCount;i++){
		    Sheet sheet = workbook.createSheet("Sheet " + (i + 1));
            allSheet.add(sheet);
        }
		//Prepare the header of the table
		createAndFormatHeaderTable(allSheet, workbook);
		
		//Prepare the data of the table
		createAndFormatDataTable(allSheet, workbook);
	}
	
	/**
	 * Callers receive null here, not a Status.
	 */
	@Override
	public Status doExport(ProgressTracker tracker, Writer bufwr) {
		// Export to a Writer is not supported for Excel files
		return null;
	}

	
}
