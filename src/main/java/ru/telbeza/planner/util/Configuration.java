/*
 * Keeps settings in a two-level map, keyed first by type and then by name, with string values. The
 * map is filled from a text file of "type_name=value" lines, or from a fixed set of color defaults
 * when the file does not exist. setProperty creates each inner map on first use and is the path
 * both the file loader and the defaults go through; the getters read the same map.
 * savePropertyToConfigFile writes every entry back in the same line format to a per-user file next
 * to the original, so importConfigFile can read it again. print dumps only three known types, with
 * keys in sorted order.
 */
package ru.telbeza.planner.util;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import ru.telbeza.utils.Translator;

public class Configuration {

	public static String GENERAL_CONFIG_TYPE = "general";
	public static String SERVER_CONFIG_TYPE = "server";
	public static String DATABASE_CONFIG_TYPE = "oracle";
	public static String CONNECTION_NAME = "name";
	public static String SERVER_HOST = "SERVER_HOST";
	public static String SERVER_PORT = "SERVER_PORT";
	public static String DATABASE_TYPE = "DATABASE_TYPE";
	public static String SERVER_CONTEXT = "SERVER_CONTEXT";
	public static String SERVER_JOB_STATUS_TIMER = "SERVER_JOB_STATUS_TIMER";
	public static String SERVER_JOB_TIMEOUT = "SERVER_JOB_TIMEOUT";
	public static String PROFILE_LOCK_TIMER = "PROFILE_LOCK_TIMER";

	private static final Logger logger = Logger.getLogger(Configuration.class);
	/**
	 * Outer key is the type (the part before the first '_'); inner key is the name, mapped to its
	 * value.
	 */
	private Map<String, Map<String, String>> configuration = null;
	/**
	 * Set only by the File constructor; savePropertyToConfigFile derives its output directory from
	 * it, so the object must have been built that way before saving.
	 */
	private File confFile = null;

	public Configuration() {
		configuration = new HashMap<>();
	}

	public Configuration(File f) throws IOException {
		this();
		confFile = f;
		// An existing file is loaded alone and no defaults are added; a missing file yields only
		// the defaults.
		if (f.exists()) {
			importConfigFile(f);
		}
		else {
			importDefaults();
		}
	}

	public void importConfigFile(File f) throws IOException {

		String line = null;
		BufferedReader r = null;

		try {
			r = new BufferedReader(new FileReader(f));
			while ((line = r.readLine()) != null) {

				line = line.trim();
				// Skips blank lines and lines whose first non-space character is '#'.
				if (line.length() == 0 || line.substring(0, 1).compareTo("#") == 0) {
					continue;
				}

				// Lines are of the form <type>_<name>=<value>
				int i = line.indexOf("=");
				// Splits at the first '_' and the first '='; for "server_SERVER_HOST=localhost"
				// this gives type "server", name "SERVER_HOST", value "localhost". A line without
				// '_' or '=', or with '_' after '=', makes substring throw and ends the import.
				int j = line.indexOf("_");
				String type = line.substring(0, j).trim();
				String name = line.substring(j + 1, i).trim();
				String value = line.substring(i + 1).trim();

				// A repeated type and name overwrites the earlier value, so the last line in the
				// file wins.
				setProperty(type, name, value);
			}
		}
		finally {
			if (r != null) {
				// Closed in finally so the reader is released even when a line fails to parse.
				r.close();
			}
		}
	}

	private void importDefaults() {

		setProperty("color", "file", "220,220,220");
		setProperty("color", "table", "240,246,250");
		setProperty("color", "balloon", "211,211,211");
		setProperty("color", "process", "160,160,160");
		setProperty("color", "project", "white");
		setProperty("color", "parameter", "174,197,194");
	}

	/**
	 * Updates this configuration with the properties read from the given file.
	 * @param file the configuration file to read
	 */
	public void updateConfByUserConf(File file) {
		// I/O failures are only logged; entries read before the failure stay applied.
		try {
			importConfigFile(file);
		}
		catch (IOException e) {
			logger.error("Failed to update configuration using '" + file + "'", e);
		}
	}

	public void setProperty(String type, String name, String value) {

		// The inner map is created on first use, so callers never need to register a type first.
		Map<String, String> values = configuration.get(type);
		if (values == null) {
			values = new HashMap<>();
			configuration.put(type, values);
		}
		values.put(name, value);
	}

	public void removeProperty(String type, String name) {

		Map<String, String> values = configuration.get(type);
		if (values != null) {
			values.remove(name);
		}
	}

	public void removeAllDataForThisType(String type) {
		configuration.remove(type);
	}

	/**
	 * Scans every type's names and returns the first type holding the name, or null; if several
	 * types share a name, which one is returned follows HashMap order.
	 */
	public String getType(String name) {

		Map<String, String> values = null;
		String key;
		String nameFound;
		Iterator<String> it = configuration.keySet().iterator();

		while (it.hasNext()) {
			key = it.next();
			values = configuration.get(key);
			Iterator<String> it2 = values.keySet().iterator();
			while (it2.hasNext()) {
				nameFound = it2.next();
				if (nameFound.equals(name)) {
					return key;
				}
			}
		}
		return null;
	}

	public String getValue(String type, String name) {

		Map<String, String> values = configuration.get(type);
		String val = null;
		if (values != null) {
			val = values.get(name);
		}
		return val;
	}

	/**
	 * Returns the names of one type in sorted order, or an empty list for an unknown type.
	 */
	public List<String> getNameByType_new(String type) {

		List<String> l = new ArrayList<>();
		Map<String, String> values = configuration.get(type);
		if (values != null) {
			for (String name: values.keySet()) {
				if (name != null) {
					l.add(name);
				}
			}
		}

		Collections.sort(l);

		return l;
	}

	/**
	 * Returns the live map, so changes made through it change this configuration.
	 */
	public Map<String, Map<String, String>> getConfiguration() {
		return configuration;
	}

	public void savePropertyToConfigFile(Component comp) {

		String pathConfig = confFile.getAbsolutePath();
		File interim = new File(pathConfig);
		// Writes to a hidden per-user file in the same directory, e.g. /home/x/planner.conf for
		// user bob gives /home/x/.Planner_bob.conf.
		pathConfig = interim.getParent() + "/.Planner_" + System.getProperty("user.name") + ".conf";

		BufferedWriter buffFileConfigNew = null;
		File file = new File(pathConfig);
		// A failed delete is only logged; the FileWriter below still truncates the file when it
		// opens it.
		if (file.exists()) {
			boolean b = file.delete();
			if (!b) {
				logger.error("Cannot delete the file: " + file.getAbsolutePath());
			}
		}
		try {
			buffFileConfigNew = new BufferedWriter(new FileWriter(pathConfig));
		}
		catch (IOException e) {
			JOptionPane.showMessageDialog(comp, Translator.translate("CANNOT_CREATE_NEW_CONFIG_FILE"),
				Translator.translate("ERROR_IN_CONFIGURATION"), JOptionPane.ERROR_MESSAGE);
			if (logger.isDebugEnabled()) {
				logger.debug("exportPropertyToConfigFile() :" + e);
			}
			// Without a writer nothing is saved; the user sees a dialog and the map is left
			// untouched.
			return;
		}

		try {
			String type;
			String ligne;
			String name;
			String value;
			Map<String, String> values = null;
			Iterator<String> itValues;
			Iterator<String> it = configuration.keySet().iterator();
			while (it.hasNext()) {
				type = it.next();
				values = configuration.get(type);
				itValues = values.keySet().iterator();
				while (itValues.hasNext()) {
					name = itValues.next();
					value = values.get(name);
					// Uses the same "type_name=value" form that importConfigFile parses; a type
					// containing '_' would be split at that '_' when read back.
					ligne = type + "_" + name + "=" + value + "\n";
					buffFileConfigNew.write(ligne);
				}
			}
			buffFileConfigNew.flush();
			buffFileConfigNew.close();
		}
		catch (IOException ex) {
			JOptionPane.showMessageDialog(comp, Translator.translate("CANNOT_WRITE_TO_NEW_CONFIG_FILE"),
				Translator.translate("ERROR_IN_CONFIGURATION"), JOptionPane.ERROR_MESSAGE);
			logger.debug("exportPropertyToConfigFile() :" + ex);
		}
	}

	public void print(Appendable out) {
		try {
			// Only these three types are printed; other types such as "color" are left out.
			for (String type: new String[] { GENERAL_CONFIG_TYPE, SERVER_CONFIG_TYPE, DATABASE_CONFIG_TYPE }) {
				Map<String, String> conf = getConfiguration().get(type);
				if (conf != null) {
					out.append("--- " + type + " ---\n");
					List<String> keys = new ArrayList<>();
					keys.addAll(conf.keySet());
					Collections.sort(keys);
					for (String key: keys) {
						out.append(key + " = " + conf.get(key) + '\n');
					}
				}
			}
		}
		catch (IOException e) {
			logger.error("Failed to print configuration", e);
		}
	}
}
