/*
 * Exposes a component's configuration as Config objects stored in an XML file. The file path is
 * built from the context's SessionManager and the component class. Each read or write resets an
 * XmlGBeanDAO to that path before loading or dumping the GBeans that back the Config objects. Only
 * select and updateConfig touch the file; the remaining insert, load, update and delete methods
 * return false or null.
 */
package ru.telbeza.core.foundation.io.dao;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.common.config.Config;
import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.gcomponent.GComponent;
import ru.telbeza.core.foundation.gcomponent.GContextI;
import ru.telbeza.core.foundation.gcomponent.SessionManager;

public class XmlConfigDAO extends DataAccessObject {

	private static final Logger LOGGER = Logger.getLogger(XmlConfigDAO.class);
	
	private XmlGBeanDAO gbeanDAO_;
	
	public XmlConfigDAO(GContextI ctx) {
		// The super call inside setContext runs before gbeanDAO_ exists, which is why setContext
		// checks it for null; the path is set here once the reader object is created.
		setContext(ctx);
		gbeanDAO_ = new XmlGBeanDAO();
		gbeanDAO_.setPath(buildPath(ctx.getComponent()));
	}
	
    @Override
    public void setContext(GContextI ctx) {
    	super.setContext(ctx);
    	if (gbeanDAO_ != null)
    		gbeanDAO_.setPath(buildPath(ctx.getComponent()));
    }
    
   	/**
   	 * The path is taken from the context's component: the SessionManager's directory for it, a
   	 * file separator, then the component class name followed by "Properties.xml". For directory
   	 * /data/app and class a.b.Panel on Unix it gives /data/app/a.b.PanelProperties.xml. It returns
   	 * null when no SessionManager is registered in the context.
   	 */
   	private String buildPath(GComponent cp) {
		StringBuffer buffer = new StringBuffer();
		SessionManager sessionMgr = getContext().getInput(SessionManager.class);
		if (sessionMgr == null) {
			LOGGER.error("You have to register a SessionManager in your application");
			return null;
		}
		String fullPath = sessionMgr.buildPathForAComponent(getContext().getComponent());
		buffer.insert(0, getContext().getComponent().getClass().getName() + "Properties");
		buffer.append(".xml");
		buffer.insert(0, System.getProperty("file.separator"));
		buffer.insert(0, fullPath);
		return buffer.toString();
	}

	/**
	 * Each config contributes its GBean in list order; updateGBean then writes only the first of
	 * them.
	 */
	private boolean dumpConfig(List<Config> configs) {
		gbeanDAO_.setPath(buildPath(getContext().getComponent()));
		List<GBeanI> gbeans = new ArrayList<GBeanI>();
		for (Config config : configs)
			gbeans.add(config.getGBean());
		return gbeanDAO_.updateGBean(gbeans);
	}

	private List<Config> loadConfig(Filter filters) {
		List<Config> configs = new ArrayList<Config>();
		gbeanDAO_.setPath(buildPath(getContext().getComponent()));
		List<GBeanI> gbeans;
		try {
			gbeans = gbeanDAO_.select(new Filter<GBean>(GBean.class));
		} 
		catch (DataAccessException ex) {
			// A read failure yields an empty list rather than an exception.
			return configs;
		}
		// When no bean was read, one default Config is returned, so a successful read always gives
		// at least one entry.
		if (gbeans.isEmpty()) {
			Config cfg = new Config();
			configs.add(cfg);
		}
		for (GBeanI gbean : gbeans) {
			Config cfg = new Config();
			cfg.setGBean(gbean);
			configs.add(cfg);
		}
		return configs;
	}
	
	@Override
	public List<Config> select(Filter filter) throws DataAccessException {
		return loadConfig(filter);
	}
 
	public boolean updateConfig(List<Config> configs) {
		return dumpConfig(configs);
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
		return false;
	}
	
}
