package ru.telbeza.core.foundation.io.config;

import java.io.IOException;
import java.util.HashMap;

public class GBeanFactoriesManager {

	private static HashMap<Class,GBeanFactoryI> classToFac_ = new HashMap<Class,GBeanFactoryI>();
	private static HashMap<String, GBeanFactoryI> stringToFac_ = new HashMap<String,GBeanFactoryI>();

	/**
	 * Built-in factories are registered when the class loads, before any lookup.
	 */
	static
	{
		BasicGBeanFactories.registerFactories();
	}

	/**
	 * Register a new factory under the specified key for the specified class.
	 */
	public static void registerFactory(String key, Class clazz, GBeanFactoryI factory)
	{
		// A repeated class or key silently replaces the earlier factory.
		classToFac_.put(clazz, factory);
		stringToFac_.put(key, factory);
	}

	/**
	 * Shortcut method to register an enum factory using an EnumGBeanFactory object.
	 */
	public static void registerEnumFactory(EnumGBeanFactory factory)
	{
		registerFactory(factory.getKey(), factory.getEnumClass(), factory);
	}

	/**
	 * Return the right factory associated to the specified key.
	 */
	public static GBeanFactoryI getFactory(String key) throws IOException
	{
		GBeanFactoryI fac = stringToFac_.get(key);
		if(fac == null){
			throw new IOException("No gbean factory for key '"+key+"'");
		}
		return fac;
	}

	/**
	 * Return the right factory associated to the specified class.
	 */
	public static GBeanFactoryI getFactory(Class<?> c)
	{
		GBeanFactoryI f = null;
		// The superclass chain is walked so that a subclass uses its nearest registered ancestor's
		// factory; interfaces are not searched, and null is returned when nothing matches.
		while (f == null && c != Object.class) {
			GBeanPersistency gbeanPersistency = c.getAnnotation(GBeanPersistency.class);
			// An annotation found on the way takes priority and returns immediately, even if its
			// key has no factory.
			if (gbeanPersistency != null) {
				return stringToFac_.get(gbeanPersistency.value());
			}
			f = classToFac_.get(c);
			c = c.getSuperclass();
		}

		return f;
	}
}
