/*
 * Turns the cells of an XSSF (.xlsx) workbook into "/"-terminated text, one line per row.
 * getString renders one cell: trimmed strings, formula source text, numbers without a trailing
 * ".0", dates through getDate, and the caller's default for booleans, blanks and any other type.
 * createDataFromOneSheet reads only the first sheet. createDataFromManySheet puts row i of every
 * sheet, in sheet order, on line i.
 */
package ru.telbeza.planner.io;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelXLSXAction {

	private static String getString(XSSFCell cell, String defaultCell)
	{
		String cellString = "";
		if (cell != null)
		{
			
			int typeCell = cell.getCellType();
			switch (typeCell)
			{
				case XSSFCell.CELL_TYPE_STRING :
					cellString = cell.getStringCellValue().trim();
					break;
				
				case XSSFCell.CELL_TYPE_FORMULA :
					// This is the formula source, for example "A1+B1", not its result.
					cellString = cell.getCellFormula();
					break;

				case XSSFCell.CELL_TYPE_NUMERIC :
					
					cellString = String.valueOf(cell.getNumericCellValue());
					boolean dateFormat = DateUtil.isCellDateFormatted(cell); 						
					if (dateFormat)
						cellString = getDate(cell);
					
					// A whole number such as 7.0 prints as "7"; a fraction such as 7.25 is kept.
					if (cellString.endsWith(".0"))
						cellString = cellString.substring(0, cellString.length()-2);
					
					break;
				case XSSFCell.CELL_TYPE_BOOLEAN :	
					// Both public methods pass " " as the default, so boolean cells become one
					// space.
					cellString = defaultCell;
					break;
				case XSSFCell.CELL_TYPE_BLANK :	
					cellString = defaultCell;
					break;
					
				default :
					cellString = defaultCell;
					break;
			}
		}
		else
			cellString = defaultCell;
		
		return cellString;	
	}
	
	private static String getDate(XSSFCell cell)
	{
		DateFormatSymbols dfs = new DateFormatSymbols();
		String months[] = dfs.getShortMonths();
		Calendar _calendar = Calendar.getInstance(); 
		// DateUtil turns the Excel serial day number into a Date. Fields are read in the default
		// time zone, and month names come from the default locale.
		_calendar.setTime(DateUtil.getJavaDate(cell.getNumericCellValue()));
		XSSFCellStyle cellStyle = cell.getCellStyle();
	
		short dataFormat = cellStyle.getDataFormat();
		
		int hours = _calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = _calendar.get(Calendar.MINUTE);
		int seconds = _calendar.get(Calendar.SECOND);
		String cellString = "";
		// The style's format index picks the layout, and indexes not listed use default. Numbers
		// are not padded, so 8:03:07 prints as "8:3:7". The time-only results begin with a space.
		switch (dataFormat)
		{
		   //[$-409]h:mm AM/PM;@
		   //11:50 PM
		   case 18 :
		   		String tmz = "AM";
		   		// Hour 15 becomes "3" PM, and hour 12 is kept as "12" PM.
		   		if (hours >= 12)
		   		{
		   			if (hours > 12)
		   				hours = hours - 12;
		   			tmz= "PM";
				}
		   		cellString = cellString + " " + hours + ":" + minutes + " " + tmz;
		   		break;
		   		
		   	//[$-409]h:mm:ss AM/PM;@
		   	//11:50:46 PM
		   case 19 :
		   		String tmz1 = "AM";
		   		if (hours >= 12)
		   		{
		   			if (hours > 12)
		   				hours = hours - 12;
		   			tmz1= "PM";
				}
		   		cellString = cellString + " " + hours + ":" + minutes + ":" + seconds + " " + tmz1;
		   		break;
		   	//hh:mm
		   case 20 :
		   		cellString = cellString + " " + hours + ":" + minutes;
		   		break;
			//hh:mm:ss
		   case 21 :	
		   		cellString = cellString + " " + hours + ":" + minutes + ":" + seconds;
		   		break;
	   		        		
		   //d-mmm
		   case 16 :
		        cellString = _calendar.get(Calendar.DAY_OF_MONTH) + "-" + months[_calendar.get(Calendar.MONTH)];
		        break;
		        
		   //mmm-yy
		   case 17 :
			    // The year string is cut to its last two digits, so 2019 gives "19".
			    cellString = String.valueOf(_calendar.get(Calendar.YEAR)).substring(2);
			    cellString = months[_calendar.get(Calendar.MONTH)] + "-" + cellString;
		        break;
		   //mm/dd/yy   
		   case 14 :
				cellString = String.valueOf(_calendar.get(Calendar.YEAR)).substring(2);
				// 1 is added because Calendar.MONTH counts from 0; January prints as 1.
				cellString = (_calendar.get(Calendar.MONTH)+1) + "/" + _calendar.get(Calendar.DAY_OF_MONTH) + "/" + cellString;
			    break;
			 
		   //dd-mmm-yy   
		   case 15 :
			    cellString = String.valueOf(_calendar.get(Calendar.YEAR)).substring(2);
			    cellString = _calendar.get(Calendar.DAY_OF_MONTH) + "-" + months[_calendar.get(Calendar.MONTH)] + "-" + cellString;
				break;
		  
		   	//m/d/yy h:mm
		   case 22 :
		   		cellString = String.valueOf(_calendar.get(Calendar.YEAR)).substring(2);
		   		cellString = (_calendar.get(Calendar.MONTH)+1) + "/" + _calendar.get(Calendar.DAY_OF_MONTH) + "/" + cellString;
			    cellString = cellString + " " + hours + ":" + minutes;
			    break;
		   	default :
		   		//14-Apr-04 14:20:20
		   		cellString = String.valueOf(_calendar.get(Calendar.YEAR)).substring(2);
			    cellString = _calendar.get(Calendar.DAY_OF_MONTH) + "-" + months[_calendar.get(Calendar.MONTH)] + "-" + cellString;
		   		cellString = cellString + " " + hours + ":" + minutes + ":" + seconds;
		   		break;
		}
		
		return cellString;	
	}
	
	/**
	 * Each output line joins row i of every sheet, in sheet order. The number of lines comes from
	 * the first sheet's last row index. Any exception stops the loop and returns what has been
	 * built so far.
	 */
	public static StringBuffer createDataFromManySheet(XSSFWorkbook workbook)
	{
		StringBuffer line = new StringBuffer();
		
		try
		{
			int nbCol = 0;
			
			String cellString = "";
			
			//in this first sheet are the profiles
			int sheetCount = workbook.getNumberOfSheets();
			
			
			XSSFSheet firstSheet = workbook.getSheetAt(0); 
			
			XSSFRow profilRow = null;
			XSSFCell cell = null;
			XSSFSheet sheet = null;
			// An empty first sheet leaves the count at 0 and gives an empty buffer. Otherwise the
			// 0-based last row index plus 1 sets the number of lines for all sheets.
			int nbProfiles = firstSheet.getPhysicalNumberOfRows(); //height
			if (nbProfiles > 0)
				nbProfiles = firstSheet.getLastRowNum() + 1;
			//the rows
			for (int i=0;i<nbProfiles;i++)
			{
				//Iterates through the others sheets
				for (int j=0;j<sheetCount; j++)
				{
					sheet = workbook.getSheetAt(j);
					profilRow = sheet.getRow(i);
					// A sheet missing row i adds nothing to this line, so the columns of the
					// sheets after it shift.
					if (profilRow == null)
						continue;
					
					// getLastCellNum is one past the last index, so each cell up to it is read,
					// with gaps printed as " ".
					nbCol = profilRow.getLastCellNum();  //width
					
					//the cols
					for (int k=0;k<nbCol;k++)
					{
						short ind = (short) k;
						cell = profilRow.getCell(ind);
						cellString = getString(cell," ");
						line.append(cellString + "/");
					}
				}
			
				// Every i ends a line, even when no sheet had that row.
				line.append("\n");
			}
		}
	    catch (Exception ex)
        {
			
        }
		
		return line;
	}
	public static StringBuffer createDataFromOneSheet(XSSFWorkbook workbook)
	{
		
		StringBuffer line = new StringBuffer();
		
		try 
		{
			
			XSSFSheet firstSheet = workbook.getSheetAt(0); // first sheet
			if (firstSheet == null)
				return null;
			
			XSSFRow profilRow = null;
			XSSFCell cell = null;
			int nbProfiles = firstSheet.getPhysicalNumberOfRows(); //height
			// No rows, no sheet (through this check or the catch) and any exception all return
			// null.
			if (nbProfiles == 0)
				return null;		
			
			nbProfiles = firstSheet.getLastRowNum() + 1; //height
			int nbCol = 0;
			String cellString = "";
			
			//the rows
			for (int i=0;i<nbProfiles;i++)		
			{
				profilRow = firstSheet.getRow(i);
				// A missing row adds no line at all, so line numbers can drift from row numbers.
				if (profilRow == null)
				 continue;
				nbCol = profilRow.getLastCellNum();  //width
				
				//the cols
				for (int k=0;k<nbCol;k++)
				{
					short ind = (short) k;
					cell = profilRow.getCell(ind);
					cellString = getString(cell," ");
					line.append(cellString + "/");
				}
							
				line.append("\n");
			}
		}
		catch (Exception ex)
		{

			return null;
		}			
		return line;
	}
}
