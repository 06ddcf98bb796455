/*
 * Writes the rows of a DataTransfer in the aspro COMMON layout. Each row's first two cells become
 * a "#a#b#" header line ended by the data's row separator, and each row's third cell is gathered
 * into one final line starting with "COMMON/". doExport(tracker) opens a file at the data's file
 * name, delegates to the Writer overload and closes the file; the Writer overload only writes and
 * leaves closing to its caller.
 */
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
 * one header line for each data row
 * ------------------------------------------------------------------------
 * #<numCol>#<labelCol>#
 * numCol : first cell of the data row
 * labelCol : second cell of the data row
 * ------------------------------------------------------------------------
 * followed by a single line with the third cell of every data row
 * ------------------------------------------------------------------------
 * COMMON/<value1>/<value2>/.
 * ------------------------------------------------------------------------
 */



public class CommonExporter implements GeoExporter {
	private DataTransfer _data;
	/**
	 * Also terminates every value, so the COMMON line ends with a trailing slash.
	 */
	private String cellDelimiter_ = "/";
	public CommonExporter(final DataTransfer data) {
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
			 * Writing data
			 */
			int nbRows = _data.getDataRowSize();
			String[] rows = _data.getDataRows();
			// The COMMON line is built while the headers are written and is emitted last, without
			// a row separator. With no rows, the output is just "COMMON/".
			StringBuffer valueRow = new StringBuffer();
			valueRow.append("COMMON/");

			for (int i = 0; i < nbRows; i++) {
				String row = rows[i];
				// Each row needs at least three cells. Rows (3,Depth,12.5) and (4,Temp,8) give
				// "#3#Depth#", "#4#Temp#" and "COMMON/12.5/8/". A shorter row throws an index
				// exception, which is not caught here because only IOException is.
				String[] cells = _data.getDataCells(row);
				StringBuffer newRow = new StringBuffer();
				newRow.append("#");
				newRow.append(cells[0]);
				newRow.append("#");
				newRow.append(cells[1]);
				newRow.append("#");
				newRow.append(_data.rowSeparator_);
				bufwr.write(newRow.toString());
				valueRow.append(cells[2]);
				valueRow.append(cellDelimiter_);
			}
			bufwr.write(valueRow.toString());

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
