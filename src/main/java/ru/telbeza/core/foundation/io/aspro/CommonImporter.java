package ru.telbeza.core.foundation.io.aspro;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.io.GeoImporter;
import ru.telbeza.utils.Translator;

/**
 * The class implements the import of the common file and all the fields are detailled in the table below.
 * <table border=1>
 * <tr><th>Element</th><th>Subcategory</th><th>Columns</th><th>Origin</th></tr>
 * <tr><td> COMMON file </td><td> Common </td><td> MNEMO -> C1, TITLE -> VALUE, VALUE -> VALUES</td><td> .aspro file </td></tr>
 *  </table>
 * 
 * @see GeoImporter
 */

public class CommonImporter extends GeoImporter {


	/**
	 * Commons format type. Only one option available: <br>
	 * - .aspro
	 */
	public static final String COMMON_FORMAT = ".aspro";

	/**
	 * Label of the only columns.
	 */
	public static String COMMONS_LABEL[] = { Translator.translate("MNEMO"),
		Translator.translate("TITLE"), Translator.translate("VALUE"), 
		Translator.translate("CATEGORY"), Translator.translate("ORIGIN")  };

	/**
	 * Access to the log4j utility.
	 */
	private static final Logger LOGGER = Logger.getLogger(CommonImporter.class);

	/**
	 * Creates a new common importer incl. the raw data file to read.
	 * @param file    Common data file
	 * @see Translator
	 */
	public CommonImporter(File file) {
		super(file);
	}

	/**
	 * Loads the common file.
	 * @return Status of success 
	 * @see Status
	 */
	@Override
	public Status doImport(ProgressTracker tracker) {
		setTracker(tracker);
		getDataToTransfert().setFormat(COMMON_FORMAT);
		/* Reading the common file */
		File file = getFileToImport();
		String message = null;
		String fname;
		if (file == null) {
			message = "Common file doesn't exist ";
			LOGGER.error(message);
			return Status.fromErrorType(message, Status.RESOURCE_NOT_FOUND);
		}
		message = "Ok";
		/* Subfields of the reading */
		BufferedReader r = null;
		String line = null;
		StringTokenizer tk = null;
		int num = 0;
		/*
		 * Name of the data set extracted from the name of the file
		 * (without the format extension)
		 */
		fname = file.getName();
		// Assumes the name ends with the ".aspro" extension; the last six characters are cut
		// whatever they are, so "site.aspro" gives "site" and a name shorter than six characters
		// throws.
		fname = fname.substring(0, fname.length() - COMMON_FORMAT.length());
		getDataToTransfert().setFileName(fname);
		/* Buffer of reading */
		StringBuffer hrow = new StringBuffer();

		try { 
			r = new BufferedReader(new FileReader(file)); 
		} catch (FileNotFoundException e) { 
			message = "Common file doesn't exist or it is hidden: " + file.getAbsolutePath();
			LOGGER.error(message, e);
			return Status.fromErrorType(message, Status.RESOURCE_NOT_FOUND); 
		}

		/* Creation of the headers of the table */
		getDataToTransfert().addCell(hrow,COMMONS_LABEL[0]);
		getDataToTransfert().addCell(hrow,COMMONS_LABEL[1]);
		getDataToTransfert().addCell(hrow,COMMONS_LABEL[2]);
		getDataToTransfert().addCell(hrow,COMMONS_LABEL[3]);
		getDataToTransfert().addCell(hrow,COMMONS_LABEL[4]);
		getDataToTransfert().addHeaderRow(hrow);

		String commonLine = null;
		String tokens[] = null;

		/*Lecture de la ligne COMMON/*/
		try {
			while ((line = r.readLine()) != null) {
				// First pass: only the first line starting with "COMMON/" is used, and its
				// remaining text split on "/" gives the values assigned to the #C rows in order.
				if (line.startsWith("COMMON/")) {
					// Seven is the length of the "COMMON/" prefix.
					commonLine = ((line.substring(7,line.length())));
					tokens = commonLine.split("/");
					break;
				}
			}
			// The reader is closed here only on success; on an exception the method returns
			// without closing it.
			r.close();
		} catch (Exception e) {
			message = "Problems during the reading of file: " + file.getAbsolutePath();
			LOGGER.error(message, e);
			return Status.fromErrorType(message, Status.UNSPECIFIED_ERROR);
		}
		
		/* Loop for data */
		int index = 0;
		try {
			// The file is reopened for the second pass because the first pass may have stopped
			// partway at the COMMON line.
			r = new BufferedReader(new FileReader(file)); 
		} catch (FileNotFoundException e) { 
			message = "Common file doesn't exist or it is hidden: " + file.getAbsolutePath();
			LOGGER.error(message, e);
			return Status.fromErrorType(message, Status.RESOURCE_NOT_FOUND); 
		}
		try {
			while ((line = r.readLine()) != null) {
				// Each "#C<n>#title" line gives one data row; the text after "#" and the leading
				// "C" must parse as an int or the whole import fails as a read error.
				if (line.startsWith("#C")) {
					StringBuffer row = new StringBuffer();
					tk = new StringTokenizer(line, "#");
					num = Integer.parseInt(tk.nextToken().substring(1));
					String common = ("" + "C" + num);
					String title;
					// A "#C" line with no title after the number is labelled "FREE".
					if (tk.hasMoreTokens()){
						title = (tk.nextToken().trim());
					} else {
						title = ("FREE");
					}
					
					getDataToTransfert().addCell(row, common);
					getDataToTransfert().addCell(row, title);
					// Values are matched to "#C" lines by position, not by the number n; extra
					// "#C" lines, or a file with no COMMON line, get a blank value.
					if (tokens != null && index < tokens.length) {
						getDataToTransfert().addCell(row, tokens[index]);
					} else {
						getDataToTransfert().addCell(row, " ");
					}
					// The CATEGORY and ORIGIN columns are always filled with a blank.
					getDataToTransfert().addCell(row, " ");
					getDataToTransfert().addCell(row, " ");
					getDataToTransfert().addDataRow(row);
					
					index++;
				}
			}
			// Fin de la lecture du fichier .ASPRO
			r.close();
		} catch (Exception e) {
			message = "Problems during the reading of file: " + file.getAbsolutePath();
			LOGGER.error(message, e);
			return Status.fromErrorType(message, Status.UNSPECIFIED_ERROR);
		}
		return Status.fromSuccess();
	}

	@Override
	public Status readSamples(File file, StringBuffer samples, int fromRow, int toRow){
		// Not supported for this format; callers receive null.
		return null;
	}

	@Override
	public int getRowCount(File file) {
		return 0;
	}
}
