package ru.telbeza.core.foundation.io.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Comment;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.io.DataTransfer;
import ru.telbeza.core.foundation.io.GeoImporter;
import ru.telbeza.utils.Translator;

public class ExcelXLSImporter extends GeoImporter{
	private Workbook _workbook;
	/** define the Logger*/
	private static final Logger LOG = Logger.getLogger(ExcelXLSImporter.class);

	/** Type of Excel file: old Excel format (.xls)*/
	public static final String XLS_FORMAT = ".xls";
	/** Type of Excel file: new Excel format (.xlsx)*/
	public static final String XLSX_FORMAT = ".xlsx";

	/** Morning*/
	public static final String AM="AM";
	/** Afternoon*/
	public static final String PM="PM";

	/** Format for a free cell*/
	public static final String DEFAULTCELL="FREE";

	/** Instance to format numeric cells*/
	private DecimalFormat numericCellFormatter_=new DecimalFormat("#0.0#");

	private final int HEADER_TYPE = 1;
	private final int DATA_TYPE = 2;

	/**
	 * Creates a new importer for Excel file.
	 * @param fileToImport the file to import
	 * @param delim format of the file to import
	 */
	public ExcelXLSImporter(File fileToImport, String delim) {
		super(fileToImport);

		setFormat(delim);

		numericCellFormatter_.setMinimumFractionDigits(0);
		numericCellFormatter_.setMaximumFractionDigits(14);
		numericCellFormatter_.setGroupingUsed(false);

	}

	@Override
	/** Read a preview sample of the data to import from the given file.
	 *  @param f the file to read
	 *	@param samples a buffer that will be filled with the samples if success
	 *  @param lineFrom number of the first rows to import 
	 *  @param lineTo number of the last row to import
	 *  @return a status, with an error if the file could not be opened, read or closed*/
	public Status readSamples(File f, StringBuffer samples, int lineFrom, int lineTo) { 

		//Get extension of file to import
		int ind=f.getName().lastIndexOf(".");
		if (ind<0) return Status.fromError("The file " + f.getAbsolutePath() + "is not an xls or xlsx format");
		String extension = f.getName().substring(ind);
		// An extension is always set past this point, so it can be compared with XLS_FORMAT
		// without a null check.
		if(extension==null || extension.equals(XLS_FORMAT) && extension.equals(XLSX_FORMAT))
			extension=XLS_FORMAT;	
		String mesg ="Ok";

		//Create Excel Workbook (old or new format depending on the extension)
		FileInputStream fileInpStream = null;
		try {
			fileInpStream = new FileInputStream(f.getAbsolutePath());
		} catch (FileNotFoundException e) {
			mesg = Translator.translate("IMPOSSIBLE_TO_OPEN_THE_FILE")+ " "+f.getAbsolutePath();
			LOG.error(mesg, e);
			// readSamples never sets a tracker itself, so one may not exist yet; failures are
			// still logged and returned in the Status.
			if (getTracker() != null) getTracker().setFailure(mesg);
			return Status.fromErrorType(mesg, Status.RESOURCE_NOT_FOUND);
		}

		Workbook workbook;    	
		workbook=getWorkbook(extension,fileInpStream);
		if (workbook==null)
		{
			mesg = Translator.translate("IMPOSSIBLE_TO_GET_AN_EXCEL_WORKBOOK_FOR_FILE") + f.getAbsolutePath();
			if (getTracker() != null) getTracker().setFailure(mesg);
			return Status.fromErrorType(mesg, Status.RESOURCE_NOT_FOUND);
		}


		// The workbook is fully built in memory at this point, so the stream is only closed after
		// the samples are read. The message returned here is not part of the Status; a success is
		// returned even if sampling reported an error.
		mesg=readSampleFromSheets(workbook, samples, lineFrom, lineTo);

		try {
			if (fileInpStream != null) fileInpStream.close();
		} catch (IOException e) {
			mesg = Translator.translate("IMPOSSIBLE_TO_CLOSE_THE_FILE")+ " "+f.getAbsolutePath();
			LOG.error(mesg, e);
			if (getTracker() != null) getTracker().setFailure(mesg);
			return Status.fromErrorType(mesg, Status.IO_ERROR);
		}

		return Status.fromSuccess();

	}

	@Override
	/** Determine the number of rows in the file */
	public int getRowCount(File f) {

		//Get extension of file to import
		int ind=f.getName().lastIndexOf(".");
		if (ind<0) return 0;
		String extension = f.getName().substring(ind);
		if(extension==null || extension.equals(XLS_FORMAT) && extension.equals(XLSX_FORMAT))
			extension=XLS_FORMAT;	
		String mesg;

		//Create Excel Workbook (old or new format depending on the extension)
		FileInputStream fileInpStream;
		try {
			fileInpStream = new FileInputStream(f.getAbsolutePath());
		} catch (FileNotFoundException e) {
			mesg = "Error when opening the file "+f.getAbsolutePath();
			LOG.error(mesg, e);
			return 0;
		}
		Workbook workbook;
		workbook=getWorkbook(extension,fileInpStream);
		try {
			fileInpStream.close();
		} catch (IOException e) {
			LOG.error("Failed to close file: " + f, e);
		}
		if (workbook==null)
		{
			mesg = "Impossible to get an Excel workbook for file" + f.getAbsolutePath();
			return 0;
		}



		Sheet firstSheet=workbook.getSheetAt(0);
		if (firstSheet==null) {
			mesg="Cannot read this format, first sheet is empty sheet in file "+getDataToTransfert().getFileName();
			LOG.error(mesg);
			return 0;
		}   
		return getRowCount(firstSheet);

	}

	// Counts up to the last row, blank rows between included. A sheet with rows 0 and 9 gives 10.
	private static int getRowCount(Sheet sheet) {
		return sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1;
	}



	@Override
	/**
	 * Import rows from the file specified in the constructor.
	 * Note: the total number of rows to import is decided by the number of rows to import from the first sheet
	 * (i.e. fromRow=2 and toRow=5 will result in the 3 first rows of all sheets to import).   
	 * @param tracker used to track progress
	 */
	public Status doImport(ProgressTracker tracker) {

		if (tracker == null) tracker = new ProgressTracker(Translator.translate("IMPORTING")+"...");
		setTracker(tracker);

		// This is the tracker's own Status object, so failures set through tracker.setFailure
		// inside importFromSheets show up in the hasFailed check below.
		Status status=tracker.getStatus();

		File f = getFileToImport();
		int ind=f.getName().lastIndexOf(".");
		String extension = null;
		if (ind>=0) {
			extension = f.getName().substring(ind);
		}
		if(extension==null || extension.equals(XLS_FORMAT) && extension.equals(XLSX_FORMAT))
			extension=XLS_FORMAT;

		// Clears rows from any earlier import, because the first sheet appends rows and later
		// sheets rewrite rows by index.
		getDataToTransfert().reset();
		getDataToTransfert().setFormat(extension);

		FileInputStream fileInpStream = null;

		try {
			fileInpStream = new FileInputStream(f.getAbsolutePath());
		} catch (FileNotFoundException e) {
			String mesg=Translator.translate("FILE_NOT_FOUND")+": "+f.getAbsolutePath();
			LOG.error(mesg, e);
			tracker.setFailure(mesg);
			return status;
		}

		tracker.setProgress(Translator.translate("STARTING_IMPORT")+ " ...",0);

		Workbook workbook;    	
		workbook=getWorkbook(extension,fileInpStream);
		if (workbook==null)
		{
			String mesg=Translator.translate("IMPOSSIBLE_TO_GET_AN_EXCEL_WORKBOOK_FROM_FILE")+ ": "+f.getAbsolutePath();
			tracker.setFailure(mesg);
			return status;
		}

		String fname = f.getName();
		// Cannot fail, because the extension is a suffix of the name taken from the last dot. For
		// example, "survey.xls" gives "survey".
		fname = fname.substring(0,fname.length()-extension.length());

		List<String> warnings = new ArrayList<String>();
		importFromSheets(workbook, tracker, warnings);

		try {
			if (fileInpStream != null) fileInpStream.close();
		} catch (IOException e) {
			String message = "Failed to close file: " + f;
			LOG.error(message, e);
			warnings.add(message);
		}

		// Warnings are only turned into HTML details when the import did not fail. A failed import
		// keeps the tracker's failure message.
		if (status.hasFailed()) {
			LOG.error(status.getShortMsg());
		} else {

			if (!warnings.isEmpty()) {
				warnings.add(0, "<html><b>"+Translator.translate("DATA_IMPORTED_WITH_WARNINGS")+"</b>:<br/>");
				warnings.add("</html>");
				String warnText = StringUtils.join(warnings,"<br/>\n");
				status.setDetailedHTMLMsg(warnText);
				status.setWarningType(new Status.WarningType("Possibly incomplete import"));
			}

			status.setSuccess(true);
			status.setProgress(Translator.translate("DONE_IMPORTING"),100);
		}
		return status;

	}

	/** Read an excel file content and return a workbook for the old file format 
	 * or the new one depending on the extension
	 * @param extension kind of Excel file
	 * @param fileInpStream input stream of the Excel file
	 * @return null if the Workbook can not be created, the Workbook otherwise*/
	private Workbook createWorkbook(String extension, FileInputStream fileInpStream) throws IOException {
		try{

			if(extension.equals(XLS_FORMAT))
				return new HSSFWorkbook(fileInpStream);//old Excel format        	 
			else
				return new XSSFWorkbook(fileInpStream);//new format  

		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}

	/** Create an Excel Workbook to read the extract the content of the Excel file. It will be the old or new 
	 * format depending on the extension
	 * @param extension kind of Excel file
	 * @param fileInpStream input stream of the Excel file
	 * @return null if the Workbook can not be created, the Workbook otherwise*/
	private Workbook getWorkbook(String extension, FileInputStream fileInpStream)
	{
		if (_workbook!=null) return _workbook;
		try{
			return createWorkbook(extension, fileInpStream);
		}catch(IOException e)
		{
			LOG.error("Impossible to create an Excel ",e);
			return null;
		}
	}

	/** Read Excel files sheet by sheet to get a sample of the file content to import */
	private String readSampleFromSheets(Workbook workbook, StringBuffer samples, int from, int to)
	{
		String mesg="Ok";

		//start reading only the first sheet
		Sheet firstSheet=workbook.getSheetAt(0);
		if (firstSheet==null) {
			mesg=Translator.translate("CANNOT_READ_THIS_FORMAT_FIRST_SHEET_IS_EMPTY_SHEET_IN_FILE")+ " "+getDataToTransfert().getFileName();
			LOG.error(mesg);
			return mesg;
		}        
		int nbRows=firstSheet.getPhysicalNumberOfRows();
		if(nbRows==0)
		{
			mesg=Translator.translate("CANNOT_READ_THIS_FORMAT_FIRST_SHEET_IS_EMPTY_SHEET_IN_FILE")+ " "+getDataToTransfert().getFileName();
			LOG.error(mesg);
			return mesg;
		}
		Row rw1       = null, rfirst = null;
		int indexHeader = 0;
		int nbCol=0;
		rw1 = firstSheet.getRow(indexHeader);
		// Skips leading rows that do not exist to find the first real row of the first sheet. This
		// ends only because callers have already checked that the sheet has at least one physical
		// row.
		while(rw1==null)
		{
			indexHeader++;
			rw1 = firstSheet.getRow(indexHeader);
		}


		int sheetNumber=workbook.getNumberOfSheets();        
		Row prow;
		Cell cell = null;
		//Get the first sheet to have the correct number of rows
		Sheet firstsheet=workbook.getSheetAt(0);
		nbRows=firstsheet.getLastRowNum() + 1;
		try 
		{             
			for(int j=0;j<sheetNumber;j++)
			{
				Sheet sheet=workbook.getSheetAt(j);

				int nbrows;  

				if (sheet==null) continue;

				nbrows=sheet.getPhysicalNumberOfRows();

				if(nbrows==0) continue;

				rfirst=sheet.getRow(getDataToTransfert().getDataFrom() );
				nbCol   = rfirst.getPhysicalNumberOfCells();
				// Every sheet is capped to the first sheet's row count, and once lowered, the cap
				// stays lowered for the later sheets.
				if(to>nbRows) //if there is less rows than the value getDataTo()
				{
					to=nbRows;        		 
				}
				if(j>0) 
				{
					samples.append("\n---- Sheet #");
					samples.append(j + 1).append(" , will be appended horizontally, unlike this preview ----\n");
				}
				// Here from is inclusive and to is exclusive, unlike importRows, where both bounds
				// are inclusive.
				for(int i=from;i<to;i++) {
					//number of columns may be different from the first row

					prow=sheet.getRow(i);
					if(prow==null) continue;

					nbCol=prow.getLastCellNum();

					// Rows are labelled 1-based in the preview, so sheet row index 0 shows as
					// "1:".
					samples.append(i + 1).append(':').
					append(getDataToTransfert().cellSeparator_);
					cell = null;

					for (int k=0;k<nbCol;k++)//number of columns may be different from the first row
					{
						short ind=(short)k;

						if(prow!=null) 
							cell=prow.getCell(ind);									
						samples.append(getString(cell,DATA_TYPE));
						// A cell comment follows the cell text after commentSeparator_, inside the
						// same column.
						if(cell!=null && (cell.getCellComment()!=null)) //append cell comments
						{			

							samples.append(getDataToTransfert().commentSeparator_);
							samples.append(cell.getCellComment().getString());				
						}
						samples.append(getDataToTransfert().cellSeparator_);
					}
					samples.append(getDataToTransfert().rowSeparator_);       		

				}         	  		


			} 

			return "Ok";

		} catch (Exception e) {
			LOG.error(mesg, e);
			return e.getMessage();       
		}

	}

	/** Import rows from all Excel sheets */
	private void importFromSheets(Workbook workbook, ProgressTracker tracker, List<String> warnings) {

		DataTransfer data = getDataToTransfert();
		String fileName = data.getFileName();

		//start reading only the first sheet
		Sheet firstSheet=workbook.getSheetAt(0);
		if (firstSheet==null) {
			String mesg=Translator.translate("NO_SHEET_IN_FILE")+ ": "+fileName;
			tracker.setFailure(mesg);
			return;
		}
		// This is the smallest row count among the non-empty sheets, so every sheet can fill the
		// same rows. For example, sheets with 10, 0 and 7 rows give 7, plus warnings for the empty
		// sheet and for truncating 10 to 7.
		int nbRows = getNumberOfImportableRows(workbook, warnings, fileName);

		if(nbRows==0)
		{
			String mesg=Translator.translate("CANNOT_IMPORT_THIS_FILE_SHEET_IS_EMPTY")+ ": "+fileName;
			tracker.setFailure(mesg);
			return;
		}

		Row rw1       = null;
		int indexHeader = 0;
		int nbCol=0;

		rw1 = firstSheet.getRow(indexHeader);
		while(rw1==null)
		{
			indexHeader++;
			rw1 = firstSheet.getRow(indexHeader);
		}

		int sheetNumber=workbook.getNumberOfSheets();
		try 
		{

			for(int j=0;j<sheetNumber;j++)
			{
				Sheet sheet=workbook.getSheetAt(j);
				// Read before this sheet is imported, so it is the number of data rows built from
				// the earlier sheets. Later sheets only extend those rows.
				int nbrowsInData = data.getDataRowSize();

				if (sheet == null) continue;				
				if(sheet.getPhysicalNumberOfRows()==0) continue;

				int fromHeader=data.getHeaderFrom(), toHeader=data.getHeaderTo();
				int fromData=data.getDataFrom();
				Row rfirst = sheet.getRow(fromData );

				if (rfirst == null) continue;

				nbCol   = rfirst.getLastCellNum();

				// The header pass runs before the data pass, so header rows are stored before any
				// data row of the same sheet.
				importRows(tracker, indexHeader, nbCol, sheetNumber, j, sheet, nbrowsInData, fromHeader, toHeader, true);

				int toData;// to avoid overflow
				// A value of -1 means "up to the last row". The bound is nbRows-1 because
				// importRows includes toRow. For example, nbRows=7 imports indices up to 6.
				if(data.getDataTo()==-1 || data.getDataTo()>=nbRows) {
					//we take up to the last row in this sheet
					//correspondingly to the last row in the first sheet
					toData=nbRows-1;
				} else {
					toData=data.getDataTo();
				}
				importRows(tracker, indexHeader, nbCol, sheetNumber, j, sheet, nbrowsInData, fromData, toData, false);

			}

		} catch (Exception e) {
			String mesg = Translator.translate("FAILED_TO_IMPORT") + " "+fileName;
			LOG.error(mesg, e);
			tracker.setFailure(mesg, e);
		}

	}

	/** Import rows from a given sheet 
	 * @param indexHeader index of the first non-empty row of the first sheet
	 * @param nbCol number of columns to import
	 * @param sheetNumber total number of sheet in the file to read
	 * @param j number of the current sheet in the file to read
	 * @param sheet instance of the current sheet in the file to read
	 * @param nbrowsInData the number of data rows already imported
	 * @param fromRow number of the first row to import
	 * @param toRow number of the last row to import
	 * @param header if true, we read the header*/
	private void importRows(ProgressTracker tracker,
			int indexHeader, int nbCol, int sheetNumber, int j,
			Sheet sheet, int nbrowsInData, int fromRow, int toRow, boolean header) {

		DataTransfer data = getDataToTransfert();

		for(int i=fromRow;i<=toRow;i++) {
			// Shows a 1-based row position within the requested range. For example, fromRow=3,
			// toRow=8 and i=3 give "row 1/6".
			String message = String.format("Sheet %d/%d, %s %d/%d...", j+1, sheetNumber, header?"header":"row", i-fromRow+1, toRow-fromRow+1);
			// Progress only advances per sheet. For example, sheet index 1 of 4 gives 25.
			tracker.setProgress(message,(100*j/sheetNumber));
			Row prow=sheet.getRow(i);
			if(prow==null || prow.toString().isEmpty()) {
				continue;
			}

			// Header rows keep their sheet index. Data rows are counted from fromRow, so fromRow=3
			// and i=5 give 2.
			int indexInOutputData = header?i:i-fromRow;
			StringBuffer row = null;

			// The first sheet creates new rows. Each later sheet appends its cells to the existing
			// row with the same index, so sheets are joined horizontally. Rows from later sheets
			// beyond nbrowsInData are dropped.
			if(j==0) {
				row=new StringBuffer();

			} else {

				String[] rows = header? data.getHeaderRows():data.getDataRows();

				if(indexInOutputData<nbrowsInData) {
					row=new StringBuffer(rows[indexInOutputData-indexHeader]);
				}
			}

			if(row!=null)  
			{
				for (int k = 0; k < nbCol; k++) {
					short ind = (short) k;
					Cell cell = null;

					if (prow != null ) cell = prow.getCell(ind);

					if (header) addCellForHeader(row, cell);
					else addCell(row, cell);
				}


			}

			// The first sheet appends in reading order, while later sheets replace the row they
			// extended at its index.
			if(j==0) 
			{
				if (header) {
					data.addHeaderRow(row); 

				} else {
					data.addDataRow(row);
				}
			} 
			else 
			{
				if(indexInOutputData<nbrowsInData) {
					if (header) data.replaceHeaderRow(row,indexInOutputData-indexHeader);
					else data.replaceDataRow(row, indexInOutputData-indexHeader);
				}
			}

		}

	}

	/** Determine the number of rows that can be imported for each sheet 
	 * @param warnings all warning messages will be added to this list
	 * @param fileName name of the Excel file
	 * @return the total number of rows that can be imported for each sheet */
	private int getNumberOfImportableRows(Workbook workbook, List<String> warnings, String fileName) {
		// The first sheet sets the starting count. Empty later sheets are skipped, so they neither
		// lower nor raise the limit.
		int maxNbRows = getRowCount(workbook.getSheetAt(0));// number of rows to import
		int nbRows = maxNbRows;
		int sheetNumber=workbook.getNumberOfSheets();
		for(int k=1;k<sheetNumber;k++)//start from the next second sheet after the first one
		{
			Sheet currentSheet= workbook.getSheetAt(k);
			int nR=getRowCount(currentSheet);
			if(nR==0)
			{
				String warning=String.format(Translator.translate("IMPORT_XLS_WARNING_EMPTY_SHEET"),currentSheet.getSheetName(), fileName);
				warnings.add(warning);
				continue;
			}
			nbRows=Math.min(nbRows, nR);
			maxNbRows=Math.max(maxNbRows, nR);
		}

		if(sheetNumber>1) 
		{
			// Whenever there are two or more sheets, a warning says they are merged, even if they
			// all have the same size.
			String warning=String.format(Translator.translate("IMPORT_XLS_WARNING_MERGING_SHEETS"), fileName,""+ sheetNumber);
			warnings.add(warning);
		}

		if(nbRows<maxNbRows) {
			String warning=String.format(Translator.translate("IMPORT_XLS_WARNING_TRUNCARING"), ""+nbRows,""+ maxNbRows);
			warnings.add(warning);
		}

		if (!warnings.isEmpty()) 
			LOG.warn(StringUtils.join(warnings, "\n").replaceAll("<.*?>", ""));

		return nbRows;
	}

	/** Read and get the content of an Excel cell. Cell can be a body cell.
	 * @param row string representation of the row in which the cell is. */
	private void addCell(StringBuffer row, Cell cell) 
	{
		String cellString = "";
		if (cell!=null)
		{
			cellString=getString(cell,DATA_TYPE);
		}
		else
		{
			cellString="";
		}

		getDataToTransfert().addCell(row,cellString);
	}

	/** Read and get the content of an Excel cell. Cell can be a head cell.
	 * @param row string representation of the row in which the cell is. 
	 * The comment of this cell will appended to the end of this string with 
	 * comment separator as prefix (e.g. &lt;ZE&gt;This is a comment)*/
	private void addCellForHeader(StringBuffer row, Cell cell) 
	{
		StringBuffer cellHeaderbuf=new StringBuffer("");
		if (cell!=null)
		{
			cellHeaderbuf.append(getString(cell,DATA_TYPE));

			Comment cellComment= cell.getCellComment();
			if (cellComment!=null)
			{
				// A comment with no text adds empty info instead of failing.
				String info = (cellComment.getString()!=null) ? cellComment.getString().getString () : "";
				int length = info.length();
				// Only one trailing newline is removed. For example, "depth\n\n" becomes
				// "depth\n".
				if (info.endsWith ("\n"))
				{
					String message = "The comment for the cell in column "+cell.getColumnIndex()+" and row "+cell.getRowIndex() +" ends with a \"\n\" \n which will be removed for the import.";
					LOG.warn (message);
					info = info.substring(0, length-1);
				}
				getDataToTransfert().addInfoToCell(cellHeaderbuf, info);

			}

		}
		getDataToTransfert().addCell(row,cellHeaderbuf.toString());
	}

	/** Get a string representation of an Excel cell.
	 * @param cell an Excel cell 
	 * @param type is the cell a header cell (HEADER_TYPE)or not (DATA_TYPE)
	 * @return a string representation of the cell. For numeric cell, value is first 
	 * parsed as a double and then formated having at most 14 fraction digits.*/
	private String getString(Cell cell, int type)
	{
		String defaultCell="";
		// Only HEADER_TYPE turns a missing or blank cell into the "FREE" placeholder. DATA_TYPE
		// gives an empty string, and every call in this class uses DATA_TYPE.
		if(type==HEADER_TYPE)
		{
			defaultCell=DEFAULTCELL;
		}
		String cellString = "";
		if (cell!=null)
		{
			int typeCell=cell.getCellType();

			switch (typeCell)
			{
			case Cell.CELL_TYPE_NUMERIC:
				//Get the numeric value of a cell
				cellString=String.valueOf(cell.getNumericCellValue());
				// A number with a date format is written out as a date by getDate, not as a
				// number.
				boolean dateFormat=DateUtil.isCellDateFormatted(cell);
				if (dateFormat)
				{
					cellString=getDate(cell);
				}
				else //Format numeric value to have at most 14 fraction digits
				{
					// Up to 14 fraction digits, with no grouping. For example, 1234.5 gives
					// "1234.5" and 3.0 gives "3".
					cellString = numericCellFormatter_.format(cell.getNumericCellValue());					
					if(cellString.endsWith(".0"))					
						cellString=cellString.substring(0,cellString.length()-2);
				}

				break;
			case Cell.CELL_TYPE_STRING:
				cellString = cell.getStringCellValue().trim();
				break;

			// Gives the formula text without the leading "=", not its computed result.
			case Cell.CELL_TYPE_FORMULA:
				cellString=cell.getCellFormula();
				break;

			case Cell.CELL_TYPE_BLANK:
				cellString=defaultCell;
				break;		

			default:
				cellString=defaultCell;
				break;
			}
		}
		else
		{
			cellString=defaultCell;
		}
		return cellString;
	}

	/** Get the string representation of a date from an Excel cell*/
	private String getDate(Cell cell)
	{
		// Month abbreviations come from the default locale, so the output text depends on the
		// machine's locale.
		DateFormatSymbols dfs= new DateFormatSymbols();
		String[] months=dfs.getShortMonths();//get abbreviations of month names

		Calendar _calendar=Calendar.getInstance();
		// The Excel serial number is converted using the JVM default time zone before the fields
		// are read.
		_calendar.setTime(DateUtil.getJavaDate(cell.getNumericCellValue()));

		CellStyle cellStyle=cell.getCellStyle();
		short dataFormat=cellStyle.getDataFormat();

		int hours, minutes, seconds; 		   		
		// Hours, minutes and seconds are not zero-padded, so 9 hours and 5 minutes appear as
		// "9:5".
		hours=_calendar.get(Calendar.HOUR_OF_DAY);
		minutes=_calendar.get(Calendar.MINUTE);
		seconds=_calendar.get(Calendar.SECOND);

		String cellString="";
		switch (dataFormat)
		{
		// Writes month/day/two-digit year, with the month counted from 1 because Calendar months
		// start at 0.
		case 14 : 
			cellString = String.valueOf(_calendar.get(Calendar.YEAR));
			cellString=cellString.substring(2);
			cellString=(_calendar.get(Calendar.MONTH)+1)+"/"+_calendar.get(Calendar.DATE)+"/"+cellString;
			break;			
		// Writes day-month abbreviation-two-digit year.
		case 15 : 
			cellString = String.valueOf(_calendar.get(Calendar.YEAR));
			cellString=cellString.substring(2);
			cellString=_calendar.get(Calendar.DATE)+"-"+months[_calendar.get(Calendar.MONTH)]+"-"+cellString;
			break;	  						
		case 16 : 
			cellString = _calendar.get(Calendar.DATE)+"-"+months[_calendar.get(Calendar.MONTH)];
			break;	  						
		case 17 : 
			cellString = String.valueOf(_calendar.get(Calendar.YEAR));
			cellString=cellString.substring(2);
			cellString=months[_calendar.get(Calendar.MONTH)]+"-"+cellString;
			break; 
		// Uses a 12-hour clock. Hour 13 becomes 1 PM, hour 12 stays 12 PM, and hour 0 stays 0 AM.
		case 18 : 						
			String amPm=AM;
			if(hours >=12){
				if(hours >12) hours = hours - 12;
				amPm=PM;}
			cellString=cellString+" "+hours+":"+minutes+" "+amPm;
			break;	
		case 19 : 						
			String amPm2=AM;
			if(hours >=12){
				if(hours >12) hours = hours - 12;
				amPm2=PM;}
			cellString=cellString+" "+hours+":"+minutes+":"+seconds+" "+amPm2;
			break;	  
		// These time-only formats start with a leading space because cellString is still empty
		// here.
		case 20 : 
			cellString=cellString+" "+hours+":"+minutes;
			break;						
		case 21 : 
			cellString=cellString+" "+hours+":"+minutes+":"+seconds;
			break;			 
		case 22 : 
			cellString = String.valueOf(_calendar.get(Calendar.YEAR));
			cellString=cellString.substring(2);
			cellString=(_calendar.get(Calendar.MONTH)+1)+"/"+_calendar.get(Calendar.DATE)+"/"+cellString;
			cellString=cellString+" "+hours+":"+minutes;
			break;						
		// Any other date format writes the day, month abbreviation and two-digit year, followed by
		// the full time.
		default : 

			cellString = String.valueOf(_calendar.get(Calendar.YEAR));
			cellString=cellString.substring(2);
			cellString=_calendar.get(Calendar.DATE)+"-"+months[_calendar.get(Calendar.MONTH)]+"-"+cellString;
			cellString=cellString+" "+hours+":"+minutes+":"+seconds;

		}

		return cellString;
	}

}
