/*
 * Holds a block of spreadsheet cells as one value, so it can be exported to text or parsed from
 * text. It is built either from the table model, using the selected row and column indices, or
 * empty and then filled by importDataFromString from tab- and newline-separated text. The row and
 * column counts pick one of three stores: a single object, one Buffer, or a BufferSet with one
 * Buffer per column. getValueAt, getColumnClass and toString read from whichever store that shape
 * selects.
 */
package ru.telbeza.core.component.spreadsheet.standardtoolbar;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

import ru.telbeza.core.business.common.data.collections.buffer.Buffer;
import ru.telbeza.core.business.common.data.collections.buffer.BufferArray;
import ru.telbeza.core.business.common.data.collections.buffer.BufferSet;
import ru.telbeza.core.business.common.data.collections.services.BufferServices;
import ru.telbeza.core.component.spreadsheet.SpreadSheetTableModel;
import ru.telbeza.core.foundation.common.Status;

public class SelectedDataObject implements Serializable{
	private static final Logger LOGGER = Logger.getLogger(SelectedDataObject.class);
	
	/**
	 * The shape given by nbRows_ and nbCols_ decides what readers use: obj_ for one cell, buffer_
	 * for one column, and bufferSet_ for everything else.
	 */
	private int nbRows_;
	private int nbCols_;
	private Object obj_;
	private Buffer buffer_;
	private BufferSet bufferSet_;
	
	/**
	 * Copies the cells at each pairing of selectedRows and selectedCols from the table model, in
	 * the order the arrays give them.
	 */
	public SelectedDataObject(SpreadSheetTableModel tableModel, int[] selectedRows, int[] selectedCols){
		nbRows_ = selectedRows.length;
		nbCols_ = selectedCols.length;
		// A single row across several columns is not a special case here; it falls through to the
		// per-column BufferSet branch.
		if(selectedRows.length == 1 && selectedCols.length == 1){
			obj_ = tableModel.getDataValueAt(selectedRows[0], selectedCols[0]);
		}else if(selectedCols.length == 1){
			// The buffer's element type is the primitive form of the model's column class, and it
			// has one slot per selected row.
			buffer_ = new Buffer(BufferServices.getPrimitiveClass(tableModel.getDataColumnClass(selectedCols[0])), selectedRows.length);
			int col = selectedCols[0];
			for(int i=0;i<selectedRows.length;i++){
				BufferServices.setDataAsObject(buffer_, i, tableModel.getDataValueAt(selectedRows[i], col));
			}
		}else{
			bufferSet_ = new BufferArray();
			for(int c=0;c<selectedCols.length;c++){
				int col = selectedCols[c];
				// Each selected column gets its own typed buffer, so columns of different types
				// can sit side by side.
				Buffer buf = new Buffer(BufferServices.getPrimitiveClass(tableModel.getDataColumnClass(col)), selectedRows.length);
				for(int r=0;r<selectedRows.length;r++){
					BufferServices.setDataAsObject(buf, r, tableModel.getDataValueAt(selectedRows[r], col));
				}
				bufferSet_.addBuffer(buf);
			}
		}
	}
	
	/**
	 * Creates an empty object with no store, meant to be filled by importDataFromString before it
	 * is read.
	 */
	public SelectedDataObject(){
		nbRows_ = 0;
		nbCols_ = 0;
	}

	public Status importDataFromString(String str, SpreadSheetTableModel tableModel, int[] selectedCols){
		// String.split drops trailing empty strings, so "1\n2\n" gives 2 rows, not 3, while an
		// empty string still gives one row.
		String[] lines = str.split("\n");
		StringBuffer msg = new StringBuffer();
		nbRows_ = lines.length;
		if (nbRows_ >= 1) {
			String[] cols = lines[0].split("\t");
			nbCols_ = cols.length;
		}
		// A single cell also passes the nbCols_ == 1 test below, so buffer_ is filled as well as
		// obj_; getValueAt still returns obj_ for this shape.
		if (nbRows_ == 1 && nbCols_ == 1) {
			Class<?> columnClass = tableModel.getDataColumnClass(selectedCols[0]);
			obj_ = getProperObject(str, columnClass);
		}
		if (nbCols_ == 1) {
			/**
			* le presse papiers ne contient qu'une seule colonne
			*/
			Class<?> columnClass = tableModel.getDataColumnClass(selectedCols[0]);
			buffer_ = new Buffer(BufferServices.getPrimitiveClass(columnClass), nbRows_);
			for (int i=0; i < nbRows_; i++) {
				String line = lines[i];
				Object obj = getProperObject(line, columnClass);
				// A value that cannot be parsed leaves its slot unset and adds a warning line, and
				// the import carries on.
				if(obj != null){
					BufferServices.setDataAsObject(buffer_, i, obj);
				}else{
					LOGGER.debug("Cannot get the correct object for the string: "+line);
					msg.append("Cannot get the correct object for the string: "+line+"\n");
				}
			}
		}else{
			bufferSet_ = new BufferArray();
			boolean firstAndAdd = false;
			// When the number of pasted columns differs from the number of selected columns, the
			// pasted columns go into adjacent columns starting at the first selected one. For
			// example, selectedCols {3} with 3 pasted columns fills columns 3, 4 and 5.
			if(selectedCols.length != nbCols_){
				firstAndAdd = true;
			}
			for (int i=0; i < nbRows_; i++) {
				String line = lines[i];
				String[] cols = line.split("\t");
				// Every line must have as many tab-separated fields as the first line. A ragged
				// line stops the import with an error and resets the counts to 0, so the object
				// then reports itself as empty.
				if(cols.length != nbCols_){
					LOGGER.error("The number of columns between the first line and the line: " + line +" has a different number of columns: "
							+ Integer.toString(nbCols_)+ " and "+  Integer.toString(cols.length));
					Status status = Status.fromError("The number of columns between the first line" + lines[0]
							+ "and the line: " + line + " has a different number of columns: "
							+ Integer.toString(nbCols_)+ " and "+  Integer.toString(cols.length));
					nbRows_ = 0;
					nbCols_ = 0;
					return status;
				}
				for (int j=0; j < nbCols_; j++){
					int colPos;
					if(firstAndAdd){
						colPos = selectedCols[0]+j;
					}else{
						colPos = selectedCols[j];
					}
					Class<?> columnClass = tableModel.getDataColumnClass(colPos);
					Buffer buf;
					// Buffers are created on the first row, one per column index j, and later rows
					// reuse them by index.
					if(bufferSet_.size()-1 < j) {
						buf = new Buffer(BufferServices.getPrimitiveClass(columnClass), nbRows_);
						bufferSet_.addBuffer(buf);
					} else {
						buf = (Buffer) bufferSet_.getBuffer(j);
					}
					Object obj = getProperObject(cols[j], columnClass);
					if(obj != null){
						BufferServices.setDataAsObject(buf, i, obj);
					}else{
						LOGGER.debug("Cannot get the correct object for the string: "+cols[j]);
						msg.append("Cannot get the correct object for the string: "+line+"\n");
					}
				}
			}
		}
		// Parse failures turn the result into a warning rather than an error, while a column-count
		// mismatch has already returned an error above.
		return msg.length()>0 ? Status.fromWarning(msg.toString()) : Status.fromSuccess();
	}
	
	@SuppressWarnings("unchecked")
	private Object getProperObject(String str, Class<?> columnClass){
		try {
			String name = columnClass.getName();
			if(name.equals(String.class.getName())){
				return str;
			}else if(name.equals(Integer.class.getName()) || name.equals(Byte.class.getName()) || name.equals(Double.class.getName())
					|| name.equals(Long.class.getName()) || name.equals(Float.class.getName()) || name.equals(Short.class.getName())){
				try {
					// A bad number such as "abc" for an Integer column makes the constructor throw
					// NumberFormatException. That arrives wrapped in InvocationTargetException, is
					// logged, and the method returns null.
					Constructor<?> constructor = columnClass.getConstructor(String.class);
					return constructor.newInstance(str);
				} catch (SecurityException securityException) {
					LOGGER.error("Cannot get the Number constructor with the String parameter: "+columnClass.getCanonicalName(), securityException);
				} catch (NoSuchMethodException noSuchMethodException) {
					LOGGER.error("Cannot get the Number constructor with the String parameter: "+columnClass.getCanonicalName(), noSuchMethodException);
				} catch (IllegalArgumentException illegalArgumentException) {
					LOGGER.error("Cannot instanciate the Number constructor with the String parameter: "+columnClass.getCanonicalName()+" : "+str, illegalArgumentException);
				} catch (InvocationTargetException invocationTargetException) {
					LOGGER.error("Cannot instanciate the Number constructor with the String parameter: "+columnClass.getCanonicalName()+" : "+str, invocationTargetException);
				}
			}
		} catch (InstantiationException instantiationException) {
			LOGGER.error("Cannot instanciate the class: "+columnClass.getCanonicalName(), instantiationException);
		} catch (IllegalAccessException illegalAccessException) {
			LOGGER.error("Cannot instanciate the class: "+columnClass.getCanonicalName(), illegalAccessException);
		}
		return null;
	}

	public int getNbRows() {
		return nbRows_;
	}

	public int getNbCols() {
		return nbCols_;
	}
	
	/**
	 * For a single cell, row and col are ignored. For one column, col is ignored and row indexes
	 * buffer_.
	 */
	public Object getValueAt(int row, int col) {
		if(nbRows_ == 1 && nbCols_ == 1){
			return obj_;
		}else if(nbCols_ == 1){
			return BufferServices.getDataAsObject(buffer_, row);
		}else{
			Buffer buf = (Buffer) bufferSet_.getBuffer(col);
			return BufferServices.getDataAsObject(buf, row);
		}
	}

	/**
	 * Gives the boxed type of the buffer's primitive element type; a single null cell reports
	 * Object.class.
	 */
	public Class getColumnClass(int col) {
		if(nbRows_ == 1 && nbCols_ == 1){
			return obj_ != null ? obj_.getClass() : Object.class;
		}else if(nbCols_ == 1){
			return BufferServices.getBoxingClass(buffer_.getType());
		}else{
			Buffer buf = (Buffer) bufferSet_.getBuffer(col);
			return BufferServices.getBoxingClass(buf.getType());	
		}
	}
	
	/**
	 * Multi-column output has tabs between cells and newlines between rows, with no trailing
	 * newline: 2x2 gives "a\tb\nc\td". Single-column output ends every row with a newline,
	 * trailing one included.
	 */
	public String toString(){
		StringBuffer strBuf = new StringBuffer();
		if(nbRows_ == 1 && nbCols_ == 1){
			strBuf.append(obj_);
		}else if(nbCols_ == 1){
			for(int i=0;i<nbRows_;i++){
				strBuf.append(BufferServices.getDataAsObject(buffer_, i));
				strBuf.append("\n");
			}
		}else{
			for(int r=0;r<nbRows_;r++){
				for(int c=0;c<nbCols_;c++){
					strBuf.append(getValueAt(r, c));
					if(c<nbCols_-1) {
						strBuf.append("\t");
					}
				}
				if(r<nbRows_-1){
					strBuf.append("\n");
				}
			}
		}
		return strBuf.toString();
	}
}
