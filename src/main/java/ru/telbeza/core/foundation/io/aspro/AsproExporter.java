package ru.telbeza.core.foundation.io.aspro;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.io.DataTransfer;
import ru.telbeza.core.foundation.io.GeoExporter;
import ru.telbeza.utils.Translator;

/**
 * Export aspro type data
 * 
 * The aspro file is composed as followed : 
 * the columns titles are written first followed by the row values of data
 * table.
 * format of a column title 
 * ------------------------------------------------------------------------
 * #<numCol>#<colTitle>#
 * numCol : column number in the data table (leading "R" removed)
 * colTitle : Title of the column
 * ------------------------------------------------------------------------
 * number of titles , -> length of a row 
 * format of a row values
 * ------------------------------------------------------------------------
 * <rowvalues1>/<rowvalues2>/.
 * ------------------------------------------------------------------------
 * number of lines -> Number of rows in the data
 * 
 */



public class AsproExporter implements GeoExporter {
	private DataTransfer _data;
	private String cellDelimiter_ = "/";
	public AsproExporter(final DataTransfer data) {
       _data = data;

	}
	
	@Override
	public Status doExport(ProgressTracker tracker) {
		String message = "Ok";
		BufferedWriter bufwr = null;
		try {
			bufwr = new BufferedWriter(new FileWriter(_data.getFileName()));
			
		} catch (IOException e) {
			message = Translator.translate("CANNOT_CREATE_ASPRO_FILE") + ":"
					+ _data.getFileName();
			return Status.fromErrorType(message, Status.IO_ERROR);
		}
		if (tracker != null) {
			// The same progress message is sent again by the inner doExport.
			tracker.setProgress(Translator.translate("EXPORTING_STARTED") + " ...",10);
		}
		Status st = doExport(tracker, bufwr);
		if (st.hasFailed()){
			return st;
		}
		try {
			bufwr.close();
		} catch (IOException e) {
			return Status.fromErrorType(Translator.translate("CANNOT_CLONE_ASPRO_FILE") + ":"
					+ _data.getFileName(), Status.IO_ERROR);
			
		}
		if (tracker != null) {
			tracker.setProgress(Translator.translate("EXPORTING_SUCCESSFULLY_DONE"), 100);
		}
		return Status.fromSuccess();
	}
	
	@Override
	public Status doExport(ProgressTracker tracker, Writer bufwr) {
		if (tracker != null) {
			tracker.setProgress(Translator.translate("EXPORTING_STARTED") + " ...",10);
		}
		try {
			/*
			 * Writing titles first
			 */
			String[] titles = _data.getTitlesArray();
			String[] subtitles = _data.getInfoArray();
			int ind;
			String subt;
			if (titles == null) {
				return Status.fromErrorType(Translator.translate("CANNOT_WRITE_IN_ASPRO_FILE") + ":",Status.IO_ERROR);

			}
			for (int i = 0; i < titles.length; i++) {
				/*
				 * Supprimer le "R" au début
				 */
				ind = subtitles[i].indexOf(_data.commentSeparator_);
				subt = subtitles[i];
				if (ind >= 0) {
	                 subt = subtitles[i].substring(0, ind);                          
				}
				if (subt.startsWith("R")) {
					subt = subt.substring(1);
				}
				// For example, the subtitle "R3" with the title "Depth" gives "#3#Depth#".
				String line = "#" + subt + "#" + titles[i] + "#" +"\n";
				bufwr.write(line);
			}
			/*
			 * Writing data
			 */
			int nbRows = _data.getDataRowSize();
			String[] rows = _data.getDataRows();
			int nbcols = 0;
			for (int i = 0; i < nbRows; i++) {
				String row = rows[i];
				String[] cells = _data.getDataCells(row);
				StringBuffer newRow = new StringBuffer();
				// The column count is the row's cell count; a null cell is written as an empty value.
				nbcols = cells.length;
				for (int j = 0; j < nbcols; j++) {
					String value = j < cells.length && cells[j] != null ? cells[j]: "";
					// Each cell is followed by the delimiter, for example "a/b/" for two cells.
					newRow.append(value + cellDelimiter_);
				}
				newRow.append(_data.rowSeparator_);
				bufwr.write(newRow.toString());
			}

		} catch (IOException e) {
			return Status.fromErrorType(Translator.translate("CANNOT_WRITE_IN_ASPRO_FILE") + ":"
					+ _data.getFileName(),Status.IO_ERROR);
		}
		if (tracker != null) {
			tracker.setProgress(Translator.translate("EXPORTING_SUCCESSFULLY_DONE"),100);
		}
		return Status.fromSuccess();
	}

	@Override
	public void setData(DataTransfer data) {
		_data = data;
		
	}

	@Override
	public DataTransfer getData() {
		return _data;
	}

}
