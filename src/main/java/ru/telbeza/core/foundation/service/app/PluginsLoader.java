/*
 * Reads a plugins.conf file in a given directory and evaluates each script it names with a
 * javax.script engine chosen by the file's extension. The constructor puts the caller's map into
 * the manager's global bindings, so every script sees those objects as variables. initPluginsImpl
 * reads the list line by line and hands each name to loadPlugin. loadPlugin logs and skips missing
 * files, unknown formats and script errors without stopping the rest. The first unknown format
 * also logs the available engines, once per loader.
 */
package ru.telbeza.core.foundation.service.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.regex.Pattern;

import javax.script.Bindings;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

import org.apache.log4j.Logger;

public class PluginsLoader {

	protected static final Logger LOGGER =
		Logger.getLogger(PluginsLoader.class);

	private ScriptEngineManager scriptEngineManager_;
	/**
	 * Set once the engine list has been logged, so later unknown formats don't log it again.
	 */
	private boolean alreadyGivenListOfEngines_;
	private URL[] classPathExtension_;

	public PluginsLoader(Map<String, Object> bindings) {
		alreadyGivenListOfEngines_ = false;
		scriptEngineManager_ = new ScriptEngineManager();

		// Engines obtained from this manager use these global bindings, which is how plugins reach
		// the objects passed in.
		Bindings b = scriptEngineManager_.getBindings();
		b.putAll(bindings);
		scriptEngineManager_.setBindings(b);

	}

	public void setClassPathExtension(URL[] classPathExtension) {
		this.classPathExtension_ = classPathExtension;
	}

	public void initPlugins(String directoryPath) {
		if (classPathExtension_ ==null) {
			initPluginsImpl(directoryPath);
		}
		else{
			initPluginsWithExtendedClassLoader();
		}

	}


	private void initPluginsWithExtendedClassLoader() {

	}

	private void initPluginsImpl(String directoryPath) {

		File confFile = new File(directoryPath + File.separator + "plugins.conf");
		if (confFile.isFile()) {
			LOGGER.info("Loading " + confFile);
			FileReader fr = null;
			try {
				fr = new FileReader(confFile);
				// Matches blank lines, whitespace-only lines and lines whose first non-space
				// character is '#', and those lines are skipped.
				Pattern ignorePattern = Pattern.compile("\\s*(#.*)?");
				BufferedReader r = new BufferedReader(fr);
				String line = "";
				while ((line = r.readLine()) != null) {
					if (!ignorePattern.matcher(line).matches()) {
						String plugin = line.trim();
						File pluginFile = new File(directoryPath
								+ File.separator + plugin);
						loadPlugin(plugin, pluginFile);
					}
				}
				LOGGER.info("Successfully loaded plugins in directory " + directoryPath);
			} catch (Exception ex) {
				LOGGER.error("Error while loading plugins in "+ directoryPath, ex);
			}
			finally{
				if (fr!=null){
					try{
						fr.close();
					}catch (IOException ioe){
						LOGGER.error("Failed to close " + confFile);
					}
				}
			}
		}
	}

	private void loadPlugin(String name, File f) {

		if (!f.exists()){
			LOGGER.error("Plugin does not seem to exist: '" + name + "'");
		}
		else{

			// The greedy match strips everything up to the last dot, so 'a.b.js' gives 'js', while
			// a name with no dot is used whole as the extension.
			String extension = name.replaceAll(".*\\." , "");
			ScriptEngine engine = scriptEngineManager_.getEngineByExtension(extension);
			if (engine == null){
				LOGGER.error("Unknown plugin format: " + name);
				printListOfEnginesOnlyOnce();
			}
			else{
				FileReader fr = null;
				try {
					fr = new FileReader(f);
					Object returnValue = engine.eval(fr);
					if (returnValue != null){
						LOGGER.info("Plugin '" + name + "' returned: " + returnValue);
					}
				} catch (Exception ex) {
					LOGGER.error("Failed to load plugin '" + name + "'", ex);
				}
				finally{
					if(fr!=null){
						try{
							fr.close();
						}catch (IOException ioe){
							LOGGER.error("Failed to close " + f);
						}
					}
				}
			}
		}
	}

	private void printListOfEnginesOnlyOnce() {

		if (!alreadyGivenListOfEngines_){
			alreadyGivenListOfEngines_ = true;
			if (LOGGER.isInfoEnabled()){
				StringBuilder message = new StringBuilder("List of supported scripting engines:\n");
				for (ScriptEngineFactory f: scriptEngineManager_.getEngineFactories()){

					message.append("  Name: ").append(f.getEngineName())
						.append("   Version: ").append(f.getEngineVersion() ).append('\n');

					message.append("      Language: ").append(f.getLanguageName())
					.append("   Version: ").append(f.getLanguageVersion() ).append('\n');



					message.append("      Extensions: ");

					for (String extension: f.getExtensions()){
						message.append(extension).append(", ");
					}
					// Drops the trailing comma but leaves its space, so 'js, ' becomes 'js '.
					message.delete(message.length()-2, message.length()-1);
					message.append('\n');
				}
				LOGGER.info(message.toString());
			}

		}

	}



}
