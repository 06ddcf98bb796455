package ru.telbeza.core.foundation.component.menumanager;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.apache.log4j.Logger;

import ru.telbeza.core.foundation.command.CommandBuilder;
import ru.telbeza.core.foundation.common.Status;
import ru.telbeza.core.foundation.common.config.GBeanI;
import ru.telbeza.core.foundation.io.config.GBeanFactoriesManager;
import ru.telbeza.core.foundation.io.config.GBeanFactoryI;
import ru.telbeza.core.foundation.io.config.GBeanReader;
import ru.telbeza.utils.Translator;

/**
 * A class that can load a configuration file for a menu made of
 * {@link MenuEntryBuilderI} elements. The provided file has a simple hierarchy
 * that lists all the entry builders of the menu.
 * 
 */
public class MenuLoader {
	/** The logger associated to this class. */
	private final static Logger LOGGER = Logger.getLogger(MenuLoader.class);

	/**
	 * Initialize the gbean factories.
	 */
	static {
		// Runs when the class is loaded, so the factories are registered before any configuration
		// file is read.
		initGBeanFactories();
	}

	/** The gBean key for the command builder class name */
	private static final String BUILDER_CLASS_KEY = "Command builder class";

	/** The gBean key for the command builder configuration */
	private static final String BUILDER_CONFIG_KEY = "Command config";

	/** Initializes this gBean factories. */
	private static void initGBeanFactories() {
		GBeanFactoriesManager.registerFactory("CommandMenuItem", CommandMenuItemBuilder.class,
				new CommandMenuItemLoader());
		GBeanFactoriesManager.registerFactory("MultiCommandMenuItem", MultiCommandMenuItemBuilder.class,
				new MultiCommandMenuItemLoader());
		// Unlike the other registrations, this one is keyed by the loader class itself, not by the
		// builder class.
		GBeanFactoriesManager.registerFactory("Separator", SeparatorLoader.class, new SeparatorLoader());
		GBeanFactoriesManager.registerFactory("HierarchicalMenuItem", HierarchicalMenuItemBuilder.class,
				new HierarchicalMenuItemLoader());
	}

	/**
	 * Loads a menu builder from the entries described in a configuration file.
	 * 
	 * @param sourceLocation the URL to the configuration file
	 * @return the menu builder
	 * @throws IOException if the configuration file could not be read
	 */
	public static MenuBuilder loadBuilder(URL sourceLocation) throws IOException {
		MenuBuilder builder = new MenuBuilder();
		List<MenuEntryBuilderI> list = loadEntryBuilder(sourceLocation);
		builder.setEntryBuilders(list);
		return builder;
	}

	/**
	 * Loads the menu entry builders described in a configuration file.
	 * 
	 * @param sourceLocation the URL to the configuration file
	 * @return the menu entry builders
	 * @throws IOException if the configuration file could not be read
	 */
	public static List<MenuEntryBuilderI> loadEntryBuilder(URL sourceLocation) throws IOException {
		GBeanReader r = new GBeanReader();
		Status s = r.init(sourceLocation);
		if (s.hasFailed()) {
			// A reader that failed to initialize is reported as an IOException carrying the status
			// message.
			throw new IOException(s.getShortMsg());
		}
		GBeanI bean = r.loadGBean();
		// Menu entries are read from the "MenuItems" list of the root bean.
		return bean.getList("MenuItems");
	}

	/**
	 * Reader class for CommandMenuItemBuilder.
	 */
	public static class CommandMenuItemLoader implements GBeanFactoryI {
		/** {@inheritDoc} */
		@Override
		public Object buildObject(GBeanI bean) {
			// load the builder for the class
			String bClassName = (String) bean.getProperty(BUILDER_CLASS_KEY);
			// The configuration may be missing; it is passed to init as it is.
			GBeanI bConfig = (GBeanI) bean.getProperty(BUILDER_CONFIG_KEY);
			// An entry without a class name produces a null builder.
			if (bClassName == null) {
				return null;
			}
			// retrieve the command builder class
			try {
				Class bClass = Class.forName(bClassName);
				// The class must have an accessible no-argument constructor and extend
				// CommandBuilder; otherwise an exception or a ClassCastException is raised, and
				// only the first is caught.
				CommandBuilder cmdBuilder = (CommandBuilder) bClass.newInstance();
				cmdBuilder.init(bConfig);
				return CommandMenuItemBuilder.make(cmdBuilder);
			} catch (ClassNotFoundException e) {
				LOGGER.error("Failed to find menu entry builder", e);
			} catch (InstantiationException e) {
				LOGGER.error("Failed to instanciate menu entry builder", e);
			} catch (IllegalAccessException e) {
				LOGGER.error("Failed to instanciate menu entry builder", e);
			}
			// Reached after a logged failure, so a bad entry yields null instead of aborting the
			// whole load.
			return null;
		}

		/** {@inheritDoc} */
		@Override
		public GBeanI buildGBean(Object o) {
			// Loading only: objects are never converted back into beans.
			return null;
		}
	}

	/**
	 * Reader class for HierarchicalMenuItemBuilder.
	 */
	public static class HierarchicalMenuItemLoader implements GBeanFactoryI {
		/** {@inheritDoc} */
		@Override
		public Object buildObject(GBeanI bean) {
			String menuName = (String) bean.getProperty("Menu name");
			String bClassName = (String) bean.getProperty("Builder class");
			if (bClassName == null) {
				return null;
			}
			try {
				// retrieve the menu item builder class
				Class bClass = Class.forName(bClassName);
				// The configured class must extend HierarchicalMenuItemBuilder and be instantiable
				// with no arguments.
				HierarchicalMenuItemBuilder builder = (HierarchicalMenuItemBuilder) bClass.newInstance();
				// The label is translated when loaded, so the built menu uses it as it is.
				builder.setLabel(Translator.translate(menuName));
				return builder;
			} catch (ClassNotFoundException e) {
				LOGGER.error("Failed to find menu entry builder", e);
			} catch (InstantiationException e) {
				LOGGER.error("Failed to instanciate menu entry builder", e);
			} catch (IllegalAccessException e) {
				LOGGER.error("Failed to instanciate menu entry builder", e);
			}
			return null;
		}

		/** {@inheritDoc} */
		@Override
		public GBeanI buildGBean(Object o) {
			return null;
		}
	}

	/**
	 * Reader class for MultiCommandMenuItemBuilder.
	 */
	public static class MultiCommandMenuItemLoader implements GBeanFactoryI {
		/** {@inheritDoc} */
		@Override
		public Object buildObject(GBeanI bean) {
			String menuName = (String) bean.getProperty("Menu name");
			String bClassName = (String) bean.getProperty("Builder class");
			if (bClassName == null) {
				return null;
			}
			// retrieve the menu item builder class
			try {
				Class bClass = Class.forName(bClassName);
				MultiCommandMenuItemBuilder builder = (MultiCommandMenuItemBuilder) bClass.newInstance();
				// Translated here, and again when a single item is inlined.
				builder.setLabel(Translator.translate(menuName));
				return builder;
			} catch (ClassNotFoundException e) {
				LOGGER.error("Failed to find menu entry builder", e);
			} catch (InstantiationException e) {
				LOGGER.error("Failed to instanciate menu entry builder", e);
			} catch (IllegalAccessException e) {
				LOGGER.error("Failed to instanciate menu entry builder", e);
			}
			return null;
		}

		/** {@inheritDoc} */
		@Override
		public GBeanI buildGBean(Object o) {
			return null;
		}
	}

	/**
	 * Reader class for SeparatorBuilder.
	 */
	public static class SeparatorLoader implements GBeanFactoryI {
		/** {@inheritDoc} */
		@Override
		public Object buildObject(GBeanI bean) {
			// All separators share one instance; the bean contents are ignored.
			return SeparatorBuilder.INSTANCE;
		}

		/** {@inheritDoc} */
		@Override
		public GBeanI buildGBean(Object o) {
			return null;
		}
	}
}
