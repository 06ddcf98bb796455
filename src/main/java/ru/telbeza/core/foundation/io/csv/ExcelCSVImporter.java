/*
 * Reads delimited text files into the shared DataTransfer held by the GeoImporter base.
 * readSamples copies a range of raw lines for preview, and the sample-line methods split the first
 * preview line with the current delimiter. doImport parses the whole file into header rows and
 * data rows. It guesses the delimiter from the first non-empty line, using a semicolon when that
 * splits the line and a comma otherwise. The row count walks the file once and is cached in
 * nbrows_.
 */
package ru.telbeza.core.foundation.io.csv;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.io.GeoImporter;
import ru.telbeza.utils.Translator;

/**
 * This class is reponsible to import data from a CSV file.
 * 
 * 
 */

public class ExcelCSVImporter extends GeoImporter {
	public final static String CSV_FORMAT = ".csv";
	private final static Logger LOG = Logger.getLogger(ExcelCSVImporter.class);
  /**
    * Characters that divide consecutive cells of a row.
    */
   private String cellDelimiter_ = ";";
   /**
    * Candidate delimiters in order of preference; doImport tests only the first and falls back to
    * the second.
    */
   private String[] delimiters_ = {";",","};
   /**
    * A value of -1 marks the row count as not yet computed; see getRowCount.
    */
   private int nbrows_ = -1;
   
   /**
    * Creates an importer for the given file.
    * @param file file
    */
   public ExcelCSVImporter(File file) {
      super(file);
      setFormat(CSV_FORMAT);
   }
   
  @Override
   public Status readSamples(File file, StringBuffer samples, int from, int to) {
      BufferedReader 	r = null;
      String message = "Ok";
      
      try {
         r = new BufferedReader(new FileReader(file));
      } catch (FileNotFoundException e) {
         LOG.error("Impossible to find the file "+ file.getAbsolutePath(), e);
         return Status.fromError(Translator.translate("IMPOSSIBLE_TO_FIND_THE_FILE") + " " + file.getAbsolutePath());
      }
      
      
      
      try {
         String line = null;
         int lineCount = 0;
         while ((line = r.readLine()) != null) {
            // Bounds are inclusive and counted from zero over all lines, empty ones included, so
            // from 0 and to 2 keeps the first three lines.
            if (lineCount >= from && lineCount <= to) {
               samples.append(line);
               samples.append(getDataToTransfert().rowSeparator_);
            }
            lineCount++;
         }
   		return Status.fromSuccess();
      } catch (IOException e) {
         message = Translator.translate("IMPOSSIBLE_TO_READ_THE_FILE") + " " + file.getAbsolutePath();
         LOG.error(message, e);
         return Status.fromError(message);
      
      } finally {
         try {
            r.close();
         } catch (IOException e) {}
      }
   }

   @Override
   public int getSampleFirstLineSize() {
      return super.getSampleFirstLineSizeFromSeparator(cellDelimiter_);
   }

   @Override
   public String[] getSampleFirstLineHeaders() {
      return super.getSampleFirstLineHeadersFromSeparator(cellDelimiter_);
   }

   @Override
   public String[] getSampleFirstLineTitles() {
      return getSampleFirstLineTitlesFromSeparator(cellDelimiter_);
   }

   
   /**
    * Open the text file, export data in the dataToTransfert_ object. Export like this :
    * Divide data into lines/rows and put them in the data structure.
    * .
    * @param tracker tracker
    */
  @Override
   public Status doImport(ProgressTracker tracker) {

	   setTracker(tracker);
	   // The data object is cleared first so that rows from an earlier import do not mix with this
	   // file's rows.
	   getDataToTransfert().reset();
	   getDataToTransfert().setFormat(CSV_FORMAT);
	   File file = getFileToImport();
	   String message = "Not known problem"; 
      BufferedReader    r = null;
      try {
         r = new BufferedReader(new FileReader(file));
      } catch (FileNotFoundException e) {
         return Status.fromErrorType("file not found " + file.getAbsolutePath(), Status.RESOURCE_NOT_FOUND);
      }
      String fname = file.getName();
      // Drops the last four characters, the length of .csv, so points.csv is stored as points; the
      // name is assumed to end with that suffix.
      fname = fname.substring(0, fname.length() - CSV_FORMAT.length());
      getDataToTransfert().setFileName(fname);
      StringBuffer      row = null;
      // Counts non-empty lines, the same lines that advance lineCount below, so the clamp on
      // toData matches the numbering used while parsing.
      int nbrows        = getRowCount(file);
      String line       = null;
      int               lineCount = 0;
      
      
      int fromHeader = getDataToTransfert().getHeaderFrom();
      int toHeader = getDataToTransfert().getHeaderTo();
      int fromData = getDataToTransfert().getDataFrom();
      int toData = getDataToTransfert().getDataTo();
      // A data end of -1 means up to the end, so with 5 non-empty lines toData becomes 4. A row
      // count of 0 after a read failure gives toData of -1, so no data rows are added.
      if (toData == -1 || toData >= nbrows) {
    	  toData = nbrows - 1;
      }
      try {
         while ((line = r.readLine()) != null) {
        	 // Empty lines are skipped without advancing lineCount, so the header and data ranges
        	 // index non-empty lines only.
        	 if (line.length() > 0) {
        		 if (lineCount == 0) {
        			 // guess the cell delimiter from the first non-empty line
        			 String[] vars = line.split(delimiters_[0]);
        			 // A line such as a,b has only one part when split on a semicolon, so the
        			 // comma is chosen.
        			 if (vars != null && vars.length > 1) {
        				 this.setCellDelimiter(this.delimiters_[0]);	 
        			 } else {
        				 this.setCellDelimiter(this.delimiters_[1]); 
        			 }
        			 
        		 }
        		 // The header range is tested before the data range, so a line that falls in both
        		 // becomes a header row.
        		 if (lineCount >= fromHeader && lineCount <= toHeader) {
        			 if (line.charAt(0) == '#') {
        				 line = line.substring(1);
        			 }
        			 StringBuffer hrow = new StringBuffer();
        			 if (cellDelimiter_ != null) {
        				 String[] parts = line.split(cellDelimiter_);
        				 StringBuffer cellBuf;
        				 String cell;
        				 int ind;
        				 cellBuf = new StringBuffer();
        			 
            			 for (String part : parts) {
            				 // Text after the comment separator is not part of the cell value; it
            				 // is attached to the cell as extra information through addInfoToCell.
            				 ind = part.indexOf(getDataToTransfert().commentSeparator_);
            				 cellBuf = new StringBuffer();
            				 cell = ind < 0 ? part : part.substring(0, ind);
            				 cellBuf.append(cell);
            				 if (ind >= 0) {
            					 getDataToTransfert().addInfoToCell(cellBuf, part.substring(ind + 1));	
            				 }
            				 getDataToTransfert().addCell(hrow, cellBuf.toString());
            			 }	 
        			 } 
        			 else {
        				 hrow.append(line);	 
        			 }        			 
        			 getDataToTransfert().addHeaderRow(hrow);
        		 } else if (lineCount >= fromData && lineCount <= toData) { // a data line
        			 row = new StringBuffer();
        			 if (cellDelimiter_ != null) {
        				 // String.split drops trailing empty strings, so x;y; yields two cells,
        				 // which matches the trailing delimiter the exporter writes.
        				 String[] parts = line.split(cellDelimiter_);
        				 row = new StringBuffer();
            			 for (String part : parts) {
            				 getDataToTransfert().addCell(row, part);
            			 }		 
        			 }
        			 else {
        				 row.append(line);	
        			 }
        			 getDataToTransfert().addDataRow(row);
        		 } 
        		 
        		 lineCount++;
        	 }
         }
         return Status.fromSuccess();
      } catch (IOException e) {
         message = Translator.translate("IMPOSSIBLE_TO_READ_THE_FILE") + " " + file.getAbsolutePath();
         LOG.error(message, e);
         return Status.fromErrorType(message, Status.IO_ERROR);
      } finally {
         if (r != null) {
            try {
				r.close();
			} catch (IOException e) {
				message = Translator.translate("IMPOSSIBLE_TO_CLOSE_THE_FILE") + " " + file.getAbsolutePath();
		         LOG.error(message, e);
		         // Returning from finally replaces the status from the try block, so a close
		         // failure reports an error even after a complete read.
		         return Status.fromErrorType(message, Status.IO_ERROR);
			}
         }
      }
   }
   
   /**
    * To determine the cells in each line.
    * @param delimiter , or ;
    */
   public void setCellDelimiter(String delimiter) {
	   this.cellDelimiter_ = delimiter;
   }
   
   @Override 
   public int getRowCount(File file) {
	   // The count is computed once per instance and reused on later calls, whatever file is
	   // passed then.
	   if (this.nbrows_ != -1) {
		   return nbrows_;
	   }
	   nbrows_ = computeRowCount(file);
	   return nbrows_;
   }
   
   private int computeRowCount(File file) {
	   int nbrows = 0;
	   String line = null;
	   String message = null;
	   
	   if (file == null) {
		   // With no file given, the data object's stored file name is used as the path.
		   file = new File(getDataToTransfert().getFileName());
	   }
	   BufferedReader r = null;
	   try {
		   r = new BufferedReader(new FileReader(file));
	   } catch (FileNotFoundException e) {
		   message = Translator.translate("IMPOSSIBLE_TO_READ_THE_FILE") + " " + file.getAbsolutePath();
		   LOG.error(message, e);
		   // Open and read failures are logged and reported as zero rows rather than as an error.
		   return 0;
	   }
	   try {
		   while ((line = r.readLine()) != null) {
			   if (line.length() > 0) {
				   nbrows++;
			   }
		   }
	   } catch (IOException e) {
		   message = Translator.translate("IMPOSSIBLE_TO_READ_THE_FILE") + " " + file.getAbsolutePath();
		   LOG.error(message, e);
		   return 0;
	   } 
	   finally {
		   if (r != null) {
			   try {
				   r.close();
			   } catch (IOException e) {}
		   }
	   }
	   return nbrows;
   }
}
