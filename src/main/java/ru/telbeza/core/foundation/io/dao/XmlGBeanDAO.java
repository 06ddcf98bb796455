/*
 * Reads and writes a single GBean in an XML file through GBeanReader and GBeanWriter. setPath
 * points the reader and writer at a file and initializes them lazily. select loads the bean into
 * the shared gbean_ field and returns it, while update and updateGBean replace that field and dump
 * it. Most other data-access operations return null or false without touching the file.
 */
package ru.telbeza.core.foundation.io.dao;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.gcomponent.GContextI;
import ru.telbeza.core.foundation.io.config.GBeanReader;
import ru.telbeza.core.foundation.io.config.GBeanWriter;

public class XmlGBeanDAO implements DataAccessObjectI {

	private static final Logger LOGGER = Logger.getLogger(XmlGBeanDAO.class);
	/**
	 * Set only once the parent directory exists and the reader and writer point at fullPath_;
	 * until then every load or dump retries init.
	 */
	private boolean isInitialized_ = false;
	private GBeanWriter writer_;
	private GBeanReader reader_;
	private GBeanI gbean_;
	private String fullPath_;
	
	private boolean init() {
		if ( isInitialized_ ) return true;
		if (fullPath_ == null) return false;
		File userFile = new File(fullPath_);
		File rootFile = userFile.getParentFile();
		// A missing directory is created here but the call still returns false, so initialization
		// completes only on a later call that finds the directory.
		if (!rootFile.exists()) {
			if (!rootFile.mkdir())
				LOGGER.error("Cannot create parent directory for " + fullPath_);
			isInitialized_ = false;
			return false;
		}
		initReaderWriter();
		isInitialized_ = true;
		return true;
    }

	private void initReaderWriter() {
		if (reader_ == null)
			reader_ = new GBeanReader();
		reader_.init(fullPath_);
		if (writer_ == null)
			writer_ = new GBeanWriter();
		writer_.init(fullPath_);		
	}
	
	private boolean loadGBean() {
		if (!init()) return false;
		try {
			gbean_ = reader_.loadGBean();
		} 
		catch (IOException ex) {
			LOGGER.error("Cannot load config parameters. ", ex);
			return false;
		}
		return true;
	}
	
	public String getPath() {
		return fullPath_;
	}
	
	public void setPath(String path) {
		// Re-initializes only when the path changes or init has not yet succeeded; an initialized
		// object just re-points its reader and writer at the new file.
		if (!path.equals(fullPath_) || !isInitialized_) {
			fullPath_ = path;
			if (!isInitialized_)
				init();
			else
				initReaderWriter();
		}
	}
	
	private boolean dumpGBean() {
		if (!init()) return false;
		try {
			writer_.dumpGBean(gbean_);
		} catch (IOException ex) {
			LOGGER.error("Cannot dump config parameters. ", ex);
			return false;
		}
		return true;
	}
		
	@Override
	public List<GBeanI> select(Filter filter) throws DataAccessException {
		ArrayList<GBeanI> list = new ArrayList<GBeanI>();
		// If loading fails, gbean_ keeps any bean held from before, so the list has zero or one
		// element.
		loadGBean();
		if (gbean_ != null)
			list.add(gbean_);
		return list;
	}

	public boolean update(GBeanI dto) {
		gbean_ = dto;
		return dumpGBean();
	}
	
	public boolean updateGBean(List<GBeanI> dto) {
		// Only the first bean in the list is written; an empty list throws
		// IndexOutOfBoundsException.
		gbean_ = dto.get(0);
		return dumpGBean();
	}
	
	@Override
	public <T> boolean delete(List<T> dto) throws DataAccessException {
		return false;
	}

	@Override
	public <T> boolean delete(T dto) throws DataAccessException{
		return false;
	}

	@Override
	public <T> List<T> insert(List<T> dto) throws DataAccessException{
		return null;
	}

	@Override
	public <T> T insert(T dto) throws DataAccessException{
		return null;
	}

	@Override
	public <T> T load(T data) throws DataAccessException {
		return null;
	}

	@Override
	public <T> List<T> load(Class<T> dataClass) throws DataAccessException {
		return null;
	}

	@Override
	public <T> List<T> load(Class<T> dataClass, Filter<T> filter) throws DataAccessException {
		return null;
	}

	@Override
	public <T> List<T> loadKids(List<?> data, Class<T> kidClass, String order) throws DataAccessException{
		return null;
	}

	@Override
	public <T> List<T> loadKids(List<?> data, Filter<T> filter) throws DataAccessException {
		return null;
	}

	@Override
	public <T> List<T> loadKids(Object data, Class<T> kidClass)
			throws DataAccessException {
		return null;
	}

	@Override
	public <T> List<T> loadKids(Object data, Class<T> kidClass, String order)
			throws DataAccessException {
		return null;
	}

	@Override
	public <T> List<T> loadKids(Object data, Class<T> kidClass, String where, String value)
			throws DataAccessException {
		return null;
	}

	@Override
	public <T> boolean update(List<T> dto) throws DataAccessException {
		return false;
	}

	@Override
	public <T> boolean update(T dto) throws DataAccessException {
		// The bean is dumped to the file, but the method returns false whatever the write result.
		gbean_ = (GBeanI) dto;
		dumpGBean();
		return false;
	}

	@Override
	public void setContext(GContextI ctx) {
		
	}

	@Override
	public GContextI getContext() {
		return null;
	}
	
}
