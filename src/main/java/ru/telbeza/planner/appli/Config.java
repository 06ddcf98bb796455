/*
 * Answers client configuration lookups from one of two backends: a GBeanI tree when one is given,
 * otherwise a Configuration. get and getKeys read the bean tree first and use the Configuration
 * only when there is no bean tree. getParameter and setParameter go through the Configuration,
 * except "user" and "project", which live in a local map. getType supplies the section for a few
 * known keys that are passed without a "type#name" prefix.
 */
package ru.telbeza.planner.appli;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.telbeza.core.foundation.common.config.GBean;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.planner.util.Configuration;

public class Config implements ConfigI {

	/**
	 * Only setParameter writes here, and only for "user" and "project".
	 */
	private Map<String,String> _params;
	private Configuration _configuration;
	private GBeanI _beanConfig;
		
	// Constructor

	public Config(Configuration configuration, GBeanI beanConfig) {
		_configuration = configuration;
		_beanConfig = beanConfig;
		_params = new HashMap<String, String>();
	}
	
	/**
	 * If a bean tree exists but has no bean for the type, this returns null and does not fall back
	 * to the Configuration; with neither backend it returns null.
	 */
	@Override
	public Object get(String type, String name) {
		Object val = null;
		if (_beanConfig != null) {
			GBeanI bean = _beanConfig.getGBean(type);
			val = bean != null ? bean.getProperty(name) : null;
		}
		else if (_configuration != null) {
			val = _configuration.getValue(type, name);
		}
		return val;
	}
	
	/**
	 * Ignored when there is no Configuration; otherwise the table is stored under key in the
	 * Configuration's backing map.
	 */
	public void registerKeys(String key, Hashtable table) {
		if (_configuration != null) {
			 _configuration.getConfiguration().put(key,table);
		}
	}

	/**
	 * Returns null when there is no Configuration or the type is absent.
	 */
	public Map getMapFromType(String type) {
		return _configuration != null ? (Map)_configuration.getConfiguration().get(type): null;
	}
	
	/**
	 * With a bean tree, the result is the type's keys minus "values", or an empty list if the type
	 * is missing; otherwise the Configuration supplies it. A non-null result is sorted in place
	 * before it is returned.
	 */
	@Override
	public List getKeys(String type) {
		List val = null;
		if (_beanConfig != null) {
			val = new ArrayList<String>();
			GBeanI bean = _beanConfig.getGBean(type);
			if (bean != null) {
				Iterator iter = ((GBean)bean).keyIterator();
				while(iter.hasNext()) {
					String key = (String)iter.next();
					if (!key.equals("values")) {
						val.add(key);
					}
				}
			}
		}
		else if (_configuration != null) {
			val = _configuration.getNameByType_new(type);
		}
		if (val != null) {
			Collections.sort(val);
		}
		return val;
	}

	/**
	 * key : either "type#name" or a name in the configuration (user, project, ...)
	 */
	@Override
	public String getParameter(String key) {
		// Without a configuration only the stored user and project are read, and any other or unset
		// key gives an empty string; with one, user and project lookups return null if never set.
		String param = "";
		if (_configuration == null) {
			return _params.getOrDefault(key, param);
		}

		// For example, "color#table" splits into ["color", "table"] and is read as type "color",
		// name "table"; a key with two '#' gives three parts and falls through to the name checks
		// below.
		String[] key2 = key.split("#");

		if (key2.length == 2) {
			// key contains a type and a name (type : internal, color, others, ...)
			param = _configuration.getValue(key2[0], key2[1]);
		}
		else if (key.equals("user")) {
			param = _params.get(key);
		}
		else if (key.equals("project")) {
			param = _params.get(key);
		}
		else if (key.equals("editors")) {
			// The editors value is read under the type "editors" with the name "*".
			param = _configuration.getValue("editors", "*");
		}
		else if (key.equals("project")) {
			param = _configuration.getValue("color", key);
		}
		else if (key.equals("folder")) {
			param = _configuration.getValue("color", key);
		}
		else if (key.equals("parameter")) {
			param = _configuration.getValue("color", key);
		}
		else if (key.equals("table")) {
			param = _configuration.getValue("color", key);
		}
		else if (key.equals("process")) {
			param = _configuration.getValue("color", key);
		}
		else if (key.equals("balloon")) {
			param = _configuration.getValue("color", key);
		}
		else if (key.equals("job")) {
			param = _configuration.getValue("color", key);
		}
		else if (key.equals("file")) {
			// Every entity-type name in this chain reads its value from the "color" section, using
			// the key as the name.
			param = _configuration.getValue("color", key);
		} else {
			// type resolved from the key
			param = _configuration.getValue(getType(key), key);
		}
		return param;
	}

	/**
	 * Stores user and project locally, other keys in the configuration.
	 */
	@Override
	public void setParameter(String key, String parameter) {
		// "user" and "project" are stored even without a Configuration; any other key is dropped
		// when there is none.
		if (key.equals("user")) {
			_params.put(key, parameter);
		}
		else if (key.equals("project")) {
			_params.put(key, parameter);
		}
		else if (_configuration != null) {
			_configuration.setProperty(getType(key), key, parameter);
		}
	}

	/**
	 * The checks are independent ifs over distinct keys, so at most one matches. For example,
	 * "clientName" gives "internal" and "editors" gives "*"; any other key keeps the initial
	 * value.
	 */
	private String getType(String key) {
		
		String type = "";
		
		if (key.equals("table-FirstReg")) {
			type = "color";
		}

		if (key.equals("clientName")) {
			type = "internal";
		}

		if (key.equals("char-to-replace-blank")) {
			type = "others";
		}

		if (key.equals("editors")) {
			type = "*";
		}
		
		if ("productionBoard-Profiles".equals(key)) {
			type = "color";
		}
		
		if ("productionBoard-NonApplicable".equals(key)) {
			type = "color";
		}
		
		return type;
	}
}
