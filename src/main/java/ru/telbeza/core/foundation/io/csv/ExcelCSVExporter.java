/*
 * Writes a DataTransfer to a delimited text file. The no-argument doExport opens a writer on the
 * data's file name and reports progress. It then hands that writer to the two-argument doExport,
 * which writes the header row and then one line per data row. Cells are separated by a semicolon,
 * and the row separator comes from the data object. The data can be swapped between exports
 * through setData.
 */
package ru.telbeza.core.foundation.io.csv;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.component.swingutil.ProgressTracker;
import ru.telbeza.core.foundation.io.DataTransfer;
import ru.telbeza.core.foundation.io.GeoExporter;
import ru.telbeza.utils.Translator;

/**
 * This class is responsible to export data to a CSV format.
 *
 * CSV format (Comma Separated Values) is like an array of values where lines are separated by a carriage return, and
 * columns are separated by a comma (or semi-colon) symbol.
 *
 */
public class ExcelCSVExporter implements GeoExporter {

	private static final Logger logger = Logger.getLogger(ExcelCSVExporter.class);
	/**
	 * Characters that divide consecutive cells of a row.
	 */
	private String _cellDelimiter = ";";
	/**
	 * Current data.
	 */
	private DataTransfer _data;

	public ExcelCSVExporter(DataTransfer data) {
		_data = data;
	}
	
	@Override
	public Status doExport(ProgressTracker tracker) {

		
		String message = "Ok";
		BufferedWriter bufwr = null;
		try {
			// The target path is read from the data object on every call, so calling setData
			// before exporting also changes the destination file.
			bufwr = new BufferedWriter(new FileWriter(_data.getFileName()));
		} catch (IOException e) {
			message = Translator.translate("CANNOT_CREATE_ASPRO_FILE") + ":" + _data.getFileName();
			return Status.fromErrorType(message, Status.IO_ERROR);
		}

		if (tracker != null) {
			tracker.setProgress(Translator.translate("EXPORTING_STARTED") + " ...", 10);
		}

		// A failed status from the writing step is passed back to the caller unchanged.
		Status st = doExport(tracker, bufwr);
		
		if (st.hasFailed())
		{
			return st;
		}

		try {
			if (bufwr != null) {
				bufwr.close();
			}
		} catch (IOException e) {
			return Status.fromErrorType(Translator.translate("CANNOT_EXPORT_TO_THE_CSV_FORMAT") + ":" + _data.getFileName(), Status.IO_ERROR);
		}

		if (tracker != null) {
			tracker.setProgress(Translator.translate("EXPORTING_SUCCESSFULLY_DONE"), 100);
		}

		return Status.fromSuccess();
	}

  @Override
  public Status doExport(ProgressTracker tracker, Writer bufwr) {
		try {
			
									
			String[] headers = _data.getHeaderArray();

			int hsize = _data.getHeaderSize();
			// Every cell, including the last, is followed by the delimiter, so headers a and b
			// give the line a;b; with a trailing semicolon.
			for (int i = 0; i < hsize; i++) {
				bufwr.write(headers[i]);
				bufwr.write(_cellDelimiter);
			}

			// With no headers no empty line is written, so the file then starts directly with
			// data.
			if (hsize > 0) {
				bufwr.write(_data.rowSeparator_);
			}
			String datarows[] = _data.getDataRows();

			int size = _data.getDataRowSize();
			String cells[];
			for (int i = 0; i < size; i++) {
				// Each stored row string is split back into cells by the data object, then written
				// with the same trailing-delimiter layout as the header.
				cells = _data.getDataCells(datarows[i]);
				for (int j = 0; j < cells.length; j++) {
					bufwr.write(cells[j]);	
					bufwr.write(_cellDelimiter);
				}
				bufwr.write(_data.rowSeparator_);
			}

			
			if (tracker != null) {
				tracker.setProgress(Translator.translate("STARTED"), 100);
			}
		} catch (IOException e) {
			String message = Translator.translate("CANNOT_WRITE_IN_CSV_FILE") + ": " + _data.getFileName();
			logger.error(message, e);
			if (tracker != null) {
				tracker.setFailure(message);
			}
			return Status.fromError(message);
		}
		return Status.fromSuccess();

	}
  

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setData(DataTransfer data) {
		_data = data;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public DataTransfer getData() {
		return _data;
	}

}
