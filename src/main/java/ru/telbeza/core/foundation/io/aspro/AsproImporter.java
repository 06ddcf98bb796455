/*
 * Reads an aspro text file line by line into the shared data-transfer structure. Lines starting
 * with "#C" are skipped, other "#" lines become column headers, "COMMON" lines and empty lines are
 * ignored, and all remaining lines are split on "/" into data rows. Register 1, the first cell of
 * each row, must be non-empty and unique. Any rejection closes the reader and returns an error
 * Status instead of throwing, and headers are added only after the whole file is read.
 */
package ru.telbeza.core.foundation.io.aspro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.io.GeoImporter;
import ru.telbeza.utils.Translator;

public class AsproImporter extends GeoImporter {
	public static final String ASPRO_FORMAT   = ".aspro";
	private static final  Logger logger = Logger.getLogger(AsproImporter.class);
	/**
	 * Counts register-1 values whose blanks were replaced. It is never reset, so it accumulates
	 * over imports on the same instance.
	 */
	private int nbBlankReg_ = 0;
	private String stringChangeBlank_ = "";
	

	public AsproImporter(final File file) {
		super(file);
		
	}

	@Override
	public Status doImport(ProgressTracker tracker) {
		setTracker(tracker);
		File file = getFileToImport();
		HashMap<String,String> reg1val  = new HashMap<String,String>();
		String message = "Not known Problem";
		String line = null;
		// The transfer data is cleared before each import, so a failed import leaves partial rows
		// from this file only.
		getDataToTransfert().reset();
		getDataToTransfert().setFormat(AsproImporter.ASPRO_FORMAT);		
		StringBuffer row = null;
		int regCptr;
		String fname = file.getName();
		// The file name without its last extension becomes the data name: "wells.aspro" gives
		// "wells", while ".aspro" keeps its whole name because the dot is at index 0.
		int index = fname.lastIndexOf('.');
		if (index > 0) {
			fname =  fname.substring(0, index);
		}
		getDataToTransfert().setFileName(fname);
		StringBuffer hrow  = new StringBuffer();
		BufferedReader r =  null;
		try {
            r = new BufferedReader(new FileReader
                                          (file));
		} catch (FileNotFoundException e) {
			message = Translator.translate("FILE_NOT_EXIST_OR_IT_IS_HIDE")
					+ " :" + file.getAbsolutePath();
			logger.error(message,e);
			return Status.fromErrorType(message, Status.RESOURCE_NOT_FOUND);
		}		
		try {
		    while ((line = r.readLine()) != null) {
		    	/*
		    	 * Comment lines are skipped
		    	 */
		    	if (line.startsWith("#C")){
		    		continue;
		    	}
		    	/*
		    	 * Analyzing if the line is a header
		    	 */
		    	if (line.startsWith("#"))
		    	{
	    			// A header "#3#Depth#" splits into "", "3" and "Depth", so the title is
	    			// "Depth" and the info becomes "R3". A header "#3#" has no title token and
	    			// gets "FREE". A non-numeric column number throws and ends in the generic read
	    			// error below.
	    			String[] tokens = line.split("#");
	    			String tit;
	    			/*
	    			 * Getting the title of the column
	    			 */
	    			if (tokens.length > 2)
	    			   tit = tokens[2].trim();
	    			else
	    				tit = "FREE";
	    			/*
	    			 * Getting number of the columns    				
	    			 */
	    			int num = Integer.parseInt(tokens[1]);
    				StringBuffer cellBuf = new StringBuffer();
		    		cellBuf.append(tit);
    				/*
    				 * Transforming column number in line
    				 */
		    		getDataToTransfert().addInfoToCell(cellBuf, "R"+num);
				    getDataToTransfert().addCell(hrow, cellBuf.toString());
				    continue;
		    	}
		    	/*
		    	 * analyzing if this line is a data line
		    	 */
		    	if (line.startsWith("COMMON") ||
		    		line.length()==0){
		    		continue;
		    	}
		    	
		    	// split drops trailing empty tokens, so "A/1.5//" yields two cells, and a line of
		    	// only slashes yields none and adds no row.
		    	String[] tokens = line.split("/");
		    	row = new StringBuffer();
		    	regCptr = 0;
    			for (int i = 0; i < tokens.length; i++) {
    				String value = tokens[i].trim();
    				// regCptr is incremented only after the first token, so the register-1 checks
    				// run once per line; later cells are stored unchanged apart from trimming.
    				if (regCptr == 0){
    					if (value.length() == 0){
    						try {
								r.close();
							} catch (IOException e) {
								message = Translator.translate("IMPOSSIBLE_TO_CLOSE_BUFFER_FOR_FILE") + " :" + file.getAbsolutePath();
								logger.error(message,e);
								return Status.fromErrorType(message, Status.IO_ERROR);
							}
    						message =  Translator.translate("REGISTER_1_IS_EMPTY") + ": " + value + Translator.translate("FOR_FILE")
    								+ " : " + file.getAbsolutePath();
    		                logger.error(message);    						
    		                return Status.fromErrorType(message, Status.UNSPECIFIED_ERROR);   						
    					}
    					/*
    					 * Blank characters in register 1 are replaced by stringChangeBlank_,
    					 * or rejected when no replacement string is set
    					 */
    					if (value.indexOf(" ") >= 0) {
    						if (stringChangeBlank_.equals("")) {
        						try {
    								r.close();
    							} catch (IOException e) {
    								message = Translator.translate("IMPOSSIBLE_TO_CLOSE_BUFFER_FOR_FILE") + " :" + file.getAbsolutePath();
    								logger.error(message,e);
    								return Status.fromErrorType(message, Status.IO_ERROR);
    							}
        						message =  Translator.translate("REGISTER_1_CONTAINS_A_BLANK_CHARACTER") + ": " + value + Translator.translate("FOR_FILE")
        								+ " : " + file.getAbsolutePath();
     						    logger.error(message);    						
        						return Status.fromErrorType(message, Status.UNSPECIFIED_ERROR);   						
    						}
							// With the replacement "_", "A 1" is stored as "A_1" and counted in
							// nbBlankReg_.
							value = value.replace(" ", stringChangeBlank_);
							nbBlankReg_++;
    					}
    					regCptr++;
    					/*
    					 * Verifying that register 1 is unique
    					 */
    					if (reg1val.containsKey(value)) {
    						try {
								r.close();
							} catch (IOException e) {
								message = Translator.translate("IMPOSSIBLE_TO_CLOSE_BUFFER_FOR_FILE") + " :" + file.getAbsolutePath();
								logger.error(message,e);
								return Status.fromErrorType(message, Status.IO_ERROR);
							}
    						message =  Translator.translate("REGISTER1_ALREADY_EXISTS") + ": " + value + Translator.translate("FOR_FILE")
    								+ " : " + file.getAbsolutePath();
    		                logger.error(message);    						
    		                return Status.fromErrorType(message, Status.UNSPECIFIED_ERROR);
    					}    					
    				}
    				getDataToTransfert().addCell(row, value);
    			}
    			/*
    			 * updating data structure
    			 */
    			if (tokens.length > 0) {
        			// The key is recomputed the same way as the checked value (trim, then blank
        			// replacement), so later lines are compared against the same form.
        			String firsreg = tokens[0].trim().replace(" ", stringChangeBlank_);
        			reg1val.put(firsreg, firsreg);
    			    getDataToTransfert().addDataRow(row);
    			}
		    }
		    /*
		     * Updating header
		     */
		    getDataToTransfert().addHeaderRow(hrow);
		    r.close();
		    message = "Ok";
			return Status.fromSuccess();
		} catch (Exception ex) {
			// Any runtime failure, such as a bad column number, is turned into UNSPECIFIED_ERROR
			// after the reader is closed; if the close itself fails, IO_ERROR is reported instead.
			if (r != null) {
				try {
					r.close();
				} catch (IOException e) {
					message = Translator.translate("IMPOSSIBLE_TO_CLOSE_BUFFER_FOR_FILE") + " :" + file.getAbsolutePath();
					logger.error(message,e);
					return Status.fromErrorType(message, Status.IO_ERROR);
				}
			}
			message = Translator.translate("PROBLEMS_DURING_THE_READING_OF_FILE") +  " :" + file.getAbsolutePath();
			logger.error(message);    						
			return Status.fromErrorType(message, Status.UNSPECIFIED_ERROR);
		}
	}
	
	/**
	 * This overload takes a message and is not Object.finalize. "Ok" sets progress to 100,
	 * anything else is reported to the tracker as a failure, and nothing happens without a
	 * tracker.
	 */
	public void finalize(String message) {
		if (this.getTracker() != null) {
			if (message.equals("Ok")) {
			    this.getTracker().setProgress(Translator.translate("IMPORT_DONE"), 100);
			}
			else {
				this.getTracker().setFailure(message);
			}
		}
	}
	
	public int getNbBlankRegisters() {
		return nbBlankReg_;
	}

	public void setStringChangeBlank(String stringChangeBlank) {
		stringChangeBlank_  = stringChangeBlank;
	}
	
	public String getStringChangeBlank() {
		return stringChangeBlank_;
	}
	

	@Override
	public Status readSamples(File file, StringBuffer samples, int from, int to) {
		return null;
	}

	@Override
	public int getRowCount(File file) {
		return 0;
	}
	
	
}
