/*
 * Combines a model and a DataHandler for one data class. The constructor passes a plain filter and
 * a null DAO to the handler, then init resolves the DAO for that class from the context's
 * DAOManager. load selects only while no data is held, and dump writes the held list back with
 * update.
 */
package ru.telbeza.core.foundation.model;

import java.io.IOException;

import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.io.ReaderI;
import ru.telbeza.core.foundation.common.io.WriterI;
import ru.telbeza.core.foundation.gcomponent.GContextI;
import ru.telbeza.core.foundation.io.dao.DAOManager;
import ru.telbeza.core.foundation.io.dao.DataAccessObjectI;
import ru.telbeza.core.foundation.io.dao.DataHandler;
import ru.telbeza.core.foundation.io.dao.Filter;

public abstract class GSimpleModel<T> extends DataHandler<T> implements ModelI {

	private Class _dataClass;
	
	public GSimpleModel(GContextI ctx, Class dataClass){
		super(ctx, new Filter(dataClass), null, true);
		// _dataClass must be assigned before init, because the DAO lookup is keyed by it.
		_dataClass = dataClass;
		init();
	}
	
	public void init() {
		// The hook runs before the DAO is set.
		registerFilters();
		//setup DAO
		DAOManager DAOMgr = getContext().getInput(DAOManager.class);
		DataAccessObjectI dao = DAOMgr.getDAO(_dataClass);
		setDAO(dao);
	}
	
	public Class getDataClass() {
		return _dataClass;
	}

	protected void registerFilters() {}
	
	public Status load() {
		// Once data is held, later loads do not select again.
		if (getData() == null) {
			select(new Filter<T>(getDataClass()));
		}
		return Status.DEFAULT_SUCCESS;
	}
	
	public Status dump() {
		update(getData());
		return Status.DEFAULT_SUCCESS;
	}

	public void setReader(ReaderI reader) {	}

	public void setWriter(WriterI writer) {	}

	public ReaderI getReader() throws IOException {
		return null;
	}

	public WriterI getWriter() throws IOException {
		return null;
	}

}
